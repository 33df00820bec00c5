/*
 * Fills nine cards with shared multiB fragments from fool.multibMap under keys 900 to 908.
 * onCreateView inflates the layout and schedules postCreate 30 ms later. postCreate then defers
 * the transaction once more through the root view's queue, adds only fragments not already
 * attached here, and retries every second on failure.
 */
package com.belvalix.redcontrol.UIblocks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class square9Fragment extends Fragment {

    private ViewGroup mRootView;
    private boolean loaded = false;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.square_9,container,false);

        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                postCreate();
            }
        },30);


     return mRootView;
    }
/**
 * Any exception, whether from posting or from the transaction inside, is logged and postCreate
 * runs again after 1 s.
 */
void postCreate(){
    try{
        // View.post runs the work on the UI thread and, if the view is not attached yet, only once
        // it is.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                try{
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    Integer[] cardIDs ={R.id.b_900,R.id.b_901,R.id.b_902,R.id.b_903,R.id.b_904,
                            R.id.b_905,R.id.b_906,R.id.b_907,R.id.b_908};

                    for (int i = 900; i < 909; i++) {
                        // Key i goes into card cardIDs[i - 900], so key 904 lands in b_904;
                        // fragments already attached to this fragment are skipped, so a retry adds
                        // only the missing ones.
                        if (fool.multibMap.get(i).isAdded() && fool.multibMap.get(i).getParentFragment() == square9Fragment.this) {
                            continue;
                        }
                        fool.multibMap.get(i).onDetach();

                        fragmentTransaction.add(mRootView.findViewById(cardIDs[i - 900]).getId(), fool.multibMap.get(i));
                    }

                    fragmentTransaction.commitNowAllowingStateLoss();

                    // Reached only after the synchronous commit succeeds for all nine cards.
                    loaded = true;
                } catch ( Exception Err){
                    fool.l("SQUARE 9 ERROR " + Err.getMessage());
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postCreate();
                        }
                    },1000);
                }
            }
        });
    } catch (Exception Err) {
        fool.l("ERROR SQ 9 RESPAUN ?");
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
