// Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver (AWS SDK for Android, not
// served): one transfer; passes its events to the listener on the main looper.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private static final Handler main = new Handler(Looper.getMainLooper());
    final int id;
    private volatile TransferListener listener;

    TransferObserver(int id) { this.id = id; }

    public void setTransferListener(TransferListener l) { listener = l; }

    void state(TransferState s) { main.post(() -> { if (listener != null) listener.onStateChanged(id, s); }); }
    void progress(long cur, long total) { main.post(() -> { if (listener != null) listener.onProgressChanged(id, cur, total); }); }
    void error(Exception e) { main.post(() -> { if (listener != null) listener.onError(id, e); }); }
}
