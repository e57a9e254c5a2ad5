/*
 * Adds the newest version string and the address of its apk to the usual code and message.
 */
package com.melraren.huihui.entity;

/**
 * Service response with the newest app version and the URL of its apk.
 */
public class UpdateInfo extends ServiceResult {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
