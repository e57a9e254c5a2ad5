/*
 * Shares one HuihuiServer across all tests in the JVM. use() starts it once, records its URL in a
 * system property and points AppConstants at it. call() hands a Reply to a HuihuiApi request as
 * its callback, then blocks in idleUntil, which pumps the main looper until a reply or an error
 * has been stored. login() combines both to register and log in a fresh user.
 */
package com.melraren.huihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.LoginInfo;
import com.melraren.huihui.entity.RegisterInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import server.HuihuiServer;

/**
 * The backend stand-in (stubs/server) for tests: started once per JVM on a free port, with
 * AppConstants.serverUrl and BASE_URL pointed at it (call use() in each test: a test may point
 * them elsewhere). call() sends a HuihuiApi call and waits for its reply.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Points the app at the server (starting it on first use) and returns its URL. */
    public static String use() {
        // The system property, not a static field, tells later calls that the server is already
        // running. Every test in the JVM therefore reuses one server and the users stored on it.
        String url = System.getProperty("huihui.test.server");
        if (url == null) {
            try {
                url = HuihuiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("huihui.test.server", url);
        }
        // These are set on every call, even when the server was already running, because an
        // earlier test may have pointed them elsewhere.
        AppConstants.serverUrl = url;
        AppConstants.BASE_URL = url;
        return url;
    }

    /** A phone number no test has used yet (the server keeps its users for the whole run). */
    public static String newPhone() {
        // Always "139" followed by eight zero-padded digits, 11 characters in all. For example,
        // nextInt returning 42 yields "13900000042".
        return String.format("139%08d", new Random().nextInt(100000000));
    }

    /** Registers a new user, logs in through HuihuiApi and keeps the user as the app does. */
    public static String login() {
        use();
        Context context = RuntimeEnvironment.getApplication();
        String phone = newPhone();
        // The register reply is awaited before logging in, so the account exists first. A failure
        // reply fails the test inside Reply.get().
        call(r -> HuihuiApi.register(context, false, phone, "secret1", null, null, null, r, RegisterInfo.class));
        LoginInfo login = call(r -> HuihuiApi.login(context, false, phone, "secret1", r, LoginInfo.class));
        AppSettings.saveUser(login.getUserInfo());
        return phone;
    }

    /** Idles the main looper, where replies arrive, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        // The condition is tested before each round, so a reply that has already been stored costs
        // no waiting. 1000 rounds of a 10 ms sleep bound the wait.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, and the loop keeps
                // polling.
                Thread.currentThread().interrupt();
            }
        }
        // done is checked once more after the loop, so a reply that arrived during the last round
        // still passes.
        assertTrue("nothing came within 10 s", done.getAsBoolean());
    }

    /** Sends a call with a Reply as its callback and returns the reply. */
    public static <T extends ServiceResult> T call(Call call) {
        // T comes from the caller's assignment. If the reply is another ServiceResult type, the
        // unchecked cast in get() shows up as a ClassCastException at the caller.
        Reply reply = new Reply();
        call.send(reply);
        return reply.get();
    }

    /**
     * Usually a lambda that starts a HuihuiApi request with the given Reply as its callback.
     */
    public interface Call {
        void send(Reply reply);
    }

    /** A ResponseCallback that keeps what it is handed. */
    public static class Reply implements NetUtils.ResponseCallback<ServiceResult> {
        /**
         * One of result and error is set by the callback, and either one ends the wait in error().
         */
        private ServiceResult result;
        private String error;

        @Override
        public void onSuccess(ServiceResult result) {
            this.result = result;
        }

        @Override
        public void onFailure(String error) {
            this.error = error;
        }

        /** The reply, once it has come; fails on an error instead. */
        @SuppressWarnings("unchecked")
        public <T extends ServiceResult> T get() {
            // error() waits first, so get() returns only after something has arrived. A stored
            // failure message makes this assertion fail and shows the message.
            assertEquals(null, error());
            return (T) result;
        }

        /** The message handed to onFailure (null after a reply), once something has come. */
        public String error() {
            // Both outcomes end the wait, so a failure returns as quickly as a reply does.
            idleUntil(() -> result != null || error != null);
            return error;
        }
    }
}
