/*
 * Drives the main screen's drawer rows under Robolectric and follows each started intent into the
 * screen it names. The private open helper takes the next started activity from the launching
 * screen's shadow, checks its class, and builds that screen from the same intent, so every click
 * that starts a screen must be followed by exactly one open call, in order. The purchase tests
 * depend on the backend the app is pointed at. Its reply decides whether the shop app, the web
 * shop or a toast follows. The direction guide is built on its own, without the main screen.
 */
package com.melraren.huihui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.AboutActivity;
import com.melraren.huihui.activity.BrowserActivity;
import com.melraren.huihui.activity.DirectionActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.config.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The drawer's direction, about and purchase rows (the shop's three answers), the browser, the direction guide. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Test
    public void theDirectionRowAndOpenBrowserShowTheirPageInTheBrowser() {
        // setup() runs the visible lifecycle, so the drawer rows exist and already carry their
        // click listeners before they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_direction).performClick();
        Activity browser = open(main, BrowserActivity.class);
        assertEquals(main.getString(R.string.setting_direction), ((TextView) browser.findViewById(R.id.tv_title)).getText());
        // Only the ending of the loaded address is checked, so the result does not depend on which
        // host the app is configured with.
        assertTrue(shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/en/guideline.html"));

        main.openBrowser();
        // peek leaves the intent queued so open can still consume it; the peeked copy is kept to
        // compare its url extra with what the web view loaded.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        browser = open(main, BrowserActivity.class);
        // Started through openBrowser, the browser gets no title, unlike the direction row, which
        // passes its own.
        assertEquals("", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
        // The browser must load exactly the url extra it was started with.
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theAboutRowShowsTheVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_about).performClick();
        Activity about = open(main, AboutActivity.class);
        // An exact comparison: any text around the version in this view makes it fail.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText());
    }

    @Test
    public void thePurchaseRowOpensTheShopAppWhenInstalledElseTheWebShop() {
        // Selects the backend that the purchase click queries for the shop configuration.
        TestServer.use();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen asks to turn Bluetooth on first.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing drops whatever setup started, so the next started activity can only come from
        // the purchase click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.layout_purchase).performClick();
        // The click waits on a network reply, so the test pumps until an activity has been started
        // instead of asserting at once.
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // With no shop package installed yet, the row falls back to a VIEW intent on the web shop
        // address.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://shop.example.com/huihui", web.getDataString());

        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        // Once the package is registered with the shadow package manager, the app sees the shop
        // app as installed, so the second click must choose the app link.
        shadowOf(main.getPackageManager()).installPackage(shop);
        main.findViewById(R.id.layout_purchase).performClick();
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The first intent was already consumed above, so this one can only come from the second
        // click.
        assertEquals("exampleshop://item/huihui", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aShopWithoutAnAndroidKeyIsComingSoon() throws Exception {
        // Port 0 lets the system choose a free port, and the code reads the port back when it
        // builds the server address.
        HttpServer shop = HttpServer.create(new InetSocketAddress(0), 0);
        shop.createContext("/", exchange -> {
            // A success code with an empty androidKey, the case this test covers.
            byte[] reply = "{\"code\":\"0000\",\"androidKey\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        shop.start();
        try {
            // serverUrl is static, so the activity built next sends its shop request to this local
            // server.
            AppConstants.serverUrl = "http://127.0.0.1:" + shop.getAddress().getPort() + "/";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.layout_purchase).performClick();
            // No activity is expected: the reply arrives asynchronously, so the test waits until
            // the latest toast equals the jqqd string.
            TestServer.idleUntil(() -> main.getString(R.string.jqqd).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs even when the wait fails, so the server is always stopped; 0 means it does not
            // wait for open exchanges.
            shop.stop(0);
        }
    }

    @Test
    public void theDirectionGuideShowsFifteenPagesAndMarksTheCurrentDot() {
        // Built directly, not through the main screen's drawer.
        Activity guide = Robolectric.buildActivity(DirectionActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
        assertEquals(15, pages.getAdapter().getCount());
        // One dot per page.
        assertEquals(15, dots.getChildCount());
        // The current page's dot is the disabled one, so at start only dot 0 is disabled.
        assertFalse(dots.getChildAt(0).isEnabled());

        pages.setCurrentItem(14);
        // Runs any work posted by the page change before the dots are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dots.getChildAt(14).isEnabled());
        // Leaving page 0 enables its dot again, so the disabled mark moves with the current page.
        assertTrue(dots.getChildAt(0).isEnabled());
    }

    private static Activity open(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If nothing was started, the intent is null and this line throws instead of failing the
        // assertion.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
