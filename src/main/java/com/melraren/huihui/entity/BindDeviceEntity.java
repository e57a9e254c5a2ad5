/*
 * Service result that lists bound devices in infoList; info and pager are typed Object, so Gson
 * fills them with generic maps, lists or primitives rather than typed beans.
 */
package com.melraren.huihui.entity;

import java.util.List;

public class BindDeviceEntity extends ServiceResult {

    private Object info;
    private Object pager;
    private List<DeviceInfoBean> infoList;

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public Object getPager() {
        return pager;
    }

    public void setPager(Object pager) {
        this.pager = pager;
    }

    public List<DeviceInfoBean> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<DeviceInfoBean> infoList) {
        this.infoList = infoList;
    }


}
