/*
 * Turns text into QR-code bitmaps with ZXing, using UTF-8 as the character set. encode gives an
 * opaque black-and-white code, and encodeWithLogo draws that code and then paints the app launcher
 * icon over its center. encodeWithOverlayIcon builds the code at the requested size and leaves the
 * icon's rectangle and all light modules unset, which makes them transparent. It then has
 * mergeBitmaps draw the icon into that gap.
 */
package com.melraren.huihui.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melraren.huihui.R;

import java.util.Hashtable;
import java.util.Map;

public final class LogoQrCodeEncoder {

    /**
     * These are opaque ARGB colors; encode writes one of them to every pixel, so its bitmap has no
     * transparent areas.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public static Bitmap encode(String content, int widthAndHeight) throws WriterException {
        Map<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatWriter writer = new MultiFormatWriter();
        // The bitmap takes the matrix's own width and height, so its size follows whatever ZXing
        // returns.
        BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] data = new int[w * h];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitMatrix.get(x, y)) {
                    data[y * w + x] = BLACK;
                }
                else {
                    data[y * w + x] = WHITE;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(data, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap encodeWithOverlayIcon(Context context, String content, int widthAndHeigh) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeigh, widthAndHeigh, hints);
        // The array starts at 0, which is fully transparent in ARGB, and only dark modules outside
        // the icon rectangle are written.
        int[] data = new int[widthAndHeigh * widthAndHeigh];
        Bitmap overlayIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int iconW = overlayIcon.getWidth();
        int iconH = overlayIcon.getHeight();
        // right minus left equals the icon width even for odd sizes. For a size of 400 and a 72 px
        // icon, left and top are 164 and right and bottom are 236.
        int left = (widthAndHeigh/2)-(iconW/2);
        int right = (widthAndHeigh/2)+iconW-(iconW/2);
        int top = (widthAndHeigh/2)-(iconH/2);
        int bottom =(widthAndHeigh/2)+iconH-(iconH/2);
        for (int y = 0; y < widthAndHeigh; y++) {
            for (int x = 0; x < widthAndHeigh; x++) {
                // The comparisons are strict, so in that example the cleared area runs from 165 to
                // 235 on each axis. It starts one pixel inside the icon's left and top edges and
                // ends together with its right and bottom edges.
                if(x > left && x < right && y>top && y < bottom){
                    // 图标区域留空，不绘制二维码
                }else if(bitMatrix.get(x, y)){
                    data[y * widthAndHeigh + x] = BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(widthAndHeigh, widthAndHeigh, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(data, 0, widthAndHeigh, 0, 0, widthAndHeigh, widthAndHeigh);
        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = bitmap;
        bitmaps[1] = overlayIcon;
        // The icon is drawn at (left, top), the same corner used to place the cleared rectangle.
        return mergeBitmaps(bitmaps,left,top);
    }


    private static Bitmap mergeBitmaps(Bitmap[] bms, int left, int top) {
        // The result has the first bitmap's size; each later bitmap is drawn at (left, top) on top
        // of it, in array order.
        Bitmap bmRet = Bitmap.createBitmap(bms[0].getWidth(),bms[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmRet);
        for (int i = 0; i < bms.length; i++) {
            if (i==0) {
                canvas.drawBitmap(bms[0], 0, 0,null);
            }else{
                canvas.drawBitmap(bms[i], left, top, null);
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return bmRet;
    }

    public static Bitmap encodeWithLogo(Context context, String content, int size) throws WriterException {
        // Returns null for null or empty content instead of encoding.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Bitmap qr = encode(content, size);
        Bitmap overlayIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // new bitmap with the same size as the QR code
        Bitmap result = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), qr.getConfig());
        // The icon is painted over the modules without clearing them first, centered by halving
        // each size. For a 400 px code and a 72 px icon, it lands at (164, 164).
        Canvas canvas = new Canvas(result);
        // draw the QR code onto the new bitmap
        canvas.drawBitmap(qr, 0, 0, null);
        // draw the icon in the center
        canvas.drawBitmap(overlayIcon, qr.getWidth() / 2 - overlayIcon.getWidth() / 2, qr.getHeight() / 2 - overlayIcon.getHeight() / 2, null);
        return result;
    }


}
