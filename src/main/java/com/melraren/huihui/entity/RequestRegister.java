/*
 * Read-only holder of four profile fields: openid, nickname, picurl and gender. It has only
 * getters, so the values come from deserializing the object.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

/**
 * The profile a third-party sign-in hands over, used to log in or register a visitor account.
 */
public class RequestRegister implements Serializable {
    private String openid;
    private String nickname;
    private String picurl;
    private String gender;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getGender() {
        return gender;
    }
}
