/*
 * Wraps each server endpoint the app calls as a static method that collects request parameters and
 * hands them to NetUtils, together with the server base URL from AppConstants, the caller's
 * callback and the result class. Most methods fill a string map and call
 * NetUtils.postParamsWithMessage, passing either a string resource as the message or null.
 * uploadTemperatureRecords and queryNewestTempRecordByList instead assemble a JSON body by hand
 * and call NetUtils.postJsonString. The only shared state is read from AppSettings at call time:
 * the language, the stored user's name and per-device alert settings. No method returns a value,
 * so results reach the caller only through the callback.
 */
package com.melraren.huihui.network;

import android.content.Context;
import android.text.TextUtils;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.util.CommonUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求
 */
public class HuihuiApi {
    /**
     * 登录
     *
     * @param context
     * @param isVisitor
     * @param Account
     * @param password
     * @param callback
     * @param tClass
     */
    public static void login(Context context, boolean isVisitor, String Account, String password, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // Every request in this class carries "language" from AppSettings.getLanguage(). tClass
        // is passed to NetUtils unchanged.
        Map<String, String> params = new HashMap<String, String>();
        // Both login kinds send the same username and password keys; only the userType value
        // differs between them.
        params.put("username", Account);
        params.put("password", password);
        // A regular account sends userType "0" and a visitor sends "1", the same coding that
        // register uses.
        if (!isVisitor) {
            params.put("userType", String.valueOf(0));
        } else {
            params.put("userType", String.valueOf(1));
        }
        params.put("language", AppSettings.getLanguage());
        // The URL is the configured server base joined directly to the endpoint path, so
        // AppConstants.serverUrl has to end with a slash for the path to be well formed; the login
        // string resource is passed as the message for this request.
        NetUtils.postParamsWithMessage(context, AppConstants.serverUrl + "app/user/login.html", params, context.getString(R.string.network_login), callback, tClass);
    }

    /**
     * 注册
     *
     * @param context
     * @param Account
     * @param password
     * @param callback
     * @param tClass
     */
    public static void register(Context context, boolean isVisitor, String Account, String password, String nick, String icon, String sex, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // A regular account registers with username and password, while a visitor registers with
        // username plus nick, icon and sex and sends no password. The password argument therefore
        // does not reach the request for visitors, and the profile arguments do not reach it for
        // regular accounts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", Account);
        if (!isVisitor) {
            params.put("password", password);
            // userType uses the same coding as login: "0" for a regular account.
            params.put("userType", String.valueOf(0));
        } else {
            params.put("name", nick);
            params.put("avatarUrl", icon);
            // Visitor accounts are sent with userType "1".
            params.put("userType", String.valueOf(1));
            params.put("gender", sex);
        }

        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(context, AppConstants.serverUrl + "app/user/registerUser.html", params, context.getString(R.string.network_register), callback, tClass);
    }
    /**
     * 修改密码
     *
     * @param context
     * @param Account
     * @param newPassword
     * @param callback
     * @param tClass
     */
    public static void changePassword(Context context, String Account, String newPassword, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // Sends the account name and the new password exactly as given; no old password is part of
        // the request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", Account);
        params.put("password", newPassword);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(context, AppConstants.serverUrl + "app/user/changePassword.html", params, context.getString(R.string.network_modify_password), callback, tClass);
    }

    /**
     * 修改密码
     */
    public static void changePassword2(Context context, String Account, String newPassword, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // Sends exactly what changePassword sends: the same keys, endpoint and message resource.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", Account);
        params.put("password", newPassword);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(context, AppConstants.serverUrl + "app/user/changePassword.html", params, context.getString(R.string.network_modify_password), callback, tClass);
    }


