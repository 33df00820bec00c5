/*
 * Uploads zipped camera logs to an Amazon S3 bucket with the AWS Mobile SDK TransferUtility.
 * zippedLogWaiting scans the base log directory for .zip files, counts them and, when asked,
 * passes each one to uploadFile. uploadFile reads the secret key from the app manifest meta-data,
 * adds a day-hour-minute stamp to the object key and starts an asynchronous transfer. A listener
 * deletes the local zip once its upload completes and reports success through a preference flag or
 * an on-screen bar.
 */
package com.belvalix.redcontrol.coms;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class s3fool_aws {

    /**
     * Target bucket and region used by every upload from this class.
     */
    String awsBucket = "example-log-bucket";
    Region awsRegion = Region.getRegion(Regions.US_WEST_2);

    /**
     * Returns at once; the upload runs later in TransferUtility, and when the meta-data or key is
     * missing nothing is uploaded.
     */
    public void uploadFile(final File aFile) {
        ApplicationInfo ai = null;
        try {
            ai = fool.context.getPackageManager().getApplicationInfo(fool.context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            fool.l("aws 3 error" + e.getMessage());
        }
        String awsSecretKey = null;
        if (ai != null) {
            awsSecretKey = ai.metaData.getString("awsSecretKey");
        }
        if (awsSecretKey != null) {
            BasicAWSCredentials awsCreds = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", awsSecretKey);
            AmazonS3Client s3Client = new AmazonS3Client(awsCreds, awsRegion);
            // Sets the JVM-wide DNS cache lifetime for successful lookups to 15 seconds.
            java.security.Security.setProperty("networkaddress.cache.ttl", "15");

            TransferUtility transferUtility = TransferUtility.builder()
                    .s3Client(s3Client)
                    .context(fool.context)
                    .build();

            String name = aFile.getName();
            // append a day/hour/minute stamp to zipped file names
            if (name.endsWith(".zip")) {
                // A file log.zip stamped on day 3 at 14:05 becomes the key log_031405.zip; the
                // local file name is left unchanged.
                name = fool.dropLast(name,4) + "_" + new SimpleDateFormat("ddHHmm", Locale.getDefault()).format(new Date()) + ".zip";
            }
            final String keyName = name;

            TransferObserver observer = transferUtility.upload(
                    awsBucket,              /* The bucket to upload to */
                    keyName,             /* The key for the uploaded object */
                    aFile                /* The file where the data to upload exists */
            );

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        // Only zip uploads delete the local file, so each completed zip is no
                        // longer counted by zippedLogWaiting.
                        if (keyName.endsWith(".zip")) {
                            // delete file from file system
                            fileSystem.deleteRecursive(aFile);
                            // A scheduled background run records success in a preference instead
                            // of showing the bar.
                            if (fool.preferences.getBoolean("scheduledBGlogTask", false)) {
                                fool.prefs_bool("successBGlogTask", true);
                            } else {
                                fool.camUI.warningBar("LOG FILE SUCCESSFULLY SENT TO ACME SUPPORT", fool.cx.green, 5f);
                            }
                        }
                        fool.l("S3 UPLOAD " + id + " COMPLETED !" + " " + keyName);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }
                @Override
                public void onError(int id, Exception ex) {
                    fool.l("S3 UPLOAD ERROR " + keyName + " " + ex.getMessage());
                }
            });
        }
    }


    /**
     * Counts only regular .zip files directly inside the base log directory; the count is returned
     * before any started upload finishes.
     */
    public int zippedLogWaiting(boolean sendToAWS) {
        int filesToUpload = 0;
        File directory = fileSystem.getBaseLogDir("");
        File[] fList = directory.listFiles();
        for (File file : fList) {
            if (file.isFile()) {
                if (file.getName().endsWith(".zip")) {
                    filesToUpload++;
                    if (sendToAWS) { uploadFile(file); }
                }
            }
        }
        return filesToUpload;
    }




}
