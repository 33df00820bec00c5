package com.belvalix.redcontrol.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * GPS helper owned by baseActivity. On/off lives in the connected camera's preference
 * (camera.gpsDefS(): 1 on, else off); a refused permission is kept until the next grant.
 */
public class locationMan {

    boolean denied = false;

    String key() { return fool.camUI.connectedCam.gpsDefS(); }

    boolean isOn() { return fool.preferences.getInt(key(), 0) == 1; }

    boolean granted() {
        return ContextCompat.checkSelfPermission(fool.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(fool.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** 1 on, 0 denied, 2 off, 9 the camera reports no slate support. */
    public int camAccess() {
        if (!fool.camUI.checkPARAMisSUP("SLATE_CAMERA_ID") && !fool.camUI.checkPARAMisSUP("SLATE_CAMERA_POS")) return 9;
        if ((denied || isOn()) && !granted()) return 0;
        return isOn() ? 1 : 2;
    }

    public void GPSactionButton() {
        if (camAccess() == 9) return;
        if (isOn()) {
            fool.prefs_int(key(), 0);
        } else if (granted()) {
            OKrequest();
        } else {
            ActivityCompat.requestPermissions(fool.baseActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 702);
        }
    }

    public void OKrequest() {
        denied = false;
        fool.prefs_int(key(), 1);
        updateGPSifReq();
        fool.camUI.refreshButtons("gps on");
    }

    public void turnGPSoff() {
        denied = true;
        fool.prefs_int(key(), 0);
        fool.camUI.refreshButtons("gps off");
    }

    /** Takes a fresh fix when GPS is on for this camera and allowed. */
    public void updateGPSifReq() {
        if (!isOn() || !granted()) return;
        try {
            LocationManager lm = (LocationManager) fool.context.getSystemService(Context.LOCATION_SERVICE);
            String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // all four methods, so devices below API 30 (no default methods) can call any of them
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override public void onLocationChanged(Location loc) {
                    fool.l("GPS FIX " + loc.getLatitude() + " " + loc.getLongitude());
                }
                @Override public void onStatusChanged(String p, int status, Bundle extras) { }
                @Override public void onProviderEnabled(String p) { }
                @Override public void onProviderDisabled(String p) { }
            }, Looper.getMainLooper());
        } catch (Exception ex) {
            fool.l("GPS ERROR " + ex);
        }
    }
}
