package com.melraren.huihui.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.entity.BuyInfo;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.ServiceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/** NetUtils hands every failure to the callback as a message the screens show. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, String> params = new HashMap<>();

    @Test
    public void failuresReachTheCallbackAsTheirMessage() throws Exception {
        String url = TestServer.use();
        String unknown = context.getString(R.string.network_unknown_error);
        // an HTTP error, and a reply that is not JSON (a page)
        assertEquals(unknown, error(r -> NetUtils.postParams(context, url + "app/none.html", params, r, ServiceResult.class)));
        assertEquals(unknown, error(r -> NetUtils.postParams(context, url + "app/user/toTips.html?num=10", params, r, ServiceResult.class)));
        // JSON that is not the reply asked for
        assertEquals(context.getString(R.string.network_parsing_error),
                error(r -> NetUtils.postParamsWithMessage(context, url + "app/user/getShangChengConfig.html", params, null, r, Drug.class)));

        // no server at the address
        ServerSocket socket = new ServerSocket(0);
        AppConstants.serverUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        assertEquals(unknown, error(r -> HuihuiApi.getShoppingConfig(context, r, BuyInfo.class)));

        // no network at all
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.network_not_connected), error(r -> HuihuiApi.getShoppingConfig(context, r, BuyInfo.class)));
    }

    private static String error(TestServer.Call call) {
        TestServer.Reply reply = new TestServer.Reply();
        call.send(reply);
        return reply.error();
    }
}
