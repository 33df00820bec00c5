// Stand-in for com.amazonaws.services.s3.AmazonS3Client (AWS SDK for Android, not served): S3 can't be had, so the
// "server" is a local folder. The root is the system property "s3.localDir", else java.io.tmpdir/s3; each bucket
// is a sub-folder of it. No credential is checked.
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;

import java.io.File;

public class AmazonS3Client {
    public AmazonS3Client(BasicAWSCredentials credentials, Region region) { }

    /** Folder that holds the objects of a bucket. */
    public File bucketDir(String bucket) {
        return new File(System.getProperty("s3.localDir", new File(System.getProperty("java.io.tmpdir"), "s3").getPath()), bucket);
    }
}
