// Stand-in for the JPush push service: its broadcast actions and extras, and the alias the server
// addresses this device by. A notification tap is delivered by broadcasting ACTION_NOTIFICATION_OPENED
// with EXTRA_EXTRA, as the service does.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushInterface";

    /** An empty alias clears it. The callback gets 0 (success) and the alias now set. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // This stub only logs the alias and answers code 0 at once on the caller's thread, so it
        // never reports a failure, while JPush sets the alias through its server and answers
        // later.
        Log.i(TAG, "alias set to \"" + alias + "\"");
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
