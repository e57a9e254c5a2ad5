/*
 * Serializable holder of a user's account and settings data with plain getters and setters, all
 * stored as strings: password, remark, user name, creation and last-login times, type, role,
 * language, unit and bell flags, two alert values and an openid.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class User implements Serializable {
    private String password;
    private String remark;
    /**
     * None of the setters validate, so null or empty values are stored exactly as given.
     */
    private String userName;
    /**
     * Creation date kept as a string; no format is checked here.
     */
    private String creDt;
    private String userType;
    private String roleInfo;
    private String lastLoginTime;
    /**
     * Each flag is a string, so the values it may hold are not enforced by this class.
     */
    private String languageFilag;
    private String unitFlag;
    private String bellFlag;

    /**
     * The two alert values are strings too; no range or unit is applied here.
     */
    private String alterTemperature;
    private String alterSpace;

    private String openid;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreDt() {
        return creDt;
    }

    public void setCreDt(String creDt) {
        this.creDt = creDt;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(String roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLanguageFilag() {
        return languageFilag;
    }

    public void setLanguageFilag(String languageFilag) {
        this.languageFilag = languageFilag;
    }

    public String getUnitFlag() {
        return unitFlag;
    }

    public void setUnitFlag(String unitFlag) {
        this.unitFlag = unitFlag;
    }

    public String getBellFlag() {
        return bellFlag;
    }

    public void setBellFlag(String bellFlag) {
        this.bellFlag = bellFlag;
    }

    public String getAlterTemperature() {
        return alterTemperature;
    }

    public void setAlterTemperature(String alterTemperature) {
        this.alterTemperature = alterTemperature;
    }

    public String getAlterSpace() {
        return alterSpace;
    }

    public void setAlterSpace(String alterSpace) {
        this.alterSpace = alterSpace;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
