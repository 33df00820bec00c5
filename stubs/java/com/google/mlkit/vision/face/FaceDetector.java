// Stand-in for com.google.mlkit.vision.face.FaceDetector (ML Kit face detection, not served; a real detector would
// outgrow its one caller): the "faces" are the bounding boxes of connected skin-toned regions of the image, at least
// minFaceSize of the image width wide and high. With tracking on, a region that overlaps one of the previous image
// keeps that one's id. process() returns an already completed Task.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private final FaceDetectorOptions options;
    private List<Face> previous = new ArrayList<>();
    private int nextId = 0;

    FaceDetector(FaceDetectorOptions options) { this.options = options; }

    public Task<List<Face>> process(InputImage image) {
        Bitmap bmp = image.getBitmapInternal();
        int w = bmp.getWidth(), h = bmp.getHeight(), step = Math.max(1, Math.max(w, h) / 160);
        int gw = w / step, gh = h / step;
        boolean[] skin = new boolean[gw * gh];
        for (int y = 0; y < gh; y++)
            for (int x = 0; x < gw; x++) skin[y * gw + x] = isSkin(bmp.getPixel(x * step, y * step));
        List<Face> faces = new ArrayList<>();
        int minSize = Math.max(1, (int) (options.minFaceSize * w));
        int[] stack = new int[gw * gh];
        for (int i = 0; i < skin.length; i++) {
            if (!skin[i]) continue;
            // flood-fill one region, clearing it from the mask and growing its box
            int sp = 0, l = gw, t = gh, r = -1, b = -1;
            stack[sp++] = i;
            skin[i] = false;
            while (sp > 0) {
                int p = stack[--sp], x = p % gw, y = p / gw;
                l = Math.min(l, x); r = Math.max(r, x); t = Math.min(t, y); b = Math.max(b, y);
                int[] next = {x > 0 ? p - 1 : -1, x < gw - 1 ? p + 1 : -1, y > 0 ? p - gw : -1, y < gh - 1 ? p + gw : -1};
                for (int n : next) if (n >= 0 && skin[n]) { skin[n] = false; stack[sp++] = n; }
            }
            Rect box = new Rect(l * step, t * step, Math.min(w, (r + 1) * step), Math.min(h, (b + 1) * step));
            if (box.width() >= minSize && box.height() >= minSize) faces.add(new Face(box, options.tracking ? track(box) : null));
        }
        previous = faces;
        return Tasks.forResult(faces);
    }

    private Integer track(Rect box) {
        for (Face f : previous) if (Rect.intersects(f.getBoundingBox(), box)) return f.getTrackingId();
        return nextId++;
    }

    /** Classic RGB skin rule (daylight). */
    private static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15
                && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 15;
    }
}
