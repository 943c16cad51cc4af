/*
 * When bt001 is clicked, ZXing's MultiFormatWriter encodes a fixed string into a BitMatrix. The
 * bits are copied one by one into an ARGB bitmap, which is then placed in ivQRCode. An encoding
 * failure is only printed, and the image view is left unchanged.
 */
package com.ixnevan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds a 200x200 QR bitmap for fixed text when bt001 is pressed, and shows it.
 */
public class CreateQRCode extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_qrcode);

        findViewById(R.id.bt001).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  QR code 設定編碼
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                // Sets the UTF-8 character set so any non-ASCII text is encoded as UTF-8 bytes.
                hints.put(EncodeHintType.CHARACTER_SET,"UTF-8");
                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                try{
                    // Level H is the highest QR error correction level (about 30% of codewords
                    // recoverable), at the cost of a denser symbol.
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//QR code 具有抗汙損能力 ErrorCorrectionLevel.H容錯率最好但區塊最黑
                    // Requesting 200x200 makes the matrix that size, so the 0..199 loops below
                    // stay in bounds; the writer scales modules to fit and adds a quiet-zone
                    // margin.
                    BitMatrix bitMatrix = multiFormatWriter.encode("QR code test", BarcodeFormat.QR_CODE, 200, 200,hints);

                    // QR code 產生
                    Bitmap bitmap = Bitmap.createBitmap(200,200, Bitmap.Config.ARGB_8888);
                    // The outer loop walks rows (y = i) and the inner loop walks columns (x = j),
                    // so setPixel and get both take (j, i) in x,y order.
                    for (int i = 0; i < 200; i++){
                        for (int j=0; j < 200; j++){
                            bitmap.setPixel(j,i, bitMatrix.get(j,i)? Color.BLACK:Color.WHITE);
                        }

                    }
                    ((ImageView) findViewById(R.id.ivQRCode)).setImageBitmap(bitmap);

                }catch (WriterException we){
                        // Nothing is shown on failure; the previous image stays in ivQRCode.
                        we.printStackTrace();
                }
            }
        });

    }
}
