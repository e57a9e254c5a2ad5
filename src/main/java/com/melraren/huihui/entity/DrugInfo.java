/*
 * Service result whose infoList carries the returned Drug entries; the list stays null if never
 * set.
 */
package com.melraren.huihui.entity;

import java.util.List;

public class DrugInfo extends ServiceResult {
    private List<Drug> infoList;

    public List<Drug> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<Drug> infoList) {
        this.infoList = infoList;
    }
}
