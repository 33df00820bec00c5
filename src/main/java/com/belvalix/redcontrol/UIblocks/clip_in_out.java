package com.belvalix.redcontrol.UIblocks;

/**
 * Loop points of one playback clip; -1 means not set, so inpoint+outpoint == -2 means nothing set.
 */
public class clip_in_out {
    /**
     * Either point can be -1 on its own. Only both unset give -2.
     */
    public int inpoint = -1;
    public int outpoint = -1;
}
