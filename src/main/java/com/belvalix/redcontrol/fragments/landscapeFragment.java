/*
 * Landscape screen made of a left button column, a centre live-view box, a right column and an
 * autofocus slider. After the view is posted, it re-adds the shared button fragments 200–209 from
 * fool.multibMap into their containers, wires the slider and marks itself loaded. updatedParams
 * reacts to focus, AF and playback changes by syncing the slider position and visibility, and
 * while the user drags, the slider writes HAND_CONTROLLER_FOCUS_POS to the camera.
 * showLandscapeButtons sizes the three columns from camUI.ratio and makes the live fragment
 * refresh its overlays.
 */
package com.belvalix.redcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class landscapeFragment extends Fragment implements updateInterface {
    private ViewGroup mRootView;
    public ConstraintLayout land_status;
    private ConstraintLayout land_left, land_livebox, land_live, land_right, af_sliderbox;
    private SeekBar land_af_slider;
    /**
     * Set only after the children and slider are attached; updatedParams and paramUp do nothing
     * before that.
     */
    boolean isLoaded = false;
    /**
     * True while the user drags the slider, so incoming focus updates don't move the thumb under
     * the finger.
     */
    boolean isSliding = false;
    public int curPosition = 0;
    /**
     * Parameter names this screen reacts to in updatedParams.
     */
    List<String> knownParams = Arrays.asList("HAND_CONTROLLER_FOCUS_POS", "AF_ENABLE", "AF_MODE", "PLAYBACK_STATE");

    public boolean showingButtons =true;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_landscape, container, false);
        land_status = mRootView.findViewById(R.id.land_status);

        land_left = mRootView.findViewById(R.id.land_left);
        land_livebox = mRootView.findViewById(R.id.land_livebox);
        land_live = mRootView.findViewById(R.id.land_live);
        land_right = mRootView.findViewById(R.id.land_right);

        af_sliderbox = mRootView.findViewById(R.id.af_sliderbox);
        land_af_slider = mRootView.findViewById(R.id.land_af_slider);

        // Posted so the fragment swaps run after onCreateView has returned the view. Any
        // exception, such as a key with no fragment, is logged and leaves isLoaded false.
        mRootView.post(new Runnable() {
            @Override
            public void run() {

                try {

                    for (Fragment fragment : getChildFragmentManager().getFragments())
                        getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                    // containers for the button fragments 200..209
                    Integer[] a = {R.id.b_200, R.id.b_201, R.id.b_202, R.id.b_203, R.id.b_204, R.id.b_205, R.id.b_206, R.id.b_207, R.id.b_208, R.id.b_209};
                    // Key x goes into container a[x-200], so 205 goes into R.id.b_205. Each key
                    // 200–209 must have a fragment and a container, or the whole block stops at
                    // the catch.
                    for (int x = 200; x < 210; x += 1) {

                        fool.multibMap.get(x).onDetach();
                        transaction.add(mRootView.findViewById(a[x - 200]).getId(), fool.multibMap.get(x));

                    }

                    transaction.commitNowAllowingStateLoss();

                    initSeekBar();
                    isLoaded = true;

                } catch (Exception e) {
                    fool.l("LANDSCAPE ERROR " + e.getMessage());
                }
            }
        });


        return mRootView;
    }

    public void update() {


    }


    /**
     * Returns "landscape upd" when loaded and at least one known name is in params, otherwise
     * "landscape no". Each matched name calls paramUp once, in knownParams order.
     */
    @Override
    public String updatedParams(ArrayList<String> params) {

        boolean anyUpd = false;


        if (isLoaded) {

            for (String s : knownParams)
                if (params.contains(s)) {
                    anyUpd = true;
                    paramUp(s);
                }

        }



        if (anyUpd)
            return "landscape upd";
        else
            return "landscape no";

    }


    /**
     * Any known parameter re-evaluates slider visibility; the focus position also refreshes the
     * bar first.
     */
    private void paramUp(String p) {
        if (isLoaded) {

            if (p.equals("HAND_CONTROLLER_FOCUS_POS"))
                setFocusBar();

            hideShowAFsliderFullScreen();

        }
    }

    public void hideShowAFsliderFullScreen() {
        hideShowAFsliderFullScreen(false);
    }

    /**
     * Hide starts as !force, becomes true when AF is disabled, and is forced true whenever the
     * left column is not visible. Traced case by case, the slider is visible only when AF is
     * enabled and the left column is visible, whatever force is. It always ends by syncing the
     * thumb to the cached focus position.
     */
    private void hideShowAFsliderFullScreen(boolean force) {

        boolean hide;

        hide = !force;

        if(!fool.camUI.getCache("AF_ENABLE").is_enabled)
        hide = true;
        else
        if(!force && land_left.getVisibility() == View.VISIBLE)
            hide = false;


        if (land_left.getVisibility() != View.VISIBLE)
            hide = true;


        af_sliderbox.setVisibility(hide ? View.GONE : View.VISIBLE);

        setFocusBar();

    }

    /**
     * Copies the cached focus position into the slider unless the user is dragging.
     */
    public void setFocusBar() {

        if (!isSliding) {
            curPosition = fool.camUI.getCache("HAND_CONTROLLER_FOCUS_POS").val;
            land_af_slider.setProgress(curPosition);
        }

    }

    private void initSeekBar() {
        isSliding = false;

        land_af_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                      @Override
                                                      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                                          // Only user drags are sent, capped one below the
                                                          // slider max; with max 100, a drag to 100 sends 99.
                                                          if (fromUser) {
                                                              curPosition = progress;
                                                              if (curPosition >= land_af_slider.getMax())
                                                                  curPosition--;
                                                              fool.camUI.setRCP("HAND_CONTROLLER_FOCUS_POS", curPosition);

                                                          }


                                                      }

                                                      @Override
                                                      public void onStartTrackingTouch(SeekBar seekBar) {

                                                          isSliding = true;
                                                      }

                                                      @Override
                                                      public void onStopTrackingTouch(SeekBar seekBar) {

                                                          isSliding = false;
                                                      }
                                                  }

        );

    }

    /**
     * Flips the button visibility and returns the new state.
     */
    public boolean toggleLandscapeButtons() {

        showLandscapeButtons(!showingButtons);
        return showingButtons;

    }

    public void showLandscapeButtons(boolean show) {

        // Each side column gets weight w = 2 + (int)(100 / (ratio*5)) and the live box gets the
        // remaining 100 - 2w; ratio 1.78 gives 100/8.9 ≈ 11.2, so w = 13 and the live box gets 74.
        int          w           = 2 + (int)((float)100 / (fool.camUI.ratio * 5));

        ((LinearLayout.LayoutParams) land_left.getLayoutParams()).weight = w;
        ((LinearLayout.LayoutParams) land_right.getLayoutParams()).weight = w;
        ((LinearLayout.LayoutParams) land_livebox.getLayoutParams()).weight = 100 - w - w;


        showingButtons = show;

        if (show) {
            land_left.setVisibility(View.VISIBLE);
            land_right.setVisibility(View.VISIBLE);
            af_sliderbox.setVisibility(View.VISIBLE);
        } else {
            land_left.setVisibility(View.GONE);
            land_right.setVisibility(View.GONE);
            af_sliderbox.setVisibility(View.GONE);
        }

        // Runs after the visibility change so it sees the new state of land_left: with the buttons
        // off it hides the slider, and with them on it still hides it if AF is disabled.
        hideShowAFsliderFullScreen(show);
        // oldratio is zeroed before refreshAllOverlays; onHiddenChanged zeroes it the same way on
        // every hide or show.
        fool.livefragment.oldratio = 0;
        fool.livefragment.refreshAllOverlays();
    }

    /**
     * Every show restores the button columns; hiding only zeroes oldratio.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        fool.livefragment.oldratio = 0;



        if (!hidden) {
            showLandscapeButtons(true);
        }
    }
}
