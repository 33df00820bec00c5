/*
 * Holds motion readings: roll and pitch, three g and three a axis values, and a flag that starts
 * false.
 */
package com.belvalix.redcontrol.caches;

public class imuData {
    public boolean hasGyroData = false ;
    public double roll;
    public double pitch;
    public double gx;
    public double gy;
    public double gz;
    public double ax;
    public double ay;
    public double az;


    /**
     * The float arguments widen to double; all other readings stay 0.
     */
    public imuData (float r, float p) {
        roll = r ;
        pitch = p;
    }

    public imuData() {

    }
}
