/*
 * STAND-IN for the MagicQRCode library (org.magiclen.magicqrcode), which no registry serves.
 * Written from the project's own caller (BarQRCode), not from the library's code: only the
 * members that caller uses. The encoding itself is handed on to zxing (com.google.zxing core).
 */
package org.magiclen.magicqrcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.EnumMap;
import java.util.Map;

/** Encodes a text as a QR symbol and returns its module matrix. */
public class QRCodeEncoder {

    /** Error-correction levels the callers ask for. */
    public enum ErrorCorrect {
        /** The highest level (about 30 % of the symbol may be lost). */
        MAX(ErrorCorrectionLevel.H);

        private final ErrorCorrectionLevel level;

        ErrorCorrect(ErrorCorrectionLevel level) {
            this.level = level;
        }
    }

    private final String text;
    private ErrorCorrect errorCorrect = ErrorCorrect.MAX;

    public QRCodeEncoder(String text) {
        this.text = text;
    }

    public void setErrorCorrect(ErrorCorrect errorCorrect) {
        this.errorCorrect = errorCorrect;
    }

    /**
     * @return the modules of the symbol, without a quiet zone: a square array indexed
     *         [x][y], true where a module is dark
     */
    public boolean[][] encode() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        QRCode code;
        try {
            code = Encoder.encode(text, errorCorrect.level, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("text cannot be encoded as a QR code", e);
        }
        ByteMatrix matrix = code.getMatrix();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        boolean[][] modules = new boolean[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                modules[x][y] = matrix.get(x, y) == 1;
            }
        }
        return modules;
    }
}
