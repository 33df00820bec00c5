package com.belvalix.redcontrol.tools.lut3d_rs;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;

/**
 * Applies a 3D LUT to a bitmap with trilinear interpolation, in plain Java (rs is not used).
 */
public class Lut3D {

    public static Bitmap apply3dLut(RenderScript rs, Bitmap in, Lut3DParams.Cube cube) {
        int w = in.getWidth(), h = in.getHeight();
        int[] px = new int[w * h];
        in.getPixels(px, 0, w, 0, 0, w, h);
        int nx = cube.xSize, ny = cube.ySize, nz = cube.zSize;
        int[] d = cube.data;
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float fx = ((p >> 16) & 0xFF) * (nx - 1) / 255f, fy = ((p >> 8) & 0xFF) * (ny - 1) / 255f, fz = (p & 0xFF) * (nz - 1) / 255f;
            int x0 = (int) fx, y0 = (int) fy, z0 = (int) fz;
            int x1 = Math.min(x0 + 1, nx - 1), y1 = Math.min(y0 + 1, ny - 1), z1 = Math.min(z0 + 1, nz - 1);
            float dx = fx - x0, dy = fy - y0, dz = fz - z0;
            int out = p & 0xFF000000;
            // cube channel c (0 red, 8 green, 16 blue) goes to bitmap shift 16, 8, 0
            for (int c = 0; c <= 16; c += 8) {
                float c00 = lerp(ch(d, x0, y0, z0, nx, ny, c), ch(d, x1, y0, z0, nx, ny, c), dx);
                float c10 = lerp(ch(d, x0, y1, z0, nx, ny, c), ch(d, x1, y1, z0, nx, ny, c), dx);
                float c01 = lerp(ch(d, x0, y0, z1, nx, ny, c), ch(d, x1, y0, z1, nx, ny, c), dx);
                float c11 = lerp(ch(d, x0, y1, z1, nx, ny, c), ch(d, x1, y1, z1, nx, ny, c), dx);
                int v = Math.round(lerp(lerp(c00, c10, dy), lerp(c01, c11, dy), dz));
                out |= Math.max(0, Math.min(255, v)) << (16 - c);
            }
            px[i] = out;
        }
        Bitmap res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        res.setPixels(px, 0, w, 0, 0, w, h);
        return res;
    }

    static int ch(int[] d, int x, int y, int z, int nx, int ny, int shift) {
        return (d[x + nx * (y + ny * z)] >> shift) & 0xFF;
    }

    static float lerp(float a, float b, float t) { return a + (b - a) * t; }
}
