// Stand-in for netroid's FileDownloader: queues downloads, parallelTaskCount at a time.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;

import java.util.LinkedList;

public class FileDownloader {
    private final RequestQueue requestQueue;
    private final int parallelTaskCount;
    private final LinkedList<DownloadController> tasks = new LinkedList<DownloadController>();

    public FileDownloader(RequestQueue requestQueue, int parallelTaskCount) {
        this.requestQueue = requestQueue;
        this.parallelTaskCount = parallelTaskCount;
    }

    /** Queues a download of url to storeFilePath; listener hears its progress and end. */
    public synchronized DownloadController add(String storeFilePath, String url,
                                               Listener<Void> listener) {
        DownloadController controller =
                new DownloadController(buildRequest(storeFilePath, url), listener);
        tasks.add(controller);
        schedule();
        return controller;
    }

    public FileDownloadRequest buildRequest(String storeFilePath, String url) {
        return new FileDownloadRequest(storeFilePath, url);
    }

    /** Stops every running download and drops the waiting ones. */
    public synchronized void clearAll() {
        for (DownloadController task : tasks) {
            task.request.cancel();
        }
        tasks.clear();
    }

    private synchronized void schedule() {
        int running = 0;
        for (DownloadController task : tasks) {
            if (running >= parallelTaskCount) {
                break;
            }
            if (!task.started) {
                task.start();
            }
            running++;
        }
    }

    private synchronized void finish(DownloadController controller) {
        tasks.remove(controller);
        schedule();
    }

    /**
     * There is no pause, resume or discard, unlike netroid's DownloadController; a download stops
     * only through clearAll.
     */
    public class DownloadController {
        private final FileDownloadRequest request;
        private boolean started;

        DownloadController(FileDownloadRequest request, final Listener<Void> listener) {
            this.request = request;
            request.setListener(new Listener<Void>() {
                @Override
                public void onSuccess(Void response) {
                    finish(DownloadController.this);
                    listener.onSuccess(response);
                }

                @Override
                public void onError(NetroidError error) {
                    finish(DownloadController.this);
                    listener.onError(error);
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    listener.onProgressChange(fileSize, downloadedSize);
                }
            });
        }

        private void start() {
            started = true;
            requestQueue.add(request);
        }
    }
}
