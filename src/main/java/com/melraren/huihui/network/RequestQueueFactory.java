package com.melraren.huihui.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.mobile.netroid.k;

public class RequestQueueFactory {

    public static k createRequestQueue(Context context, com.duowan.mobile.netroid.a.b delivery) {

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

        com.duowan.mobile.netroid.c.b stack;
        // The stack chosen depends only on whether the API level is at least 9.
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new com.duowan.mobile.netroid.c.c(userAgent, null);
        } else {
            stack = new com.duowan.mobile.netroid.c.a_2(userAgent);
        }

        com.duowan.mobile.netroid.d.c network = new com.duowan.mobile.netroid.d.c(stack, "UTF-8");

        k queue = new k(network, 4, delivery);
        queue.a();

        return queue;
    }
}
