package com.melraren.huihui.entity;

import java.util.List;

public class MedicineListInfo extends ServiceResult{

    /**
     * This field is read and written through getInfoList and setInfoList, so its own name ends in
     * 2.
     */
    private List<Medicine> infoList2;

    public List<Medicine> getInfoList() {
        return infoList2;
    }

    public void setInfoList(List<Medicine> infoList2) {
        this.infoList2 = infoList2;
    }
}
