/*
 * One record of a taken dose: drug name, pill amount and take time, plus three separate identifier
 * strings, pkSerial, memberSerial and drugSerial. Every value is a String, so no number or date
 * parsing happens here.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

public class DrugRecord implements Serializable {

    private String drugName;
    private String perPill;
    private String pkSerial;
    private String memberSerial;
    private String drugSerial;
    /**
     * Kept as text exactly as received, so ordering or comparing records by time needs parsing
     * elsewhere.
     */
    private String takeTime;

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getPerPill() {
        return perPill;
    }

    public void setPerPill(String perPill) {
        this.perPill = perPill;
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

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }
}
