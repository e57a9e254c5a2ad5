/*
 * Service reply carrying a list of temperature readings, each an InfoListEntity holding a string
 * serial, a mac code, a member serial, a record time and a temperature.
 */
package com.melraren.huihui.entity;

import java.io.Serializable;
import java.util.List;

public class TemperatureRecordDetailEntity extends ServiceResult{

    private List<InfoListEntity> infoList;

    public List<InfoListEntity> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<InfoListEntity> infoList) {
        this.infoList = infoList;
    }

    /**
     * Implements Serializable, so each entry can be serialized on its own, apart from the reply
     * that holds it.
     */
    public static class InfoListEntity implements Serializable{
        /**
         * The key here is a string, unlike the integer temp_id in TemperatureEntity.
         */
        private String pkSerial;
        private String macCode;
        private String memberSerial;
        /**
         * Stored as text with no format check.
         */
        private String recordTime;
        /**
         * Temperature is text, so comparing or averaging readings needs parsing first.
         */
        private String temperature;

        public String getPkSerial() {
            return pkSerial;
        }

        public void setPkSerial(String pkSerial) {
            this.pkSerial = pkSerial;
        }

        public String getMacCode() {
            return macCode;
        }

        public void setMacCode(String macCode) {
            this.macCode = macCode;
        }

        public String getMemberSerial() {
            return memberSerial;
        }

        public void setMemberSerial(String memberSerial) {
            this.memberSerial = memberSerial;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(String recordTime) {
            this.recordTime = recordTime;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }
    }

}
