// Stand-in for com.google.mlkit.vision.face.FaceDetection (ML Kit face detection, not served): makes the detector.
package com.google.mlkit.vision.face;

public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options); }
}
