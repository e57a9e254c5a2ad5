/*
 * Service result carrying a member's drug-taking history as a list of small records, each holding
 * a drug name, pill amount and take time as unparsed strings.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;
import java.util.List;

public class DrugInfoRecord extends ServiceResult {

    /**
     * Stays null until set, so readers must handle a missing list.
     */
    private List<MemberDrugsRecordVoListBean> memberDrugsRecordVoList;

    public List<MemberDrugsRecordVoListBean> getMemberDrugsRecordVoList() {
        return memberDrugsRecordVoList;
    }

    public void setMemberDrugsRecordVoList(List<MemberDrugsRecordVoListBean> memberDrugsRecordVoList) {
        this.memberDrugsRecordVoList = memberDrugsRecordVoList;
    }

    /**
     * Static nested type, so records exist without an outer instance; each is Serializable and
     * holds only strings.
     */
    public static class MemberDrugsRecordVoListBean implements Serializable {
        private String drugName;
        private String perPill;
        private String takeTime;

        public String getDrugName() {
            return drugName;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public String getPerPill() {
            return perPill;
        }

        public void setPerPill(String perPill) {
            this.perPill = perPill;
        }

        public String getTakeTime() {
            return takeTime;
        }

        public void setTakeTime(String takeTime) {
            this.takeTime = takeTime;
        }
    }
}
