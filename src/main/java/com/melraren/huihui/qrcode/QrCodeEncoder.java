/*
 * Encodes a string as a QR-code bitmap at a requested 800 by 800 pixels, using ZXing with UTF-8
 * and painting only the dark modules.
 */
package com.melraren.huihui.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 生成二维码
 */
public class QrCodeEncoder {

    /**
     * 生成二维码
     *
     * @param contents
     *            内容
     * @return Bitmap，内容为空时返回 null
     */
    public static Bitmap encode(String contents) throws WriterException {
        Bitmap bitmap = null;
        // Null or empty content skips encoding, so the method returns null.
        if (contents != null && !contents.equals("")){
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            int width = 800;
            int height = 800;
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = multiFormatWriter.encode(
                    contents, BarcodeFormat.QR_CODE, width, height, hints);
            // Width and height are replaced by the matrix's own size before the pixel array is
            // allocated.
            width = bitMatrix.getWidth();
            height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Light modules stay at 0, which is transparent in ARGB_8888, so whatever is
                    // behind the bitmap shows through them.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return bitmap;
    }

}
