// Stand-in for com.google.mlkit.vision.face.FaceDetectorOptions (ML Kit face detection, not served): the options
// the face-detection stand-in reads (smallest face as a share of the image width, tracking on or off).
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    final float minFaceSize;
    final boolean tracking;

    private FaceDetectorOptions(Builder b) { minFaceSize = b.minFaceSize; tracking = b.tracking; }

    public static class Builder {
        private float minFaceSize = 0.1f;
        private boolean tracking;
        public Builder setPerformanceMode(int mode) { return this; }
        public Builder setMinFaceSize(float size) { minFaceSize = size; return this; }
        public Builder enableTracking() { tracking = true; return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(this); }
    }
}