    /**
     * 检测app版本
     *
     * @param activity
     * @param callback
     * @param tClass
     */
    public static void checkAppVersion(Context activity, String apkType, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // Sends the installed version code from CommonUtils as a decimal string. The endpoint here
        // is app/checkAndroidVersion.html, which differs from the app/user/ path that
        // checkAndroidVersion uses.
        Map<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(CommonUtils.getVersionCode(activity)));
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/checkAndroidVersion.html", params, activity.getString(R.string.network_discover), callback, tClass);
    }

    /**
     * 查询每日用药设置
     *
     * @param activity
     * @param callback
     * @param tClass
     */
    public static void queryMedicineConfig(Context activity, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // getUser() is dereferenced directly, so a user must already be stored in AppSettings
        // before this is called. The same precondition holds for every method here that reads
        // getUser().
        params.put("username", AppSettings.getUser().getUserName());
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/queryMemberDrugConfig.html", params, activity.getString(R.string.network_medicine), callback, tClass);
    }

    /**
     * 查询每日用药设置 通过主键查询
     *
     * @param activity
     * @param PK
     * @param callback
     * @param tClass
     */
    public static void queryMedicineConfigByPk(Context activity, String PK, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Looks a config up by its primary key under the key pkserial; no user name is part of
        // this request.
        params.put("pkserial", PK);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/queryMemberDrugConfigByPK.html", params, activity.getString(R.string.network_medicine), callback, tClass);
    }

    /**
     * 删除药物设置 根据主键删除药物设置
     *
     * @param activity
     * @param pK
     * @param callback
     * @param tClass
     */
    public static void deleteMedicineConfigByPk(Context activity, String pK, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Deletes by primary key alone and uses the delete-specific message resource rather than
        // the query one.
        params.put("pkserial", pK);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/deleteMemberDrugConfigByPK.html", params, activity.getString(R.string.network_medicine_delete), callback, tClass);
    }

    /**
     * 查询药物列表
     *
     * @param activity
     * @param returnculumn
     * @param callback
     * @param tClass
     */
    public static void searchDrugs(Context activity, String returnculumn, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // The drug-list and user-drug calls send the stored user's name under the key usercode,
        // while the config, equipment and member calls use username.
        Map<String, String> params = new HashMap<>();
        params.put("language", AppSettings.getLanguage());
        params.put("usercode", AppSettings.getUser().getUserName());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/queryDrugsInfoListLike.html", params, activity.getString(R.string.network_drug), callback, tClass);
    }

    /**
     * 添加或者修改药品 主键 药品名称 每日服药 每日剂量 差别  单位
     *
     * @param activity
     * @param PKSerial
     * @param drugname
     * @param perpill
     * @param perday
     * @param remark
     * @param perunit
     * @param callback
     * @param tClass
     */
    public static void addOrUpdateUserDrug(Context activity, String PKSerial, String drugname, String perpill, String perday, String remark, String perunit, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // The primary key is put even when it is null or empty, unlike addOrModifyMember, which
        // leaves memberserial out in that case. The same call serves both adding and updating.
        params.put("pkserial", PKSerial);
        params.put("drugname", drugname);
        params.put("perpill", perpill);
        params.put("perday", perday);
        params.put("perpill", perpill);
        params.put("remark", remark);
        params.put("perunit", perunit);
        // The owning user is taken from AppSettings at call time rather than passed in by the
        // caller.
        params.put("usercode", AppSettings.getUser().getUserName());
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/addOrUpdateUserDrugInfo.html", params, activity.getString(R.string.network_drug_add), callback, tClass);
    }

    /**
     * 删除用户药品
     *
     * @param activity
     * @param pKSerial
     * @param callback
     * @param tClass
     */
    public static void deleteUserDrug(Context activity, String pKSerial, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        params.put("usercode", AppSettings.getUser().getUserName());
        params.put("pkserial", pKSerial);
        params.put("language", AppSettings.getLanguage());
        // The message argument is null here, as in the other calls that pass no string resource.
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/deleteUserDrugInfo.html", params, null, callback, tClass);
    }

    /**
     * 配置每日用药
     *
     * @param activity
     * @param configserial   配置主键
     * @param memberserial   家庭成员主键
     * @param drugserial     药品主键
     * @param recstat        true 传 0，false 传 1
     * @param perday         每日服药次数
     * @param perpill        每日服药剂量
     * @param useday         用药天数
     * @param takedrugtimes  用药具体时间
     * @param callback
     * @param tClass
     */
    public static void configMemberDrug(Context activity, String configserial, String memberserial, String drugserial, boolean recstat, String perday, String perpill, String useday, String takedrugtimes, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Identifies the config, the family member and the drug by their primary keys, all passed
        // through as the caller's strings.
        params.put("configserial", configserial);
        params.put("memberserial", memberserial);
        params.put("drugserial", drugserial);
        // recstat true is sent as "0" and false as "1"; updateDrugRecStat uses the same inverted
        // coding.
        if (recstat) {
            params.put("recstat", String.valueOf(0));
        } else {
            params.put("recstat", String.valueOf(1));
        }
        params.put("perday", perday);
        params.put("perpill", perpill);
        params.put("useday", useday);
        // takedrugtimes goes out as one string, so combining several intake times into a single
        // value is the caller's job.
        params.put("takedrugtimes", takedrugtimes);
        // The stored user's name is sent in addition to the member key.
        params.put("username", AppSettings.getUser().getUserName());
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/peiZhiMemberDrugConfig.html", params, activity.getString(R.string.network_drug_config_submit), callback, tClass);
    }

    /**
     * 更新状态
     *
     * @param context
     * @param pk
     * @param recstat
     * @param callback
     * @param tClass
     */
    public static void updateDrugRecStat(Context context, String pk, boolean recstat, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        params.put("pkserial", pk);
        // Uses the same coding as configMemberDrug: true becomes "0" and false becomes "1".
        if (recstat) {
            params.put("recstat", String.valueOf(0));
        } else {
            params.put("recstat", String.valueOf(1));
        }
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(context, AppConstants.serverUrl + "app/drugs/updateRecStat.html", params, null, callback, tClass);
    }

    /**
     * 添加用药记录
     *
     * @param activity
     * @param drugSerial        药品主键
     * @param memberSerial      家庭成员主键
     * @param UserDrugTaskPKS   关联服药任务主键
     * @param taketime          服药时间
     * @param callback
     * @param tClass
     */
    public static void addMemberDrugRecord(Context activity, String drugSerial, String memberSerial, String UserDrugTaskPKS, String taketime, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Records one intake: the drug, the member and the intake time, plus the key of the task
        // it fulfils, sent under userdrugtaskpkserial.
        params.put("drugserial", drugSerial);
        params.put("memberserial", memberSerial);
        params.put("taketime", taketime);
        params.put("userdrugtaskpkserial", UserDrugTaskPKS);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/addMemberDrugsRecord.html", params, activity.getString(R.string.network_drug_add_record), callback, tClass);
    }

    /**
     * 查询服药记录
     *
     * @param activity
     * @param memberSerial  家庭成员主键
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param callback
     * @param tClass
     */
    public static void queryMemberDrugRecords(Context activity, String memberSerial, String startTime, String endTime, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Start and end times are sent in whatever format the caller supplies; no user name is
        // part of this request.
        params.put("memberserial", memberSerial);
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/drugs/queryMemberDrugsRecord.html", params, null, callback, tClass);
    }

    /**
     * 获取用户设备列表
     *
     * @param activity
     * @param callback
     * @param tClass
     */
    public static void queryEquipmentList(Context activity, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Lists the devices of the stored user and passes no message resource.
        params.put("username", AppSettings.getUser().getUserName());
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/equipment/getEquipmentList.html", params, null, callback, tClass);
    }

    /**
     * 删除用户下的设备
     *
     * @param activity
     * @param maccode
     * @param callback
     * @param tClass
     */
    public static void deleteEquipment(Context activity, String maccode, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Removes the device identified by maccode from the stored user's list.
        params.put("username", AppSettings.getUser().getUserName());
        params.put("maccode", maccode);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/equipment/deleteEquipment.html", params, null, callback, tClass);
    }


    /**
     * 绑定设备，并设置测体温提醒
     *
     * @param activity
     * @param maccode  设备编码
     * @param callback
     * @param tClass
     */
    public static void bindEquipment(Context activity, String maccode, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        params.put("username", AppSettings.getUser().getUserName());
        params.put("maccode", maccode);
        // The alert temperature and interval are not arguments. They are read from AppSettings for
        // this maccode and converted with String.valueOf, so whatever values are saved locally for
        // the device are the ones sent at bind time.
        params.put("altertemperature", String.valueOf(AppSettings.getRingAlertTemperature(maccode)));
        params.put("alterspace", String.valueOf(AppSettings.getRingAlertInterval(maccode)));
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/equipment/bindEquipment.html", params, null, callback, tClass);
    }


    /**
     * 更新体温设备  设置测体温提醒
     *
     * @param activity
     * @param maccode           设备编码
     * @param altertemperature  提醒体温
     * @param alterspace        提醒间隔
     * @param callback
     * @param tClass
     */
    public static void updateEquipment(Context activity, String maccode, String altertemperature, String alterspace, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Unlike bindEquipment, the alert values here are the caller's strings, sent unchanged.
        params.put("username", AppSettings.getUser().getUserName());
        params.put("maccode", maccode);
        params.put("altertemperature", altertemperature);
        params.put("alterspace", alterspace);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/equipment/updateUserEquipment.html", params, null, callback, tClass);
    }



    /**
     * 用户添加或修改家庭成员
     *
     * @param activity
     * @param memberserial 用户家庭成员主键，为空时不传
     * @param membername   用户家庭成员名称
     * @param picurl       用户家庭成员头像
     * @param sex          用户家庭成员性别
     * @param birthday     用户家庭成员生日
     * @param callback
     * @param tClass
     */
    public static void addOrModifyMember(Context activity, String memberserial, String membername, String picurl, String sex, String birthday, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        params.put("username", AppSettings.getUser().getUserName());
        // TextUtils.isEmpty is true for both null and "", so either one leaves the key out of the
        // map instead of sending an empty value; any other string is sent as given.
        if (!TextUtils.isEmpty(memberserial)) {
            params.put("memberserial", memberserial);
        }
        params.put("membername", membername);
        params.put("picurl", picurl);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/user/addOrModifyMember.html", params, null, callback, tClass);
    }

    /**
     * 根据状态获取用户家庭成员列表
     *
     * @param activity
     * @param recstat  用户家庭成员状态
     * @param callback
     * @param tClass
     */
    public static void queryMemberList(Context activity, String recstat, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        params.put("username", AppSettings.getUser().getUserName());
        // recstat is a string chosen by the caller and is not converted from a boolean as it is in
        // the drug calls.
        params.put("recstat", recstat);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/user/getMemberList.html", params, null, callback, tClass);
    }

    /**
     * 设置默认家庭成员
     *
     * @param activity
     * @param maccode       设备编码
     * @param memberserial  用户家庭成员主键
     * @param callback
     * @param tClass
     */
    public static void setCurrentMember(Context activity, String maccode, String memberserial, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Links a family member to a device for the stored user, using maccode and memberserial as
        // the keys.
        params.put("username", AppSettings.getUser().getUserName());
        params.put("maccode", maccode);
        params.put("memberserial", memberserial);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/user/setCurrentMember.html", params, null, callback, tClass);
    }

    /**
     * 删除用户家庭成员
     *
     * @param activity
     * @param memberserial  用户家庭成员主键
     * @param callback
     * @param tClass
     */
    public static void deleteMember(Context activity, String memberserial, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        params.put("username", AppSettings.getUser().getUserName());
        params.put("memberserial", memberserial);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/user/deleteMember.html", params, null, callback, tClass);
    }


    /**
     * 检测app版本
     *
     * @param activity
     * @param callback
     * @param tClass
     */
    public static void checkAndroidVersion(Context activity, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // Sends the same version-code parameter as checkAppVersion, but posts it under app/user/
        // with no message resource.
        params.put("version", String.valueOf(CommonUtils.getVersionCode(activity)));
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/user/checkAndroidVersion.html", params, null, callback, tClass);
    }


    /**
     * 查询体温记录(历史记录)，每页 20 条
     *
     * @param activity
     * @param page          当前页
     * @param macCode       设备编码
     * @param memberserial  家庭成员主键
     * @param callback
     * @param tClass
     */
    public static void queryTemperatureRecordLink(Context activity, int page, String macCode, String memberserial, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // This map holds Object values, so page and pagesize go in as Integers rather than
        // strings; it is the only map-based call here built that way.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Page size is fixed at 20, while page is whatever the caller passes; which number means
        // the first page is set by the caller and the server.
        params.put("pagesize", 20);
        params.put("maccode", macCode);
        params.put("memberserial", memberserial);
        params.put("language", AppSettings.getLanguage());
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/temperature/queryTemperatureRecordLink.html", params, null, callback, tClass);
    }

    /**
     * 查询体温记录列表
     *
     * @param activity
     * @param maccode       设备编码
     * @param memberserial  属主家庭成员
     * @param starttime     开始时间
     * @param endtime       结束时间
     * @param callback
     * @param tClass
     */
    public static void queryTemperatureRecords(Context activity, String maccode, String memberserial, String starttime, String endtime, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        params.put("maccode", maccode);
        params.put("memberserial", memberserial);
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        params.put("language", AppSettings.getLanguage());
        // The generic loading string serves as the message for this request.
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/temperature/queryTemperatureRecord.html", params, activity.getString(R.string.loading), callback, tClass);
    }

    /**
     *获取商城配置
     *
     * @param activity
     * @param callback
     * @param tClass
     */
    public static void getShoppingConfig(Context activity, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // Posts an empty map, so this request carries no parameters, not even the language.
        Map<String, String> params = new HashMap<>();
        NetUtils.postParamsWithMessage(activity, AppConstants.serverUrl + "app/user/getShangChengConfig.html", params, null, callback, tClass);
    }

    /**
     *上传离线体温数据
     *
     * @param activity
     * @param list
     * @param callback
     * @param tClass
     */
    public static void uploadTemperatureRecords(Context activity, List<TemperatureEntity> list, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        Map<String, String> params = new HashMap<>();
        // The JSON body is built by hand. With two entries it comes out as { "list" :
        // [{...},{...}], "language" : "..."}.
        StringBuffer sb = new StringBuffer();
        sb.append("{ \"list\" : [");
        // Each entry opens with { and closes with }, so the loop leaves a comma after the last
        // entry.
        for (int i = 0; i < list.size(); i++) {
                TemperatureEntity entity = list.get(i);
                // Each field goes through String.valueOf and then JSONObject.quote, which adds the
                // surrounding quotes and escapes special characters. All four values, the
                // temperature included, therefore arrive as JSON strings.
                sb.append("{\"maccode\":" + JSONObject.quote(String.valueOf(entity.getMaccode())));
                sb.append(",\"memberserial\":" + JSONObject.quote(String.valueOf(entity.getMemberserial())));
                sb.append(",\"recordtime\":" + JSONObject.quote(String.valueOf(entity.getRecordtime())));
                sb.append(",\"temperature\":" + JSONObject.quote(String.valueOf(entity.getTemperature())));
                sb.append("},");
        }
        // 去掉最后一个逗号
        if (!list.isEmpty()) {
            // Deletes the final character, which is that trailing comma. The isEmpty guard matters
            // because with no entries the last character is the [ and removing it would break the
            // array.
            sb.replace(sb.length() - 1, sb.length(), "");
        }
        sb.append("]");
        // The language is placed between literal quotes exactly as AppSettings returns it, without
        // going through JSONObject.quote.
        sb.append(", \"language\" : \"" + AppSettings.getLanguage()+"\"");
        sb.append("}");
        // The body is posted as a raw JSON string through postJsonString rather than as form
        // parameters.
        NetUtils.postJsonString(activity, AppConstants.serverUrl + "app/temperature/uploadTemperatureRecords.html", sb.toString(), null, callback, tClass);
    }

    /**
     * 根据设备编码列表查询最新体温记录
     * @param context
     * @param macCodes
     * @param callback
     * @param tClass
     */
    public static void queryNewestTempRecordByList(Context context, List<String> macCodes, NetUtils.ResponseCallback<ServiceResult> callback, Class<?> tClass) {
        // Builds a body such as {"maclist":["A","B"],"language":"..."}. Each code is quoted and
        // followed by a comma, the trailing comma is then cut, and an empty list yields
        // "maclist":[].
        StringBuffer sb = new StringBuffer();
        sb.append("{\"maclist\":[");
        for (String value:macCodes) {
            sb.append(JSONObject.quote(String.valueOf(value)) + ",");
        }
        // 去掉最后一个逗号
        if (!macCodes.isEmpty()) {
            // This runs only for a non-empty list; otherwise the last character is the [ of the
            // array.
            sb.replace(sb.length() - 1, sb.length(), "");
        }
        sb.append("]");
        sb.append(",\"language\":\"" + AppSettings.getLanguage() + "\"");
        sb.append("}");
        // Like the upload, this request goes out through postJsonString with a null message.
        NetUtils.postJsonString(context, AppConstants.serverUrl + "app/temperature/queryNewestTempRecordByList.html", sb.toString(), null, callback, tClass);
    }

}
