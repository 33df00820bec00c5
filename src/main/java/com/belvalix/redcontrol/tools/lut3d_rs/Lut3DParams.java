package com.belvalix.redcontrol.tools.lut3d_rs;

/**
 * 3D LUT data for Lut3D.
 */
public class Lut3DParams {

    /** size³ packed RGBA ints (red in the low byte, alpha on top), red index fastest as in .cube files. */
    public static class Cube {
        public final int xSize, ySize, zSize;
        public final int[] data;

        public Cube(int xSize, int ySize, int zSize, int[] data) {
            this.xSize = xSize; this.ySize = ySize; this.zSize = zSize; this.data = data;
        }
    }
}
