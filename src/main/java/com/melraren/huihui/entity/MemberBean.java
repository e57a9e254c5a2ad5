/*
 * Serializable holder for one family member. All the member's fields are kept as strings: its own
 * serial, the owning user's name, the display name, the picture address, sex and birthday. The
 * single boolean, addMember, tells a list row to show the add action instead of a member.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

/**
 * A family member of the user. addMember marks the list's extra "add a member" row.
 */
public class MemberBean implements Serializable {
    /**
     * The member's own serial; userName holds the account the member belongs to.
     */
    private String pkSerial;
    private String userName;
    private String memberName;
    private String picUrl;
    private String sex;
    private String birthday;
    /**
     * False by default, so ordinary member rows never need to set it.
     */
    private boolean addMember;

    public String getPkSerial() {
        return pkSerial;
    }

    public void setPkSerial(String pkSerial) {
        this.pkSerial = pkSerial;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isAddMember() {
        return addMember;
    }

    public void setAddMember(boolean addMember) {
        this.addMember = addMember;
    }
}
