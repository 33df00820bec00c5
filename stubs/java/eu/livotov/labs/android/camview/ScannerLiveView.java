// Stand-in for eu.livotov.labs.android.camview.ScannerLiveView (QR camera view library, not served): there is no
// camera, so this is a plain View that starts and stops and is handed frames through scanFrame(Bitmap); while
// started, a frame whose QR code its decoder reads is reported to onCodeScanned on the main looper.
package eu.livotov.labs.android.camview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import eu.livotov.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

public class ScannerLiveView extends View {
    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);
        void onScannerStopped(ScannerLiveView scanner);
        void onScannerError(Throwable err);
        void onCodeScanned(String data);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private ScannerViewEventListener listener;
    private ZXDecoder decoder;
    private volatile boolean running;

    public ScannerLiveView(Context context) { super(context); setBackgroundColor(0xFF202020); }
    public ScannerLiveView(Context context, AttributeSet attrs) { super(context, attrs); setBackgroundColor(0xFF202020); }

    public void setScannerViewEventListener(ScannerViewEventListener l) { listener = l; }
    public void setPlaySound(boolean b) { } // no camera, no beep
    public void setDecoder(ZXDecoder d) { decoder = d; }

    public void startScanner() {
        running = true;
        if (listener != null) listener.onScannerStarted(this);
    }

    public void stopScanner() {
        if (!running) return;
        running = false;
        if (listener != null) listener.onScannerStopped(this);
    }

    /** Hands the scanner one camera frame; returns the decoded text (also sent to onCodeScanned) or null. */
    public String scanFrame(Bitmap frame) {
        if (!running || decoder == null) return null;
        String data;
        try {
            data = decoder.decode(frame);
        } catch (RuntimeException e) {
            main.post(() -> { if (listener != null) listener.onScannerError(e); });
            return null;
        }
        if (data != null) main.post(() -> { if (running && listener != null) listener.onCodeScanned(data); });
        return data;
    }
}
