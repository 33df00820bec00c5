/*
 * Hosts up to four masterbutton child fragments in four ConstraintLayout slots and arranges them
 * by a layout mode from 0 to 5. prepMulti decides which slots are used (boolArray) and creates any
 * missing child, hidden. setupMultiBMode then, on the main looper, places the slots with
 * setFragmentLayout, links each child back to this fragment, shows or hides them and calls their
 * setup, so prepMulti must have run for the same mode first. refresh and childSet count children
 * that finish a custom setup, then pass control on to fool.buttons.next.
 */
package com.belvalix.redcontrol.UIblocks;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.mains.masterbutton;
import com.belvalix.redcontrol.tools.buttonSpec;
import com.belvalix.redcontrol.tools.fool;

import java.util.HashMap;

public class multiB extends Fragment {

    /**
     * Bundle key for the tag given to newInstance, read back into b_tag_local in onCreate.
     */
    private static final String b_tag = "bTag";
    public int b_tag_local;
    public String assignName = "";
    private ConstraintLayout multi_1,multi_2,multi_3,multi_4;
    private ViewGroup mRootView;
    /**
     * Per-slot visibility chosen by prepMulti and read by setupMultiBMode, refreshSetup and
     * refresh.
     */
    private Boolean[] boolArray;
    /**
     * One child per slot, index 0 to 3 matching multi_1 to multi_4; null until prepMulti first
     * needs that slot.
     */
    public masterbutton[] fragmentBArray;
    private int[] viewsIDArray;
    public buttonSpec manButtonSpec;
    /**
     * Counts prepMulti retries while the view does not exist yet.
     */
    private int resp = 0;
    /**
     * Set in onCreateView; prepMulti and setupMultiBMode poll until it is true.
     */
    public boolean loaded = false;
    int lastmode = 0;
    /**
     * Two handlers, so clearing pending prepMulti retries does not cancel a pending
     * setupMultiBMode run or bitmap snapshot, and the reverse.
     */
    Handler mbHprep = new Handler(Looper.getMainLooper());
    Handler mbH = new Handler(Looper.getMainLooper());
    int done = 0;
    int todo = 0;
    /**
     * Last placement name applied to each slot, keyed by the slot's tag; setFragmentLayout uses it
     * to skip repeats.
     */
    public HashMap<String,String> lastTargets = new HashMap<>();
    public static multiB newInstance(int _b_tag) {
        multiB fragment = new multiB();
        Bundle args = new Bundle();
        args.putInt(b_tag, _b_tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            b_tag_local = getArguments().getInt(b_tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_multi_b,container,false);

        multi_1 = mRootView.findViewById(R.id.multi_1);
        multi_2 = mRootView.findViewById(R.id.multi_2);
        multi_3 = mRootView.findViewById(R.id.multi_3);
        multi_4 = mRootView.findViewById(R.id.multi_4);

        // Children stay across mode changes; this array is recreated only when the view is created
        // again.
        fragmentBArray = new masterbutton[4];

        // Container ids for the child transactions in prepMulti, indexed like fragmentBArray.
        viewsIDArray = new int[4];
        viewsIDArray[0] = multi_1.getId();
        viewsIDArray[1] = multi_2.getId();
        viewsIDArray[2] = multi_3.getId();
        viewsIDArray[3] = multi_4.getId();

        loaded = true;

        return mRootView;
    }

    public void prepMulti(int mode) {
        // Keeps at most one retry pending; a new call replaces an earlier one, possibly with a
        // different mode.
        mbHprep.removeCallbacksAndMessages(null);
        if (!loaded) {
            // Polls every 50 ms; after 24 re-calls the 25th run resets resp and gives up, about
            // 1.25 s in all.
            mbHprep.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resp += 1;
                    if (resp < 25) {
                        prepMulti(mode);
                    } else {
                        resp = 0;
                    }
                }
            }, 50);
            return;
        }


        // Rebuilt on every call, so flags from an earlier mode never carry over; 0 or any mode
        // above 5 leaves all four false.
        boolArray = new Boolean[4];


        for (int i = 0; i < 4; i++) {
            boolArray[i] = false;
        }


        if (mode == 0) { //reset - fragment can be null as well

        } else if (mode == 1) { // 1 solo
            boolArray[0] = true;
        } else if (mode == 2) { // 2 duo vert split
            boolArray[0] = true;
            boolArray[1] = true;
        } else if (mode == 3) { // 3 triptych
            boolArray[0] = true;
            boolArray[1] = true;
            boolArray[2] = true;
        } else if (mode == 4) { // 4 quad split
            boolArray[0] = true;
            boolArray[1] = true;
            boolArray[2] = true;
            boolArray[3] = true;
        } else if (mode == 5) { // 5 A + 2 B triptych
            boolArray[0] = true;
            boolArray[1] = true;
            boolArray[2] = true;
        }


