/*
 * Round-trips text through each of the app's QR encoders and zxing's reader, then drives the scan
 * screen with generated camera frames. The scan test starts CameraCaptureActivity for a result,
 * builds it from the captured intent, and calls its surface callbacks so it opens the camera. It
 * then feeds preview frames through ShadowCamera and passes the result intent back to the main
 * screen, which shows the text as a toast.
 */
package com.melraren.huihui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melraren.huihui.R;
import com.melraren.huihui.activity.CameraCaptureActivity;
import com.melraren.huihui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The encoders' codes read back with zxing; the scan screen reads a code from the camera preview. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * Non-ASCII characters together with an ASCII address, so the round trip also checks the
     * character encoding.
     */
    private static final String TEXT = "体温提醒 36.8℃ https://example.com/?a=1";

    @Test
    public void eachEncoderGivesACodeThatReadsBackAsTheSameText() throws Exception {
        assertEquals(TEXT, read(QrCodeEncoder.encode(TEXT)));
        // Empty input gives null rather than a bitmap.
        assertNull(QrCodeEncoder.encode(""));
        assertEquals(TEXT, read(LogoQrCodeEncoder.encode(TEXT, 400)));
        // The icon and logo variants must still read back as the full text.
        assertEquals(TEXT, read(LogoQrCodeEncoder.encodeWithOverlayIcon(RuntimeEnvironment.getApplication(), TEXT, 400)));
        assertEquals(TEXT, read(LogoQrCodeEncoder.encodeWithLogo(RuntimeEnvironment.getApplication(), TEXT, 400)));
    }

    @Test
    public void theScanScreenReadsACodeFromThePreviewAndTheMainScreenShowsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startActivityForResult(new Intent(main, CameraCaptureActivity.class), CameraCaptureActivity.REQUEST_CODE);
        // Robolectric does not launch the screen, so the queued intent is captured and built by
        // hand.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity scan = Robolectric.buildActivity(CameraCaptureActivity.class, request).setup().get();

        // The preview surface comes up: the screen opens the camera and waits for a frame.
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
        // No real surface is created, so every registered callback is told the surface exists,
        // which makes the screen open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Reads the screen's private field by name, so that field must stay called camera.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // A 240x240 preview matches the frame size and the pixel loops below.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());

        // A frame without a code: the screen asks for the next one.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        // A flat gray frame holds no code.
        java.util.Arrays.fill(frame, (byte) 200);
        shadowCamera.invokePreviewCallback(frame);
        // Not finishing means the screen keeps waiting for frames.
        assertFalse(scan.isFinishing());

        BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Only the luma plane is overwritten, with 16 for dark and 235 for light modules;
                // the chroma bytes keep 200, and decoding uses luminance only.
                frame[y * 240 + x] = (byte) (code.get(x, y) ? 16 : 235);
            }
        }
        shadowCamera.invokePreviewCallback(frame);
        // A decoded frame makes the screen finish with RESULT_OK.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // Delivers the scan screen's result to the main screen by hand, as the system would.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals(TEXT, ShadowToast.getTextOfLatestToast());
    }

    /** Reads a code as a screen shows it: transparent pixels over a white ground. */
    private static String read(Bitmap bitmap) throws Exception {
        // Decoding works on the pixels as displayed on white.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // >>> 24 isolates the alpha byte; fully transparent pixels become opaque white.
            if ((pixels[i] >>> 24) == 0) {
                pixels[i] = 0xffffffff;
            }
        }
        // TRY_HARDER lets zxing search longer, which helps with the logo variants.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
