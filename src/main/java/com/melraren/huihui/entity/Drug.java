/*
 * Describes one drug entry: the name, dosage and schedule strings, a remark, its pkSerial id and a
 * userCode, all kept as unparsed strings behind plain accessors.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

public class Drug implements Serializable {

    private String drugName; //药品
    private String perDay;  //用药周期
    private String perPill; //药丸属性
    private String perUnit; //用药单位
    private String remark;
    private String pkSerial;  //药品ID
    private String userCode;


    /**
     * The accessors are named usercode while the field is userCode, so anything mapping by field
     * name uses userCode and bean-style property lookup sees usercode.
     */
    public String getUsercode() {
        return userCode;
    }

    public void setUsercode(String usercode) {
        this.userCode = usercode;
    }

    public String getPerDay() {
        return perDay;
    }

    public void setPerDay(String perDay) {
        this.perDay = perDay;
    }

    public String getPkSerial() {
        return pkSerial;
    }

    public void setPkSerial(String pkSerial) {
        this.pkSerial = pkSerial;
    }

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPerUnit() {
        return perUnit;
    }

    public void setPerUnit(String perUnit) {
        this.perUnit = perUnit;
    }
}
