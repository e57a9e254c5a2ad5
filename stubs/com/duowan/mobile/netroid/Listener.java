// Stand-in for netroid's Listener: the callbacks of one request, run on the main looper.
package com.duowan.mobile.netroid;

/**
 * No onPreExecute, onFinish or onCancel here, unlike netroid's Listener.
 */
public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    /** Download progress: fileSize is the whole file, downloadedSize what is on disk so far. */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
