package com.belvalix.redcontrol.UIblocks;

/**
 * One lens mark (focus, iris or shutter): val is the lens position 0..1 once set; unset marks
 * carry defaults above 1, so sorting by val puts the set marks first.
 */
public class focusMark implements Comparable<focusMark> {
    public boolean isSet = false;
    public float val = 0f;
    public int col = 0;
    public int id = 0;
    public String dist = "";

    @Override
    public int compareTo(focusMark o) {
        // Only val orders marks. Two marks with equal val compare 0 whatever their id.
        return Float.compare(val, o.val);
    }
}
