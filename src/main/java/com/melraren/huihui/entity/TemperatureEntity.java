/*
 * Serializable temperature record holding an integer id, a mac code and a member serial, with the
 * record time and temperature both kept as strings.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

public class TemperatureEntity implements Serializable {
    private int temp_id;
    private String maccode;
    private String memberserial;
    /**
     * Stored as plain text, so no time format is enforced here.
     */
    private String recordtime;
    /**
     * Kept as a String, so any numeric comparison or arithmetic needs parsing by the caller first.
     */
    private String temperature;

    public int getTemp_id() {
        return temp_id;
    }

    public void setTemp_id(int temp_id) {
        this.temp_id = temp_id;
    }

    public String getMaccode() {
        return maccode;
    }

    public void setMaccode(String maccode) {
        this.maccode = maccode;
    }

    public String getMemberserial() {
        return memberserial;
    }

    public void setMemberserial(String memberserial) {
        this.memberserial = memberserial;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
