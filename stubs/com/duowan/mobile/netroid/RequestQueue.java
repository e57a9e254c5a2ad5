// Stand-in for netroid's RequestQueue: worker threads run requests, the main looper gets results.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * There is no stop() or cancelAll(), unlike netroid's RequestQueue; the daemon workers run until
 * the process ends.
 */
public class RequestQueue {
    private final BasicNetwork network;
    private final int threadPoolSize;
    private final BlockingQueue<Request<?>> queue = new LinkedBlockingQueue<Request<?>>();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private boolean started;

    /** cache may be null: replies are not cached here. */
    public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache cache) {
        this.network = network;
        this.threadPoolSize = threadPoolSize;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < threadPoolSize; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            dispatch(queue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "netroid-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Requests reach the workers in the order added, with none of the priority ordering or cache
     * lookup that netroid's queue has.
     */
    public <T> Request<T> add(Request<T> request) {
        request.delivery = delivery;
        queue.add(request);
        return request;
    }

    private <T> void dispatch(final Request<T> request) {
        if (request.isCanceled()) {
            return;
        }
        T result = null;
        NetroidError error = null;
        try {
            result = network.performRequest(request);
        } catch (NetroidError e) {
            error = e;
        } catch (RuntimeException e) {
            error = new NetroidError(e);
        }
        final T response = result;
        final NetroidError failure = error;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                Listener<T> listener = request.getListener();
                if (request.isCanceled() || listener == null) {
                    return;
                }
                if (failure != null) {
                    listener.onError(failure);
                } else {
                    listener.onSuccess(response);
                }
            }
        });
    }
}
