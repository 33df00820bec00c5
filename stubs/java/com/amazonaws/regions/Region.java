// Stand-in for com.amazonaws.regions.Region (AWS SDK for Android, not served): a named region, kept for its name.
package com.amazonaws.regions;

public class Region {
    final Regions name;

    private Region(Regions name) { this.name = name; }

    public static Region getRegion(Regions name) { return new Region(name); }
}
