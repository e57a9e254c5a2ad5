/*
 * Describes one medication plan entry that ties a drug to a member: the drug's name and id, when
 * and how much to take, the member's name, id and picture, and strings for status and times. Every
 * value is a String, so counts, periods and dates are neither parsed nor checked here.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

public class Medicine implements Serializable {

    private String drugName; //药品

    private String drugSerial;  //药品ID
    private String takedrugTimes;  //什么时候用药
    private String perPill;   //药丸数量
    private String perDay;  //用药周期
    private String perUnit; //用药单位

    private String memberName;
    private String memberSerial;
    /**
     * Exposed through getMemberUrl and setMemberUrl rather than picUrl accessors, so field-based
     * mapping uses picUrl while bean-style code sees memberUrl.
     */
    private String picUrl;
    /**
     * pkSerial, drugSerial, memberSerial and userDrugTaskPKSerial are four independent
     * identifiers; setting one never changes the others.
     */
    private String pkSerial;
    private String recStat;
    private String creTime;
    private String noteTime;

    /**
     * Its accessors keep the uppercase PK in their names, so property lookup must use
     * userDrugTaskPKSerial exactly.
     */
    private String userDrugTaskPKSerial;
    private String useDay;


    public String getUserDrugTaskPKSerial() {
        return userDrugTaskPKSerial;
    }

    public void setUserDrugTaskPKSerial(String userDrugTaskPKSerial) {
        this.userDrugTaskPKSerial = userDrugTaskPKSerial;
    }


    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getPerDay() {
        return perDay;
    }

    public void setPerDay(String perDay) {
        this.perDay = perDay;
    }

    public String getPerUnit() {
        return perUnit;
    }

    public void setPerUnit(String perUnit) {
        this.perUnit = perUnit;
    }

    public String getTakedrugTimes() {
        return takedrugTimes;
    }

    public void setTakedrugTimes(String takedrugTimes) {
        this.takedrugTimes = takedrugTimes;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberUrl() {
        return picUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.picUrl = memberUrl;
    }




    public String getNoteTime() {
        return noteTime;
    }

    public void setNoteTime(String noteTime) {
        this.noteTime = noteTime;
    }


    public String getPkSerial() {
        return pkSerial;
    }

    public void setPkSerial(String pkSerial) {
        this.pkSerial = pkSerial;
    }

    public String getMemberSerial() {
        return memberSerial;
    }

    public void setMemberSerial(String memberSerial) {
        this.memberSerial = memberSerial;
    }

    public String getDrugSerial() {
        return drugSerial;
    }

    public void setDrugSerial(String drugSerial) {
        this.drugSerial = drugSerial;
    }

    public String getRecStat() {
        return recStat;
    }

    public void setRecStat(String recStat) {
        this.recStat = recStat;
    }

    public String getPerPill() {
        return perPill;
    }

    public void setPerPill(String perPill) {
        this.perPill = perPill;
    }

    public String getCreTime() {
        return creTime;
    }

    public void setCreTime(String creTime) {
        this.creTime = creTime;
    }


    public String getUseDay() {
        return useDay;
    }

    public void setUseDay(String useDay) {
        this.useDay = useDay;
    }

}
