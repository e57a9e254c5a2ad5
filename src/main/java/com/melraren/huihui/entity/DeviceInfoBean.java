/*
 * Holds one device's display and live-reading state: the device code and member identity read from
 * the local store, the latest temperature, battery level and update time, alert settings kept as
 * strings, and a history of readings in dataInfoList. isTooLongTime combines updateTime with
 * isFeiqi to decide whether the last reading is stale. The object is Serializable, and everything
 * it references, including the nested DataInfo samples and an optional bakDeviceInfoBean, is
 * serialized with it.
 */
package com.melraren.huihui.entity;

import com.melraren.huihui.config.AppConstants;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceInfoBean implements Serializable {

    private String macCode;
    private String memberSerial;
    private String memberName;
    private String picUrl;
    private float temperature;
    private int battery;
    /**
     * Epoch milliseconds of the last reading, which isTooLongTime compares with the current clock.
     */
    private long updateTime;

    private long zctimeCount;
    private long zcupdateTime;

    private int gaoOrlow;

    private String alterTemperature; //预警温度
    private String alterSpace; //预警间距

    /**
     * Starts as a CopyOnWriteArrayList, whose iterators work on a snapshot, so adding samples
     * while another thread iterates throws no ConcurrentModificationException; setDataInfoList can
     * replace it with any List.
     */
    private List<DataInfo> dataInfoList = new CopyOnWriteArrayList<>();

    /**
     * New beans count as bound until setBind(false) is called.
     */
    private boolean isBind = true;

    private boolean isFeiqi = false;
    private float shiwen = 0f;

    public int getGaoOrlow() {
        return gaoOrlow;
    }

    public void setGaoOrlow(int gaoOrlow) {
        this.gaoOrlow = gaoOrlow;
    }

    public boolean isFeiqi() {
        return isFeiqi;
    }

    public void setFeiqi(boolean feiqi) {
        isFeiqi = feiqi;
    }

    /**
     * Another DeviceInfoBean held by reference; when set, it is serialized along with this one.
     */
    private DeviceInfoBean bakDeviceInfoBean;

    public DeviceInfoBean getBakDeviceInfoBean() {
        return bakDeviceInfoBean;
    }

    public void setBakDeviceInfoBean(DeviceInfoBean bakDeviceInfoBean) {
        this.bakDeviceInfoBean = bakDeviceInfoBean;
    }

    /**
     * True when more than AppConstants.alertIntervalMs has passed since updateTime and isFeiqi is
     * false; while updateTime is still 0, the elapsed value equals the full current epoch time.
     */
    public boolean isTooLongTime() {
        return (System.currentTimeMillis() - getUpdateTime()) > AppConstants.alertIntervalMs && !isFeiqi;
    }

    public float getShiwen() {
        return shiwen;
    }

    public void setShiwen(float shiwen) {
        this.shiwen = shiwen;
    }

    /**
     * One timestamped sample of temperature and battery, the same three values the outer bean
     * keeps for its latest reading.
     */
    public static class DataInfo implements Serializable {
        private float temperature;
        private long updateTime;
        private int battery;

        public float getTemperature() {
            return temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }


    }


    public long getZctimeCount() {
        return zctimeCount;
    }

    public void setZctimeCount(long zctimeCount) {
        this.zctimeCount = zctimeCount;
    }

    public long getZcupdateTime() {
        return zcupdateTime;
    }

    public void setZcupdateTime(long zcupdateTime) {
        this.zcupdateTime = zcupdateTime;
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

    public List<DataInfo> getDataInfoList() {
        return dataInfoList;
    }

    /**
     * Stores the given list reference itself, so the caller's list is shared and keeps its own
     * concurrency behaviour.
     */
    public void setDataInfoList(List<DataInfo> dataInfoList) {
        this.dataInfoList = dataInfoList;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getMemberSerial() {
        return memberSerial;
    }

    public void setMemberSerial(String memberSerial) {
        this.memberSerial = memberSerial;
    }




    public String getMacCode() {
        return macCode;
    }

    public void setMacCode(String macCode) {
        this.macCode = macCode;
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

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


}
