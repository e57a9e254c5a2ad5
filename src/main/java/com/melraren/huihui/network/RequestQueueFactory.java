/*
 * Builds and starts a Netroid request queue identified by an app-specific user agent, with the
 * HTTP stack chosen by OS version, UTF-8 decoding, four threads and an optional disk cache.
 */
package com.melraren.huihui.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

public class RequestQueueFactory {

    public static RequestQueue createRequestQueue(Context context, DiskCache diskCache) {

        // The user agent becomes package/versionCode, e.g. com.melraren.huihui/12. "netroid/0" is used
        // only if the package info lookup fails.
        String userAgent = "netroid/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default user agent
        }

        HttpStack stack;
        // Devices on Gingerbread or later use the HttpURLConnection-based HurlStack; older ones
        // fall back to the Apache HttpClient stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack(userAgent, null);
        } else {
            stack = new HttpClientStack(userAgent);
        }

        BasicNetwork network = new BasicNetwork(stack, "UTF-8");

        // The queue gets four worker threads; a null diskCache, as NetUtils passes, means no disk
        // cache is supplied.
        RequestQueue queue = new RequestQueue(network, 4, diskCache);
        // The queue is started here, so callers receive a queue that already processes added
        // requests.
        queue.start();

        return queue;
    }
}
