/*
 * Table and column names used in the SQL of TemperatureDatabase for the devices, members and
 * tempLog tables. Some names, such as username and member_headurl, appear in more than one table.
 * The INSERT statements spell out their column lists as literal text, so renaming a constant
 * changes queries and filters but not those lists.
 */
package com.melraren.huihui.db;

public class DbConstants {

    public static final String TABLE_DEVICES = "devices";

    public static final String COL_DEVICE_MACCODE = "device_maccode";
    public static final String COL_MEMBER_NAME = "member_name";
    public static final String COL_MEMBER_ID = "member_id";
    public static final String COL_MEMBER_HEADURL = "member_headurl";
    public static final String COL_USERNAME = "username";

    public static final String TABLE_MEMBERS = "members";

    public static final String COL_SERVICE_ID = "service_id";
    public static final String COL_MEMBER_NICKNAME = "member_nickname";
    public static final String COL_MEMBER_SEX = "member_sex";
    public static final String COL_MEMBER_BIRTHDATE = "member_birthdate";

    public static final String TABLE_TEMP_LOG = "tempLog";

    /**
     * Row key that the query methods read into TemperatureEntity and that markTemperatureUploaded
     * matches on.
     */
    public static final String COL_TEMP_ID = "temp_id";

    public static final String COL_DEVICE_TEMPAVG = "device_tempavg";
    public static final String COL_MEMBER_SERVICE_ID = "member_service_id";
    public static final String COL_UPDATETIME = "updatetime";
    public static final String COL_ISUPDATE = "isupdate";

}
