// Stand-in for eu.livotov.labs.android.camview.scanner.decoder.zxing.ZXDecoder (QR camera view library, not
// served): decodes the QR code in the central scan area of a frame with zxing core's QRCodeReader.
package eu.livotov.labs.android.camview.scanner.decoder.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

public class ZXDecoder {
    private double scanAreaPercent = 1.0;

    public void setScanAreaPercent(double percent) { scanAreaPercent = Math.max(0.1, Math.min(1.0, percent)); }

    /** The text of the QR code in the frame, or null when there is none. */
    public String decode(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] px = new int[w * h];
        frame.getPixels(px, 0, w, 0, 0, w, h);
        int cw = (int) (w * scanAreaPercent), ch = (int) (h * scanAreaPercent);
        LuminanceSource src = new RGBLuminanceSource(w, h, px).crop((w - cw) / 2, (h - ch) / 2, cw, ch);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
