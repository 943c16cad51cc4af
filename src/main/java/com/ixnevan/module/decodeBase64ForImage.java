/*
 * Converts between Base64 text and Android bitmaps: two decoders turn Base64 into a Bitmap, one of
 * them also rescaling to a fixed top-bar size, and an encoder compresses a Bitmap and
 * Base64-encodes the bytes.
 */
package com.ixnevan.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class decodeBase64ForImage  {

    //limitation: Expect bitmap's base size is 360dp x 49dp @medium
    public static Bitmap decodeForTopBar(String base64,float ratio)
    {
        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        // Undecodable bytes give null, which is returned before any scaling.
        if (bitmap == null) return null;
        // With ratio 2.0 the result is 720 x 98 pixels; the int cast truncates, so ratio 1.5 gives
        // 540 x 73.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)(360 * ratio), (int)(49 * ratio), false);
        return bitmap;
    }

    public static Bitmap decodeForImage(String base64)
    {
        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return bitmap;
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }


}
