package com.melraren.huihui.download;

import android.widget.Toast;

import com.duowan.mobile.netroid.d.e;
import com.duowan.mobile.netroid.f;
import com.duowan.mobile.netroid.k;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.network.RequestQueueFactory;
import com.melraren.huihui.util.CommonUtils;

import java.io.File;

/**
 * Holds one static download queue that is shared by every caller of startDownload and cancelAll.
 */
public class RequestManager {
	public static final int TYPE_DOWNLOAD = 1;  //下载

    /**
     * This queue is static and init overwrites it, so each new RequestManager replaces the queue
     * used by the static methods.
     */
    private static e requestQueue;
    private static RequestManager instance = null;
    
    public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

    /**
     * The constructor is public, so calling new directly rebuilds the queue and deletes any
     * existing file at apkFilePath.
     */
    public RequestManager() {
        init();
    }

    private void init() {
        k queue = RequestQueueFactory.createRequestQueue(MApplication.getAppContext(), null);
        requestQueue = new e(queue, 1) {

            @Override
            public com.duowan.mobile.netroid.b.a_2 b(String storeFilePath, String url) {
                return new com.duowan.mobile.netroid.b.a_2(storeFilePath, url) {
                    @Override
                    public void o() {
                        // Accept-Encoding identity is passed before super.o() runs, so it is in
                        // place ahead of the superclass step.
                        a("Accept-Encoding", "identity");
                        super.o();
                    }

                };

            }

        };

        createDirs();
    }

    private static void createDirs() {
        // mkdir creates only the last directory level and its result is ignored, so the root has
        // to exist before apkDir when apkDir lies under it.
        File rootDir = new File(AppConstants.storageRootDir);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        File apkDirFile = new File(AppConstants.apkDir);
        if (!apkDirFile.exists()) {
            apkDirFile.mkdir();
        }
        //先删除文件，再下载
        if (new File(AppConstants.apkFilePath).exists()) {
            new File(AppConstants.apkFilePath).delete();
        }
    }

    /**
     * 下载文件
     */
    public static e.a_2 startDownload(int type, final String url, f<Void> callback) {
        // The result stays null when no SD card is mounted or when type is not TYPE_DOWNLOAD, so
        // callers must handle a null return.
        e.a_2 result = null;
        if (!CommonUtils.isSdCardMounted()) {
            Toast.makeText(MApplication.getAppContext(), MApplication.getInstance().getString(R.string.toast_sd_none), Toast.LENGTH_SHORT).show();
        } else {
            // This runs on every download, so a file already at apkFilePath is always deleted
            // before the new request is queued.
            createDirs();
            switch (type) {
                case TYPE_DOWNLOAD:
                    result = requestQueue.a(AppConstants.apkFilePath, url, callback);
                    break;

                default:
                    break;
            }
        }
        return result;
    }

    public static void cancelAll() {
        // requestQueue is set only in init, so an instance must exist before this or startDownload
        // is called.
        requestQueue.a();
    }
}
