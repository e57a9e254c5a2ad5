/*
 * Reply for one page of temperature history: the inherited code and message, a Pager with the
 * current and total page numbers, and the list of sessions. The nested TemperatureBean keeps every
 * measured value as a string, so callers parse numbers themselves. Only drugRecord has a setter.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Service response with one page of measuring sessions (infoList2) and its pager.
 */
public class TemperatureRecordEntity extends ServiceResult {
    private Pager pager;
    private List<TemperatureBean> infoList2;

    public Pager getPager() {
        return pager;
    }

    public List<TemperatureBean> getInfoList2() {
        return infoList2;
    }

    public static class Pager {
        /**
         * Comparing page with totalPage tells a caller whether more pages remain.
         */
        private int page;
        private int totalPage;

        public int getPage() {
            return page;
        }

        public int getTotalPage() {
            return totalPage;
        }
    }

    /**
     * One measuring session of a device and member. Times are "yyyy-MM-dd HH:mm"; drugRecord is
     * set by the app when a dose was taken inside the session.
     */
    public static class TemperatureBean implements Serializable {
        /**
         * Serial of the device that took the session's readings.
         */
        private String macCode;
        private String memberSerial;
        private String memberName;
        private String startTime;
        private String endTime;
        private String totalMiniutes;
        private String maxTemperature;
        private String minTemperature;
        private String avgTemperature;
        /**
         * False unless the app sets it after the page has loaded.
         */
        private boolean drugRecord;

        public String getMacCode() {
            return macCode;
        }

        public String getMemberSerial() {
            return memberSerial;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getTotalMiniutes() {
            return totalMiniutes;
        }

        public String getMaxTemperature() {
            return maxTemperature;
        }

        public String getMinTemperature() {
            return minTemperature;
        }

        public String getAvgTemperature() {
            return avgTemperature;
        }

        public boolean isDrugRecord() {
            return drugRecord;
        }

        public void setDrugRecord(boolean drugRecord) {
            this.drugRecord = drugRecord;
        }
    }
}
