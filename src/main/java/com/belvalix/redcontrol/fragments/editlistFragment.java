/*
 * Shows a grid of custom-list entries taken from the shared paramCache, lets the user toggle which
 * entries are selected, and sends the result to the connected camera as an rcp_set_custom_list
 * message. onCreateView only inflates the layout and wires the five buttons. The grid and its
 * adapter are built in didAppear each time onHiddenChanged shows the fragment, and didAppear also
 * sets isloaded so that taps are accepted. Hiding clears isloaded and any pending handler
 * callbacks. The toggle and bulk buttons call checkDoneB, which keeps Done enabled only while at
 * least one item is selected; Cancel, Reset and Done end by hiding the fragment through closeMe.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.adapters.editlist_adapter;
import com.belvalix.redcontrol.caches.customlistItem;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class editlistFragment extends Fragment  {


    /**
     * Gate for collecSelect: true only between the end of didAppear and the next hide, so taps
     * that arrive before the grid is bound are ignored.
     */
    boolean isloaded = false;
    boolean isScrolling = false;

    public ArrayList<String> knownParams = new ArrayList<>();

    private ViewGroup mRootView;
    private Button editList_cancelB, editList_doneB, editList_resetB, editList_hideAllB, editList_AddAllB;
    public RecyclerView editlist_collection;
    public editlist_adapter coll_adapter;
    /**
     * Main-thread handler; everything queued on it is dropped on hide by
     * removeCallbacksAndMessages(null).
     */
    Handler refreshT = new Handler(Looper.getMainLooper());

    /**
     * After didAppear this points at param.custoList itself, so toggling selected flags here
     * changes the entries held by the paramCache.
     */
    public ArrayList<customlistItem> collecData = new ArrayList<>();
    /**
     * Must be filled by the caller before the fragment is shown: didAppear reads the list, current
     * index and min/max from it, and Done and Reset send its id.
     */
    public paramCache param = new paramCache();
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



            // Picks the landscape layout from the current orientation; both layouts must contain
            // every view id looked up below.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_editlist_land, container, false);
            else
                mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_editlist, container, false);


            editList_cancelB = mRootView.findViewById(R.id.editList_cancelB);
            editList_doneB = mRootView.findViewById(R.id.editList_doneB);
            editList_resetB = mRootView.findViewById(R.id.editList_resetB);
            editList_hideAllB = mRootView.findViewById(R.id.editList_hideAllB);
            editList_AddAllB = mRootView.findViewById(R.id.editList_AddAllB);

            editlist_collection = mRootView.findViewById(R.id.editlist_collection);

            // Every button goes through the same touch handler, which passes a completed tap to
            // buttonAction.
            buttonTouchSetup(editList_cancelB);
            buttonTouchSetup(editList_doneB);
            buttonTouchSetup(editList_resetB);
            buttonTouchSetup(editList_hideAllB);
            buttonTouchSetup(editList_AddAllB);



            isScrolling = false;
       return mRootView;
    }


    /**
     * Flips the selected flag of the entry at position, ignoring the call while not loaded or when
     * the position is out of range (position 5 on a 5-item list does nothing), then updates the
     * Done button state.
     */
    public void collecSelect(int position, customlistItem item) {

        boolean b = false;
        if(isloaded && position>=0 && position < collecData.size()) {
            fool.tick();
            b = collecData.get(position).selected;
            collecData.get(position).selected = !b;

            checkDoneB();
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden){
        if(!hidden) {

            didAppear();
        }else{
            isloaded = false;
            refreshT.removeCallbacksAndMessages(null);

        }
    }


    /**
     * Rebinds the grid from scratch on every show. It uses 4 columns in portrait and 8 in
     * landscape, builds a new adapter over param.custoList, copies the current index and min/max
     * from the cache, and scrolls to the current value. isloaded is set last, so collecSelect
     * stays inert until binding has finished.
     */
    private void didAppear(){

        collecData = param.custoList;


        int spancnt = 4;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            spancnt = 8;

        editlist_collection.setLayoutManager(new GridLayoutManager(fool.context, spancnt));
        coll_adapter = new editlist_adapter(fool.context, collecData);
        editlist_collection.setAdapter(coll_adapter);
        coll_adapter.selectedIDX = param.custocur_val;
        coll_adapter.minval = param.customin_val;
        coll_adapter.maxval = param.customax_val;
        scrolltochosen(param.custocur_val);



        isloaded = true;
    }

    /**
     * Scrolls only when x is below the list size; with 10 entries, x=10 is ignored.
     */
    public void scrolltochosen(int x){
        if(collecData.size()>x)
            editlist_collection.smoothScrollToPosition(x);
    }


    /**
     * ACTION_DOWN dims the button and saves its bounds in parent coordinates. Moving outside those
     * bounds restores full alpha. ACTION_UP inside the bounds plays the press animation and runs
     * buttonAction, while a release outside cancels the tap.
     */
    private void buttonTouchSetup(Button btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            Rect rect;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // dim the button and remember its bounds to check the release point
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Event x/y are relative to the button, so adding its left/top puts them
                        // in the parent coordinates rect was built with; a touch at x=10 on a
                        // button at left=200 is checked as 210.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                        } else {
                            v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            v.setAlpha(1f);
                            buttonAction(btn);
                            fool.tick();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Dispatches on which button was tapped. Cancel asks camUI to fetch the custom list for
     * param.id again, Reset sends an empty list, and Done sends only the selected entries; these
     * three then reach closeMe. Hide All and Add All only change the selection flags, refresh the
     * grid and return, so the fragment stays open.
     */
    private void buttonAction(Button button) {

        fool.tick();

        if (button.equals(editList_cancelB))
        {
            Runnable scrollit = new Runnable() {
                @Override
                public void run() {
                    fool.camUI.getCustomList(param.id);
                }
            };

            scrollit.run();
        }
        else
        if (button.equals(editList_resetB))
        {

            fool.camUI.connectedCam.sendJS(fool.jsonMake(new Object[]{"type","rcp_set_custom_list","id",param.id,"list",  "{ data: [] }"}));

        }
        else
        if (button.equals(editList_doneB))
        {

            // Builds {data:[{num,str},...]} from the selected entries in list order; if a put
            // throws, the message is logged and the object built so far is still sent.
            JSONObject object = new JSONObject();
            JSONArray ar = new JSONArray();

            try {
                for (customlistItem x : collecData) {

                    if (x.selected) {
                        JSONObject obj2 = new JSONObject();
                        obj2.put("num", x.num);
                        obj2.put("str", x.str);
                        ar.put(obj2);
                    }
                }

                object.put("data", ar);
            }
            catch (Exception e){
                fool.l(e.getMessage());
            }
            fool.camUI.connectedCam.sendJS(fool.jsonMake(new Object[]{"type","rcp_set_custom_list","id",param.id,"list",  object}));

        }
        else
        if (button.equals(editList_hideAllB))
        {

            for (customlistItem x : collecData) {

                    x.selected =false;

            }
            checkDoneB();
            // Needed because the flags were changed directly on the shared items without going
            // through the adapter.
            coll_adapter.notifyDataSetChanged();
            return;

        }
        else
        if (button.equals(editList_AddAllB))
        {

            for (customlistItem x : collecData) {

                x.selected =true;

            }
            checkDoneB();
            coll_adapter.notifyDataSetChanged();
            return;

        }

        closeMe("BUTTON " + button.getText());
    }

    /**
     * Enables Done at full alpha as soon as one selected entry is found, otherwise disables it at
     * 0.4 alpha; an empty list counts as nothing selected.
     */
    private void checkDoneB(){
        for (customlistItem x : collecData) {

            if(x.selected)
            {
                editList_doneB.setEnabled(true);
                editList_doneB.setAlpha(1f);
                return;
            }
        }
        editList_doneB.setEnabled(false);
        editList_doneB.setAlpha(0.4f);
        coll_adapter.getItemCount();

    }

    /**
     * Hides this fragment by its tag via the base activity with true as the second argument; the
     * hide then reaches onHiddenChanged, which clears isloaded.
     */
    public void closeMe(String s)
    {

        fool.baseActivity.hideFragment(getTag(), true);
    }

}
