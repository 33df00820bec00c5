/*
 * Holds one preset parameter entry with its category, category order and hue, an optional menu
 * node, and a selection flag that starts true.
 */
package com.belvalix.redcontrol.caches;

public class foolPresetPar {
    public String param = "";
    public String fullParam = "";
    public String cat = "";
    public Integer catOrder = 0;
    public float colHue = 0f;

    public menuNode node;
    public Boolean isSelected=true;

    /**
     * Only param is filled here; the other fields keep their declared defaults.
     */
    public foolPresetPar(String id, String rcp)  {
        param = id;
    }
}
