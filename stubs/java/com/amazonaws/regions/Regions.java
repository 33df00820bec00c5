// Stand-in for com.amazonaws.regions.Regions (AWS SDK for Android, not served): the region names the app uses.
package com.amazonaws.regions;

public enum Regions { US_WEST_2 }
