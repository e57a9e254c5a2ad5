/*
 * Uploads one image file to the server as a raw JPEG request body and passes the server's text
 * reply to a Handler. upload appends the action to the server URL, and postImage first downsamples
 * and orientation-corrects the file through compressBitmap, which uses readExifRotation and
 * rotateBitmap. The bytes are POSTed with a fixed length; on HTTP 200 a session cookie is kept and
 * the reply is sent as a message. The cookie lives on the instance, so later uploads from the same
 * object send it back until a failed response clears it. All work blocks the calling thread.
 */
package com.melraren.huihui.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melraren.huihui.config.AppConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUploader {

    // Raw timeout for connections
    private int connectTimeout = 8000;
    private int readTimeout = 8000;

    /**
     * Empty means no Cookie header is sent; otherwise it holds only the name=value part taken from
     * an earlier successful response.
     */
    private String cookie = "";
    /**
     * Holds the full text of the latest non-empty reply read by postImage.
     */
    private String result = "";

    /**
     * Throws IOException for I/O failures and for any non-200 response, so callers get the reply
     * only through the handler.
     */
    public void upload(String path, String action, Handler handler) throws IOException
    {
        String apiUrl = AppConstants.serverUrl + action;
        postImage(path, apiUrl, handler);
    }

    private void postImage(String path, String actionUrl, Handler handler) throws IOException
    {
        // The whole image is encoded in memory first because fixed-length streaming needs the
        // exact byte count before connecting.
        byte[] imageBytes = compressBitmap(path);
        int fileLength = imageBytes.length;
        URL url = new URL(actionUrl);
        HttpURLConnection conn = null;
        int responseCode;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // With fixed-length mode the body streams without buffering, but exactly fileLength
            // bytes must be written or the request fails.
            conn.setFixedLengthStreamingMode(fileLength);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Content-Length", String.valueOf(fileLength));
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setUseCaches(false);
            if (cookie.length() > 0) {
                conn.setRequestProperty("Cookie", cookie);
            }
            conn.connect();

            // A file that would not decode yields zero bytes, so nothing is written and the body
            // is empty.
            if (imageBytes!=null && fileLength > 0) {
                conn.getOutputStream().write(imageBytes, 0, fileLength);
                conn.getOutputStream().flush();
            }

            responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String receivedCookie = "";
                // Indexing starts at 1 because HttpURLConnection reports the status line at index
                // 0 with a null key; the loop stops at the first null key after that.
                for (int i = 1; true; i++) {
                    String key = conn.getHeaderFieldKey(i);
                    String val;
                    if (key == null) {
                        break;
                    }
                    if (key.equalsIgnoreCase("set-cookie")) {
                        val = conn.getHeaderField(key);
                        // keep only the name=value part of the cookie
                        int end = val.indexOf(";");
                        // For example "JSESSIONID=AB12; Path=/" becomes "JSESSIONID=AB12". If
                        // several Set-Cookie keys appear, the last one processed wins.
                        receivedCookie = end >= 0 ? val.substring(0, end) : val;
                    } else if (key.equalsIgnoreCase("s2s_service_version")) {
                    }
                }
                // Only cookies longer than 10 characters replace the stored one: "JSESSIONID=AB12"
                // (15 chars) is kept, while "a=b" leaves the old cookie in place.
                if (receivedCookie.length() > 10) {
                    cookie = receivedCookie;
                }
                final InputStream in = conn.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            in, "utf-8"));
                    String line = "";
                    String resultString = "";
                    boolean readOk = false;
                    try {
                        // Lines are joined without separators, so a reply spread over lines such
                        // as "{" and "\"a\":1}" arrives as "{\"a\":1}".
                        while ((line = reader.readLine()) != null) {
                            if (!readOk) {
                                readOk = true;
                            }
                            resultString += line;
                        }
                        result = resultString;
                        // A 200 reply with an empty body sends no message at all.
                        if (readOk) {
                            // The bundle is attached before it is filled; this works because the
                            // message holds the same Bundle instance. Receivers look for what == 2
                            // and the "result" key.
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            msg.setData(bundle);
                            bundle.putString("result", result);

                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    in.close();
                }
            }
        } catch (EOFException e) {
            // I/O errors are rethrown to the caller after the finally block disconnects. Any other
            // exception, such as a null handler, is turned into response code 1 and ends up as
            // "HTTP retcode error: 1".
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // any other failure is reported like a bad response code
            responseCode = 1;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Any failed response clears the cookie, so the next upload starts without a session.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            cookie = "";
            throw new IOException("HTTP retcode error: " + responseCode);
        }
    }

    /**
     * The first decode only fills outWidth and outHeight. The sample size is the floor of the long
     * side over the short side: 3000×1000 gives 3, 4000×3000 gives 1, and a square gives 1.
     * BitmapFactory rounds a sample size down to a power of two, so 3 decodes at half size. Zero
     * dimensions give 0/0f = NaN, which casts to 0 and is reset to 1.
     */
    public byte[] compressBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float widthF = w;
        float heightF = h;

        int ratio = 1;
        if (w > h && w > heightF) {
            ratio = (int)(options.outWidth / heightF);
        } else if (w < h && h > widthF) {
            ratio = (int)(options.outHeight / widthF);
        } else if (w == h){
            ratio = (int) (options.outHeight / widthF);
        }
        if (ratio <=0) {
            ratio = 1;
        }
        options.inSampleSize = ratio;
        bitmap = BitmapFactory.decodeFile(path, options);
        int rotation = readExifRotation(path);
        Bitmap original = bitmap;
        // A nonzero rotation creates a new bitmap, so the original is recycled to free its pixels.
        // With rotation 0 the same object comes back and must not be recycled before it is
        // compressed.
        bitmap = rotateBitmap(rotation, bitmap);
        if (bitmap != original) {
            original.recycle();
        }
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // A file that does not decode gives no bytes.
        if (bitmap != null) {
            // Quality 100 keeps JPEG loss minimal, so downsampling is what mainly shrinks the
            // upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bitmap.recycle();
            System.gc();
        }
        return baos.toByteArray();
    }

    /**
     * Only the 90, 180 and 270 orientation tags map to degrees. Flipped orientations, a missing
     * tag, or an unreadable file all give 0.
     */
    public int readExifRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            //获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns the input object unchanged when rotation is 0 or the bitmap is null; otherwise it
     * returns a new filtered bitmap rotated by that many degrees.
     */
    public Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        Bitmap newBitmap = bitmap;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            if (bitmap != null) {
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return newBitmap;
    }
}
