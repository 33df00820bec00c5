/*
 * Two callbacks that a row holder implements, one for when it is selected and one for when that
 * selection is cleared.
 */
package com.belvalix.redcontrol.adapters;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
