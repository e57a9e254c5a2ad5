/*
 * Sends JSON bodies to server URLs through one shared Netroid request queue and reports each
 * outcome to a caller's ResponseCallback. The three post methods follow the same path: check
 * connectivity and fail early, show a LoadingDialog, build a JSONObject body, enqueue a
 * JsonObjectRequest, then parse the reply with Gson into the given class. postParams always shows
 * the dialog with a fixed message, while the other two show it only when a tip is given. Every
 * outcome dismisses the dialog and reaches the callback with either a parsed ServiceResult or a
 * localized message string. parseRetCode is a separate helper that reads the "retcode" field of a
 * reply.
 */
package com.melraren.huihui.network;

import android.content.Context;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.google.gson.Gson;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.LoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

    /**
     * Built once when the class loads, from the application context and with no disk cache, so
     * every post from any screen goes through this same started queue.
     */
    private static RequestQueue requestQueue = RequestQueueFactory.createRequestQueue(MApplication.getInstance(), null);

    /**
     * onFailure receives a user-facing string resource text, never the underlying exception. Every
     * method checks for a null callback before each call, so passing null just fires the request
     * without reporting.
     */
    public interface ResponseCallback<T> {

        void onSuccess(T result);

        void onFailure(String error);
    }

    /**
     * clazz should be ServiceResult or a subclass; any other type fails the cast inside the try
     * below, which leaves the result null and reports the parsing-error message.
     */
    public static void postParams(final Context context, String url, Map<String, String> params,
                                  final ResponseCallback<ServiceResult> callback, final Class<?> clazz) {

        // When offline, the callback gets network_not_connected at once, no dialog appears and
        // nothing is queued.
        if (!CommonUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure(context.getResources().getString(R.string.network_not_connected));
            }
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(context, R.style.NetProcessDialog);
        dialog.setMessage("Fetching data!");
        dialog.setCancelable(true);
        // Exceptions from showing the dialog are swallowed so the request is still sent even when
        // the dialog cannot appear.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {

        }

        // Each map entry becomes one top-level field of the request body, e.g. {"id":"7"} for a
        // single entry id=7.
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dialog.dismiss();
                ServiceResult serviceResult = null;

                try {
                    // The reply is re-serialized and mapped by Gson onto clazz; a mapping error or
                    // a failed cast is caught here, leaving serviceResult null so the caller gets
                    // network_parsing_error instead of a crash.
                    serviceResult = (ServiceResult) new Gson().fromJson(jsonObject.toString(), clazz);
                } catch (Exception e) {
                    Log.e("NetUtils", "post RspMsgError");
                    e.printStackTrace();
                }

                if (callback != null) {
                    if (serviceResult != null) {
                        callback.onSuccess(serviceResult);
                    } else {
                        callback.onFailure(context.getResources().getString(R.string.network_parsing_error));
                    }
                }
            }

            // Every transport or HTTP error collapses into the single network_unknown_error
            // message; the NetroidError detail is not passed on.
            @Override
            public void onError(NetroidError netroidError) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onFailure(context.getResources().getString(R.string.network_unknown_error));
                }
            }
        });
        // Arguments are a 6000 ms initial timeout, at most one retry, and a backoff multiplier of
        // 1.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * Values are typed as ?, so numbers, booleans or nested maps can go into the JSON body as well
     * as strings. A null dialogTip makes the request run without any visible dialog.
     */
    public static void postParamsWithMessage(final Context context, String url, Map<String, ?> params, String dialogTip,
                                             final ResponseCallback<ServiceResult> callback, final Class<?> clazz) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure(context.getResources().getString(R.string.network_not_connected));
            }
            return;
        }


        final LoadingDialog dialog = new LoadingDialog(context, R.style.NetProcessDialog);
        if (dialogTip != null) {
            dialog.setMessage(dialogTip);
            dialog.setCancelable(true);
            try {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                dialog.dismiss();
                ServiceResult serviceResult = null;

                try {
                    serviceResult = (ServiceResult) new Gson().fromJson(jsonObject.toString(), clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    if (serviceResult != null) {
                        callback.onSuccess(serviceResult);
                    } else {
                        callback.onFailure(context.getResources().getString(R.string.network_parsing_error));
                    }
                }
            }

            @Override
            public void onError(NetroidError netroidError) {

                // Here the callback runs before the dialog is dismissed, the reverse of the order
                // in postParams.
                if (callback != null) {
                    callback.onFailure(context.getResources().getString(R.string.network_unknown_error));
                }
                dialog.dismiss();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * jsonStr must parse as a JSON object; text that is not one is rejected before anything is
     * queued.
     */
    public static void postJsonString(final Context context, String url, String jsonStr, String dialogTip,
                                      final ResponseCallback<ServiceResult> callback, final Class<?> clazz) {

        if (!CommonUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure(context.getResources().getString(R.string.network_not_connected));
            }
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(context, R.style.NetProcessDialog);
        if (dialogTip != null) {
            dialog.setMessage(dialogTip);
            dialog.setCancelable(true);
            try {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            dialog.dismiss();
            if (callback != null) {
                callback.onFailure(context.getResources().getString(R.string.network_unknown_error));
            }
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                dialog.dismiss();
                ServiceResult serviceResult = null;

                try {
                    serviceResult = (ServiceResult) new Gson().fromJson(jsonObject.toString(), clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    if (serviceResult != null) {
                        callback.onSuccess(serviceResult);
                    } else {
                        callback.onFailure(context.getResources().getString(R.string.network_parsing_error));
                    }
                }
            }

            @Override
            public void onError(NetroidError netroidError) {

                if (callback != null) {
                    callback.onFailure(context.getResources().getString(R.string.network_unknown_error));
                }
                dialog.dismiss();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * optInt yields 0 when the key is missing or not numeric, so 1 survives only if the call
     * throws, e.g. for a null object. Examples: {"retcode":"5"} gives 5, {} gives 0, null gives 1.
     */
    public static int parseRetCode(JSONObject jsonObject) {
        int retcode = 1;

        try {
            retcode = jsonObject.optInt("retcode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retcode;
    }
}
