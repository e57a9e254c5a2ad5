/*
 * Service result whose user details arrive under the JSON key info and are exposed through
 * getUserInfo and setUserInfo.
 */
package com.melraren.huihui.entity;

import com.google.gson.annotations.SerializedName;

public class LoginInfo extends ServiceResult {

    @SerializedName("info")
    public User info;


    public User getUserInfo() {
        return info;
    }

    public void setUserInfo(User info) {
        this.info = info;
    }


}
