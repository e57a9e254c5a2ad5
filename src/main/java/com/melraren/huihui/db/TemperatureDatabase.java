/*
 * Keeps a local SQLite store of the signed-in user's devices and family members, plus a log of
 * temperature readings. One lazily created instance opens the database file, unpacking it from an
 * archive the first time, and every method works on that instance's database handle. Device and
 * member rows are filtered by the current user name from AppSettings, while temperature rows are
 * keyed by device code, member id and a timestamp in whole minutes. Readings start with isupdate
 * 0, are fetched fifty at a time by getPendingTemperatures, are flagged 1 by
 * markTemperatureUploaded, and deleteUploadedTemperatures removes flagged rows once they are 360
 * minutes old.
 */
package com.melraren.huihui.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melraren.huihui.MApplication;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.util.PathUtils;
import com.melraren.huihui.util.ZipUtils;
import com.melraren.huihui.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TemperatureDatabase {

    /**
     * Name of the database file inside the app's files directory, which openDatabase checks for.
     */
    private static String dbName = "huihui.db";

    /**
     * Archive passed to ZipUtils.unzip when the database file does not exist yet.
     */
    private static String zipName = "huihui.zip";

    /**
     * Creates the shared instance with the application context on the first call; synchronized, so
     * concurrent first calls build only one instance.
     */
    public static synchronized TemperatureDatabase getInstance() {
        if (instance == null) {
            instance = new TemperatureDatabase(MApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Opens the database right away, so construction does file I/O and may unzip the archive;
     * because the constructor is public, each extra instance opens its own connection to the same
     * file.
     */
    public TemperatureDatabase(Context context) {
        database = openDatabase(context);
    }

    /**
     * Handle used by every query and statement; it is null if openDatabase caught an exception.
     */
    public SQLiteDatabase database;

    private static TemperatureDatabase instance = null;

    // Unpacks the bundled database archive on first use, then opens it
    public SQLiteDatabase openDatabase(Context context) {

        SQLiteDatabase database = null;
        try {
            // The full path is the files directory, with a separator added by PathUtils, followed
            // by the database file name.
            String filePath = PathUtils.addSeparator(context.getFilesDir().getAbsolutePath()) + dbName;
            File dbFile = new File(filePath);
            // Unzips only when the file is absent, so an existing database and its stored rows are
            // never replaced by the archive copy.
            if (!dbFile.exists()) {
                ZipUtils.unzip(context, zipName, context.getFilesDir().getAbsolutePath(), true);
            }
            // openOrCreateDatabase creates an empty database here if unzipping left no file at
            // this path.
            database = SQLiteDatabase.openOrCreateDatabase(filePath, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }

    /**
     * Closes the handle held by this instance; the static instance field is not reset here.
     */
    public void close() {
        database.close();
    }

    /**
     * Adds one device row owned by the given username; nothing checks for an existing row with the
     * same code, and SQL errors are printed and swallowed.
     */
    public void insertDevice(String deviceMacCode, String memberName, String memberId, String memberHeadurl, String username) {
        try {
            database.execSQL(
                    "INSERT INTO " + DbConstants.TABLE_DEVICES + "(device_maccode,member_name,member_id,member_headurl,username) VALUES (?,?,?,?,?)",
                    new Object[]{deviceMacCode,memberName,memberId,memberHeadurl,username});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every device row whose username equals the signed-in user's name and leaves other
     * users' rows in place.
     */
    public void deleteDevices() {
        try {
            database.execSQL("DELETE FROM " + DbConstants.TABLE_DEVICES + " WHERE " + DbConstants.COL_USERNAME + "=?",
                    new Object[]{String.valueOf(AppSettings.getUser().getUserName())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's devices as DeviceInfoBean objects filled with code, member name,
     * member id and picture URL only; the other bean fields keep their defaults.
     */
    public List<DeviceInfoBean> getDevices() {
        String sql = String.format("SELECT * FROM %s", DbConstants.TABLE_DEVICES+ " WHERE " + DbConstants.COL_USERNAME + "=?");
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(AppSettings.getUser().getUserName())});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        List<DeviceInfoBean> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            DeviceInfoBean item = new DeviceInfoBean();
            String device_maccode = cursor.getString(cursor.getColumnIndex(DbConstants.COL_DEVICE_MACCODE));
            String member_name = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_NAME));
            String member_id = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_ID));
            String picUrl = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_HEADURL));
            item.setMacCode(device_maccode);
            item.setMemberName(member_name);
            // The member_id column becomes the bean's memberSerial.
            item.setMemberSerial(member_id);
            item.setPicUrl(picUrl);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Writes one member row, mapping pkSerial to service_id and memberName to member_nickname;
     * getMembers reverses this mapping.
     */
    public void insertMember(MemberBean memberBean) {
        try {
            database.execSQL(
                    "INSERT INTO " + DbConstants.TABLE_MEMBERS + "(service_id,username,member_headurl,member_nickname,member_sex,member_birthdate) VALUES (?,?,?,?,?,?)",
                    new Object[]{memberBean.getPkSerial(),memberBean.getUserName(),memberBean.getPicUrl(),memberBean.getMemberName(),memberBean.getSex(),memberBean.getBirthday()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMembers() {
        try {
            database.execSQL("DELETE FROM " + DbConstants.TABLE_MEMBERS + " WHERE " + DbConstants.COL_USERNAME + "=?",
                    new Object[]{String.valueOf(AppSettings.getUser().getUserName())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current user's member rows back into MemberBean objects.
     */
    public List<MemberBean> getMembers() {
        String sql = String.format("SELECT * FROM %s", DbConstants.TABLE_MEMBERS+ " WHERE " + DbConstants.COL_USERNAME + "=?");
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(AppSettings.getUser().getUserName())});
        cursor.moveToFirst();
        List<MemberBean> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            MemberBean item = new MemberBean();
            String pkSerial = cursor.getString(cursor.getColumnIndex(DbConstants.COL_SERVICE_ID));
            String userName = cursor.getString(cursor.getColumnIndex(DbConstants.COL_USERNAME));
            String picUrl = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_HEADURL));
            String nickName = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_NICKNAME));
            String sex = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_SEX));
            String birth = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_BIRTHDATE));

            item.setPkSerial(pkSerial);
            item.setUserName(userName);
            item.setPicUrl(picUrl);
            item.setMemberName(nickName);
            item.setSex(sex);
            item.setBirthday(birth);

            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //插入温度
    public void insertTemperature(String macCode,String temperature,String member,long updateTime) {

        // Looks for an existing reading for the same device, member and minute; the timestamp is
        // truncated to whole minutes, so 1,200,000 ms and 1,259,999 ms both become 20 and match
        // the same row.
        String sql = String.format("SELECT * FROM %s", DbConstants.TABLE_TEMP_LOG + " WHERE " + DbConstants.COL_DEVICE_MACCODE + "=? AND " + DbConstants.COL_MEMBER_SERVICE_ID + "=? AND "
                + DbConstants.COL_UPDATETIME + "="
                + TimeUnit.MILLISECONDS.toMinutes(updateTime));
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(macCode), String.valueOf(member)});
        cursor.moveToFirst();
        // Inserts only when no such row exists, so at most one reading is kept per device, member
        // and minute, and later readings in that minute are dropped.
        if (cursor.isAfterLast()) {
            try {
                // The temperature is stored as the given string, unparsed, and isupdate starts at
                // 0 so that getPendingTemperatures picks the row up.
                database.execSQL(
                        "INSERT INTO " + DbConstants.TABLE_TEMP_LOG + "(device_maccode,device_tempavg,member_service_id,updatetime,isupdate) VALUES (?,?,?,?,?)",
                        new Object[]{macCode, temperature, member, TimeUnit.MILLISECONDS.toMinutes(updateTime), 0});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

    /**
     * Runs the same check and insert as insertTemperature, with one extra log line when a new row
     * is written.
     */
    public void insertTemperatureWithLog(String macCode,String temperature,String member,long updateTime) {

        String sql = String.format("SELECT * FROM %s", DbConstants.TABLE_TEMP_LOG + " WHERE " + DbConstants.COL_DEVICE_MACCODE + "=? AND " + DbConstants.COL_MEMBER_SERVICE_ID + "=? AND "
                + DbConstants.COL_UPDATETIME + "="
                + TimeUnit.MILLISECONDS.toMinutes(updateTime));
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(macCode), String.valueOf(member)});
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            // Logs the full reading time, only for rows that are actually inserted.
            Log.i("devtag","charu_lixian="  + CommonUtils.formatFullTime(updateTime));
            try {
                database.execSQL(
                        "INSERT INTO " + DbConstants.TABLE_TEMP_LOG + "(device_maccode,device_tempavg,member_service_id,updatetime,isupdate) VALUES (?,?,?,?,?)",
                        new Object[]{macCode, temperature, member, TimeUnit.MILLISECONDS.toMinutes(updateTime), 0});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

    // Removes uploaded records older than six hours
    public void deleteUploadedTemperatures() {
        // 21,600,000 ms is 360 minutes: if now is minute 30,000,000, the cutoff is minute
        // 29,999,640, and rows flagged 1 and stamped at or before it are deleted, while rows still
        // at 0 are never removed here.
        long time = System.currentTimeMillis() - 21600000L;
        try {
            database.execSQL("DELETE FROM " + DbConstants.TABLE_TEMP_LOG + " WHERE " + DbConstants.COL_ISUPDATE + " =1 "
                    + " AND " + DbConstants.COL_UPDATETIME + " <= " + TimeUnit.MILLISECONDS.toMinutes(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isupdate to 1 for the one row with this temp_id; until this runs, the row keeps coming
     * back from getPendingTemperatures.
     */
    public void markTemperatureUploaded(int temp_id) {
        try {
            database.execSQL(
                    "UPDATE " + DbConstants.TABLE_TEMP_LOG + " SET " + DbConstants.COL_ISUPDATE + "=1 WHERE " + DbConstants.COL_TEMP_ID + "="
                            + temp_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns readings for one device and member whose minute stamps fall inside both inclusive
     * bounds, oldest first; startTime 1,000 ms and endTime 120,500 ms become minutes 0 and 2, so
     * stamps 0, 1 and 2 match.
     */
    public List<TemperatureEntity> getTemperatures(String macCode,String member,long startTime, long endTime) {
        String sql = String.format(
                "SELECT * FROM %s",
                DbConstants.TABLE_TEMP_LOG + " WHERE " + DbConstants.COL_DEVICE_MACCODE + "=? AND "
                        + DbConstants.COL_MEMBER_SERVICE_ID + "=? AND " + DbConstants.COL_UPDATETIME + ">="
                        + TimeUnit.MILLISECONDS.toMinutes(startTime) + " AND " + DbConstants.COL_UPDATETIME + "<="
                        + TimeUnit.MILLISECONDS.toMinutes(endTime) + " order by " + DbConstants.COL_UPDATETIME);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(macCode), String.valueOf(member)});
        cursor.moveToFirst();
        List<TemperatureEntity> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            TemperatureEntity item = new TemperatureEntity();
            int temp_id = cursor.getInt(cursor.getColumnIndex(DbConstants.COL_TEMP_ID));
            String device_maccode = cursor.getString(cursor.getColumnIndex(DbConstants.COL_DEVICE_MACCODE));
            String device_tempavg = cursor.getString(cursor.getColumnIndex(DbConstants.COL_DEVICE_TEMPAVG));
            String member_service_id = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_SERVICE_ID));
            String updatetime = cursor.getString(cursor.getColumnIndex(DbConstants.COL_UPDATETIME));

            item.setTemp_id(temp_id);
            item.setMaccode(device_maccode);
            item.setTemperature(device_tempavg);
            item.setMemberserial(member_service_id);
            // The stored minute count is read as text, parsed, converted back to milliseconds and
            // formatted, so the record time never carries seconds.
            item.setRecordtime(CommonUtils.formatDateTimeMinute(TimeUnit.MINUTES.toMillis(Long.parseLong(updatetime))));
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns at most 50 rows still flagged 0, across all devices and members and in no stated
     * order; a caller must mark them with markTemperatureUploaded before calling again, or the
     * same rows come back.
     */
    public List<TemperatureEntity> getPendingTemperatures() {
        String sql = String.format("SELECT * FROM %s", DbConstants.TABLE_TEMP_LOG + " WHERE " + DbConstants.COL_ISUPDATE + "=0 limit 50");
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        List<TemperatureEntity> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            TemperatureEntity item = new TemperatureEntity();
            int temp_id = cursor.getInt(cursor.getColumnIndex(DbConstants.COL_TEMP_ID));
            String device_maccode = cursor.getString(cursor.getColumnIndex(DbConstants.COL_DEVICE_MACCODE));
            String device_tempavg = cursor.getString(cursor.getColumnIndex(DbConstants.COL_DEVICE_TEMPAVG));
            String member_service_id = cursor.getString(cursor.getColumnIndex(DbConstants.COL_MEMBER_SERVICE_ID));
            String updatetime = cursor.getString(cursor.getColumnIndex(DbConstants.COL_UPDATETIME));

            item.setTemp_id(temp_id);
            item.setMaccode(device_maccode);
            item.setTemperature(device_tempavg);
            item.setMemberserial(member_service_id);
            item.setRecordtime(CommonUtils.formatDateTimeMinute(TimeUnit.MINUTES.toMillis(Long.parseLong(updatetime))));
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }



}
