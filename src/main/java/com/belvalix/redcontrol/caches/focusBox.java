/*
 * Holds one focus area: id, active flag, type, state code, a rectangle and a relative rectangle,
 * with both rectangles null until set.
 */
package com.belvalix.redcontrol.caches;

import android.graphics.Rect;

public class focusBox {


    public boolean active ;
    public String id ;
    public Rect rect;
    public Rect relativeRect ;
    public int type;
    public int af_state_status;

}
