/*
 * Runs a two-step pick: the camera or the gallery supplies a picture, then the system crop screen
 * trims it to a 300 by 300 square, and the callback gets the final URI. Results arrive through
 * onActivityResult by request code. The picker keeps the camera and crop target URIs between
 * calls, so the same instance must receive the results of the intents it started.
 */
package com.melraren.huihui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo or picks one from the albums, then crops it square. The activity forwards its
 * results for the request codes below to onActivityResult.
 */
public class ImagePicker {

    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_ALBUM = 3;
    /**
     * These codes must not clash with any other request code the forwarding activity uses.
     */
    private static final int REQUEST_CROP = 4;

    public interface ImagePickCallback {
        void onPicked(Uri uri);

        void onCancel();
    }

    private final ImagePickCallback callback;
    /**
     * Where the camera writes its photo. openCamera sets it, and it is read back when the camera
     * result arrives.
     */
    private Uri cameraUri;
    /**
     * Where the crop screen writes its output. Each crop call sets it anew.
     */
    private Uri cropUri;

    public ImagePicker(ImagePickCallback callback) {
        this.callback = callback;
    }

    public void openCamera(Activity activity) {
        // With EXTRA_OUTPUT the camera writes the full photo to this file instead of returning it
        // in the result.
        cameraUri = Uri.fromFile(imageFile(activity, "camera.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // Any non-OK result calls onCancel, whatever its request code. An OK result with an
            // unknown request code does nothing.
            callback.onCancel();
        } else if (requestCode == REQUEST_CAMERA) {
            crop(activity, cameraUri);
        } else if (requestCode == REQUEST_ALBUM) {
            // The gallery puts the chosen picture's URI in data. Without data, null is passed on,
            // and crop hands it straight to onPicked.
            crop(activity, data == null ? null : data.getData());
        } else if (requestCode == REQUEST_CROP) {
            // This is the URI that was set when the crop started.
            callback.onPicked(cropUri);
        }
    }

    /**
     * Without a crop screen on the device the picture is taken as it is.
     */
    private void crop(Activity activity, Uri uri) {
        cropUri = Uri.fromFile(imageFile(activity, "crop.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the crop screen writes to EXTRA_OUTPUT instead of putting the
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // A null source also skips the crop, and onPicked then receives null.
        if (uri == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onPicked(uri);
        } else {
            activity.startActivityForResult(intent, REQUEST_CROP);
        }
    }

    private static File imageFile(Activity activity, String name) {
        // Uses the external cache when there is one, else the internal cache. The file names are
        // fixed, so each pick overwrites the last one.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return new File(dir, name);
    }
}
