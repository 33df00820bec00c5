/*
 * Lays out thirteen cards and fills them with shared multiB fragments taken from fool.multibMap
 * under keys 600 to 612. onCreateView inflates the layout and queues removal of any children left
 * over. After 20 ms, postCreate adds the thirteen fragments in one synchronous transaction and
 * retries every second on failure. Each time the fragment is shown, its four rows fade in.
 */
package com.belvalix.redcontrol.UIblocks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class square13Fragment extends Fragment {

    private ViewGroup mRootView;
    private LinearLayout x13_l1,x13_l2,x13_l3,x13_l4;
    private boolean loaded = false;






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.square_13,container,false);
        x13_l1 = mRootView.findViewById(R.id.x13_l1);
        x13_l2 = mRootView.findViewById(R.id.x13_l2);
        x13_l3 = mRootView.findViewById(R.id.x13_l3);
        x13_l4 = mRootView.findViewById(R.id.x13_l4);

        // These removals use commit, which is asynchronous, so they are only queued when
        // postCreate's transaction is built.
        for (Fragment fragment:   getChildFragmentManager().getFragments()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                postCreate();
            }
        },20);

return mRootView;
    }
/**
 * Key i goes into card cardIDs[i - 600], so key 605 lands in b_605; any exception, such as a null
 * map entry, is logged and the whole method runs again after 1 s.
 */
void postCreate(){
    try{
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Integer[] cardIDs ={R.id.b_600,R.id.b_601,R.id.b_602,R.id.b_603,R.id.b_604, R.id.b_605,R.id.b_606,
                R.id.b_607,R.id.b_608,R.id.b_609, R.id.b_610,R.id.b_611,R.id.b_612};

        for (int i = 600; i < 613; i++) {
            multiB bufor = fool.multibMap.get(i);
            // onDetach is called directly on each shared fragment before it is added here.
            bufor.onDetach();

            fragmentTransaction.add(mRootView.findViewById(cardIDs[i - 600]).getId(), fool.multibMap.get(i));
        }

        fragmentTransaction.commitNowAllowingStateLoss();
    } catch (Exception Err) {
        fool.l("FRAGMENT 13 error "+Err.getMessage());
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
        // On each show, one shared animation fades all four rows from transparent to opaque over
        // 500 ms after a 1 s delay.
        if (!hidden) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            anim.setStartOffset(1000);

            x13_l1.startAnimation(anim);
            x13_l2.startAnimation(anim);
            x13_l3.startAnimation(anim);
            x13_l4.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

}
