/*
 * Service reply carrying one Medicine, stored in memberDrugConfigVo and read and written through
 * get/setMemberDrugConfig.
 */
package com.melraren.huihui.entity;

public class MedicineInfo extends ServiceResult{

    private Medicine memberDrugConfigVo;

    public Medicine getMemberDrugConfig() {
        return memberDrugConfigVo;
    }

    public void setMemberDrugConfig(Medicine memberDrugConfigVo) {
        this.memberDrugConfigVo = memberDrugConfigVo;
    }
}
