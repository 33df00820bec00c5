/*
 * Fills sixteen cards with shared multiB fragments from fool.multibMap under keys 700 to 715.
 * onCreateView inflates the layout, and 10 ms later postCreate adds the fragments in one
 * synchronous transaction, retrying every second until it succeeds.
 */
package com.belvalix.redcontrol.UIblocks;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class square16Fragment extends Fragment {

    private ViewGroup mRootView;
    private Rect rect;
    private boolean loaded = false;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.square_16,container,false);


        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                postCreate();
            }
        },10);

    return mRootView;
}

void postCreate(){
    try{
        FragmentTransaction childFragmentManager = getChildFragmentManager().beginTransaction();
        Integer[] cardIDs ={R.id.b_700,R.id.b_701,R.id.b_702,R.id.b_703, R.id.b_704,R.id.b_705,R.id.b_706,
                R.id.b_707,R.id.b_708, R.id.b_709,R.id.b_710,R.id.b_711, R.id.b_712,R.id.b_713,R.id.b_714,R.id.b_715};

        // Key i goes into card cardIDs[i - 700], so key 709 lands in b_709; fragments already
        // attached to this fragment are skipped, so a repeated run adds only the rest.
        for (int i = 700; i < 716; i++) {
            if (fool.multibMap.get(i).isAdded() && fool.multibMap.get(i).getParentFragment() == this) {
                continue;
            }
            fool.multibMap.get(i).onDetach();

            childFragmentManager.add(mRootView.findViewById(cardIDs[i - 700]).getId(), fool.multibMap.get(i));
        }

        // The commit is synchronous, so loaded is set only after every card holds its fragment;
        // any exception, such as a null map entry, is logged and the method runs again after 1 s.
        childFragmentManager.commitNowAllowingStateLoss();


        loaded = true;
    } catch (Exception Err) {
        fool.l("ERROR SQ 16 RESPAUN ?");
        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                postCreate();
            }
        },1000);
    }
}
        @Override
    public void onHiddenChanged(boolean hidden) {
    }
}
