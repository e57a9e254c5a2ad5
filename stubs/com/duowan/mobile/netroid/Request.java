// Stand-in for netroid's Request: a URL, its headers and body, a retry policy and a listener.
package com.duowan.mobile.netroid;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {
    private final String url;
    private Listener<T> listener;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private final Map<String, String> headers = new HashMap<String, String>();
    private volatile boolean canceled;
    Handler delivery;

    public Request(String url, Listener<T> listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    Listener<T> getListener() {
        return listener;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Called before each attempt; subclasses set the headers that attempt needs. */
    public void prepare() {
    }

    /** The POST body, or null for a GET. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        // Null here, where netroid's Request defaults to a form-urlencoded content type.
        return null;
    }

    public void cancel() {
        // Only sets the flag; the queue then drops this request's results without any cancel
        // callback.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Reads the reply of a connection whose response code is 2xx. */
    public abstract T parseResponse(HttpURLConnection connection, String charset)
            throws IOException, NetroidError;

    /** Hands download progress to the listener on the main looper. */
    protected void deliverProgress(final long fileSize, final long downloadedSize) {
        if (delivery == null || listener == null) {
            return;
        }
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    listener.onProgressChange(fileSize, downloadedSize);
                }
            }
        });
    }
}
