/*
 * Popup that hosts up to eight shared button fragments, keys 300–307 of fool.multibMap, and fills
 * them from two node-name arrays each time it is shown. onCreateView clears earlier child
 * fragments and re-adds whichever of those buttons exist into the matching b_300..b_307
 * containers. On show, setup asks the connected camera for each node and forges a button for it:
 * nodesS2 goes to slots 300–303 and nodesS1 to 304–307, at most four from each array. Hiding the
 * popup, or releasing the close button, clears the extra buttons through camUI.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;

import java.util.ArrayList;

public class extraFragment extends Fragment implements updateInterface {


    private ViewGroup mRootView;
    private Button extraCloseFullViewButton;
    private ConstraintLayout extraPopNodes, extraNodesTop, extraNodesBottom;
    /**
     * Must be set before showing; if either array is null, setup closes the popup. Entries after
     * the fourth in either array are ignored.
     */
    public String [] nodesS1, nodesS2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_extra_pop_land, container, false);
        else
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_extra_pop, container, false);

        extraCloseFullViewButton = mRootView.findViewById(R.id.extraCloseFullViewButton);

        extraCloseFullViewButton.setVisibility(View.VISIBLE);
        buttonTouchSetup(extraCloseFullViewButton);

        extraPopNodes = mRootView.findViewById(R.id.extraPopNodes);
        extraPopNodes.setVisibility(View.VISIBLE);

        extraNodesTop = mRootView.findViewById(R.id.extraNodesTop);
        extraNodesBottom = mRootView.findViewById(R.id.extraNodesBottom);

        // Removes child fragments left from an earlier view so the shared button fragments can be
        // added again; commitNow applies the removal before the new transaction is built.
        for (Fragment fragment : getChildFragmentManager().getFragments())
            getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // containers for the button fragments 300..307
        Integer[] a = {R.id.b_300, R.id.b_301, R.id.b_302, R.id.b_303, R.id.b_304, R.id.b_305, R.id.b_306, R.id.b_307};
        // The loop index is also the multibMap key, and x-300 picks its container, so key 302 goes
        // into R.id.b_302. Keys with no fragment, or with no container in the current layout, are
        // skipped.
        for (int x = 300; x < 308; x += 1){

            Fragment bFrag = fool.multibMap.get(x);
            View vTo = mRootView.findViewById(a[x-300]);

            if(bFrag!=null && vTo!=null) {
                bFrag.onDetach();
                transaction.add(vTo.getId(),  bFrag);
            }
        }

        // Committed synchronously so the buttons are attached before the view is returned.
        transaction.commitNowAllowingStateLoss();
        return mRootView;

    }

    public void update() {

    }


    /**
     * Rebuilds the popup's buttons. It clears earlier extras, then for each of the first four
     * entries of both arrays requests that node from the camera and forges a button named
     * "NOT_RCP_" + node with the single value 20 in group EXTRA. An empty nodesS2 selects the
     * four-slot size and hides the top row; otherwise the eight-slot size is used. It ends by
     * refreshing the buttons for "extraPop".
     */
    private void setup(){

        fool.camUI.cleanExtraB();

        if(nodesS1 == null || nodesS2 == null)
            closeMe("CLOSED NO NODES");
        else {

            if (nodesS1.length > 0) {
                for (int x = 0; x < nodesS1.length; x++) {

                    if (x < 4) {

                        String node = nodesS1[x];

                        fool.camUI.connectedCam.getFull(node);

                        String kk = node;
                        kk = "NOT_RCP_" + kk;
                        // nodesS1 index 0..3 maps to slot 304..307, so nodesS1[1] becomes button
                        // 305.
                        fool.camUI.forgeButton(304 + x, new String[]{kk}, new Integer[]{20}, true, "EXTRA");
                    }
                }
            }


            // The layout size depends only on nodesS2, because its buttons fill the top row.
            if(nodesS2.length>0) {
                for (int x = 0; x < nodesS2.length; x++) {

                    if(x<4) {

                        String node = nodesS2[x];


                        fool.camUI.connectedCam.getFull(node);
                        String kk = node;

                        kk = "NOT_RCP_" + kk;
                        // nodesS2 index 0..3 maps to slot 300..303, so nodesS2[2] becomes button
                        // 302.
                        fool.camUI.forgeButton(300 + x, new String[]{kk}, new Integer[]{20}, true, "EXTRA");

                    }
                }

                setCons(extraPopNodes, "show8");
                extraNodesTop.setVisibility(View.VISIBLE);
            }
            else {
                setCons(extraPopNodes, "show4");
                extraNodesTop.setVisibility(View.GONE);
            }

            fool.camUI.refreshButtons("extraPop");

        }
    }



    @Override
    public String updatedParams(ArrayList<String> params) {

        fool.l("UPDATED extra ...");

        return null;
    }

    /**
     * Hides by tag; the hide then reaches onHiddenChanged(true), which clears the extra buttons.
     */
    public void closeMe(String s)
    {


        fool.baseActivity.hideFragment(getTag());

    }

    /**
     * Closes on ACTION_UP anywhere on the button; every other action returns false and is left to
     * the button's default handling.
     */
    private void buttonTouchSetup(Button btn) {

        btn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        closeMe("FULL BUTTON");


                        return true;
                }
                return false;
            }
        });
    }


    /**
     * Each show runs setup again, so node arrays changed while the popup was hidden take effect on
     * the next show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            setup();
        }
        else{
            fool.camUI.cleanExtraB();
        }
    }


    // in portrait, resize the node area to fit the number of shown rows
    private void setCons(ConstraintLayout cl, String s) {
        // Landscape layouts are left unchanged. In portrait the width:height ratio sets the height
        // for the number of rows: 40:11 for four buttons, 40:22 for eight (twice as tall), and
        // 150:1 almost collapses it. Unknown keys keep the ratio but still request a layout.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cl.getLayoutParams();
            switch (s) {
                case "show4":
                    params.dimensionRatio = "40:11";
                    break;
                case "hide":
                    params.dimensionRatio = "150:1";
                    break;
                case "show8":

                    params.dimensionRatio = "40:22";
                    break;
                default:
                    break;


            }
            cl.requestLayout();
        }
    }



}
