/*
 * Refreshes the home screen widget from a custom broadcast carrying a Serializable DeviceInfoBean
 * under "DeviceBean". onReceive builds a fresh RemoteViews for layout_widget and sets the
 * temperature value, unit symbol, status text, colours and backgrounds. It then pushes the result
 * to every instance of this provider. The steps run in a fixed order in which later ones overwrite
 * earlier ones, above all the isTooLongTime block. Every intent is still handed to
 * AppWidgetProvider.onReceive, which sends the standard widget broadcasts on to onUpdate,
 * onDeleted and onEnabled.
 */
package com.melraren.huihui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.util.CommonUtils;

public class MyWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_WIDGET_UPDATE = "com.melraren.huihui.appWidgetUpdate";

    @Override
    public void onDeleted(Context context, int[] ids) {
        // Shows a long toast whenever widget instances are removed, then lets the base class go
        // on.
        Toast.makeText(context, "退出桌面Widget后您将可能无法正确收到温度通知！", Toast.LENGTH_LONG).show();
        super.onDeleted(context, ids);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mAppWidgetManager, int[] appWidgetIds) {
        // The base method draws nothing, so in this class the content changes only when
        // ACTION_WIDGET_UPDATE arrives.
        super.onUpdate(context, mAppWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_WIDGET_UPDATE)) {
            Bundle bundle = intent.getExtras();
            // Intents with no extras, or without the DeviceBean key, leave the widget unchanged.
            if (bundle != null) {
                if (bundle.containsKey("DeviceBean")) {
                    DeviceInfoBean deviceInfoBean = (DeviceInfoBean) bundle.getSerializable("DeviceBean");
                    RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
                    // When getGaoOrlow is 2 and getShiwen is non-zero, the converted shiwen value
                    // is shown and tv_xs is hidden; otherwise the converted temperature is shown
                    // and tv_xs is visible.
                    if (deviceInfoBean.getGaoOrlow() == 2 && deviceInfoBean.getShiwen() != 0) {
                        mRemoteViews.setTextViewText(R.id.cv_wendu, String.valueOf(AppSettings.convertTemperature(deviceInfoBean.getShiwen())));
                        mRemoteViews.setViewVisibility(R.id.tv_xs, View.GONE);
                    } else {
                        mRemoteViews.setTextViewText(R.id.cv_wendu, String.valueOf(AppSettings.convertTemperature(deviceInfoBean.getTemperature())));
                        mRemoteViews.setViewVisibility(R.id.tv_xs, View.VISIBLE);
                    }
                    // Degree unit 0 selects ℃, and any other value selects ℉.
                    if(AppSettings.getDegreeUnit()== 0){
                        mRemoteViews.setTextViewText(R.id.tv_fuhao,"℃");
                    }else{
                        mRemoteViews.setTextViewText(R.id.tv_fuhao,"℉");
                    }

                    // The value and symbol stay visible between 30 and 43 exclusive. At 43 or
                    // above they are hidden, and at 30 or below they are hidden only when
                    // getShiwen is 0. For example, temperature 25 with shiwen 0 hides them, while
                    // 25 with shiwen 28 shows them.
                    if (deviceInfoBean.getTemperature() <= 30 || deviceInfoBean.getTemperature() >= 43) {
                        if (deviceInfoBean.getTemperature() >= 43) {
                            mRemoteViews.setViewVisibility(R.id.cv_wendu, View.GONE);
                            mRemoteViews.setViewVisibility(R.id.tv_fuhao, View.GONE);
                        } else if (deviceInfoBean.getShiwen() == 0) {
                            mRemoteViews.setViewVisibility(R.id.cv_wendu, View.GONE);
                            mRemoteViews.setViewVisibility(R.id.tv_fuhao, View.GONE);
                        } else {
                            mRemoteViews.setViewVisibility(R.id.cv_wendu, View.VISIBLE);
                            mRemoteViews.setViewVisibility(R.id.tv_fuhao, View.VISIBLE);
                        }
                    } else {
                        mRemoteViews.setViewVisibility(R.id.cv_wendu, View.VISIBLE);
                        mRemoteViews.setViewVisibility(R.id.tv_fuhao, View.VISIBLE);
                    }


                    // mIsOnline feeds only the status text in the last branch; getGaoOrlow 1 and 2
                    // use fixed strings.
                    boolean mIsOnline = CommonUtils.isWithinTwoHours(deviceInfoBean.getUpdateTime());
                    if (deviceInfoBean.getGaoOrlow() == 1) {
                        mRemoteViews.setTextViewText(R.id.tv_xs, context.getResources().getString(R.string.wenduguoguogao));
                    } else if (deviceInfoBean.getGaoOrlow() == 2) {
                        mRemoteViews.setTextViewText(R.id.tv_xs, context.getResources().getString(R.string.wenduguodi));
                    } else {
                        mRemoteViews.setTextViewText(R.id.tv_xs, CommonUtils.getTemperatureText(context,
                                deviceInfoBean.getTemperature(), mIsOnline, deviceInfoBean.getGaoOrlow(),deviceInfoBean.getMacCode()));//显示文字
                    }

                    // The status colour and both backgrounds follow temperature, getGaoOrlow and
                    // getMacCode through CommonUtils.
                    mRemoteViews.setTextColor(R.id.tv_xs,context.getResources().getColor(CommonUtils.getTemperatureColor(deviceInfoBean.getTemperature(), deviceInfoBean.getGaoOrlow(),deviceInfoBean.getMacCode())));
                    mRemoteViews.setInt(R.id.rl_round, "setBackgroundResource",
                            CommonUtils.getTemperatureLightDrawable(deviceInfoBean.getTemperature(), deviceInfoBean.getGaoOrlow(),deviceInfoBean.getMacCode()));
                    mRemoteViews.setInt(R.id.rl_w_round,"setBackgroundResource",
                            CommonUtils.getTemperatureRoundDrawable(deviceInfoBean.getTemperature(), deviceInfoBean.getGaoOrlow(),deviceInfoBean.getMacCode()));
                    // Runs after the normal text, colour, background and visibility steps, so it
                    // overrides all of them with the blue style and hides the value and symbol.
                    if (deviceInfoBean.isTooLongTime()) {
                        mRemoteViews.setTextViewText(R.id.tv_xs, context.getResources().getString(R.string.wenduweilianjie));
                        mRemoteViews.setTextColor(R.id.tv_xs,context.getResources().getColor(R.color.n_blue));
                        mRemoteViews.setInt(R.id.rl_round, "setBackgroundResource",
                                R.drawable.round_blue_light);
                        mRemoteViews.setInt(R.id.rl_w_round,"setBackgroundResource",
                                R.drawable.round_blue);
                        mRemoteViews.setViewVisibility(R.id.cv_wendu, View.GONE);
                        mRemoteViews.setViewVisibility(R.id.tv_fuhao, View.GONE);
                    }
                    // These colours are set after the isTooLongTime block, so the value and symbol
                    // take the temperature colour even in that state, where they are hidden.
                    mRemoteViews.setTextColor(R.id.tv_fuhao,context.getResources().getColor(CommonUtils.getTemperatureColor(deviceInfoBean.getTemperature(), deviceInfoBean.getGaoOrlow(),deviceInfoBean.getMacCode())));
                    mRemoteViews.setTextColor(R.id.cv_wendu,context.getResources().getColor(CommonUtils.getTemperatureColor(deviceInfoBean.getTemperature(), deviceInfoBean.getGaoOrlow(),deviceInfoBean.getMacCode())));

                    // updateAppWidget with a ComponentName replaces the views of every widget
                    // instance of this provider at once.
                    ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
                    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
                    mAppWidgetManager.updateAppWidget(componentName, mRemoteViews);
                }
            }
        }
        super.onReceive(context, intent);
    }
}
