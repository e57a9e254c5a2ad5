/*
 * Wraps a Netroid FileDownloader that saves each download to one fixed APK path. Constructing the
 * manager, which getInstance does lazily, builds the request queue and downloader and prepares the
 * storage directories. startDownload then checks for a mounted SD card, prepares the directories
 * again (deleting any earlier file at that path) and queues the download, returning its controller
 * or null. The downloader is a static field set only during construction, so startDownload and
 * cancelAll depend on an instance existing first.
 */
package com.melraren.huihui.download;

import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.network.RequestQueueFactory;
import com.melraren.huihui.util.CommonUtils;

import java.io.File;

public class RequestManager {
	/**
	 * The only type startDownload acts on; any other value queues nothing and returns null.
	 */
	public static final int TYPE_DOWNLOAD = 1;  //下载

    private static FileDownloader fileDownloader;
    private static RequestManager instance = null;
    
    public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

    public RequestManager() {
        init();
    }

    private void init() {
        RequestQueue queue = RequestQueueFactory.createRequestQueue(MApplication.getAppContext(), null);
        // The second argument, 1, is passed as the downloader's parallel task count, so queued
        // downloads run one at a time.
        fileDownloader = new FileDownloader(queue, 1) {

            @Override
            public FileDownloadRequest buildRequest(String storeFilePath, String url) {
                // Each request is built as an anonymous FileDownloadRequest subclass so that a
                // header can be added while the request prepares.
                return new FileDownloadRequest(storeFilePath, url) {
                    @Override
                    public void prepare() {
                        // Accept-Encoding identity is passed before super.prepare() runs, so it is in
                        // place ahead of the superclass step.
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }

                };

            }

        };

        // Runs during construction so the directories exist and any earlier APK is removed before
        // the first download.
        createDirs();
    }

    /**
     * The root is created before the APK directory, and mkdir makes only the last element of each
     * path.
     */
    private static void createDirs() {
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
    public static FileDownloader.DownloadController startDownload(int type, final String url, Listener<Void> callback) {
        FileDownloader.DownloadController result = null;
        // Without a mounted SD card the user sees a toast, nothing is queued and null is returned.
        if (!CommonUtils.isSdCardMounted()) {
            Toast.makeText(MApplication.getAppContext(), MApplication.getInstance().getString(R.string.toast_sd_none), Toast.LENGTH_SHORT).show();
        } else {
            // Runs again for every download, so the earlier file is deleted and any directory
            // removed since construction is recreated.
            createDirs();
            switch (type) {
                case TYPE_DOWNLOAD:
                    // Every download is written to the same apkFilePath, whatever the URL.
                    result = fileDownloader.add(AppConstants.apkFilePath, url, callback);
                    break;

                default:
                    break;
            }
        }
        return result;
    }

    public static void cancelAll() {
        // fileDownloader is set only in init, so an instance must exist before this or startDownload
        // is called.
        fileDownloader.clearAll();
    }
}
