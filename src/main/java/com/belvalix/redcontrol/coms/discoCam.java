package com.belvalix.redcontrol.coms;

/**
 * One camera found by discovery (or added by hand). connectCam copies these fields into the new
 * camera. Defaults are never null; ports default as camera's (control 9998, video 9090, audio 9292).
 */
public class discoCam {
    public String ipAddress = "";
    public String port = "9998";
    public String video = "9090";
    public String audio = "9292";
    /**
     * "ukn" marks entries not made by a probe, which sets "net".
     */
    public String src = "ukn";
    public String interFace = "";
    public String pin = "";
    public String cameraID = "";
    public String type = "";
    public String version = "";
    public String imgName = "generic_cam";
    /**
     * A probe fills the first four from the firmware string, with 0 for any missing part.
     */
    public int versionMajor = 0, versionMinor = 0, versionPatch = 0, versionbuild = 0, versionDev = 0;
    /**
     * 0 means unknown, and then none of the type checks below is true.
     */
    public int typeNum = 0;
    public boolean hasStream = false;

    // same codes as camera: 50 Komodo, 51 V-Raptor, 52 V-Raptor XL, 53 Komodo-X
    public boolean isKomodo() {return (this.typeNum == 50);}
    public boolean isARaptor() {return (this.typeNum == 51 || this.typeNum == 52);}
    public boolean isKomodoX() {return (this.typeNum == 53);}
}
