// Stand-in for netroid's HttpStack: sends one request and returns its open connection.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpStack {
    /**
     * Returns the open connection, where netroid's HttpStack returns an Apache HttpResponse.
     */
    HttpURLConnection performRequest(Request<?> request) throws IOException;
}
