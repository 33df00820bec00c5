// Stand-in for com.amazonaws.auth.BasicAWSCredentials (AWS SDK for Android, not served; S3 is replaced by a
// local folder, see TransferUtility): holds the key pair, which nothing checks.
package com.amazonaws.auth;

public class BasicAWSCredentials {
    final String accessKey, secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) { this.accessKey = accessKey; this.secretKey = secretKey; }
}
