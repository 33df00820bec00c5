// Stand-in for com.google.mlkit.vision.face.Face (ML Kit face detection, not served): one found region.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect box;
    private final Integer trackingId;

    Face(Rect box, Integer trackingId) { this.box = box; this.trackingId = trackingId; }

    public Rect getBoundingBox() { return box; }
    public Integer getTrackingId() { return trackingId; }
}
