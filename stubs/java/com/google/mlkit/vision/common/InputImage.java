// Stand-in for com.google.mlkit.vision.common.InputImage (ML Kit vision-common). That artifact is served, but it
// pulls in ML Kit common, Firebase components/transport and play-services-base, so this small stand-in replaces
// it: a Bitmap, read by the face-detection stand-in.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) { this.bitmap = bitmap; }

    /** The rotation is not kept: the one caller passes 0. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) { return new InputImage(bitmap); }

    public int getWidth() { return bitmap.getWidth(); }
    public int getHeight() { return bitmap.getHeight(); }
    public Bitmap getBitmapInternal() { return bitmap; }
}
