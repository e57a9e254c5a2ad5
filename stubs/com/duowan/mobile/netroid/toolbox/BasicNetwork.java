// Stand-in for netroid's BasicNetwork: runs a request, retrying timeouts as its policy allows.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class BasicNetwork {
    private final HttpStack httpStack;
    private final String defaultCharset;

    /** defaultCharset reads replies whose Content-Type names none. */
    public BasicNetwork(HttpStack httpStack, String defaultCharset) {
        this.httpStack = httpStack;
        this.defaultCharset = defaultCharset;
    }

    public <T> T performRequest(Request<T> request) throws NetroidError {
        while (true) {
            HttpURLConnection conn = null;
            try {
                request.prepare();
                conn = httpStack.performRequest(request);
                int code = conn.getResponseCode();
                // With no cache, a 304 fails here like any other code outside 200 to 299, and no
                // such code is retried.
                if (code < 200 || code > 299) {
                    throw new NetroidError("HTTP " + code + " from " + request.getUrl());
                }
                return request.parseResponse(conn, charsetOf(conn.getContentType()));
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new NetroidError(e));
            } catch (IOException e) {
                throw new NetroidError(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private String charsetOf(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }
}
