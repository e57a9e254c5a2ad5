/*
 * Service reply with an untyped info value, an untyped pager value and a list of MemberBean, each
 * only stored and returned.
 */
package com.melraren.huihui.entity;

import java.util.List;

public class MemberEntity extends ServiceResult {
    /**
     * Declared as Object, so callers must cast the value back to whatever type was stored.
     */
    private Object info;

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }//info

    private Object pager;

    public Object getPager() {
        return pager;
    }

    public void setPager(Object pager) {
        this.pager = pager;
    }//pager

    private List<MemberBean> infoList;

    public List<MemberBean> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<MemberBean> infoList) {
        this.infoList = infoList;
    }
}
