/*
 * Service reply holding a list of Medicine in the field infoList2, read and written through
 * get/setInfoList.
 */
package com.melraren.huihui.entity;

import java.util.List;

public class MedicineListInfo extends ServiceResult{

    private List<Medicine> infoList2;

    public List<Medicine> getInfoList() {
        return infoList2;
    }

    public void setInfoList(List<Medicine> infoList2) {
        this.infoList2 = infoList2;
    }
}
