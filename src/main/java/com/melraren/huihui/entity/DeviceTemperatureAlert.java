/*
 * Carries one device's alert window, with start and finish times as longs and the device
 * identifier in macno, behind plain accessors and no logic; it is Serializable, so standard Java
 * serialization can write it out.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;

public class DeviceTemperatureAlert implements Serializable {

    private long startAlertTime;
    private long finishAlertTime;
    private String macno;

    public long getStartAlertTime() {
        return startAlertTime;
    }

    public void setStartAlertTime(long startAlertTime) {
        this.startAlertTime = startAlertTime;
    }

    public long getFinishAlertTime() {
        return finishAlertTime;
    }

    public void setFinishAlertTime(long finishAlertTime) {
        this.finishAlertTime = finishAlertTime;
    }

    public String getMacno() {
        return macno;
    }

    public void setMacno(String macno) {
        this.macno = macno;
    }
}
