/*
 * Holds one 3D LUT's name, number and state, and turns the text in lutDataStr into lookup data. A
 * caller sets lutDataStr and then calls createData. That method finds the LUT_3D_SIZE line, reads
 * the rgb triples after it into lutData, and packs each entry into an ARGB int inside a
 * Lut3DParams.Cube. isReady becomes true only when the triple count matches the declared size.
 */
package com.belvalix.redcontrol.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.lut3d_rs.Lut3DParams;

public class aLut {

    public String filePath = "";
    public String lutName = "";
    public int lutNum = 0;
    public boolean  hasData = false;
    /**
     * Decoded for every instance at construction, through fool.context, which must therefore be
     * set before any aLut is created.
     */
    public Bitmap bitmap = BitmapFactory.decodeResource(fool.context.getResources(), R.drawable.lut3dw);
    public int lutSize = 0;
    public float[] lutData;
    public Lut3DParams.Cube lut3d;
    public String lutDataStr = "";
    public Boolean isUnknown = true;
    public Boolean isReady = false;
    public Long crea =  1L;
    public float fileDate = 0f;

    public aLut(String finame, boolean isTrue, int opts) {
        lutName = finame;
        hasData = isTrue;
        lutNum = opts;
    }

    public void createData(){
        if(lutDataStr!=null) {

            // The first pass stops at the size line. i then counts the lines consumed up to and
            // including it, so the data pass starts just after it. With no size line, cubeSize
            // stays 0 and nothing is built.
            String[] lines = lutDataStr.split("\n");
            int cubeSize = 0;
            int i = 0;

            for (String line : lines) {
                i++;
                if (line.contains("LUT_3D_SIZE")) {

                    String[] parts = line.split(" ");
                    // The last space-separated token is parsed, so "LUT_3D_SIZE 33" gives 33.
                    cubeSize = fool.intfromStr(parts[parts.length-1],0);
                    break;
                }
            }

            if (cubeSize != 0) {
                // Three floats per entry; size 33 gives 33³·3 = 107811.
                float[] cubeData = new float[cubeSize * cubeSize * cubeSize * 3];
                int v = 0;
                for (int k = i; k < lines.length; k++) {
                    String line = lines[k];
                    // Comments, blank lines and other LUT_3D headers are skipped, and only lines
                    // with exactly three space-separated tokens add values.
                    if (!line.startsWith("#") && !line.equals("") && !line.startsWith("LUT_3D")) {
                        String[] rgbValues = line.split(" ");
                        if (rgbValues.length == 3) {
                            for (String rgb : rgbValues) {
                                float value = fool.floatfromStr(rgb,0);
                                cubeData[v] = value;
                                v++;
                            }
                        }
                    }
                }
                // Only an exact count is accepted. Otherwise lutSize, lutData and lut3d keep their
                // old values and isReady is not set.
                if (v == cubeData.length) {
                    lutSize = cubeSize;
                    lutData = cubeData;

                    int factor = 1000000;

                    int[] cubeI = new int[cubeSize * cubeSize * cubeSize];
                    for (int rs = 0; rs < cubeSize; rs++) {
                        for (int gs = 0; gs < cubeSize; gs++) {
                            for (int bs = 0; bs < cubeSize; bs++) {

                                // Red varies slowest and blue fastest: index = r·N² + g·N + b.
                                int loo2 = (rs*cubeSize*cubeSize) + (gs*cubeSize) + bs;

                                int mr = loo2*3;

                                // packed with the first channel in the low byte and full alpha
                                int a = 0xFF << 24;
                                // Each float is truncated to millionths and then scaled to 0–255
                                // with integer division; for example, 0.5 gives 500000·255/1000000
                                // = 127.
                                int g = (int)(cubeData[mr+1] * factor)*255 / factor;
                                g <<= 8;
                                int r = (int)(cubeData[mr] * factor)*255 / factor;
                                int b = (int)(cubeData[mr+2] * factor)*255 / factor;
                                b <<= 16;

                                cubeI[loo2] = r | g | b | a;
                            }
                        }
                    }


                    lut3d = new Lut3DParams.Cube(cubeSize, cubeSize, cubeSize, cubeI);

                    isReady = true;

                } else {
                    fool.l("LUT DATA SIZE MISMATCH !!!      " + lutName);
                }
            }
        }
    }

    public float createDefLutRGB(int cubeSize) {
        return 0f;
    }
    public float createDefLutBGR(int cubeSize) {
        return 0f;
    }

    public void tameLut(float cubeData) {
    }

    public void exportLut(float cubeData) {
    }

    public void copyToUserFolder(float cubeData) {
    }
}
