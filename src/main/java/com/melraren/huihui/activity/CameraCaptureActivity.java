/*
 * Opens the camera once the preview surface exists and tries to decode a QR code from each frame.
 * It asks for one frame at a time: a failed decode requests the next frame, so only one frame is
 * decoded at any moment. A decoded frame ends the screen with the text as its result. The camera
 * is released when the surface goes away.
 */
package com.melraren.huihui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melraren.huihui.R;

/**
 * Reads a QR code from the camera preview and returns its text as "qr_code" with RESULT_OK.
 */
public class CameraCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final int REQUEST_CODE = 0xc0de;

    /**
     * Set in surfaceCreated and nulled in surfaceDestroyed; null means no camera is held.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A one-shot callback delivers a single frame. onPreviewFrame re-arms it after each
            // failed decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // No camera to use: nothing to scan.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The null check covers a surface destroyed after opening the camera failed, or after it
        // was already released.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The preview's first plane (NV21's Y) is the grey image zxing reads.
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The crop covers the whole frame from left 0 and top 0, and false means no horizontal
        // mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Intent intent = new Intent();
            intent.putExtra("qr_code", text);
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No code in this frame: read the next one.
            cam.setOneShotPreviewCallback(this);
        }
    }
}
