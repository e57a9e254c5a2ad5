/*
 * Service result wrapping a list of DrugRecord objects under memberDrugRecordList; the list is
 * null until set.
 */
package com.melraren.huihui.entity;

import java.util.List;

public class DrugRecordInfo extends ServiceResult {

    private List<DrugRecord> memberDrugRecordList;

    public List<DrugRecord> getMemberDrugRecordList() {
        return memberDrugRecordList;
    }

    public void setMemberDrugRecordList(List<DrugRecord> memberDrugRecordList) {
        this.memberDrugRecordList = memberDrugRecordList;
    }


}
