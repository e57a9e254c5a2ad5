/*
 * Read-only code and message pair that the typed reply classes extend with their own fields.
 */
package com.melraren.huihui.entity;

/**
 * The base of every server reply: code "0000" is success, any other code carries a message to
 * show. Some calls return a serial or a URL in message.
 */
public class ServiceResult {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