// Each needed child that does not exist yet is added hidden and committed at once, so it is
// attached before setupMultiBMode shows it; failures are only logged, and children of slots no
// longer needed stay in place.
for(int i = 0; i<4;i++) {
    if (boolArray[i]) {
        if (fragmentBArray[i]==null){
            try{
                fragmentBArray[i] = masterbutton.newInstance(b_tag_local, i); // tworzymy fragmenty jak nie ma
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(viewsIDArray[i], fragmentBArray[i]);
                fragmentTransaction.hide(fragmentBArray[i]);
                fragmentTransaction.commitNowAllowingStateLoss();
            } catch (Exception err) {
                fool.l("MULTI B ERROR "+err.getMessage());

            }

        }
    }
}


    }

    public void setupMultiBMode(int mode) {
        // Also cancels earlier setup runs, retries and pending updateBM snapshots that share this
        // handler.
        mbH.removeCallbacksAndMessages(null);

        // The work runs later on the main looper and checks isAdded again there, since the
        // fragment can be removed between post and run.
        if (loaded && isAdded()) {
            multiB tmultiB = this;
            mbH.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }

                    if (mode == 0) { //reset - fragment can be null as well

                        hideAll();
                    } else {
                        if (mode == 1) { // 1 solo
                            setFragmentLayout(multi_1, "solo");
                        } else if (mode == 2) { // 2 duo vert split
                            setFragmentLayout(multi_1, "duo1");
                            setFragmentLayout(multi_2, "duo2");
                        } else if (mode == 3) { // 3 triptych
                            setFragmentLayout(multi_1, "duo1");
                            setFragmentLayout(multi_2, "quad3");
                            setFragmentLayout(multi_3, "quad4");
                        } else if (mode == 4) { // 4 quad split
                            setFragmentLayout(multi_1, "quad1");
                            setFragmentLayout(multi_2, "quad2");
                            setFragmentLayout(multi_3, "quad3");
                            setFragmentLayout(multi_4, "quad4");
                        } else if (mode == 5) { // 5 A + 2 B triptych
                            setFragmentLayout(multi_1, "quad1");
                            setFragmentLayout(multi_2, "quad2");
                            setFragmentLayout(multi_3, "duo2");
                        }


                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        // Lets the fragment manager merge the show and hide operations of this
                        // batch.
                        fragmentTransaction.setReorderingAllowed(true);

                        for (int i = 0; i < 4; i++) {

                            if (fragmentBArray[i] != null) {
                                // Every existing child, shown or not, gets this fragment as its
                                // parent reference and, when set, the manual button spec.
                                fragmentBArray[i].parMulti = tmultiB;

                                if (manButtonSpec != null) { // jak mamy manualny button
                                    fragmentBArray[i].manualRef = manButtonSpec;
                                }


                                // show is queued only for hidden children and hide only for
                                // visible ones, so unchanged children add no operations.
                                if (boolArray[i]) {
                                    fragmentBArray[i].myvisible = true;
                                    if (fragmentBArray[i].isHidden()) {
                                        fragmentTransaction.show(fragmentBArray[i]);
                                    }
                                } else {
                                    fragmentBArray[i].myvisible = false;
                                    if (fragmentBArray[i].isVisible()) {
                                        fragmentTransaction.hide(fragmentBArray[i]);
                                    }
                                }
                            }
                        }
                        fragmentTransaction.commitNowAllowingStateLoss();
                        // Runs after the synchronous commit, so setup acts on children that are
                        // already shown.
                        refreshSetup();
                    }
                }
            });
        } else {
            // While the view is not ready, retries every 50 ms without a limit, but only while
            // fool.baseActivity.virgin is false; otherwise the chain stops.
            mbH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!fool.baseActivity.virgin) {
                        setupMultiBMode(mode);
                        fool.l("respauned multi setup " + assignName);
                    }
                }
            },50);
        }
    }
    public void refreshSetup(){
        // Only existing children flagged in boolArray are set up, each with unik set to 1 first.
        for (int i = 0;i<4;i++) {
            if (fragmentBArray[i] != null) {
                if (boolArray[i]) {
                    fragmentBArray[i].unik = 1L;
                    fragmentBArray[i].setup("FROM MULTI COMMIT");
                }
            }
        }
    }
    public void refresh(){
        done = 0;
        todo = 0;
        if (loaded) {
            for (int i = 0; i < 4; i++) {
                if (fragmentBArray[i] != null) {
                    if (boolArray[i]) {
                        todo += 1;
                        fragmentBArray[i].saveBitMapCustom=true;
                        fragmentBArray[i].setup("MANUAL CUSTOM");
                    }
                }
            }
        }
    }
    public void childSet(int what){
        done +=1;
        if(done==todo){
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fool.buttons.next(b_tag_local); //send to next
                }
            },30);
        }
    }
    public void updateBM(){
        // Snapshots only names present in fool.appButtonsAll, excluding APP_ASSIGN.
        if (fool.appButtonsAll.keySet().contains(assignName)&&!assignName.equals("APP_ASSIGN")){
            // The 150 ms snapshot shares mbH, so a setupMultiBMode call within that window cancels
            // it.
            mbH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bm = fool.getBitmapFromView(mRootView);
                    fool.buttons.buttonsBitmaps.put(assignName,bm);
                    fool.l("SAVED BM for "+assignName);
                }
            },150);
        }
    }
    public void hideAll(){
        // Does nothing when the fragment is not attached, since the child fragment manager is
        // needed.
        if (isAdded()) {
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < 4; i++) {
                if (fragmentBArray[i] != null) {
                    fragmentBArray[i].myvisible = false;
                    if (fragmentBArray[i].isVisible()) {
                        fragmentTransaction.hide(fragmentBArray[i]);
                    }
                }
            }
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }
    /**
     * Moves and resizes one slot inside mRootView by bias and percent size; the slot must have a
     * tag, since the tag is the cache key.
     */
    private void setFragmentLayout(ConstraintLayout constraintLayoutToAdjust, String mode) {
        // skip if this layout already has the requested placement
        String setupmode = lastTargets.get(constraintLayoutToAdjust.getTag().toString());
        if (setupmode!=null?setupmode.equals(mode):false){
            return;
        }

        // The cache is updated before the placement is applied, so an unknown name is stored but
        // changes nothing.
        lastTargets.put(constraintLayoutToAdjust.getTag().toString(),mode);

        // Starts from the current constraints of the whole root, so the other slots keep their
        // placement.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone((ConstraintLayout) mRootView);

        // Halves are 48 percent, leaving a 4 percent gap; bias 0 pins the slot to the top or left
        // and 1 to the bottom or right, so quad3 lands bottom left.
        switch (mode) {
            case "solo":
                constraintSet.setHorizontalBias(constraintLayoutToAdjust.getId(), 0.5f);
                constraintSet.setVerticalBias(constraintLayoutToAdjust.getId(), 0.5f);
                constraintSet.constrainPercentHeight(constraintLayoutToAdjust.getId(), 1.0f);
                constraintSet.constrainPercentWidth(constraintLayoutToAdjust.getId(), 1.0f);
                break;
            case "duo1":
                constraintSet.setHorizontalBias(constraintLayoutToAdjust.getId(), 0.5f);
                constraintSet.setVerticalBias(constraintLayoutToAdjust.getId(), 0.0f);
                constraintSet.constrainPercentHeight(constraintLayoutToAdjust.getId(), 0.48f);
                constraintSet.constrainPercentWidth(constraintLayoutToAdjust.getId(), 1.0f);
                break;
            case "duo2":
                constraintSet.setHorizontalBias(constraintLayoutToAdjust.getId(), 0.5f);
                constraintSet.setVerticalBias(constraintLayoutToAdjust.getId(), 1f);
                constraintSet.constrainPercentHeight(constraintLayoutToAdjust.getId(), 0.48f);
                constraintSet.constrainPercentWidth(constraintLayoutToAdjust.getId(), 1.0f);
                break;
            case "quad1":
                constraintSet.setHorizontalBias(constraintLayoutToAdjust.getId(), 0f);
                constraintSet.setVerticalBias(constraintLayoutToAdjust.getId(), 0f);
                constraintSet.constrainPercentHeight(constraintLayoutToAdjust.getId(), 0.48f);
                constraintSet.constrainPercentWidth(constraintLayoutToAdjust.getId(), 0.48f);
                break;
            case "quad2":
                constraintSet.setHorizontalBias(constraintLayoutToAdjust.getId(), 1f);
                constraintSet.setVerticalBias(constraintLayoutToAdjust.getId(), 0f);
                constraintSet.constrainPercentHeight(constraintLayoutToAdjust.getId(), 0.48f);
                constraintSet.constrainPercentWidth(constraintLayoutToAdjust.getId(), 0.48f);
                break;
            case "quad3":
                constraintSet.setHorizontalBias(constraintLayoutToAdjust.getId(), 0f);
                constraintSet.setVerticalBias(constraintLayoutToAdjust.getId(), 1f);
                constraintSet.constrainPercentHeight(constraintLayoutToAdjust.getId(), 0.48f);
                constraintSet.constrainPercentWidth(constraintLayoutToAdjust.getId(), 0.48f);
                break;
            case "quad4":
                constraintSet.setHorizontalBias(constraintLayoutToAdjust.getId(), 1f);
                constraintSet.setVerticalBias(constraintLayoutToAdjust.getId(), 1f);
                constraintSet.constrainPercentHeight(constraintLayoutToAdjust.getId(), 0.48f);
                constraintSet.constrainPercentWidth(constraintLayoutToAdjust.getId(), 0.48f);
                break;
        }
        constraintSet.applyTo((ConstraintLayout) mRootView);
    }
}
