package com.belvalix.redcontrol.UIblocks;

import com.belvalix.redcontrol.tools.fool;

/**
 * One button of dialogFragment: title, colours, text gravity (0 start, 1 centre, 2 end) and the
 * action run on tap before the dialog closes; runnab is never null.
 */
public class dialogButton {
    public String title = "";
    public int textColor = fool.darkfool(0.5f);
    public int backColor = fool.darkfool(0.1f);
    /**
     * The default gravity is centre.
     */
    public int justif = 1;
    public Runnable runnab = new Runnable() { @Override public void run() {} };

    // color is the accent: text in full, background as a faint tint
    public void makeB(String t, Runnable r, int color) {
        // A red accent gives red text on red at 12% alpha.
        makeB(t, r, color, fool.c_alpha(color, 0.12f));
    }

    public void makeB(String t, Runnable r, int textCol, int backCol) {
        makeB(t, textCol, backCol);
        // A null action keeps the previous one, so runnab never becomes null.
        if (r != null) runnab = r;
    }

    // label or exit button: no action, the dialog just closes
    public void makeB(String t, int textCol, int backCol) {
        title = t;
        textColor = textCol;
        backColor = backCol;
    }

    public void makeCancel() {
        makeCancel("CANCEL");
    }

    /**
     * Only the title and colours change. An action set earlier stays.
     */
    public void makeCancel(String t) {
        makeB(t, fool.darkfool(0.5f), fool.darkfool(0.1f));
    }
}
