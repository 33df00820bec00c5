// Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility (AWS SDK for Android, not served):
// an upload copies the file to <bucket folder>/<key> (see AmazonS3Client) on a background thread and reports
// IN_PROGRESS, progress, then COMPLETED, or onError and FAILED on an I/O error.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();
    private final AmazonS3Client s3;

    private TransferUtility(AmazonS3Client s3) { this.s3 = s3; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private AmazonS3Client s3;
        public Builder s3Client(AmazonS3Client s3) { this.s3 = s3; return this; }
        public Builder context(Context context) { return this; }
        public TransferUtility build() { return new TransferUtility(s3); }
    }

    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver o = new TransferObserver(ids.incrementAndGet());
        new Thread(() -> {
            o.state(TransferState.IN_PROGRESS);
            File dst = new File(s3.bucketDir(bucket), key);
            long total = file.length(), done = 0;
            dst.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    o.progress(done, total);
                }
            } catch (IOException e) {
                o.error(e);
                o.state(TransferState.FAILED);
                return;
            }
            o.state(TransferState.COMPLETED);
        }, "s3-upload-" + o.id).start();
        return o;
    }
}
