// Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferState (AWS SDK for Android, not served).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState { IN_PROGRESS, COMPLETED, FAILED }
