/*
 * Builds and drives the top pane: it inflates the layout, binds eight top-bar image buttons under
 * keys 700–707 in topButs, and, after a short post, lays out the assign area and attaches the
 * multibuttons 800–807 from fool.multibMap as child fragments. A release inside a top button goes
 * through one touch-listener pattern to changeTopMode, which hands the key to
 * fool.camUI.setTopMode. Other code then calls highlight, screenON, statusBarColor and the
 * connect-button setters, which redraw icons, alpha and colours from state read off fool. A long
 * press is shown by a progress bar: longBegin starts it, longAdd steps it on fool.mainLoop, and
 * longEnd hides it, which also stops the stepping.
 */
package com.belvalix.redcontrol.fragments;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

// Top Fragment is mostly used for the TOP PANE.

public class topFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private boolean loaded = false;
    /**
     * Filled in onCreateView with keys that match the topB_7xx view ids. highlight walks every
     * entry and indexes it by fool.topMode, but only for 700–706, all of which are present.
     */
    public HashMap<Integer, ImageButton> topButs = new HashMap<Integer, ImageButton>();
    private ConstraintLayout topbox;
    private ConstraintLayout assign8middleline;
    /**
     * True when the assign area gets two rows (assignTop and assignLow), false for one. The posted
     * layout pass sets it, and screenON reads it when it brings the assign area back.
     */
    public boolean show8 = false;
    /**
     * Sits over the 704 audio button; highlight keeps its alpha in step with that button.
     */
    public canvasImageMaker topAudio_Canvas;
    private LinearLayout topline;
    /**
     * Visible only between longBegin and longEnd. longAdd checks this visibility to decide whether
     * the long press is still running.
     */
    public ProgressBar longClickprogressBar;

    /**
     * topScreen and assign8x take turns on screen: screenON shows one and removes the other.
     */
    public ConstraintLayout topScreen, assign8x, assignTop, assignLow;

    /**
     * Holds the alpha a button had at ACTION_DOWN, so the release can restore it. All eight
     * listeners share this one field.
     */
    float origAlpha = 0.5f;

    /**
     * Status strip whose background statusBarColor sets and flashLock blinks.
     */
    public ConstraintLayout topstatus;
    private ViewGroup mRootView;

    /**
     * Guidelines that assignTop's bottom is tied to: guide4 for the one-row layout, guide8 for two
     * rows.
     */
    private Guideline guide4, guide8;
    private ImageButton   top_connect_ib, top_rec_ib, top_tools_ib, top_audio_ib, top_menu_ib, top_lens_ib, top_screen_ib, top_lock_ib;

    /**
     * Stores both strings in the arguments Bundle, so onCreate can read them back after the system
     * recreates the fragment.
     */
    public static topFragment newInstance(String param1, String param2) {
        topFragment fragment = new topFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public topFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the empty constructor instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_top, container, false);
        
        topbox = mRootView.findViewById(R.id.topbox);
        topstatus = mRootView.findViewById(R.id.topstatus);

        assign8middleline = mRootView.findViewById(R.id.assign8middleline);

        topScreen = (ConstraintLayout) mRootView.findViewById(R.id.top_screen);
        // Both start INVISIBLE rather than GONE, so they still take part in layout and have
        // measured sizes by the time the posted pass reads them.
        topScreen.setVisibility(View.INVISIBLE);
        assign8x = mRootView.findViewById(R.id.assign8x);
        assign8x.setVisibility(View.INVISIBLE);
        assign8middleline.setVisibility(View.INVISIBLE);
        assignTop = (ConstraintLayout) mRootView.findViewById(R.id.assigntop);
        assignLow = (ConstraintLayout) mRootView.findViewById(R.id.assignlow);

        guide4 = mRootView.findViewById(R.id.centerGuideTop4);
        guide8 = mRootView.findViewById(R.id.centerGuideTop8);

        topline = mRootView.findViewById(R.id.topline);

        // Lay out the assign buttons once the views have been measured
        mRootView.postDelayed(new Runnable() {
            public void run() {
                highlightScreen();

                float boxheight = assign8x.getMeasuredHeight();
                float boxwidth = assign8x.getMeasuredWidth();
                // Compares width, less the side padding of pad8b dp on each side, against height.
                // Example: width 1000 px, pad8b 10, density 2 gives 1000-40=960; a height of 400
                // gives 2.4 > 1.9, so in portrait show8 is false and there is one row. A height of
                // 600 gives 1.6, so there are two rows. In landscape (fool.isHoriz) show8 is true
                // whatever the ratio. A zero height yields infinity or NaN from the float division
                // instead of an exception.
                if (Math.abs((boxwidth-(fool.camUI.pad8b*2*fool.displayDensity))/boxheight) > 1.9 && !fool.isHoriz) {
                    show8 = false; }
                else {
                    show8 = true ; }

                topline.setVisibility(fool.isHoriz ? View.INVISIBLE : View.VISIBLE);

                // The set is cloned from assign8x's current constraints, so only assignTop's
                // bottom link and bias change before applyTo writes it back. With one row,
                // assignTop hugs guide4 at bias 0.95; with two, it is centred against guide8.
                ConstraintSet cSet = new ConstraintSet();
                cSet.clone(assign8x);
                if (show8 == false) {
                    cSet.connect(assignTop.getId(), ConstraintSet.BOTTOM, guide4.getId(), ConstraintSet.BOTTOM);
                    cSet.setVerticalBias(assignTop.getId(), 0.95f);
                } else {
                    cSet.connect(assignTop.getId(), ConstraintSet.BOTTOM, guide8.getId(), ConstraintSet.BOTTOM);
                    cSet.setVerticalBias(assignTop.getId(), 0.5f);
                }
                cSet.applyTo(assign8x);

                // Cleared so that the equality shortcut at the top of screenON cannot skip the
                // next call.
                didSetScreen = false;
                assign8middleline.setVisibility(View.INVISIBLE);

                float pad8b = fool.camUI.pad8b;
                // pad8b is in dp and is scaled to pixels, e.g. 10 × density 2.0 = 20 px. It is the
                // same padding subtracted in the ratio test above.
                int padit = (int) (pad8b*fool.displayDensity);
                assign8x.setPadding(padit,0,padit,0);

                assignLow.setVisibility(show8 ? View.VISIBLE : View.INVISIBLE);

                try {
                    // Removes any child fragments left from an earlier pass first, because the
                    // same multibutton instances from fool.multibMap are added again below.
                    // commitNowAllowingStateLoss runs at once and does not throw if state was
                    // already saved.
                    for (Fragment frag : getChildFragmentManager().getFragments() ){
                        getChildFragmentManager().beginTransaction().remove(frag).commitNowAllowingStateLoss();
                    }

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    // Indexed by key-800, so key 803 lands in container b_803.
                    Integer[] idReturn = new Integer[]{R.id.b_800, R.id.b_801, R.id.b_802, R.id.b_803, R.id.b_804, R.id.b_805, R.id.b_806, R.id.b_807};
                    // Attach the multibuttons 800-807 to their containers
                    for (int key = 800; key< 808; key++) {
                        fool.multibMap.get(key).onDetach();
                        int id = idReturn[key - 800];
                        ft.add(mRootView.findViewById(id).getId(), fool.multibMap.get(key));
                    }
                    ft.commitNowAllowingStateLoss();
                } catch (Exception e) {
                    fool.l("ERROR TOP FRAGMENT "+e.getMessage());
                }
            }
        }, 10);

        top_connect_ib = (ImageButton) mRootView.findViewById(R.id.topB_700);
        top_rec_ib = (ImageButton) mRootView.findViewById(R.id.topB_701);
        top_tools_ib = (ImageButton) mRootView.findViewById(R.id.topB_703);
        top_audio_ib = (ImageButton) mRootView.findViewById(R.id.topB_704);
        top_lens_ib = (ImageButton) mRootView.findViewById(R.id.topB_706);
        top_menu_ib = (ImageButton) mRootView.findViewById(R.id.topB_705);
        top_screen_ib = (ImageButton) mRootView.findViewById(R.id.topB_702);
        top_lock_ib = (ImageButton) mRootView.findViewById(R.id.topB_707);

        topAudio_Canvas = mRootView.findViewById(R.id.topCanvas_704);

        // Keys follow the view ids, not the field order: 702 is the screen button, 705 the menu
        // and 706 the lens.
        topButs.put(700, top_connect_ib);
        topButs.put(701, top_rec_ib);
        topButs.put(703, top_tools_ib);
        topButs.put(704, top_audio_ib);
        topButs.put(705, top_menu_ib);
        topButs.put(706, top_lens_ib);
        topButs.put(702, top_screen_ib);
        topButs.put(707, top_lock_ib);

        // Each button gets its own listener object, but all of them share origAlpha and rect.
        imageButtonTouchSetup(top_connect_ib);
        imageButtonTouchSetup(top_rec_ib);
        imageButtonTouchSetup(top_tools_ib);
        imageButtonTouchSetup(top_audio_ib);
        imageButtonTouchSetup(top_lens_ib);
        imageButtonTouchSetup(top_menu_ib);
        imageButtonTouchSetup(top_screen_ib);
        imageButtonTouchSetup(top_lock_ib);

        longClickprogressBar = (ProgressBar)  mRootView.findViewById(R.id.progressBar);

        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * This change is posted to fool.mainLoop rather than applied in place, like the other
     * connect-button setters, so it takes effect only after the caller returns.
     */
    public void setTopConButtonArrows() {
        fool.mainLoop.postDelayed(new Runnable() {
            public void run() {
                top_connect_ib.setImageResource(R.drawable.arrow_up_down);
                top_connect_ib.setAlpha(1f);
        }}, 1);
    }
    public void updateUpload(int amt) {
        // Exactly 100 maps to prog_100; otherwise the value is rounded down to a multiple of 5.
        // Examples: 67 passes >64 and gives prog_65; 99 gives prog_95; 3 or any negative value
        // gives prog_0; anything above 100, e.g. 150, stops at >94 and gives prog_95.
        int finalIm = amt==100 ? R.drawable.prog_100 : amt > 94 ? R.drawable.prog_95: amt > 89 ? R.drawable.prog_90:  amt > 84 ? R.drawable.prog_85: amt > 79 ? R.drawable.prog_80: amt > 74 ? R.drawable.prog_75:
                        amt > 69 ? R.drawable.prog_70: amt > 64 ? R.drawable.prog_65: amt > 59 ? R.drawable.prog_60: amt > 54 ? R.drawable.prog_55: amt > 49 ? R.drawable.prog_50:
                        amt > 44 ? R.drawable.prog_45: amt > 39 ? R.drawable.prog_40: amt > 34 ? R.drawable.prog_35: amt > 29 ? R.drawable.prog_30: amt > 24 ? R.drawable.prog_25:
                        amt > 19 ? R.drawable.prog_20: amt > 14 ? R.drawable.prog_15:  amt > 9 ? R.drawable.prog_10: amt > 4 ? R.drawable.prog_5  : R.drawable.prog_0;

        fool.mainLoop.postDelayed(new Runnable() {
            public void run() {top_connect_ib.setImageResource(finalIm);
                top_connect_ib.setAlpha(1f);
            }
        }, 1);
    }

    public void setTopConButtonNetwork() {
        fool.mainLoop.postDelayed(new Runnable() {
            public void run() {
                top_connect_ib.setImageResource(R.drawable.connect_top);
                top_connect_ib.setAlpha(1f);
            }
        }, 1);
    }

    public void setConButtonRandomAlpha() {
        Random rand = new Random();
        float value = rand.nextFloat();
        // nextFloat is in [0,1), so the alpha falls in [0.3,1.0); for example, 0.5 gives 0.65.
        final float alphaf = value * 0.7f + 0.3f;
        fool.mainLoop.postDelayed(new Runnable() {
            public void run() {top_connect_ib.setAlpha(alphaf);
            }
        }, 1);
    }

    private void imageButtonTouchSetup(ImageButton imBut) {
        imBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is what makes the view receive the later MOVE and
                // UP events.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    origAlpha = imBut.getAlpha();
                    // Raises the alpha by 0.4 as press feedback; for example, a button at 0.35
                    // shows 0.75.
                    v.setAlpha(origAlpha+.4f);
                    // Stored in parent coordinates. The MOVE and UP checks add getLeft/getTop to
                    // the view-relative event x/y so both sides use the same frame. Rect.contains
                    // excludes the right and bottom edges.
                    rect = new Rect(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());
                    return true;
                } else if (event.getActionMasked()== MotionEvent.ACTION_MOVE) {
                    // Dragging outside sets the alpha to 1, not to origAlpha. While the finger
                    // stays inside, the event is left unconsumed.
                    if(!rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY())){
                        //reset button color if moved outside
                        v.setAlpha(1f);
                        return true;
                    }
                    return false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A release outside only restores the alpha. Only a release inside runs the
                    // animation, the action and fool.tick.
                    if(!rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY())){
                        //reset button color if released outside
                        v.setAlpha(origAlpha);
                    }else{
                        //when button is released
                        v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                        v.setAlpha(origAlpha);

                        // MAIN BUTTON ACTION FOR TOP BAR
                        imageButtonAction(imBut);

                        fool.tick();
                    }
                    return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed here.
                return false;
            }
        });
    }

    Rect rect = new Rect();

    private void imageButtonAction(ImageButton imBut){
        // View.equals is identity, so each branch matches one field to the same key that
        // onCreateView stored for it in topButs.
        if (imBut.equals(top_connect_ib)) {
            changeTopMode(700);
        } else if (imBut.equals(top_rec_ib)) {
            changeTopMode(701);
        }  else if (imBut.equals(top_tools_ib)) {
            changeTopMode(703);
        } else if (imBut.equals(top_audio_ib)) {
            changeTopMode(704);
        } else if (imBut.equals(top_lens_ib)) {
            changeTopMode(706);
        } else if (imBut.equals(top_menu_ib)) {
            changeTopMode(705);
        } else if (imBut.equals(top_screen_ib)) {
            changeTopMode(702);
        } else if (imBut.equals(top_lock_ib)) {
            changeTopMode(707);
        }
    }

    private void changeTopMode(int newMode) {
        // Only hands the key to fool.camUI.setTopMode; this fragment redraws nothing at this
        // point.
        fool.camUI.setTopMode(newMode,true);
    }

    public void highlight(Integer[] modes) {
        // modes lists the keys that stay bright. modes[0] is read whenever a key in 700–706 is
        // missing from it, so the array must not be empty.
        ArrayList<Integer> modeList = new ArrayList<Integer>(Arrays.asList(modes));

        // Set when the tools button switches to its cross icon, which triggers the dimming pass
        // after the loop.
        boolean didAddCross = false;
        for (Integer key : topButs.keySet()) {
            if (key.intValue()==701) {
                // Shows to_pb only while in playback and while topMode is not 701; every other
                // case shows to_rec.
                if (fool.camUI.isInPlayback) {
                    if (fool.topMode!=701) {
                        topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.to_pb));
                    } else {
                        topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.to_rec));
                    }
                } else {
                    topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.to_rec));
                }

            } else if (key.intValue()==705) {
                // While the menu is the active mode its icon is afl; otherwise it is asr.
                if (fool.topMode==key) { // Only for menu
                    Drawable d = ContextCompat.getDrawable(fool.context, R.drawable.afl);
                    d.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fool.cx.lightblue, BlendModeCompat.SRC_IN));
                    topButs.get(key).setImageDrawable(d);
                } else {
                    Drawable d = ContextCompat.getDrawable(fool.context, R.drawable.asr);
                    d.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fool.cx.lightblue, BlendModeCompat.SRC_IN));
                    topButs.get(key).setImageDrawable(d);
                    topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.asr));
                }
            } else if (key.intValue()==703) {
                // When tools is the active mode and subMode is not 703, the button shows a gold
                // cross with 12 dp of padding; otherwise it shows the tools icon with 5 dp. At
                // density 2 that is 24 px versus 10 px.
                if (key==fool.topMode && fool.subMode!=key) {
                    Drawable d = ContextCompat.getDrawable(fool.context, R.drawable.xmark_top);
                    d.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fool.cx.gold, BlendModeCompat.SRC_IN));
                    topButs.get(key).setImageDrawable(d);
                    int pad = (int) (12*fool.displayDensity);
                    topButs.get(key).setPadding(pad,pad,pad,pad);
                    didAddCross = true;
                } else {
                    int pad = (int) (5*fool.displayDensity);
                    topButs.get(key).setPadding(pad,pad,pad,pad);
                    topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.tools_top));
                }
            }
            else if (key.intValue()==706) {
                boolean canNPZ = fool.camUI.canShowNPZ();
                boolean isNPZ = fool.camUI.showNPZ();

                // In subModes 7033 and 7038 the icon is npz_top only when NPZ can be shown but is
                // not showing; otherwise it is lens_top. In every other subMode it is npz_top only
                // when NPZ can be shown and is showing.
                if (fool.subMode==7033 || fool.subMode==7038) {
                    if (canNPZ && isNPZ) {
                        topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.lens_top));
                    } else if (canNPZ) {
                        topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_top));
                    } else {
                        topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.lens_top));
                    }
                } else {
                    if (canNPZ && isNPZ) {
                        topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_top));
                    } else {
                        topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.lens_top));
                    }
                }

            }
            else if (key.intValue()==707) {
                // The lock icon follows the "locked" preference.
                if (fool.prefs_getBool("locked")) {
                    topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.locked_top));
                } else {
                    topButs.get(key).setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.unlocked_top));
                }
            }

            // Alpha rules cover keys 700–706 only, so 707 keeps 1 here. Example: modes {701,702}
            // and key 703 give 0.35. If modes[0] is 700 or 707 and the camera is not connected,
            // the value drops to 0.05; this tests modes[0], not the key.
            float alphaVal = 1f;
            int currentSubmode = fool.subMode;
            int currentKey = key.intValue();
            if (currentKey >= 700 &&  currentKey < 707) { // alpha value applies to only top

                if (!modeList.contains(key)) {
                    alphaVal = 0.35f;
                    if ((modes[0] == 700 || modes[0] == 707) && !fool.camUI.isConnected) {
                        alphaVal = 0.05f; // Grey out while not connected
                    }
                } else {
                    if (currentKey > 700 && currentKey < 705 || currentSubmode == 7033) {
                        alphaVal = 1f;
                    } else {
                        alphaVal = 1f;
                    }
                }

                // In playback while connected, the lens button is dimmed to 0.1 even when it is
                // listed in modes.
                if (currentKey ==  706) {
                    if (fool.camUI.isInPlayback && fool.camUI.isConnected) {
                        alphaVal = 0.1f;  // Special case for lens
                    }
                }
            }
            topButs.get(key).setAlpha(alphaVal);
            if (key.intValue()==704) {
                topAudio_Canvas.setAlpha(alphaVal);
            }
            // Background order: the active key gets blak; otherwise darkfool12p when connected and
            // darkfool5p when not. Next, 706 is forced to blak in subMode 7033. Last, 702 and 707
            // are set to darkfool5p over whatever came before.
            if (fool.topMode==key) {
                topButs.get(key).setBackgroundColor(fool.cx.blak);
            } else if (fool.camUI.isConnected) {
                topButs.get(key).setBackgroundColor(fool.cx.darkfool12p);
            } else {
                topButs.get(key).setBackgroundColor(fool.cx.darkfool5p); // if we're not connected
            }
            if (key.intValue()==706 && fool.subMode==7033) {
                topButs.get(key).setBackgroundColor(fool.cx.blak);
            }
            if (key.intValue()==702 || key.intValue()==707) {
                topButs.get(key).setBackgroundColor(fool.cx.darkfool5p);
            }
        }

        // Runs after the loop, so for an active mode in 700–706 it overrides the loop's alpha and
        // background for that button, unless subMode is 7033.
        if (fool.topMode >= 700 && fool.topMode < 707) {

            // Lifts the screen button to 0.8 while connected with modes 701–704 active.
            if (fool.camUI.isConnected && fool.topMode>700 && fool.topMode<705) {
                top_screen_ib.setAlpha(0.8f);
            }

            if (fool.subMode!=7033) { // Don't turn on this one
                topButs.get(fool.topMode).setAlpha(1f);
                topButs.get(fool.topMode).setBackgroundColor(fool.cx.blak);
                if (fool.topMode == 704) {
                    topAudio_Canvas.setAlpha(1f);
                }
            }
        }

        // In cross mode every button is set to 0.5 except 703, which carries the cross at full
        // alpha.
        if (didAddCross) {
            Iterator iter = topButs.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = (Integer) iter.next();
                float alpha = key.intValue()==703 ? 1f : 0.5f;
                topButs.get(key).setAlpha(alpha);
                topAudio_Canvas.setAlpha(alpha);
            }
        }

        // Every highlight ends by recolouring the status strip.
        statusBarColor();
    }

    /**
     * Only a true value lets screenON skip a call whose request already matches topScreen's
     * visibility.
     */
    private boolean didSetScreen = false;
    /**
     * The screen state computed by the last screenON call, after any veto.
     */
    public boolean screenV = false;
    /**
     * The screenV value from the previous call; buttons are refreshed only when the state flips.
     */
    boolean oldS = false;
    public void screenON(Boolean on) {
        if ((topScreen.getVisibility()==View.VISIBLE) == on && didSetScreen) {
            return;
        }
        // Turning on is vetoed when topMode is 700 or 705, when the showScreen preference is false
        // (it defaults to true), when not connected, or when the LIVESTREAM_ENABLE cache value is
        // not 1. Turning off is never vetoed. Example: a request for on while topMode is 705 ends
        // with screenV false and the assign area shown.
        if (on) {
            on = fool.topMode == 700 || fool.topMode == 705 ? false : on;
            on = !fool.preferences.getBoolean("showScreen", true) ? false : on;
            on = !fool.camUI.isConnected ? false : on;
            on = fool.camUI.getCache("LIVESTREAM_ENABLE").val != 1 ? false : on;
        }

        screenV = on;
        final boolean boo = screenV;
        // Run at once on the calling thread through screenRun.run(), not posted.
        Runnable screenRun = new Runnable() {
            public void run() {
                if (boo){
                    topScreen.setVisibility(View.VISIBLE);
                    // GONE rather than INVISIBLE, so the hidden panel gives up its space to the
                    // one shown.
                    assign8x.setVisibility(View.GONE);
                    assign8middleline.setVisibility(View.GONE);
                    fool.camUI.startStream("TURNED SCREEN ON");
                }
                else {
                    topScreen.setVisibility(View.GONE);
                    assign8x.setVisibility(View.VISIBLE);
                    if (show8==true){
                        assign8middleline.setVisibility(View.VISIBLE);
                    } else {
                        assign8middleline.setVisibility(View.GONE);
                    }
                }
                if (oldS != screenV) {
                    fool.camUI.refreshButtons("screen",true);
                }
                highlightScreen();
                oldS=screenV;
            }}; screenRun.run();
    }

    public void highlightScreen() {
        // Only GONE counts as hidden. The INVISIBLE state set in onCreateView therefore shows
        // assign_top on the first posted call.
        if (topScreen.getVisibility()==View.GONE) {
            top_screen_ib.setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.live_top));
        } else {
            top_screen_ib.setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.assign_top));
        }
    }

    public void flashLock() {
        // With a 50 ms duration, a 20 ms offset, REVERSE and 3 repeats, it runs four passes (down,
        // up, down, up) and ends back at full alpha. The same Animation object is started on both
        // views.
        Animation ani = new AlphaAnimation(1.0f, 0.3f); // Change alpha from fully visible to slighly visible
        ani.setDuration(50);
        ani.setStartOffset(20);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(3);

        topstatus.startAnimation(ani);
        top_lock_ib.startAnimation(ani);

        // Warns only if the previous flash was under 3000 ms ago, so a single tap just blinks and
        // a second tap within 3 s adds the message. When live_mode is 2169 the message goes to
        // warnfullscreen; otherwise it goes to warningBar.
        if (System.currentTimeMillis() - lockedTimer < 3000) {
            if (fool.livefragment.live_mode == 2169) {
                fool.camUI.warnfullscreen("SCREEN IS LOCKED. TAP ON PADLOCK TO DISABLE.", fool.cx.purple);
            } else {
                fool.camUI.warningBar("SCREEN IS LOCKED. TAP ON PADLOCK TO DISABLE.", fool.cx.whit, 3);
            }
        }

        lockedTimer = System.currentTimeMillis();
    }

    /**
     * Time of the last flashLock in milliseconds; the initial 0 makes the first call's gap far
     * above 3000.
     */
    Long lockedTimer = 0L;

    public void statusBarColor() { statusBarColor(-1); }

    /**
     * Priority: clear by default. When connected and locked, the colour becomes deepPurple. A
     * RECORD_STATE of 3, 2 or 1 then gives gold, orange or deepRed and wins over the lock colour.
     * When not connected, the colour stays clear whatever the lock.
     */
    public void statusBarColor(int color) {
        int c = fool.cx.clear;

        boolean isLock = fool.preferences.getBoolean("locked",false);
        if (fool.camUI.isConnected) {
            c = isLock ? fool.cx.deepPurple : c;

            int rState = fool.camUI.getCache("RECORD_STATE").val;
            switch (rState) {
                case 3: c = fool.cx.gold; break;
                case 2: c = fool.cx.orange; break;
                case 1: c = fool.cx.deepRed; break;
                default: break;
            }

        }

        // The landscape status strip gets the same colour, but only while the "land" fragment is
        // visible.
        if (fool.baseActivity.fragmentIsVisible("land")) { fool.landscapeFragment.land_status.setBackgroundColor(c); }

        topstatus.setBackgroundColor(c);

    }

    /**
     * These overloads fill in defaults of deepRed, 1.5 s and a non-circle bar.
     */
    public void longBegin(float duration, boolean isCircle) {longBegin(fool.cx.deepRed, duration, isCircle);}
    public void longBegin(int color, boolean isCircle) {longBegin(color, 1.5f, isCircle);}
    public void longBegin(int color, float duration) {longBegin(color, 1.5f, false);}
    public void longBegin() {longBegin(fool.cx.deepRed, 1.5f, false);}
    public void longBegin(int color) {longBegin(color, 1.5f, false);}
    public void longBegin(float duration) {longBegin(fool.cx.deepRed, duration, false);}
    public void longBegin(boolean isCircle) {longBegin(fool.cx.deepRed, 1.5f, isCircle);}
    /**
     * Tints layer 1 of the bar's LayerDrawable, so the cast fails if the drawable is not a
     * LayerDrawable.
     */
    public void longBegin(int color, float duration, boolean isCircle) {
        LayerDrawable pbd = (LayerDrawable)longClickprogressBar.getProgressDrawable();
        Drawable progressDrawable = pbd.getDrawable(1); progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN));
        longClickprogressBar.setProgress(0);
        longClickprogressBar.setVisibility(View.VISIBLE);
        // A bar that is not a circle starts fully transparent and is faded in by longAdd only if
        // the press lasts more than 10 steps.
        longClickprogressBar.setAlpha(0);
        if (isCircle) {
            longClickprogressBar.setAlpha(1);
        }
        longAdd(duration);
    }
    /**
     * Each call adds 1 step and reschedules itself until progress reaches 100, then calls longEnd.
     * The delay is duration/100 seconds, converted to ms: 1.5 gives 15 ms per step, about 1.5 s in
     * total, with the fade-in after about 165 ms.
     */
    public void longAdd(final float duration) {
        // Hiding the bar through longEnd is what stops the chain: the next posted step finds it
        // invisible and returns without rescheduling.
        if (longClickprogressBar.getVisibility() == View.VISIBLE) {
            longClickprogressBar.setProgress(longClickprogressBar.getProgress() + 1);
        } else {
            return;
        }

        // TURN ON PROGRESSBAR IF WE GET TOO FAR
        if (longClickprogressBar.getAlpha() == 0) {
            if (longClickprogressBar.getProgress() > 10) {
                Animation anim = AnimationUtils.loadAnimation(fool.context, R.anim.showalpha04);
                longClickprogressBar.startAnimation(anim);
                longClickprogressBar.setAlpha(1);
            }
        }
        if (longClickprogressBar.getProgress() < 100) {
            Runnable longClick = new Runnable() {
                public void run() {longAdd(duration);}
            };
            // The int cast truncates, so a duration below 0.1 s gives a 0 ms delay.
            fool.mainLoop.postDelayed(longClick, (int)((duration/100f)*1000));
        } else {
            longEnd();
        }
    }

    public void longEnd() {
        // Resets progress and hides the bar, which also ends any pending longAdd chain.
        longClickprogressBar.setProgress(0);
        longClickprogressBar.setVisibility(View.INVISIBLE);
    }

}
