/*
 * Checks the home-screen widget redrawn from ACTION_WIDGET_UPDATE broadcasts carrying a
 * DeviceInfoBean under "DeviceBean". A widget of MyWidgetProvider is created on Robolectric's
 * widget manager and its inflated view is kept. The WidgetHost shadow turns the provider's
 * update-by-component call into an update of each widget id, so that view is redrawn. Each send
 * delivers the broadcast on the main looper before the reading, its status text, colour and round
 * background are read.
 */
package com.melraren.huihui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.widget.MyWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen widget redrawn from the reading broadcast BluetoothIBService sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** The launcher's side: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up this provider's widget ids and updates each one, which redraws the view
            // taken from getViewFor.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void eachBroadcastRedrawsTheReadingItsStateAndColour() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the new widget id; getViewFor returns the view inflated for it,
        // which later updates change in place.
        View widget = widgets.getViewFor(widgets.createWidget(MyWidgetProvider.class, R.layout.layout_widget));

        DeviceInfoBean bean = new DeviceInfoBean();
        bean.setMacCode("WIDG0001");
        bean.setTemperature(37.5f);
        // A reading stamped now counts as current, so the value is shown with the orange status.
        bean.setUpdateTime(System.currentTimeMillis());
        send(app, bean);
        assertEquals("37.5", text(widget, R.id.cv_wendu));
        assertEquals("℃", text(widget, R.id.tv_fuhao));
        assertEquals(app.getString(R.string.wenduguofs), text(widget, R.id.tv_xs));
        assertEquals(app.getColor(R.color.n_orange), ((TextView) widget.findViewById(R.id.tv_xs)).getCurrentTextColor());
        assertEquals(R.drawable.round_orange_light, shadowOf(widget.findViewById(R.id.rl_round).getBackground()).getCreatedFromResId());

        // no reading for over 10 minutes: not connected, the value hidden
        bean.setUpdateTime(System.currentTimeMillis() - 11 * 60 * 1000L);
        send(app, bean);
        assertEquals(app.getString(R.string.wenduweilianjie), text(widget, R.id.tv_xs));
        assertEquals(View.GONE, widget.findViewById(R.id.cv_wendu).getVisibility());
        // The not-connected state puts the blue background on rl_w_round, not on the rl_round
        // checked above.
        assertEquals(R.drawable.round_blue, shadowOf(widget.findViewById(R.id.rl_w_round).getBackground()).getCreatedFromResId());
    }

    private static void send(Application app, DeviceInfoBean bean) {
        app.sendBroadcast(new Intent(MyWidgetProvider.ACTION_WIDGET_UPDATE).putExtra("DeviceBean", bean));
        // Runs the receiver on the main looper so the view is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
