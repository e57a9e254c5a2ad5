/*
 * Service result carrying three Android-specific strings, androidApp, androidHttp and androidKey,
 * behind plain accessors, with no checks on their values.
 */
package com.melraren.huihui.entity;

public class BuyInfo extends ServiceResult {

    private String androidApp;
    private String androidHttp;
    private String androidKey;

    public String getAndroidApp() {
        return androidApp;
    }

    public void setAndroidApp(String androidApp) {
        this.androidApp = androidApp;
    }

    public String getAndroidHttp() {
        return androidHttp;
    }

    public void setAndroidHttp(String androidHttp) {
        this.androidHttp = androidHttp;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public void setAndroidKey(String androidKey) {
        this.androidKey = androidKey;
    }
}
