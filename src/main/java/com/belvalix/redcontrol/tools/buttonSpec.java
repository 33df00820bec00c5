package com.belvalix.redcontrol.tools;

import android.view.View;

import java.util.ArrayList;

/**
 * Describes one configurable button: its masterTag range decides when it can be shown, and
 * parallel lists hold its IDs and modes.
 */
public class buttonSpec {

    public boolean isVisi =  false;
    public Boolean isAssignable =  false;
    public ArrayList<String> IDs =  new ArrayList<String>();
    public ArrayList<Integer> bmodes =  new ArrayList<Integer>();
    public Integer masterTag =  200;
    public Long unikId =  200L;
    public String assignName =  "";
    public boolean justForged =  false;

    /**
     * Returns false when masterTag falls in a range whose panel is not current. 900–908 need
     * square9, 600–614 square13 and 700–719 square16. 800–807 need assign8x not GONE, with
     * assignTop visible for 800–803 and assignLow for 804–807. 200–209 need the "land" fragment.
     * Any other tag is visible, and 905 under square13 is hidden.
     */
    public boolean checkVisi() {
        return !((fool.camUI.squa != fool.square9 && (masterTag >= 900 && masterTag < 909)||
                (fool.camUI.squa != fool.square13 && (masterTag >= 600 && masterTag < 615))||
                (fool.camUI.squa != fool.square16 && (masterTag >= 700 && masterTag < 720))||
                ((fool.topfragment.assignLow.getVisibility()!=View.VISIBLE || fool.topfragment.assign8x.getVisibility() == View.GONE) && (masterTag >= 804 && masterTag <808))||
                ((fool.topfragment.assignTop.getVisibility()!=View.VISIBLE || fool.topfragment.assign8x.getVisibility() == View.GONE) && (masterTag >= 800 && masterTag <804))||
                (!fool.baseActivity.fragmentIsVisible("land") && (masterTag >= 200 && masterTag < 210))));
    }

    public String returnID(int ind) {
        // An index past the end gives an empty string.
        if(ind < IDs.size()) {
            return IDs.get(ind);
        } else {
            return "";
        }
    }

    public Integer returnMode(int ind) {
        try {
            // An empty list gets the default mode 20 added, which changes it permanently. An index
            // past the end reuses the last mode, so [3,5] with index 4 gives 5, and any exception
            // also returns 20.
            if(bmodes.size() == 0) bmodes.add(20);
            if(ind < bmodes.size()) {
                return bmodes.get(ind);
            } else {
                return bmodes.get(bmodes.size()-1);
            }
        } catch (Exception e) {
            fool.l("BUT SPEC MODE EXCEPTION " + e + "   " + masterTag
                    +  " p " + ind  + " final s " + bmodes.size());
            return 20;
        }
    }

}
