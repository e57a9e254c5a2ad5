/*
 * Runs MainActivity's update check against the test server. The first test backdates the last
 * check by two days, so the main screen shows an UpdateDialog, downloads the apk and starts an
 * ACTION_VIEW intent on the saved file, whose bytes must equal the server's huihui.apk resource.
 * The second test starts the main screen twice with no check recorded and expects no dialog and a
 * fresh check time. The third gives an UpdateDialog a download URL that must fail.
 */
package com.melraren.huihui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.UpdateInfo;
import com.melraren.huihui.widget.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.HuihuiServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A day after the last check, the main screen offers the server's newer version and downloads it;
 * the first start only records the check.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        TestServer.use();
        // The download is written to external storage, so the shadow reports storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two days back is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, more than the one day after
        // which the main screen offers an update.
        AppSettings.setVersionCheckTime(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the looper clock by one second so delayed work queued at start runs before the
        // wait for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version 2", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.findViewById(R.id.tv_download).performClick();
        TestServer.idleUntil(() -> !dialog.isShowing());
        // The dialog's content view still shows the last progress after the dialog has closed.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

        Intent install = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started first, so intents are skipped until the
        // ACTION_VIEW one. If none comes, install ends up null and the next assertion throws.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(AppConstants.apkFilePath);
        assertEquals(apk.getPath(), install.getData().getPath());
        try (InputStream served = HuihuiServer.class.getResourceAsStream("huihui.apk")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void theFirstStartOnlyRecordsTheCheckAndAnotherStartThatDayAsksNothing() throws Exception {
        TestServer.use();
        // Start 0 has no check time yet and must only record one. Start 1 comes within the same
        // day and must not ask.
        for (int start = 0; start < 2; start++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            long waited = System.currentTimeMillis();
            // Waits a fixed 1.5 s of real time, stepping the looper clock 100 ms at a time and
            // sleeping so a network reply can arrive. A condition wait would not work here because
            // the expected outcome is that nothing shows.
            while (System.currentTimeMillis() - waited < 1500) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            // The check time must have been written within the last minute.
            assertTrue(System.currentTimeMillis() - AppSettings.getVersionCheckTime() < 60 * 1000L);
        }
    }

    @Test
    public void aFailedDownloadSaysSoAndClosesTheDialog() {
        String server = TestServer.use();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds an update with code "0000" and version "9" whose URL points at download/none.apk
        // on the same server, and the test expects that download to fail.
        UpdateInfo missing = new Gson().fromJson("{\"code\":\"0000\",\"version\":\"9\",\"url\":\"" + server + "download/none.apk\"}", UpdateInfo.class);
        UpdateDialog dialog = new UpdateDialog(main, missing);
        dialog.show();
        dialog.findViewById(R.id.tv_download).performClick();
        TestServer.idleUntil(() -> !dialog.isShowing());
        // The failure must close the dialog and show exactly this toast text.
        assertEquals("网络未知错误", ShadowToast.getTextOfLatestToast());
    }
}
