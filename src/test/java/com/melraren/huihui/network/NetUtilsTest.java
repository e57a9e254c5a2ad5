/*
 * Checks that each kind of request failure reaches the callback's error path as a string resource
 * the screens can show. The error helper sends one request into a TestServer.Reply and returns the
 * error text it collected. The no-network case comes last because it removes the active network
 * from the shadow connectivity manager for the rest of the test.
 */
package com.melraren.huihui.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.entity.BuyInfo;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.ServiceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** NetUtils hands every failure to the callback as a message the screens show. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An empty parameter map, shared by every post.
     */
    private final Map<String, String> params = new HashMap<>();

    @Test
    public void failuresReachTheCallbackAsTheirMessage() {
        String url = TestServer.use();
        // An HTTP error and a body that is not a JSON object both end in this same text.
        String unknown = context.getString(R.string.network_unknown_error);
        // an HTTP error
        assertEquals(unknown, error(r -> NetUtils.postParams(context, url + "app/none.html", params, r, ServiceResult.class)));
        // JSON that is not the reply asked for
        assertEquals(context.getString(R.string.network_parsing_error),
                error(r -> NetUtils.postParamsWithMessage(context, url + "app/user/getShangChengConfig.html", params, null, r, Drug.class)));

        // a request body that is not a JSON object
        assertEquals(unknown, error(r -> NetUtils.postJsonString(context, url + "app/none.html", "[1]", "", r, ServiceResult.class)));

        // no network at all
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the shop request ends with the not-connected text.
        assertEquals(context.getString(R.string.network_not_connected), error(r -> HuihuiApi.getShoppingConfig(context, r, BuyInfo.class)));
    }

    /**
     * Sends one request into a fresh Reply and returns the error text that Reply received.
     */
    private static String error(TestServer.Call call) {
        TestServer.Reply reply = new TestServer.Reply();
        call.send(reply);
        return reply.error();
    }
}
