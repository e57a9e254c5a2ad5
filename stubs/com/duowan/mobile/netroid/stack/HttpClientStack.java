// Stand-in for netroid's HttpClientStack (old API levels): here the HurlStack's work.
package com.duowan.mobile.netroid.stack;

public class HttpClientStack extends HurlStack {

    /**
     * Runs on HttpURLConnection, not on Apache HttpClient as netroid's HttpClientStack does.
     */
    public HttpClientStack(String userAgent) {
        super(userAgent, null);
    }
}
