/*
 * Runs the main camera-control screen. It inflates a layout sized to the window and hosts a set of
 * shared child fragments in one square container, plus banks of numbered button slots. Pages are
 * switched through the top mode and sub mode kept in fool. Parameter changes from the connected
 * camera arrive as key lists in paramUpdated, which passes them to the status bar, the playback
 * in/out logic, overlays and whichever editor or page is showing. Button slots are filled by
 * assignButton and forgeButton under a key from getCustomMode, so one slot can hold a different
 * saved assignment per page, playback state and UInum; refreshButtons then rebuilds the slots
 * marked as forged. Connecting, streaming, audio, warnings and notifications are sequenced with
 * delayed runnables on main-looper handlers, so many steps rely on earlier posts having already
 * run.
 */
package com.belvalix.redcontrol.mains;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.clip_in_out;
import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.UIblocks.multiB;
import com.belvalix.redcontrol.caches.clipCache;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.caches.menuTreeCache;
import com.belvalix.redcontrol.caches.notifCache;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.coms.discoCam;
import com.belvalix.redcontrol.coms.firmwareUp;
import com.belvalix.redcontrol.tools.aLut;
import com.belvalix.redcontrol.tools.buttonSpec;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class camUIFragment extends Fragment {
    /**
     * Keyed by the name from getClipName. Being static, it is shared by every instance of this
     * fragment. getInOut returns the stored object itself, so changes made to it in paramUpdated
     * stay with the clip without another put.
     */
    public static HashMap<String, clip_in_out> clip_inout = new HashMap<>();
    public boolean isConnected = false;
    public boolean isInPlayback = false;
    /**
     * Parsed from the param1 argument in onCreate and added as the last term of getCustomMode, so
     * instances with different numbers keep separate button assignments.
     */
    public int UInum = 1;
    public String lastIP = "";
    public String lastPort = "9998";
    public String lastStreamPort = "9090";
    public String lastAudioPort = "9292";
    public String camID = "";
    /**
     * Starts as an empty camera, and disconnected resets it to a new one, so getCache and the RCP
     * senders still have a target while nothing is connected.
     */
    public camera connectedCam = new camera();
    public String lastcamIP = "";
    public String lastcamPort = "";
    public String lastcamStreamP = "";
    public String lastcamAudioP = "";
    /**
     * Holds 0, 1 or 2 as chosen in setVideoSource. openStream opens the stream on 2 and closes it
     * on 1, and faceTracking only reports the shown tool on 2.
     */
    public int videoSource = 0;
    /**
     * Delay in ms before openStream actually opens the stream. connectCam sets 1000 for the first
     * open after a connect, and the open itself lowers it to 100 for later reopenings.
     */
    public int streamDelay = 1000;
    /**
     * Extra padding computed in onCreateView when the portrait top area is clamped to 2:1; it
     * stays 0 in landscape and on screens that need no clamp.
     */
    public float pad8b = 0f;
    /**
     * Page that was current when setTopMode last finished; cases 702 and 706 branch on it.
     */
    public int lastMode = 700;
    /**
     * Page to return to when the menu tab is tapped again while the menu is open; 706 is stored
     * when the menu was opened from the lens or NPZ page.
     */
    private int oldTop = 700;
    public int lastmenu = 0;
    public int curMenu = 0;
    public int accentC = fool.cx.pinkclear;
    public boolean presetCreate = false;
    public boolean lensTools = false;
    /**
     * Set to 1 when the lens or NPZ page opens while fool.topfragment.screenV is true, otherwise
     * 0. setTopMode case 702 handles 1 specially and resets it to -1.
     */
    public int lensScreen = -1;
    public boolean lutsTools = false;
    public String lutMode = "CAM";
    public String transfoLutName = "";
    public aLut transfoLut;
    public String cdlMode = "OFFSET";
    public String cdlSliderMode = "L";
    public String cdlFolderMode = "USER";
    public boolean cdltools = false;
    public String lggMode = "LIFT";
    public String lggSliderMode = "L";
    public boolean lggtools = false;
    public boolean pbtools = false;
    public int guideMode = 0;
    public Handler camUILoop = new Handler(Looper.getMainLooper());
    /**
     * Maps assignment names that had no entry in fool.appButtonsAll to their slot. refreshButtons
     * retries them, and setTopMode starts a new empty map on every page change.
     */
    public HashMap<String, Integer> missingButtonsFromMenu = new HashMap<>();
    /**
     * The child fragment the current page shows in the square container. hideFrags hides the other
     * children, and the open methods then show this one.
     */
    public Fragment squa = fool.squareConnect;
    public String curEditor = "";
    public int w = 0;
    public int h = 0;
    public float ratio = 0f;
    /**
     * Replaced only when makeFormatTupple computes different values, and that change is also what
     * triggers the output rect requests.
     */
    public Float[] formatTupple = {6144f, 3240f, 1.8888888f, 1f}; //w,h,ratio,desq
    public notifCache lastNotif = new notifCache();
    public ArrayList<firmwareUp.fwItem> FWinfo = new ArrayList<>();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ViewGroup mRootView;
    /**
     * Lets the "tools on top LCD" hint show once per connection. It is cleared after the hint
     * shows and set again by disconnected.
     */
    private boolean notifyTools = true;
    Handler saveHandler = new Handler(Looper.getMainLooper());
    Handler showScreenH = new Handler(Looper.getMainLooper());
    Handler streamSartTimer = new Handler(Looper.getMainLooper());
    /**
     * Time of the last stream open in ms. openStream refuses new attempts for 4 s after it, and a
     * LIVESTREAM_ENABLE update resets it to 0 to lift that block.
     */
    Long streamTimeoutBeginTime = 0L;
    private ConstraintLayout camuiroot;
    /**
     * Last three playback direction samples, 1 for forward and 0 for backward. The seed 1,1,0
     * makes the starting majority forward.
     */
    List<Integer> PBgoingUpArray = new ArrayList<>();
    /**
     * Previous PLAYBACK_POS, compared with the next one to produce a direction sample.
     */
    int PBlastPos = 0;
    /**
     * Set false by pages 702 and 707 in setTopMode so those toggles do not rehide fragments or
     * rebuild the buttons.
     */
    boolean refresh = true;

    public camUIFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings as fragment arguments so they are read back in onCreate, including after
     * the system recreates the fragment.
     */
    public static camUIFragment newInstance(String param1, String param2) {
        camUIFragment fragment = new camUIFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // mParam1 may still be null when no arguments were set; it is passed to fool.intfromStr as
        // it is.
        UInum = fool.intfromStr(mParam1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int show_delay = 1;

        // Removes children left over from an earlier view before the new layout is inflated.
        clearChildrenFrag();

        // Inflate the layout for this fragment
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fool.isHoriz = true;
            w = fool.baseActivity.getWindow().getDecorView().getWidth();
            h = fool.baseActivity.getWindow().getDecorView().getHeight();
            ratio = (float) w / (float) h;
            // tall is width/height minus 1. For example, 1920x1200 gives 0.6 and the standard
            // landscape layout, while 2400x1080 gives about 1.22 and the wide layout.
            float tall = (float) (w - h) / (float) h;
            if (tall < 1.0666667f) {
                mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_cam_ui_land, container, false);
            } else {
                mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_cam_ui_land_wide, container, false);
            }
            pad8b = 0f;

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fool.isHoriz = false;
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_cam_ui, container, false);
            camuiroot = mRootView.findViewById(R.id.camuiroot);
            float topH = fool.baseActivity.getWindow().getDecorView().getHeight();
            float topW = fool.baseActivity.getWindow().getDecorView().getWidth();
            // In portrait the bottom area is taken as five blocks, each a quarter of the width
            // tall, and the rest is the top area. For example, 1080x2400 gives blocks of 270, a
            // top height of 1050 and a ratio of about 1.03.
            float bottomH = (float) topW / 4f;
            float topY = topH - (bottomH * 5f);
            float ratio = Math.abs(topW / topY);
            pad8b = 0f;
            // Ratios above 2 come from a short top area, or a negative one made positive by
            // Math.abs; they are clamped to 2:1 and the spare width becomes padding. For example,
            // 1080x1800 gives a top of 450 and a ratio of 2.4, so topH = (1800 - 540) / 5 * 4 =
            // 1008, topW = 72 and pad8b = 36.
            if (ratio > 2f) {
                ratio = 2.0f;
                topH = fool.baseActivity.getWindow().getDecorView().getHeight();
                topH = topH - (fool.baseActivity.getWindow().getDecorView().getWidth() / 2f);
                topH = (topH / 5f) * 4f;  // /5   *4   -> ratio 2
                topW = fool.baseActivity.getWindow().getDecorView().getWidth() - topH;
                pad8b = (topW / 2f);
                if (pad8b < 0f) {
                    pad8b = Math.abs(pad8b);
                }
            }


            // dynamic top size
            ConstraintLayout cLL = mRootView.findViewById(R.id.top);
            // Applies the ratio to the top container through a ConstraintSet cloned from the root,
            // written as "ratio:1".
            ConstraintSet cSS = new ConstraintSet();
            cSS.clone(camuiroot);
            cSS.setDimensionRatio(cLL.getId(), ratio + ":1");
            cSS.applyTo(camuiroot);
        }


        ConstraintLayout main4x = mRootView.findViewById(R.id.main4x);

        // restored state: keep hidden and show after a longer delay
        if (savedInstanceState != null) {
            mRootView.setVisibility(View.GONE);
            show_delay = 350;
        }

        camUILoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared again inside the runnable because the fragments added below are shared
                // instances held in fool and must not already be attached to this child manager.
                clearChildrenFrag();

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Integer[] ids = {R.id.b_400, R.id.b_401, R.id.b_402, R.id.b_403};
                // Slots 400 to 403 map by offset onto the b_400 to b_403 containers.
                // fool.multibMap must hold a multiB under each of these keys.
                for (int i = 400; i < 404; i++) {
                    fool.multibMap.get((Integer) i).onDetach();
                    ft.add(mRootView.findViewById(ids[i - 400]).getId(), fool.multibMap.get((Integer) i));
                }

                fool.topfragment.statusBarColor();
                // Every square fragment goes into the same R.id.square container and is added
                // hidden under its own tag. hideFrags relies on those tags, and the page logic
                // later shows the one held in squa.
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.squareConnect, "connect");
                ft.hide(fool.squareConnect);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.squareLens, "lens");
                ft.hide(fool.squareLens);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.squareNPZ, "npz");
                ft.hide(fool.squareNPZ);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.pbFragment, "playback");
                ft.hide(fool.pbFragment);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.lggFragment, "lgg");
                ft.hide(fool.lggFragment);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.lutFragment, "lut");
                ft.hide(fool.lutFragment);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.presetsFragment, "presets");
                ft.hide(fool.presetsFragment);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.cdlFragment, "cdl");
                ft.hide(fool.cdlFragment);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.square16, "x16");
                ft.hide(fool.square16);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.square13, "x13");
                ft.hide(fool.square13);
                ft.add(mRootView.findViewById(R.id.square).getId(), fool.square9, "x9");
                ft.hide(fool.square9);
				ft.add(mRootView.findViewById(R.id.square).getId(), fool.overlayFragment, "over");
				ft.hide(fool.overlayFragment);
                // Committed synchronously so the fragments exist before main4x is shown and before
                // the delayed autoTop below uses them. State loss is allowed because this can run
                // after the state was saved.
                ft.commitNowAllowingStateLoss();

                main4x.setVisibility(View.VISIBLE);

                // The top mode is captured now, so the page rebuilt 200 ms later is the one that
                // was current when the children were added.
                int TM = fool.topMode;
                camUILoop.postDelayed(new Runnable() {
                    public void run() {

                        View buttonToMeasure = mRootView.findViewById(R.id.b_400);
                        if (buttonToMeasure != null) {
                            // Posting to the button runs the block after the button has been laid
                            // out, so its width is read after measurement; autoTop then rebuilds
                            // the captured page.
                            buttonToMeasure.post(() -> {
                                fool.w = buttonToMeasure.getWidth();
                                autoTop(TM);
                                if (fool.livefragment != null) fool.livefragment.refreshAllOverlays();
                            });
                        } else {
                            fool.l("WARNING: b_400 view is null!");
                        }

                    }
                }, 200);
                // Seeds the direction window so the first playback positions are read as forward.
                PBgoingUpArray.add(1);
                PBgoingUpArray.add(1);
                PBgoingUpArray.add(0);
                mRootView.setVisibility(View.VISIBLE);
                notifCheck();
                // warnfullscreen only shows anything when connected, in landscape and on pages 701
                // to 704.
                warnfullscreen("pinch live image for full screen", fool.cx.deepblue);
            }

        }, show_delay);

        fool.camUI = this;
        return mRootView;
    }

    /**
     * Removes each child fragment with an asynchronous commit; used before the shared fragments
     * are added again.
     */
    private void clearChildrenFrag() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        for (Fragment fragment : childFragmentManager.getFragments()) {
            childFragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a discovery scan 3.5 s later only when the connect page is showing and no cameras
        // have been discovered yet; the online firmware check runs every time.
        if ((fool.topMode == 700) && (fool.discoArray.size() == 0)) {
            camUILoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanCameras();
                }
            }, 3500);
        }
        fool.fw_up.checkFWonline(false);
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onDetach() {
        super.onDetach();
        try {
            // Drops the pending runnables on these three handlers so delayed UI steps do not run
            // against a detached fragment.
            camUILoop.removeCallbacksAndMessages(null);
            showScreenH.removeCallbacksAndMessages(null);
            streamSartTimer.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            fool.l("ERROR REMOVE CALLBACK " + e.getMessage());
        }
    }

    public void refreshButtons(String caller) {
        refreshButtons(caller, false);
    }

    /**
     * Works in two passes. First it reassigns buttons whose names were missing from
     * fool.appButtonsAll, then it rebuilds each button spec. Specs marked justForged get
     * setupMultiBMode inside a posted runnable, which checks again that the multiB is added; specs
     * not marked only get refreshSetup.
     */
    public void refreshButtons(String caller, boolean top8_only) {
        try {
            for (String but : missingButtonsFromMenu.keySet()) {
                assignButton(missingButtonsFromMenu.get(but), but);
            }
            for (int h = 0; h < fool.buttonArray.size(); h++) {
                buttonSpec BS = fool.buttonArray.get(h);
                // Visibility passed on is the number of IDs, or 0 when checkVisi fails; for
                // example, a spec with three IDs that passes checkVisi gives 3.
                int vis = BS.checkVisi() ? BS.IDs.size() : 0;
                multiB amulti = fool.multibMap.get(BS.masterTag);
                if (BS.justForged) {
                    int pause;
                    // A multiB not yet added gets 100 ms to attach before its setup is tried.
                    if (!amulti.isAdded()) {
                        pause = 100;
                    } else {
                        pause = 0;
                    }
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (amulti.isAdded() && (amulti.b_tag_local != 0)) {
                                // With top8_only, only slots 800 to 819 are rebuilt.
                                if (top8_only) {
                                    if (amulti.b_tag_local >= 800 && amulti.b_tag_local < 820) {
                                        amulti.setupMultiBMode(vis);
                                    }
                                } else {
                                    amulti.setupMultiBMode(vis);
                                }
                            }
                        }
                    }, pause);
                } else {
                    amulti.refreshSetup();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the normal update path for one key as if the camera had reported it. "POW" is replaced
     * by the key list from connectedCam.getPower().
     */
    public void paramUpdateManual(String key) {
        ArrayList<String> arrS = new ArrayList<String>();
        arrS.add(key);
        if (key.equals("POW")) {
            arrS.clear();
            String[] arr = connectedCam.getPower();
            for (String s : arr) {
                arrS.add(s);
            }
        }
        paramUpdated(arrS);
    }

    /**
     * Derives width, height, ratio and desqueeze for the record format. When they differ from
     * formatTupple, it stores them and requests the output rects: none when
     * connectedCam.isKomodo() is true, otherwise DSI 1 and SDI 1, plus SDI 2 and SDI 3 on cameras
     * that pass the nested model checks.
     */
    public void makeFormatTupple() {
        //0-w 1-h 2-ration 3-desq
        float desq = 1;
        paramCache pc = getCache("RECORD_FORMAT");
        String formabbr = pc.abbr;
        // Only an abbreviation ending in "x" carries a desqueeze factor. It is read from the last
        // space-separated token through fool.dropLast and fool.floatfromStr; otherwise desq stays
        // 1.
        if (formabbr.endsWith("x")) {
            String[] arr = formabbr.split(" ");
            if (arr.length > 0) {
                desq = fool.floatfromStr(fool.dropLast(arr[arr.length - 1]), 1);
            }
        }
        float w = 6144;
        float h = 3240;
        float ratio = (1.8888888f);
        Rect R = fool.desqueezedRect(getCache("RECORD_FORMAT_RECT_PIXELS").rect, desq);
        // A rect with zero height keeps the defaults of 6144 by 3240, so the ratio never divides
        // by zero.
        if (R.height() != 0) {
            w = R.width();
            h = R.height();
            ratio = (float) w / (float) h;
        }
        // Arrays.equals compares the boxed Floats one by one, so the rect requests go out only
        // when a value actually changed.
        if (!Arrays.equals(formatTupple, new Float[]{w, h, ratio, desq})) {
            formatTupple = new Float[]{w, h, ratio, desq};
            if (!fool.camUI.connectedCam.isKomodo()) {
                getRCP("RECORD_FORMAT_RECT_DSI_1");
                getRCP("RECORD_FORMAT_RECT_SDI_1");
                if (fool.camUI.connectedCam.isARaptor()) {
                    getRCP("RECORD_FORMAT_RECT_SDI_2");
                    if (fool.camUI.connectedCam.isXLRaptor()) {
                        getRCP("RECORD_FORMAT_RECT_SDI_3");
                    }
                }
            }
        }
    }

    /**
     * Order matters here. SHUTDOWN returns before the overlays and pages are updated. Of the
     * editors and pages at the end, only the first one that is visible or matches the sub mode
     * receives the keys. Some branches test flags on connectedCam, such as menuWasUpdated and
     * clipListUpdated, instead of keys.
     */
    public void paramUpdated(ArrayList<String> keys) {
        if (keys.contains("AUDIO_VU_DATA")) {
            // A width mismatch means the canvas changed size; it gets the new size and Mode
            // "createAudio" before invalidate.
            if (fool.topfragment.topAudio_Canvas.w != fool.topfragment.topAudio_Canvas.getWidth()) {
                fool.topfragment.topAudio_Canvas.Mode = "createAudio";
                fool.topfragment.topAudio_Canvas.w = fool.topfragment.topAudio_Canvas.getWidth();
                fool.topfragment.topAudio_Canvas.h = fool.topfragment.topAudio_Canvas.getHeight();
            }
            fool.topfragment.topAudio_Canvas.invalidate();
        }

        // check port Livestream
        if (keys.contains("LIVESTREAM_ENABLE")) {
            setVideoSource(" LS ENABLE RECEIVED");
            // Resets the open time so openStream's 4 s guard does not hold back the stream after
            // the camera enables it again.
            streamTimeoutBeginTime = 0l;
            checkStreamPort();
            if (getCache("LIVESTREAM_ENABLE").val == 1) {
                showScreen(true, "LIVE ENABLED");
            } else {
                if (fool.camStream.isStreaming) fool.camStream.closeStream("HIDE SCREEN");
                showScreen(false, "LIVE_DISABLED");
            }
        }

        if (notifyTools && (keys.contains("FALSE_COLOR_ENABLE") || keys.contains("PEAKING_ENABLE"))) {
            // The hint needs a tool enabled, the live stream enabled and playing, and the tool
            // parameter named by fool.livefragment.getTools() still at 0.
            int anyTool = (getCache("FALSE_COLOR_ENABLE").val == 1 || getCache("PEAKING_ENABLE").val == 1) ? 1 : 0;
            if (anyTool == 1 && getCache("LIVESTREAM_ENABLE").val == 1 && fool.camStream.isStreaming && getCache(fool.livefragment.getTools()).val == 0) {
                warningBar("TAP HISTOGRAM TO ENABLE TOOLS ON TOP LCD / LIVE STREAM", fool.cx.gray, 5f);
                notifyTools = false;
            }
        }

        // has menu updated ?
        if (connectedCam.menuWasUpdated) {
            // A rebuilt menu tree is redrawn right away only when the menu page is open.
            if (fool.topMode == 705) {
                populateMenu(false);
            }
        }

        // check PB state
        if (keys.contains("PLAYBACK_STATE")) {
            // Compares the state before and after checkPB so the page is rebuilt only when
            // playback actually starts or stops.
            boolean lastPB = isInPlayback;
            checkPB();
            if (lastPB != isInPlayback) autoTop(fool.topMode);

            if (fool.isHoriz && fool.baseActivity.fragmentIsVisible("land")) {
                bLayouts.landscapeButtons();
                refreshButtons("horizPB");
            }

        }
        if (connectedCam.clipListUpdated) {
            if (fool.subMode == 7012) {
                fool.pbFragment.refreshClipList("CLIP LIST UPDATED RECEIVED");
            }
        }

        // Emulates in and out points for the loaded clip by watching PLAYBACK_POS and sending
        // transport commands when the position crosses them. PLAYBACK_PLAY_PAUSE value 1 is what
        // this block sends to stop, and while it holds, no positions are processed.
        if (isInPlayback) {
            fool.pbFragment.updated(keys);
            // in / out loop points handled while playing back
            if (keys.contains("PLAYBACK_POS")) {
                int PBpos = getCache("PLAYBACK_POS").val;
                int stop = getCache("PLAYBACK_PLAY_PAUSE").val;

                if (stop != 1) {
                    if (PBgoingUpArray.size() == 3) {
                        PBgoingUpArray.remove(0);
                        // Slides the window by dropping the oldest flag and adding 1 when the
                        // position did not go down; a window of any other size is reseeded.
                        PBgoingUpArray.add((PBpos >= PBlastPos) ? 1 : 0);
                    } else {
                        PBgoingUpArray = new ArrayList<>();
                        PBgoingUpArray.add(1);
                        PBgoingUpArray.add(1);
                        PBgoingUpArray.add(0);
                    }

                    PBlastPos = PBpos;
                    // A majority vote of three flags: if the two newest agree they decide,
                    // otherwise the oldest breaks the tie. For example, [1,0,0] gives backward and
                    // [1,1,0] gives forward, so one odd sample does not flip the direction.
                    boolean isUp = ((Objects.equals(PBgoingUpArray.get(2), PBgoingUpArray.get(1))) ? PBgoingUpArray.get(2) : PBgoingUpArray.get(0)) == 1;
                    clip_in_out mLoop = getInOut();

                    // When only one point is set, the other is filled in: a lone in point gets out
                    // = length - 1, and a lone out point gets in = 0. mLoop may be the stored
                    // object, so the filled value is kept for the clip.
                    if ((mLoop.outpoint > 0) || (mLoop.inpoint != -1)) {
                        if (mLoop.outpoint <= 0) {
                            mLoop.outpoint = getCache("PLAYBACK_LENGTH").val - 1;
                        } else if (mLoop.inpoint == -1) {
                            mLoop.inpoint = 0;
                        }
                    }

                    if (isUp) {
                        if (mLoop.outpoint > 0) {
                            int outAdd = 0;
                            // When the out point is the last frame, the trigger window starts 2
                            // frames early. For example, length 100 and out 99 make positions 97
                            // to 118 trigger.
                            if ((mLoop.outpoint + 1) == getCache("PLAYBACK_LENGTH").val) {
                                outAdd = 2;
                            }
                            if ((PBpos >= mLoop.outpoint - outAdd) && (PBpos < mLoop.outpoint + 20)) {
                                // With loop off, playback is stopped. With loop on, the position
                                // jumps to the in point (or 0) and play value 0 is sent.
                                if (getCache("PLAYBACK_LOOP").val == 0) {
                                    setRCPforce("PLAYBACK_PLAY_PAUSE", 1);
                                } else {
                                    setRCPforce("PLAYBACK_POS", ((mLoop.inpoint != -1) ? mLoop.inpoint : 0));
                                    setRCPforce("PLAYBACK_PLAY_PAUSE", 0);
                                }
                            }
                        }
                    } else {
                        // Mirror of the forward case. It triggers from 20 frames before the in
                        // point up to it, or up to frame 2 when the in point is 0. With loop on,
                        // the position jumps to the out point (or the clip length) and playback
                        // resumes backwards.
                        if (mLoop.inpoint != -1) {
                            int inAdd = (mLoop.inpoint == 0) ? 2 : 0;
                            if ((PBpos <= (mLoop.inpoint + inAdd)) && (PBpos > mLoop.inpoint - 20)) {
                                if (getCache("PLAYBACK_LOOP").val == 0) {
                                    setRCPforce("PLAYBACK_PLAY_PAUSE", 1);
                                } else {
                                    setRCPforce("PLAYBACK_POS", ((mLoop.outpoint != -1) ? mLoop.outpoint : getCache("PLAYBACK_LENGTH").val));
                                    setRCPforce("PLAYBACK_PLAY_PAUSE", 4); // 4 -> backwards
                                }
                            }
                        }
                    }
                }
            }
        }

        // RECORDING STATE
        if (keys.contains("RECORD_STATE")) {
            fool.topfragment.statusBarColor();
            // need lat / lon update ?
            if (getCache("RECORD_STATE").val == 0) {
                updateGPS();
            }
        }


        // Time zone -> Date / Time
        if (keys.contains("TIMEZONE")) {
            getRCP("DATE");
            getRCP("TIME");
        }

        // LUT lists
        if (keys.contains("MEDIA_STATUS")) {
            // A media status change requests both the value and the list for the LUT, preset and
            // CDL media lists.
            getRCP("MEDIA_LUT_LIST");
            getListRCP("MEDIA_LUT_LIST");
            getRCP("MEDIA_PRESET_LIST");
            getListRCP("MEDIA_PRESET_LIST");
            getRCP("MEDIA_CDL_LIST");
            getListRCP("MEDIA_CDL_LIST");
        }

        if (keys.contains("CAMERA_LUT_LIST")) {
            // Requests the camera LUT only when this batch did not already carry it.
            if (!keys.contains("CAMERA_LUT")) {
                getRCP("CAMERA_LUT");
                getListRCP("CAMERA_LUT");
            }
        }

        if (keys.contains("CAMERA_ID")) {
            String ID = getCache("CAMERA_ID").str;
            // connectCam sets camID to "", so the first ID after a connect is only stored; a
            // later, different ID triggers a full rescan.
            if (!camID.equals(ID) && !camID.equals("")) {
                fool.l("CAMERA_ID camName changed ?   -----> RESCAN !!!! ");
                scanCameras();
            }
            camID = ID;
        }

        // camera shutdown
        if (keys.contains("SHUTDOWN")) {
            // Returns right after the warning, so none of the overlay, page or editor updates
            // below run for this batch.
            if (getCache("SHUTDOWN").val == 1) {
                warningBar("CAMERA SHUTTING DOWN", fool.cx.deepRed, 4.0f);
                return;
            }
        }


        boolean refreshLiveOverlays = false;
        boolean refreshFocusOverlays = false;
        // Keys are matched by substring or prefix. RECORD_FORMAT_RECT_PIXELS, for example, also
        // runs makeFormatTupple, and several such keys in one batch run it several times. The
        // overlay flags make each refresh happen once, after the loop.
        for (String key : keys) {
            if (key == null) continue;

            if (key.contains("RECORD_FORMAT")) {
                makeFormatTupple();
                refreshLiveOverlays = true;
            }

            if (key.contains("MONITOR_RESOLUTION_SDI_1")) {
                refreshLiveOverlays = true;
            }

            if (key.startsWith("MAGNIFY_") || key.contains("GUIDE")) {
                refreshLiveOverlays = true;
            }
            // External tally change
            if (key.startsWith("EXTERNAL_TALLY")) {
                refreshLiveOverlays = true;
            }

            if (key.startsWith("AF_")) {
                refreshFocusOverlays = true;
            }
            if (key.startsWith("SAVE_LOG_INTERNAL")) {
                int val = getCache("SAVE_LOG_INTERNAL").val;
                // A SAVE_LOG_INTERNAL value of 0 fetches the log file from the connected camera's
                // address.
                if (val == 0) {
                    fool.fetch.getLogFile(connectedCam.ipAddress);
                }
            }
        }

        if (refreshLiveOverlays) {
            fool.livefragment.refreshAllOverlays();
        }
        if (refreshFocusOverlays) {
            fool.livefragment.afOverlay();
            // refresh af slider if visible
            fool.landscapeFragment.hideShowAFsliderFullScreen();
        }
        // update visible fragments
        for (Integer key : fool.fragButtons.keySet()) {
            masterbutton master = fool.fragButtons.get((Integer) key);
            if (master.myvisible) {
                master.updatedParams(keys);
            }
        }
        // The lens and NPZ pages are chosen by sub mode, not by visibility.
        if (fool.subMode == 7033) {
            fool.squareLens.updatedParams(keys);
        }
        if (fool.subMode == 7038) {
            fool.squareNPZ.updatedParams(keys);
        }

        // parralle to landscape mapping
        if (fool.landscapeFragment.isVisible()) {
            fool.landscapeFragment.updatedParams(keys);
        }

        // parrallel to edit fragments
        if (fool.editFragment.isVisible()) {
            fool.editFragment.updated(keys);
            return;
        }
        if (fool.multi_editor.isVisible()) {
            fool.multi_editor.updated(keys);
            return;
        }
        if (fool.ip_editorFragment.isVisible()) {
            fool.ip_editorFragment.updated(keys);
            return;
        }
        if (fool.tc_editFragment.isVisible()) {
            fool.tc_editFragment.updated(keys);
            return;
        }
        if (fool.time_editFragment.isVisible()) {
            fool.time_editFragment.updated(keys);
            return;
        }

        if (fool.subMode == 7030) {
            fool.cdlFragment.updated(keys);
            return;
        }

        if (fool.subMode == 7037) {
            fool.presetsFragment.updated(keys);
            return;
        }

        if (fool.subMode == 7031) {
            fool.lggFragment.updated(keys);
            return;
        }

        if (fool.subMode == 7032) {
            fool.lutFragment.updated(keys);
            return;
        }

        // just in case stay updated if visible
        if (fool.multi_editor.isVisible()) {
            fool.multi_editor.updated(keys);
            return;
        }

    }

    public void updateGPS() {
        // The preference is read under the key returned by connectedCam.gpsDefS(); only value 1
        // asks for a location update.
        String gpsCase = connectedCam.gpsDefS();
        int gpsMode = fool.preferences.getInt(gpsCase, 0);
        if (gpsMode == 1) {
            fool.baseActivity.locManager.updateGPSifReq();
        }
    }

    public void clipListUpdated() {
        // Acts only when connectedCam.clipListStatus is 1. It compares each clip's thumbnail file
        // name with the files already in the private "thumbnails" directory and fetches only the
        // missing .rtn files, each on its own 5 ms post. Paths without "/" are skipped.
        try {
            if (connectedCam.clipListStatus == 1) {
                ArrayList<String> thumbsInFolder = new ArrayList<String>();
                File[] files2 = fool.context.getDir("thumbnails", Context.MODE_PRIVATE).listFiles();
                for (File fl : files2) {
                    thumbsInFolder.add(fl.getName());
                }
                for (int handle : connectedCam.clipCollec.keySet()) {
                    clipCache cc = connectedCam.clipCollec.get(handle);
                    String path = cc.thumbnail_path;
                    if (path.contains("/")) {
                        String[] arr = path.split("/");
                        String name = arr[arr.length - 1];
                        if (name.contains(".rtn")) {
                            if (!thumbsInFolder.contains(name)) {
                                fool.mainLoop.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fool.fetch.fetchfile(path);
                                    }
                                }, 5);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            fool.l("CLIP LIST ERR " + e.getMessage());
        }
    }

    public void newThumb() {
        // Outside playback the clip list is not refreshed for new thumbnails.
        if (isInPlayback) {
            fool.pbFragment.refreshClipList("NEW THUMB");
        }
    }

    public void logSaved(String logpath) {
        fool.l("LOG SAVED " + logpath);
        // Forces sensor portrait before the log form opens; the saved path reaches the form
        // through logFormFragment.logpath.
        fool.baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        fool.logFormFragment.logpath = logpath;
        fool.baseActivity.showFragment("logform", 1000);
    }

    public void connectCam(String ip, String port, String streamP, String audioP, String source) {
        // Requests are ignored while the top fragment's long-click progress bar is visible; this
        // method starts it with longBegin on each attempt.
        if (fool.topfragment.longClickprogressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        fool.disco.stopScan();
        lastIP = ip;
        lastPort = port;
        lastStreamPort = streamP;
        lastAudioPort = audioP;
        camID = "";  // erase obsolete camera id for now

        // close old camera
        try {
            // A connection to the same address with a cached ISO is reused, and only the connected
            // steps run again. A different address disconnects the old camera first. Exceptions
            // here are caught so the new connect still goes ahead.
            if (isConnected) {
                if (!connectedCam.ipAddress.equals(ip)) {   // we are connected to a different camera !!!
                    connectedCam.doDisco();
                } else {  //  case we are already connected
                    if (getCache("ISO") != null) {
                       weAreConnected();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            fool.l("ERROR LOOKING FOR CAM");
        }

        // make new camera !
        camera cc = new camera();
        cc.camUI = this;
        cc.video = streamP;
        cc.audio = audioP;
        cc.src = source;
        cc.ipAddress = ip;
        cc.port = port;

        // Discovery data replaces the passed values for the entry with the same address and port;
        // if several match, the last one wins.
        for (discoCam dC : fool.discoArray) {
            if (dC.ipAddress.equals(ip) && dC.port.equals(port)) {
                cc.ipAddress = dC.ipAddress;
                cc.pin = dC.pin;
                cc.port = dC.port;
                cc.type = dC.type;
                cc.version = dC.version;
                cc.versionbuild = dC.versionbuild;
                cc.versionDev = dC.versionDev;
                cc.versionMajor = dC.versionMajor;
                cc.versionMinor = dC.versionMinor;
                cc.versionPatch = dC.versionPatch;
                cc.typeNum = dC.typeNum;
                cc.cameraID = dC.cameraID;
                cc.interFace = dC.interFace;
                cc.hasStream = dC.hasStream;
                cc.video = dC.video;
                cc.audio = dC.audio;
                cc.imageName = dC.imgName;
            }
        }
        // Resets the video source and sets the first stream open to wait 1 s.
        videoSource = 0;  // disable stream if connect
        streamDelay = 1000;
        cc.connect();
        fool.topfragment.longBegin(fool.cx.deepPurple, 4, true);
    }

    public void camDidConnect(camera cam) {
        // From here on, getCache and every RCP call go to this camera.
        connectedCam = cam;   // this is the new cam !!!
        weAreConnected();
    }

    public void closeAllViews() {
        fool.baseActivity.hideAllPopupsFragments();
        fool.topfragment.statusBarColor();
    }

    public void disconnected(String reason) {

        // Re-arms the tools hint, then closes the stream, audio and popups before clearing
        // isConnected. autoTop(700) is allowed while disconnected. lastIP is cleared only after
        // audio has been closed.
        notifyTools = true;
        videoSource = 0;    // override delay / stream port
        fool.camStream.closeStream("DISCONNECTED");
        camAudioEnabler(false);   // force stop audio
        closeAllViews();
        isConnected = false;
        autoTop(700);
        fool.topfragment.statusBarColor();
        lastIP = "";
        connectedCam = new camera();
    }


    public void setRCP(String key, int index) {
        setRCP(key, index, false);
    }

    public void setRCPforce(String key, int index) {
        setRCP(key, index, true);
    }

    /**
     * force sends through directSend instead of sendJS. TINT also asks for COLOR_TEMPERATURE, and
     * LIVESTREAM_ENABLE stores the showScreen preference as index == 1.
     */
    public void setRCP(String key, int index, boolean force) {    //set RCP Int
        if (!force) {
            connectedCam.sendJS(fool.jsonSetRCP(key, index));
        } else {
            connectedCam.directSend(fool.jsonSetRCP(key, index));
        }
        // refresh KTINT
        if (key.equals("TINT")) {
            connectedCam.sendJS(fool.jsonGetRCP("COLOR_TEMPERATURE"));
        } else if (key.equals("LIVESTREAM_ENABLE")) {
            fool.prefs_bool("showScreen", (index == 1) ? true : false);
        }
    }

    public void setRCP(String key, String index) {      //set RCP string
        connectedCam.sendJS(fool.jsonSetRCP(key, index));
    }

    public void getRCP(String key) { //    get RCP
        connectedCam.sendJS(fool.jsonGetRCP(key));
    }

    public void getCustomList(String key) {
        connectedCam.sendJS(fool.jsonGetCustomListRCP(key));
    }

    public void getListRCP(String key) {
        connectedCam.sendJS(fool.jsonGetListRCP(key));
    }

    public void toggleRCP(String key) {
        paramCache cc = getCache(key);
        // Only values 0 and 1 toggle, so 0 sends 1 and 1 sends 0; any other value sends nothing,
        // so multi-valued parameters are never stepped.
        if ((cc.val >= 0) && (cc.val <= 1)) {
            long newint = 1 - cc.val;
            setRCP(key, (int) newint);
        }
    }

    public paramCache getCache(String key) {
        // All parameter reads go through connectedCam.findCreateParamCache, so every value belongs
        // to the current camera object.
        return connectedCam.findCreateParamCache(key);
    }

    public boolean seekMenuCheck(String id) {
        if (connectedCam != null) {
            // True when any menu tree lists a child with this id.
            for (int tree_number : connectedCam.menuTreeCollect.keySet()) {
                menuTreeCache tree = connectedCam.menuTreeCollect.get(tree_number);
                for (int j = 0; j < tree.children_list.size(); j++) {
                    if (tree.children_list.get(j).id.equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the node stored under the matching node's ninod() key, or null when no node has this
     * id.
     */
    public menuNode seekNodereturn(String id) {
        for (int i : connectedCam.menuNodeCollect.keySet()) {
            menuNode Mnode = connectedCam.menuNodeCollect.get(i);
            if (Mnode.id.equals(id)) {
                return connectedCam.menuNodeCollect.get(Mnode.ninod());
            }
        }
        return null;
    }

    public void seekMenu(String id) {
        // Opens the first tree, in key-set order, that has the id as a child, by setting curMenu
        // to that tree's node_id and switching to page 705.
        for (int tree_number : connectedCam.menuTreeCollect.keySet()) {
            menuTreeCache tree = connectedCam.menuTreeCollect.get(tree_number);
            for (int j = 0; j < tree.children_list.size(); j++) {
                if (tree.children_list.get(j).id.equals(id)) {
                    curMenu = tree.node_id;
                    autoTop(705);
                    return;
                }
            }
        }
    }

    public boolean checkPARAMisSUP(String id) {
        // Supported when any menu node with this id is supported, or when its cache entry is
        // marked supported.
        for (int i : connectedCam.menuNodeCollect.keySet()) {
            menuNode Mnode = connectedCam.menuNodeCollect.get(i);
            if (Mnode.id.equals(id)) {
                if (Mnode.is_supported) {
                    return true;
                }
            }
        }
        if (fool.camUI.getCache(id).is_supported) {
            return true;
        }
        return false;
    }

    public boolean checkPARAMisVALID(String id) {
        paramCache PC = fool.camUI.getCache(id);
        // A parameter counts as valid once its cache has a non-empty label_full; populateMenu
        // fills that label from menu titles for some node types.
        if (PC.label_full.equals("")) {
            return false;
        } else {
            return true;
        }
    }


    public boolean zoomSupported() {
        if (getCache("LENS_POWER_ZOOM_SUPPORT").val == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canShowNPZ() {
        // NPZ can be shown when AF_ENABLE is enabled or power zoom is supported; showNPZ also
        // needs connectedCam.getNPZ().
        boolean zoom = getCache("LENS_POWER_ZOOM_SUPPORT").val == 1;
        if (getCache("AF_ENABLE").is_enabled) {
            return true;
        }
        return zoom;
    }

    public boolean showNPZ() {
        if (!canShowNPZ()) return false;
        return connectedCam.getNPZ();
    }

    public void openLENSorNPZ(boolean dialog) {
        // Called on the lens or NPZ page, it first flips connectedCam's NPZ choice, so the same
        // action switches between the two pages; elsewhere it opens the one chosen last.
        if ((fool.subMode == 7033) || (fool.subMode == 7038)) {
            if (canShowNPZ()) {
                connectedCam.toggleNPZ();
            }
        }
        if (showNPZ()) {
            openNPZ(dialog);
        } else {
            openLENS(dialog);
        }
    }

    public void openNPZ(boolean dialog) {
        // The eight slots are assigned both before and after squa changes. fool.subMode becomes
        // 7038 only at the end, after the button layout.
        setAssigned8();
        fool.topMode = 701;
        squa = fool.squareNPZ;
        setAssigned8();
        lensTools = false;
        // Remembers whether the live screen was visible when the page opened; setTopMode case 702
        // reads it.
        lensScreen = (fool.topfragment.screenV) ? 1 : 0;
        bLayouts.npzButtons();
        fool.subMode = 7038;
    }

    public void openLENS(boolean dialog) {
        setAssigned8();
        fool.topMode = 701;
        fool.subMode = 7033;
        squa = fool.squareLens;
        lensTools = false;
        lensScreen = (fool.topfragment.screenV) ? 1 : 0;
        bLayouts.lensButtons();
    }

    public void openGuidePage() {
        clean4();
        squa = fool.square16;
        fool.topfragment.highlight(new Integer[]{702});
        setAssigned8();
        bLayouts.guidesButtons();
        refreshButtons("open guide");
    }

    public void showScreen(boolean show, String src) {
        // Cancels any pending change and posts this one 3 ms later, so when several calls come in
        // quick succession only the last takes effect.
        showScreenH.removeCallbacksAndMessages(null);
        showScreenH.postDelayed(new Runnable() {
            @Override
            public void run() {
                fool.topfragment.screenON(show);
            }
        }, 3);
    }

    public void backFromButton(String tag) {
        if (tag.contains("CDL_")) {
            // The part after the 4-character prefix selects the mode. For example, "CDL_POWER"
            // sets cdlMode to POWER and resets the slider to L, and "CDL_G" only changes the
            // slider.
            String mode = fool.dropFirst(tag, 4);
            if (Arrays.asList("L", "R", "G", "B", "SATURATION").contains(mode)) {
                cdlSliderMode = mode;
            } else if (Arrays.asList("OFFSET", "POWER", "SLOPE").contains(mode)) {
                cdlMode = mode;
                cdlSliderMode = "L";
            } else if ("FOLDER MODE".equals(mode)) {
                // FOLDER MODE cycles USER, CAM, MEDIA and back to USER, then reloads the folder
                // and the CDL buttons.
                if (cdlFolderMode.equals("USER")) {
                    cdlFolderMode = "CAM";
                } else if (cdlFolderMode.equals("CAM")) {
                    cdlFolderMode = "MEDIA";
                } else if (cdlFolderMode.equals("MEDIA")) {
                    cdlFolderMode = "USER";
                }

                fool.cdlFragment.refreshCDLfolder("switched CDL folder mode");
                bLayouts.cdlButtons(false);
            }
            refreshButtons("CDL back");
            fool.cdlFragment.refreshCDL("cdl mode... " + tag);
        } else if (tag.contains("LGG_")) {
            String mode = fool.dropFirst(tag, 4);
            if (Arrays.asList("L", "R", "G", "B", "SATURATION").contains(mode)) {
                lggSliderMode = mode;
            } else if (Arrays.asList("LIFT", "GAMMA", "GAIN").contains(mode)) {
                lggMode = mode;
                lggSliderMode = "L";
            }
            refreshButtons("LGG back");
            fool.lggFragment.refreshLGG("CDL BUTTON CHANGED");
        }
    }

    public void openEditor(String key) {

        // Keys without a cache id are ignored, except rack speed keys.
        if (getCache(key).id.equals("")) {
            if (!key.contains("RACK_SPEED")) {
                return;
            }
        }
        curEditor = key;

        fool.editFragment.knownParams.clear();
        fool.editFragment.knownParams.add(curEditor);

        // case ints -> no list needed !
        if (getCache(key).canEditStr || getCache(key).canEditInt) {
            fool.baseActivity.showFragment("edit");
        } else if ((getCache(key).listDict.size() >= 2) || key.contains("RACK_SPEED") || (getCache(key).max != 0)) {
            fool.baseActivity.showFragment("edit");
        } else {
            // Otherwise it requests the list and retries 800 ms later if anything has arrived. A
            // list of exactly one entry fails the test above again, so the request and the retry
            // repeat.
            connectedCam.sendJS(fool.jsonTypeParRCP("rcp_get_list", key));
            camUILoop.postDelayed(new Runnable() {    // reopen once the list has arrived
                @Override
                public void run() {
                    if (getCache(key).listDict.size() > 0) {
                        openEditor(key);
                    }
                }
            }, 800);
        }
    }

    public void segueToMulti() {
        // The multi editor is opened for the key currently in curEditor.
        ArrayList<String> mpar = new ArrayList<String>();
        mpar.add(curEditor);
        fool.multi_editor.knownParams = mpar;
        fool.baseActivity.showFragment("multi");
    }


    public void segueToTC(String key) {
        ArrayList<String> mpar = new ArrayList<String>();
        mpar.add(key);
        fool.tc_editFragment.knownParams = mpar;
        fool.baseActivity.showFragment("tc");
    }

    public void segueToIP(String key) {
        ArrayList<String> mpar = new ArrayList<String>();
        mpar.add(key);
        fool.ip_editorFragment.knownParams = mpar;
        fool.baseActivity.showFragment("ip");
    }

    public void segueToDateTime() {
        // Requests the current time and date so the editor receives fresh values.
        getRCP("TIME");
        getRCP("DATE");
        fool.baseActivity.showFragment("time");
    }

    public void openPresets() {
        openPresets(false);
    }

    public void openPresets(boolean showEditor) {
        fool.topMode = 703;
        fool.subMode = 7037;
        fool.topfragment.highlight(new Integer[]{702});
        // presetCreate tells the presets page whether to start in its editor.
        presetCreate = showEditor;

        squa = fool.presetsFragment;
        hideFrags();
        // Shown only if hidden and committed now, so the page is up before the slots are assigned.
        if (squa.isHidden()) getChildFragmentManager().beginTransaction().show(squa).commitNowAllowingStateLoss();

        setAssigned8();
    }

    public void openLUTS() {
        lutsTools = false;
        fool.topfragment.highlight(new Integer[]{702});
        // Without a connection the LUT page starts in USER mode.
        if (!isConnected) {
            lutMode = "USER";
        }
        squa = fool.lutFragment;
        hideFrags();
        if (squa.isHidden()) getChildFragmentManager().beginTransaction().show(squa).commitNowAllowingStateLoss();
        clean4();
        bLayouts.lutsButtons(true);
    }

    public void openCDL(boolean tools) {
        fool.topfragment.highlight(new Integer[]{702});
        // The folder mode starts at USER on every opening.
        cdlFolderMode = "USER";

        cdltools = tools;
        squa = fool.cdlFragment;
        hideFrags();
        if (squa.isHidden()) getChildFragmentManager().beginTransaction().show(squa).commitNowAllowingStateLoss();
        clean4();
        bLayouts.cdlButtons(true);
    }


    /**
     * Returns ten values in this order: slope, offset and power for red, then for green, then for
     * blue, then saturation. Each is val / divider as a float, so 1250 / 1000 gives 1.25; a zero
     * divider gives infinity or NaN, not an exception.
     */
    public Float[] getCDLArray() {
        ArrayList<Float> a = new ArrayList<Float>();
        String[] colors = {"RED", "GREEN", "BLUE"};
        for (String nam : colors) {
            for (String mode : new String[]{"SLOPE", "OFFSET", "POWER"}) {
                paramCache pc = getCache("CDL_" + mode + "_" + nam);
                a.add((float) pc.val / (float) pc.divider);
            }
        }
        paramCache pc = getCache("CDL_SATURATION");
        a.add((float) pc.val / (float) pc.divider);
        Float f[] = new Float[a.size()];
        for (int i = 0; i < a.size(); i++) {
            f[i] = a.get(i);
        }
        return f;
    }

    /**
     * Sends each entry unforced; HashMap order is unspecified, so the send order is not fixed.
     */
    public void sendCDL_AAO(HashMap<String, Integer> aao) {
        for (String key : aao.keySet()) {
            setRCP(key, aao.get(key));
        }
    }

    public void openLGG() {
        fool.topfragment.highlight(new Integer[]{702});
        cdlFolderMode = "USER";
        squa = fool.lggFragment;
        hideFrags();
        if (squa.isHidden()) getChildFragmentManager().beginTransaction().show(squa).commitNowAllowingStateLoss();
        clean4();
        bLayouts.lggButtons(true);
    }

    public void openEditList(String key) {
        paramCache pc = getCache(key);
        if (pc.custoList.size() > 0) {
            fool.editlistFragment.param = pc;
            fool.baseActivity.showFragment("editlist");
        }
    }

    public void openCustom(Long tag) {
        String customKey = "APP_ASSIGN";
        // The tag's string form is the key in fool.customBprefs. The editor starts from the name
        // of the assigned app button, or APP_ASSIGN when there is none.
        if ((fool.customBprefs.containsKey(tag + "")) && (fool.appButtonsAll.containsKey(fool.customBprefs.get(tag + "")))) {
            customKey = fool.appButtonsAll.get(fool.customBprefs.get(tag + "")).name;
        }
        fool.customFragment.orig = customKey;
        fool.customFragment.buttonIdx = tag;
        fool.baseActivity.showFragment("custo");
    }

    public void openOverlay() {
        fool.topfragment.highlight(new Integer[]{702});
        squa = fool.overlayFragment;
        hideFrags();
        if (squa.isHidden()) getChildFragmentManager().beginTransaction().show(squa).commitNowAllowingStateLoss();
        bLayouts.overlayButtons();
        setAssigned8();
        refreshButtons("overlay");
    }

	public void showOverlayHelp() {
        // Help text and title come from the overlay fragment's own fields.
        fool.helpFragment.help_text.setText(fool.overlayFragment.helpTxt);
        fool.helpFragment.help_title.setText(fool.overlayFragment.helpTit);
        fool.baseActivity.showFragment("help");
    }

    public void showQRfrag() {
        fool.baseActivity.showFragment("qr");
    }

    public void openTips() {
        // Text comes from an asset file and is shown in the shared help fragment.
        String content = fileSystem.readFromAssets("tips.txt");
        fool.helpFragment.help_text.setText(content);
        fool.helpFragment.help_title.setText("RED CONTROL 2.7.8");
        fool.baseActivity.showFragment("help");
    }

    public void openAbout() {
        String content = fileSystem.readFromAssets("about.txt");
        fool.helpFragment.help_text.setText(content);
        fool.helpFragment.help_title.setText("RED CONTROL 2.7.8");
        fool.baseActivity.showFragment("help");
    }

    public void openLic() {
        String content = fileSystem.readFromAssets("license.txt");
        fool.helpFragment.help_text.setText(content);
        fool.helpFragment.help_title.setText("RED CONTROL LICENSE");
        fool.baseActivity.showFragment("help");
    }

    public void importMode(int importOrigin) {
        fool.baseActivity.importMode(importOrigin);
    }

    /**
     * Builds the menu page for the tree under curMenu: up buttons for the ancestors in the eight
     * top slots, then one button per supported child in the square grid. With no tree for curMenu,
     * only the top slots are cleared.
     */
    public void populateMenu(boolean alreadyFrag) {
        menuTreeCache MTC = connectedCam.menuTreeCollect.get(curMenu);
        clean8();
        if (MTC == null) return;
        // up arrows
        for (int g = 0; g < MTC.ancestor_list.size(); g++) {
            // Up buttons are made only when there are fewer than 9 ancestors, so they fit slots
            // 800 to 807; g = 0 takes the last ancestor in the list.
            if (MTC.ancestor_list.size() < 9) {
                forgeButton(g + 800, new String[]{"MENU_" +
                        connectedCam.menuNodeCollect.get(MTC.ancestor_list.get(MTC.ancestor_list.size() - g - 1).ninod()).ninod()}, new Integer[]{31}, true, "DIRECT_MENU");
            }
        }

        clean4();
        // count supported !!!
        HashMap<Integer, menuNode> supo = new HashMap<Integer, menuNode>();
        int count_sup = 0;
        // Supported children get contiguous indices, so unsupported nodes leave no gaps in the
        // grid.
        for (int i = 0; i < MTC.children_list.size(); i++) {
            menuNode MN = connectedCam.menuNodeCollect.get(MTC.children_list.get(i).ninod());
            if (MN.is_supported) {
                supo.put(count_sup, MN);
                count_sup++;
            }
        }
        boolean mode9 = true;
        // Up to 9 supported items use square9 with slots 900 to 908; 10 or more switch to
        // square16.
        if (supo.size() < 10) {
            squa = fool.square9;
            clean9();
            mode9 = true;
        } else {
            mode9 = false;
            squa = fool.square16;
            clean16();
        }

        for (int i = 0; i < supo.size(); i++) {
            menuNode MN = connectedCam.menuNodeCollect.get(supo.get(i).ninod());
            // case not updated, treat it now !
            if (!MN.id.equals("")) {
                getRCP(MN.id);     // refresh its value
            }
            String tag = "";
            int visi = 10;
            // Type 0 links to another menu (MENU_ plus the node key, visibility 30). Types 5 and
            // 11 show the parameter itself, with a label taken from the title when it has none.
            // Every other type gets an MX_ tag, and types outside the listed set are reported.
            if (MN.node_type == 0) {
                visi = 30;
                tag = "MENU_" + MN.ninod();
            } else if ((MN.node_type == 5) || (MN.node_type == 11)) {
                tag = "MX_RCP_" + MN.id;
                if (getCache(MN.id).label_full.equals("")) {
                    String title = MN.title;
                    if (title.endsWith(" Remaining")) {
                        // dropLast is called with 10, the length of " Remaining".
                        title = fool.dropLast(title, 10);
                    }
                    getCache(MN.id).label_full = title;
                }
                visi = 20;
            } else {
                boolean pass = false;
                for (int apk : new int[]{1, 3, 4, 7, 10, 11, 6, 17, 18, 12, 19}) {
                    if (apk == MN.node_type) {
                        pass = true;
                        break;
                    }
                }
                if (!pass) {
                    String aNT = (String) fool.nodetyps().get(MN.node_type);
                    if (aNT == null) aNT = "null";
                    fool.l("MENU NODE TYPE NOT YET SUPPORTED  " + MN.node_type + " ->   " + aNT.toUpperCase() + "  : " + MN.title);
                }
                tag = "MX_" + MN.ninod();
                visi = 20;
            }
            if (mode9) {
                forgeButton(i + 900, new String[]{tag}, new Integer[]{visi}, true, "DIRECT_MENU");
                continue;
            } else if (!fool.isHoriz) {
                // In portrait, a tree with 16 or fewer children fills slots from 700 up. With more
                // children, the first four go to 400 to 403 and the rest to 696 + i, so item 4
                // lands on 700; 20 children fill 400 to 403 and 700 to 715. Landscape always uses
                // 700 + i.
                if (MTC.children_list.size() < 17) {
                    forgeButton(i + 700, new String[]{tag}, new Integer[]{visi}, true, "DIRECT_MENU");
                    continue;
                }
                if (i < 4) {
                    forgeButton(i + 400, new String[]{tag}, new Integer[]{visi}, true, "DIRECT_MENU");
                    continue;
                }
                forgeButton(i + 696, new String[]{tag}, new Integer[]{visi}, true, "DIRECT_MENU");
                continue;
            }
            forgeButton(i + 700, new String[]{tag}, new Integer[]{visi}, true, "DIRECT_MENU");
        }

        // alreadyFrag is true when called from setTopMode, which does its own hiding, showing and
        // refresh afterwards.
        if (!alreadyFrag) {
            hideFrags();
            fool.camUI.refreshButtons("MENU NAV");
            if (squa.isHidden()) getChildFragmentManager().beginTransaction().show(squa).commitNowAllowingStateLoss();
        }
        showScreen(false, "MENU");
    }

    private void hideFrags() {
        // Hides each visible child fragment that has a tag, with a synchronous commit per
        // fragment; callers then show squa when it is hidden. Any exception ends the loop.
        try {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                Object tag = fragment.getTag();
                if ((tag != null) && (!tag.toString().equals(squa)) && (fragment.isVisible())) {

                    getChildFragmentManager().beginTransaction().hide(fragment).commitNowAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            fool.l("camUI hide frag crash");
        }
    }

    public boolean showFaceDetectOverlay() {
        return false;
    }

    public int[] faceTracking() {
        // When face detection is a supported parameter, fixed values are returned and the
        // preferences below are not read.
        if (fool.camUI.checkPARAMisSUP("FACE_DETECTION_ENABLE")) {
            return new int[]{2, 0, 6};
        }
        int FDmode = fool.preferences.getInt("faceDetection", 0);
        int FDguide = fool.preferences.getInt("faceDetectMode", 0);
        int tool_shown = 0;

        // Later checks override earlier ones, so the priority runs from peaking mode 1 (5) down to
        // AF off (1). For example, playback with top-LCD magnify on gives 3.
        if ((getCache("AF_ENABLE").val == 0) || (!getCache("AF_MODE").is_enabled)) {
            tool_shown = 1;
        }
        if (isInPlayback) {
            tool_shown = 2;
        }
        if (getCache("MAGNIFY_ENABLE_TOP_LCD").val == 1) {
            tool_shown = 3;
        }
        if (getCache("TOP_LCD_TOOLS_ENABLE").val == 1) {
            if (getCache("FALSE_COLOR_ENABLE").val == 1) {
                tool_shown = 4;
            }
            if (getCache("PEAKING_ENABLE").val == 1) {
                if (getCache("PEAKING_MODE").val == 1) {
                    tool_shown = 5;
                }
            }
        }
        int outputMode = 6;
        // The tool code is passed on only while the stream plays from video source 2; otherwise 6
        // is returned.
        if (fool.camStream.isStreaming && (videoSource == 2)) {
            outputMode = tool_shown;
        }
        return new int[]{FDmode, FDguide, outputMode};
    }

    public void histoMenu() {
        // Picks the two node lists for the extra popup by camera model and playback state; the
        // playback lists leave out the magnify keys. A camera that passes none of the model checks
        // keeps the previous lists.
        if (connectedCam.isKomodo()) {
            if (isInPlayback) {
                fool.extraPopFragment.nodesS1 = new String[]{"SDI_1_TOOLS_ENABLE", "GUIDES_ENABLE_SDI_1",
                        "OVERLAY_MODE_ENABLE_SDI_1"};
                fool.extraPopFragment.nodesS2 = new String[]{"TOP_LCD_TOOLS_ENABLE", "TOP_LCD_GUIDES_ENABLE"};
            } else {
                fool.extraPopFragment.nodesS1 = new String[]{"MAGNIFY_ENABLE_SDI_1", "SDI_1_TOOLS_ENABLE",
                        "GUIDES_ENABLE_SDI_1", "OVERLAY_MODE_ENABLE_SDI_1"};
                fool.extraPopFragment.nodesS2 = new String[]{"MAGNIFY_ENABLE_TOP_LCD", "TOP_LCD_TOOLS_ENABLE",
                        "TOP_LCD_GUIDES_ENABLE"};
            }
        } else if (connectedCam.isKomodoX()) {
            if (isInPlayback) {
                fool.extraPopFragment.nodesS1 = new String[]{"SDI_1_TOOLS_ENABLE", "GUIDES_ENABLE_SDI_1",
                        "OVERLAY_MODE_ENABLE_SDI_1", "DSI_1_TOOLS_ENABLE", "GUIDES_ENABLE_DSI_1"};
                fool.extraPopFragment.nodesS2 = new String[]{"BUILT_IN_LCD_TOOLS_ENABLE", "BUILT_IN_LCD_GUIDES_ENABLE"};
            } else {
                fool.extraPopFragment.nodesS1 = new String[]{"MAGNIFY_ENABLE_SDI_1", "SDI_1_TOOLS_ENABLE",
                        "GUIDES_ENABLE_SDI_1", "OVERLAY_MODE_ENABLE_SDI_1"};
                fool.extraPopFragment.nodesS2 = new String[]{"MAGNIFY_ENABLE_BUILT_IN_LCD", "BUILT_IN_LCD_TOOLS_ENABLE",
                        "BUILT_IN_LCD_GUIDES_ENABLE", "MAGNIFY_ENABLE_DSI_1", "DSI_1_TOOLS_ENABLE",
                        "GUIDES_ENABLE_DSI_1"};
            }
        } else if (connectedCam.isARaptor()) {
            if (isInPlayback) {
                fool.extraPopFragment.nodesS1 = new String[]{"GUIDES_ENABLE_SDI_1", "SDI_1_TOOLS_ENABLE",
                        "GUIDES_ENABLE_SDI_2", "SDI_2_TOOLS_ENABLE"};
                fool.extraPopFragment.nodesS2 = new String[]{"GUIDES_ENABLE_DSI_1", "DSI_1_TOOLS_ENABLE",
                        "OVERLAY_MODE_ENABLE_SDI_1", "OVERLAY_MODE_ENABLE_SDI_2"};
            } else {
                fool.extraPopFragment.nodesS1 = new String[]{"MAGNIFY_ENABLE_SDI_1", "SDI_1_TOOLS_ENABLE",
                        "MAGNIFY_ENABLE_SDI_2", "SDI_2_TOOLS_ENABLE"};
                fool.extraPopFragment.nodesS2 = new String[]{"MAGNIFY_ENABLE_DSI_1", "DSI_1_TOOLS_ENABLE",
                        "OVERLAY_MODE_ENABLE_SDI_1", "OVERLAY_MODE_ENABLE_SDI_2"};
            }
        }
        fool.extraPopFragment.update();
        fool.baseActivity.showFragment("extra");
    }


    public void setPB_IN() {
        String clipname = getClipName();
        clip_in_out inoutP = getInOut();
        int PBpos = fool.camUI.getCache("PLAYBACK_POS").val;
        int clipL = fool.camUI.getCache("PLAYBACK_LENGTH").val;
        // An in point is accepted only before the last two frames; for example, length 100 allows
        // positions up to 97. An out point at or before the new in point is cleared to -1.
        if (PBpos < (clipL - 2)) {
            inoutP.inpoint = PBpos;
            if ((inoutP.outpoint != -1) && (inoutP.outpoint <= inoutP.inpoint)) {
                inoutP.outpoint = -1;
            }
            clip_inout.put(clipname, inoutP);
            fool.camUI.refreshButtons("set in point");
        }
    }

    public void setPB_OUT() {
        String clipname = getClipName();
        clip_in_out inoutP = getInOut();
        int PBpos = fool.camUI.getCache("PLAYBACK_POS").val;
        int clipL = fool.camUI.getCache("PLAYBACK_LENGTH").val;
        // Any position before the clip length is accepted; an in point at or after the new out
        // point is cleared to -1.
        if (PBpos < (clipL)) {
            inoutP.outpoint = PBpos;
            if ((inoutP.inpoint != -1) && (inoutP.inpoint >= inoutP.outpoint)) {
                inoutP.inpoint = -1;
            }
            clip_inout.put(clipname, inoutP);
            fool.camUI.refreshButtons("set out point");
        }
    }

    public void setPB_CLEAR() {
        String clipname = getClipName();
        // A fresh clip_in_out replaces the clip's entry, dropping both points.
        clip_in_out inoutP = new clip_in_out();

        clip_inout.put(clipname, inoutP);
        fool.camUI.refreshButtons("clear in out point");
    }

    clip_in_out getInOut() {
        // The stored object is returned as it is, so callers change it in place; a clip without an
        // entry gets a new object that is stored only when setPB_IN or setPB_OUT puts it.
        clip_in_out DEFinoutP = new clip_in_out();
        String clipname = getClipName();
        clip_in_out inoutP = clip_inout.get(clipname);
        if (inoutP != null) {
            return inoutP;
        }
        return DEFinoutP;
    }

    public String getClipName() {
        String clipname = "";
        // The PLAYBACK_LOAD value is used as the handle into connectedCam.clipCollec; an unknown
        // handle gives "".
        int loadID = fool.camUI.getCache("PLAYBACK_LOAD").val;
        clipCache clip = fool.camUI.connectedCam.clipCollec.get(loadID);
        if (clip != null) clipname = clip.clip_name;
        return clipname;
    }

    public void scanCameras() {
        // Firmware info is reloaded unless the user disabled the check; the discovery list is
        // refreshed and auto-connect is checked 3.5 s after the scan starts.
        FWinfo = new ArrayList<>();
        if (!fool.preferences.getBoolean("FW_check_disabled", false)) {
            FWinfo = fool.fw_up.getFWsInfo();
        }
        fool.squareConnect.discoUIprep();
        fool.disco.scan();
        camUILoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanCamUpdate(); // 2nd trigger
                fool.squareConnect.checkAutoCon();
            }
        }, 3500);
    }

    public void scanCamUpdate() {
        // Posts the refresh so it runs on the main looper even when this is called from elsewhere.
        camUILoop.post(new Runnable() {
            @Override
            public void run() {
                fool.squareConnect.refreshDiscoCollection();
            }
        });
    }

    public void warnfullscreen(String warn, int color) {
        // Shows only when connected, in landscape, on pages 701 to 704 and with the top screen
        // visible. The stored counter allows values 0 to 16, so the hint appears at most 17 times.
        if (isConnected) {
            if (fool.isHoriz) {
                if ((fool.topMode < 705) && (fool.topMode > 700)) {
                    if (fool.topfragment.topScreen.getVisibility() == View.VISIBLE) {
                        int warnN = fool.preferences.getInt("warnfullscreen", 0);
                        if (warnN <= 16) {
                            warnN++;
                            fool.prefs_int("warnfullscreen", warnN);
                            warningBar(warn.toUpperCase(), color, 3);
                        }
                    }
                }
            }
        }
    }

    public void warningBar(String txt, int color, float sec) {
        warningBar(txt, new Runnable() {
            @Override
            public void run() {
            }
        }, color, sec);
    }

    /**
     * If no warning is showing, this one is set up and shown. A different text already showing
     * makes it retry every 3 s until the bar is free. The same text closes the bar 10 ms later, so
     * repeating a warning dismisses it.
     */
    public void warningBar(String txt, Runnable RAN, int color, float flash) {
        int ligit = fool.cx.blak;
        boolean tablet = fool.isHoriz;

        if (!fool.baseActivity.fragmentIsVisible("warn")) {
            fool.warnFragment.setup(txt, color, ligit, flash, 1234L);
            fool.warnFragment.runnab = RAN;
            fool.baseActivity.showFragment("warn", 251);
        } else if (fool.warnFragment.warning_msg.getText() != txt) {
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    warningBar(txt, RAN, color, flash);
                }
            }, 3000);  // wait for topbar to clear
        } else {  // same text shown: close it
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fool.warnFragment.warning_msg.getText() == txt) {
                        fool.warnFragment.closeMe("same warning.....");
                    }
                }
            }, 10);
        }
    }

    public void confirm(String title, String button, int color, Runnable RAN) {
        // The title gets a "CONFIRM " prefix, and the dialog has the action button first and
        // cancel second.
        String doubl_title = "CONFIRM " + title;
        dialogButton cancelB = new dialogButton();
        cancelB.makeCancel();
        dialogButton verif = new dialogButton();
        verif.makeB(button, RAN, color);
        fool.dialogFragment.setupDialog("", doubl_title, "", "", color, false, new dialogButton[]{verif, cancelB});
        fool.baseActivity.showFragment("dia");
    }

    /**
     * Finishes a connection in stages. At 700 ms it sets isConnected, opens the record page, sends
     * the callback params and sets up the stream. At 2200 ms it builds the UI buttons. At 5500 ms
     * it shows the hint and applies the audio preference. setTopMode refuses most pages until the
     * first stage has set isConnected.
     */
    public void weAreConnected() {
        // turn imageview on and logo off
        fool.livefragment.setDefImage();
        // force rec page
        camUILoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                isConnected = true;
                fool.topfragment.statusBarColor();
                checkPB();
                if (fool.topMode == 700) {
                    autoTop(701);   //     open record page if connect
                }
                fool.topfragment.longEnd();
                connectedCam.sendCallBackParams();
                checkStreamPort();  // given by description but not by discovery
                setVideoSource("WE ARE CON");
                // update GPS at connect time if enabled
                updateGPS();
                lastcamIP = connectedCam.ipAddress;  // for later change cam
                lastcamPort = connectedCam.port;
                lastcamStreamP = connectedCam.streamPort;
                lastAudioPort = connectedCam.audio;
            }
        }, 700);

        // create ui buttons
        camUILoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                fool.buttons.createAllUIButs();
            }
        }, 2200);

        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                warnfullscreen("pinch live image for full screen", fool.cx.deepblue);
                autoAudio();
            }
        }, 5500);

        // fw question ?
        ArrayList<firmwareUp.fwItem> items = fool.fw_up.getFWsInfo(connectedCam);
        // Sorted by name so the listed updates appear in a stable order.
        Collections.sort(items, (o1, o2) -> o1.name.compareTo(o2.name));
        if (items.size() > 0) {
            String code = "R_warnFW";
            if (connectedCam.isKomodo()){
                code = "K_warnFW";
            } else if (connectedCam.isKomodoX()){
                code = "X_warnFW";
            }

            // A separate counter per camera family counts connections with available updates; the
            // bar shows only on counts 1, 2, 3, 5, 7, 10, 15, 30, 50 and 100, so the 4th
            // connection shows nothing and the 5th does.
            int nWarn = fool.preferences.getInt(code,0)+1;
            fool.prefs_int(code,nWarn);
            if (contains(new int[]{1,2,3,5,7,10,15,30,50,100}, nWarn)){
                String list = "";
                for (firmwareUp.fwItem i : items) {
                    String beta = (i.isBeta) ? "(beta)" : "";
                    list += i.shortn + beta + " - ";
                }if (list.length() > 0) {
                    // dropLast is called with 3, the length of the trailing " - " separator.
                    list = fool.dropLast(list, 3);
                    String finalList = list;
                    Runnable RANA = new Runnable() {
                        @Override
                        public void run() {
                            fool.fw_up.beginFWonConnectedCam();
                        }
                    };
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fool.camUI.warningBar("AVAILABLE FW UPDATE : " + finalList, RANA, fool.cx.purple, 12);
                        }
                    }, 1000);
                }
            }
        }
        if (fool.baseActivity.clearedLayout) {
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    warningBar("LAYOUT RESET. RESTORE OLDER SETUP WITH LONG TAP ON ☆", fool.cx.gray, 10);
                    autoAudio();
                }
            }, 100);
        }
    }

    public static boolean contains(int[] array, int value) {
        // True when any element equals value; an empty array gives false.
        return Arrays.stream(array).anyMatch(x -> x == value);
    }

    /**
     * Page change that is not a user tap, so the tap-only behaviours in setTopMode are skipped.
     */
    public void autoTop(int mode) {
        setTopMode(mode, false);
    }

    /**
     * Switches the page. It rejects every mode except 700 and 707 while disconnected, clears the
     * button slots and the missing-button map, assigns and lays out the buttons for the chosen
     * mode, then shows squa and refreshes buttons unless refresh was cleared. Modes 702 and 707
     * act as toggles and leave fool.topMode and fool.subMode as they were.
     */
    public void setTopMode(int topMode, boolean manual) {
        if (topMode != 700 && topMode != 707 && !isConnected) {
            return;
        }
        refresh = true;
        fool.sta = System.currentTimeMillis();
        missingButtonsFromMenu = new HashMap<>();
        int prevSubMode = fool.subMode;
        if (topMode == 705) {
            // tapping the menu tab again goes back to the previous page
            if (manual && fool.topMode == 705) {
                if (oldTop != 705) {
                    autoTop(oldTop);
                    lastmenu = curMenu;
                    return;
                }
            }
            if (fool.subMode != 7033 && fool.subMode != 7038) {
                oldTop = fool.topMode;
            } else {
                oldTop = 706;
            }
        }
        if (topMode != 700 && topMode != 707 && !isConnected) {
            if (fool.topMode == 700 || fool.topMode == 707) {
                fool.topfragment.topButs.get(topMode).setAlpha(0.05f);
            }
        } else {
            // Tapping record during playback on the playback page leaves playback.
            if (manual && isInPlayback && fool.subMode == 7012 && topMode == 701) {
                setRCP("PLAYBACK_STATE", 0);
            }
            if (manual && topMode != 705) {
                curMenu = 0;
            }
            if (topMode != 707 && topMode != 702) {
                fool.topMode = topMode;
                if (fool.topMode != 706) {
                    fool.subMode = topMode;
                }
                clean4();
                clean8();
            }
            if (manual) {
                fool.tick();
                if (topMode == 700 && lastMode == 700) {
                    warningBar("RED CONTROL 2.7.8 [build 278]", fool.cx.purple, 3f);
                }
            }
            switch (topMode) {
                case 700:
                    showScreen(false, "CONNECT TAB");
                    squa = fool.squareConnect;
                    bLayouts.connectB();
                    break;
                case 701: {
                    int recPage = fool.preferences.getInt("recPageMode", 0);
                    // A manual tap while one of the three x16 record pages is showing resets the
                    // saved record page to 0, so the tap returns to the default x13 page.
                    if (manual && recPage > 0 && (prevSubMode == 7014 || prevSubMode == 7015 || prevSubMode == 7016)) {
                        fool.prefs_int("recPageMode", 0);
                        recPage = 0;
                    }
                    if (!isInPlayback) {
                        setAssigned4();
                        if (recPage == 1) {
                            fool.subMode = 7014;
                            squa = fool.square16;
                            setAssigned16();
                            bLayouts.openX16_1();
                        } else if (recPage == 2) {
                            fool.subMode = 7015;
                            squa = fool.square16;
                            setAssigned16();
                            bLayouts.openX16_2();
                        } else if (recPage == 3) {
                            fool.subMode = 7016;
                            squa = fool.square16;
                            setAssigned16();
                            bLayouts.openX16_3();
                        } else {
                            fool.subMode = 7011;
                            squa = fool.square13;
                            setAssigned13();
                            bLayouts.openX13();
                        }
                        // Slot 400 becomes a four-way switch between the record page layouts.
                        forgeButton(400, new String[]{"APP_x13", "APP_x16", "APP_x16_2", "APP_x16_3"},
                                new Integer[]{1}, true, "DIRECT_APP");
                    } else {
                        squa = fool.pbFragment;
                        fool.subMode = 7012;
                        bLayouts.pbButtons();
                    }
                    setAssigned8();
                    break;
                }
                case 702:
                    refresh = false;
                    // Coming from the connect or menu page, this mode enables the live stream and
                    // opens the record page.
                    if (lastMode == 700 || lastMode == 705) {
                        setRCP("LIVESTREAM_ENABLE", 1);
                        autoTop(701);
                        return;
                    }
                    if (lastMode == 701 || lastMode == 704 || lastMode == 703 || lastMode == 706) {
                        // toggle the live screen
                        boolean screenOn = fool.preferences.getBoolean("showScreen", true);
                        // lensScreen 1 forces the new preference to true and resets lensScreen to
                        // -1.
                        if (fool.camUI.lensScreen == 1) {
                            fool.camUI.lensScreen = -1;
                            screenOn = false;
                        }
                        fool.prefs_bool("showScreen", !screenOn);
                        if (fool.preferences.getBoolean("showScreen", true)) {
                            if (getCache("LIVESTREAM_ENABLE").val == 0) {
                                setRCP("LIVESTREAM_ENABLE", 1);
                            }
                            showScreen(true, "MON_ENAB");
                        } else {
                            showScreen(false, "MON_DISABLED");
                        }
                    }
                    setAssigned8();
                    break;
                case 703:
                    setAssigned8();
                    squa = fool.square16;
                    setAssigned16();
                    bLayouts.colorToolsButtons();
                    break;
                case 704:
                    squa = fool.square13;
                    setAssigned13();
                    bLayouts.audioButtons();
                    setAssigned8();
                    break;
                case 705:
                    clean4();
                    clean8();
                    populateMenu(true);
                    break;
                case 706:
                    // Outside playback this opens the lens or NPZ page with lastMode 701. In
                    // playback it returns to the previous page.
                    if (!isInPlayback) {
                        lastMode = 701;
                        openLENSorNPZ(true);
                        break;
                    }
                    autoTop(lastMode);
                    return;
                case 707:
                    fool.prefs_boolToggle("locked");
                    refresh = false;
                    break;
                default:
                    break;
            }
            fool.topfragment.highlight(new Integer[]{topMode});
        }
        // The video source is recomputed on every call, including refused and toggle modes.
        setVideoSource("TOP BUTTON ACTION");
        if (refresh) {
            try {
                hideFrags();
                if (!fool.baseActivity.fragmentIsVisible("land") && squa.isHidden()) {
                    getChildFragmentManager().beginTransaction().show(squa).commitNowAllowingStateLoss();
                }
                refreshButtons("SET TOP " + fool.topMode + "    " + (manual ? "manual" : "auto"));
            } catch (Exception e) {
            }
        }
        // lastMode takes fool.topMode, so toggles such as 702 and 707 leave the earlier page
        // recorded.
        lastMode = fool.topMode;
    }

    public Long getCustomMode(int buttonZ) {
        // The lens, NPZ and record pages use the sub mode, and slots 400 to 403 on a color-tools
        // sub page use it too. The key is button * 1000000 + mode * 100 + playback * 10 + 50 +
        // UInum. For example, slot 800 on page 702, not in playback, with UInum 1 gives 800070251.
        int modM = (fool.topMode == 701) || (fool.subMode == 7033) || (fool.subMode == 7038)
                ? fool.subMode : fool.topMode;
        if (buttonZ > 399 && buttonZ < 404) {
            modM = (fool.topMode == 703 && (fool.topMode != fool.subMode)) ? fool.subMode : modM;
        }
        return (long) ((buttonZ) * 1000000
                + modM * 100
                + ((isInPlayback) ? 1 : 0) * 10
                + 50
                + UInum
        );
    }

    public void assignButton(int button) {
        assignButton(button, "APP_ASSIGN", false, false);
    }

    public void assignButton(int button, String assign) {
        assignButton(button, assign, false, false);
    }

    public void assignButton(int button, String assign, boolean preferPrevi) {
        assignButton(button, assign, preferPrevi, false);
    }

    public void assignButton(int button, String assign, boolean preferPrevi, boolean unfo) {
        assignButton(button, assign, preferPrevi, unfo, false);
    }

    public void assignButton(int button, String assign_incoming, boolean preferPrevious, boolean
            unassign, boolean preferNewAssign) {

        // uniktag is the per-page, per-playback key, so the same slot keeps separate saved
        // assignments.
        String uniktag = getCustomMode(button) + "";

        boolean custo = false;
        String assign = assign_incoming;
        // With a saved assignment, preferPrevious makes the incoming name win; preferNewAssign
        // makes it win only when no slot already stores that name. Otherwise the saved name is
        // used. Without a saved one, anything other than APP_ASSIGN is treated as custom.
        if (fool.customBprefs.containsKey(uniktag)) {
            if (preferPrevious) {
                assign = assign_incoming;
            } else if (preferNewAssign && !fool.customBprefs.containsValue(assign)) {
                assign = assign_incoming;
            } else {
                assign = fool.customBprefs.get(uniktag);
            }
            custo = true;
        } else {
            if (assign.equals("APP_ASSIGN")) {
                custo = false;
            } else {
                custo = true;
            }
        }

        if (fool.appButtonsAll.containsKey(assign)) {
            forgeButton(button, fool.appButtonsAll.get(assign).coms, fool.appButtonsAll.get(assign).modes, false, assign);
            if (custo) {
                // The choice is stored (or removed with unassign) and the whole map is saved 300
                // ms later.
                fool.customBprefs.put(uniktag, assign);
                if (unassign) fool.customBprefs.remove(uniktag);

                Runnable saver = new Runnable() {
                    @Override
                    public void run() {
                        fool.saveMap("customBPrefs", fool.customBprefs);
                    }
                };
                try {
                    saveHandler.removeCallbacks(saver);
                } catch (Exception e) {
                    fool.l("ERROR REMOVE CALLBACK CAMUI B" + e.getMessage());
                }
                saveHandler.postDelayed(saver, 600 / 2);
            }
        } else {
            // menu nodes without handler yet
            if (!assign_incoming.equals("APP_ASSIGN")) {
                // Names without a handler yet are remembered for refreshButtons to retry, and the
                // slot shows the APP_ASSIGN placeholder meanwhile.
                missingButtonsFromMenu.put(assign_incoming, button);
            }
            forgeButton(button, fool.appButtonsAll.get("APP_ASSIGN").coms, fool.appButtonsAll.get("APP_ASSIGN").modes, false, "APP_ASSIGN");
        }
    }

    public void forgeButton(int bTag, String[] coms, Integer[] modes, Boolean unlock, String alias) {
        // Nothing happens when fool.getBut has no spec for the tag. Otherwise the spec gets the
        // commands, modes and key and is marked justForged so the next refreshButtons rebuilds it;
        // unlock clears isAssignable.
        buttonSpec buttonZ = fool.getBut(bTag);
        if (buttonZ != null) {
            buttonZ.assignName = alias;
            buttonZ.IDs = fool.sList(coms);
            buttonZ.bmodes = fool.iList(modes);
            buttonZ.unikId = getCustomMode(bTag);
            buttonZ.isAssignable = !unlock;
            buttonZ.justForged = true;
            fool.multibMap.get(bTag).assignName = buttonZ.assignName;
            fool.multibMap.get(bTag).prepMulti(coms.length);
        }
    }

    public void setButtonSingle(int buttonTag, String... coms) {
        String tag = "";
        // The alias joins the commands with underscores; for example, "ISO" and "WB" give
        // "SINGLE_ISO_WB", with mode 10.
        for (String com : coms) {
            tag = tag + "_" + com;
        }
        forgeButton(buttonTag, coms, new Integer[]{10}, true, "SINGLE" + tag);
    }

    /**
     * Each slot in the range gets its saved assignment for the current mode, or the APP_ASSIGN
     * placeholder.
     */
    public void setAssigned8() {
        for (int i = 800; i < 808; i++) {
            assignButton(i);
        }
    }

    public void setAssigned16() {
        for (int i = 700; i < 716; i++) {
            assignButton(i);
        }
    }

    public void setAssigned4() {
        for (int i = 400; i < 404; i++) {
            assignButton(i);
        }
    }

    public void setAssigned2() {
        for (int i = 200; i < 210; i++) {
            assignButton(i);
        }
    }

    public void setAssigned13() {
        for (int i = 600; i < 613; i++) {
            assignButton(i);
        }
    }

    public void cleanAllButtons() {
        clean2();
        clean4();
        clean8();
        clean9();
        clean13();
        clean16();
    }

    public void clean2() {
        clearButtons(new Integer[]{200, 201, 202, 203, 204, 205, 206, 207, 208, 209});
    }

    public void clean4() {
        clearButtons(new Integer[]{400, 401, 402, 403});
    }

    public void clean8() {
        clearButtons(new Integer[]{800, 801, 802, 803, 804, 805, 806, 807});
    }

    public void clean9() {
        clearButtons(new Integer[]{900, 901, 902, 903, 904, 905, 906, 907, 908});
    }

    public void clean16() { //   clean 16 !!!
        clearButtons(new Integer[]{700, 701, 702, 703, 704, 705, 706, 707, 708, 709, 710, 711, 712, 713, 714, 715});
    }

    public void clean13() {
        clearButtons(new Integer[]{600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612});
    }

    public void cleanNotifB() {
        clearButtons(new Integer[]{100, 101, 102, 103, 104, 105, 106, 107});
    }

    public void cleanExtraB() {
        clearButtons(new Integer[]{300, 301, 302, 303, 304, 305, 306, 307});
    }

    public void clearButtons(Integer[] buttons) {
        ArrayList<Integer> Arbut = new ArrayList<Integer>(Arrays.asList(buttons));
        for (Integer but : Arbut) {
            cleanAbutton(but);
        }
    }

    public void cleanAbutton(int buttonTag) {
        // An empty, locked slot with alias "_" is what every clean method leaves behind.
        forgeButton(buttonTag, new String[]{}, new Integer[]{}, true, "_");
    }

    public void checkPB() {
        boolean wasInPB = isInPlayback;
        // Playback is on only for PLAYBACK_STATE 1. A change reassigns the top slots because
        // getCustomMode includes the playback digit, so live and playback keep different
        // assignments.
        isInPlayback = (getCache("PLAYBACK_STATE").val == 1) ? true : false;
        if (wasInPB != isInPlayback) {
            setAssigned8();
            if (fool.isHoriz) {
                if (fool.baseActivity.fragmentIsVisible("land")) {
                    bLayouts.landscapeButtons();
                    refreshButtons("horizPB");
                }
            }

            camUILoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fool.livefragment.refreshAllOverlays();
                }
            }, 400);
        }
    }

    public void startStream(String src) {
        // Does nothing once streaming. Each call restarts a 200 ms wait before openStream and
        // posts another call 3 s later, so the attempts repeat until a call finds the stream
        // running.
        if (fool.camStream.isStreaming) return;
        streamSartTimer.removeCallbacksAndMessages(null);
        streamSartTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                openStream();
            }
        }, 200);
        camUILoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                startStream("TRY AGAIN IN CASE OF FAILURE...");
            }
        }, 3000);    // prevent stuck
    }

    void openStream() {
        // Attempts less than 4 s after the last open are dropped. The stream opens only with
        // LIVESTREAM_ENABLE 1 and a known stream port; otherwise the port is probed again.
        if (System.currentTimeMillis() - streamTimeoutBeginTime < 4000)
            return;   // 4 sec to avoid problems
        if ((getCache("LIVESTREAM_ENABLE").val == 1) && (connectedCam.hasStream)) {
            if (videoSource == 2) {
                streamTimeoutBeginTime = System.currentTimeMillis();
                camUILoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the first open, later opens wait only 100 ms.
                        fool.camStream.openStream(lastIP, fool.intfromStr(lastStreamPort), "OPEN STREAM");
                        streamDelay = 100;
                        camUILoop.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fool.livefragment.refreshAllOverlays();
                            }
                        }, 400);
                    }
                }, streamDelay);
            } else if (videoSource == 1) {
                fool.camStream.closeStream("VIDEO SOURCE 1");
                fool.livefragment.refreshAllOverlays();
            }
        } else {
            checkStreamPort();
        }
    }

    public void checkStreamPort() {
        // The port is probed only when no stream is known for the camera; a successful probe is
        // expected to lead to streamPortDetected.
        if (!connectedCam.hasStream) {
            fool.disco.checkStream(lastIP, fool.intfromStr(lastStreamPort), false);
        }

    }

    public void streamPortDetected() {
        connectedCam.hasStream = true;
        setVideoSource("STREAM PORT DETECTED");
    }

    public void setCamAudioPref(boolean enable) {
        fool.prefs_bool("audioStream", enable);
        camAudioEnabler(enable);
        refreshButtons("audio stream");
    }

    public void camAudioEnabler(boolean enable) {
        // Audio opens only when enabled and an address is known; every other case closes it.
        if (enable && !lastIP.equals("")) {
            fool.audioStream.openAudioPort(lastIP);
        } else {
            fool.audioStream.closeAudio();
        }
    }

    public void autoAudio() {
        boolean audioPref = fool.prefs_getBool("audioStream");
        // The saved audio preference applies only while connected; otherwise audio is closed.
        camAudioEnabler(isConnected ? audioPref : false);
    }

    public void setVideoSource(String src) {
        // Gives 2 when connected with a known stream port and the live stream enabled. On a
        // color-tools sub page that is not lens, NPZ or presets, and with no stream, it gives 1.
        // Everything else gives 0. For example, topMode 703 with subMode 7031 and no stream gives
        // 1.
        int videoNew = 0;
        if (isConnected) {
            if ((connectedCam.hasStream) && (getCache("LIVESTREAM_ENABLE").val == 1)) {
                videoNew = 2;
            } else {
                videoNew = 0;
            }
        }

        if ((fool.topMode == 703) && (fool.subMode != 703) && (videoNew == 0) && (fool.subMode != 7033) && (fool.subMode != 7038) && (fool.subMode != 7037)) {
            videoNew = 1;
        }
        videoSource = videoNew;
        checkLandscapeView();
        showScreen(true, "VIDEOSOURCE");
    }

    public void checkLandscapeView() {
        // Only runs the notification check.
        notifCheck();
    }

    /**
     * Clears every slot group, shows the landscape fragment with its buttons, and refreshes them
     * 500 ms later once the fragment is up.
     */
    public void openLandscape() {
        clean2();
        clean4();
        clean8();
        clean9();
        clean13();
        clean16();
        fool.baseActivity.showFragment("land");
        bLayouts.landscapeButtons();

        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshButtons("setup landscape");
            }
        }, 500);

        fool.baseActivity.addLive(2169);
        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                warnfullscreen("pinch in / out to toggle interface", fool.cx.deepblue);
            }
        }, 1500);
    }

    public void closeLandscape() {
        // setTopMode shows squa only when the land fragment is not visible, so it runs again after
        // hideFragment to restore the square page.
        autoTop(fool.topMode);
        fool.baseActivity.setLiveSmall();
        fool.baseActivity.hideFragment("land");
        autoTop(fool.topMode);
        clean2();
    }

    private Long notifIDtoUnikTag(String base) {

        // This concatenates the decimal char codes and keeps the first 13 digits. For example,
        // "ABCDEFG" gives 65666768697071 and then 6566676869707. IDs producing fewer than 13
        // digits keep all their digits.
        char[] unik_ = base.toCharArray();
        String numerique = "";
        for (Character c : unik_) {
            int num = (int) c;
            numerique = numerique + num;
        }
        // Keeping at most 13 digits holds the value below Long.MAX_VALUE.
        return Long.parseLong(numerique.substring(0, Math.min(13, numerique.length())));
    }

    public void getLut() {
        int color_space = getCache("COLOR_SPACE").val;
        int preset_sdi = getCache("DISPLAY_PRESET_SDI_1").val;
        int tone_map = getCache("OUTPUT_TONE_MAP").val;
        int roll_off = getCache("ROLL_OFF").val;
        // COLOR_SPACE 13 sets the IPP2 flag; display preset 0 overrides all three inputs.
        boolean isIPP2 = (color_space == 13) ? true : false;
        if (preset_sdi == 0) { // SDR
            roll_off = 2;  // hardcoded
            tone_map = 1;
            isIPP2 = false;
        }
        fool.lutFragment.getTransformLut(isIPP2, tone_map, roll_off);
    }

    /**
     * Shows or updates pending camera notifications one at a time. If the notification fragment
     * shows the same tag, its content is replaced. While it shows another, the entry waits. When
     * it is closed, action 0 entries are shown and removed and action 2 entries are dropped. If
     * entries remain, the check runs again every second.
     */
    public void notifCheck() {
        if (connectedCam.notifCollec.size() != 0) {
            for (String id : connectedCam.notifCollec.keySet()) {
                notifCache NC = connectedCam.notifCollec.get(id);
                Long thisTag = notifIDtoUnikTag(NC.id);
                boolean newFrag = true;

                if (fool.baseActivity.fragmentIsVisible("notif")) {
                    // case update current
                    if (fool.notifFragment.unik.equals(thisTag)) {  //    rewrite fragment
                        newFrag = false;
                        lastNotif = connectedCam.notifCollec.remove(id);
                        fool.notifFragment.notif = lastNotif;
                        fool.notifFragment.update();
                    }

                } else {
                    newFrag = true;
                }

                // case new fragment
                if (fool.baseActivity.fragmentIsVisible("notif")) {
                    newFrag = false;
                }
                if (newFrag) {
                    if (NC.action == 0) {
                        lastNotif = connectedCam.notifCollec.remove(id);

                        if (!lastNotif.id.equals("")) {
                            int notifColor = fool.cx.orange;
                            // Severity 1 and 2 pick their own colors; playback and then the menu
                            // page override them.
                            switch (lastNotif.notification_severity) {
                                case 1:
                                    notifColor = fool.cx.gold;
                                    break;
                                case 2:
                                    notifColor = fool.cx.brightRed;
                                    break;
                            }
                            if (fool.camUI.isInPlayback) {
                                notifColor = fool.cx.green;
                            }

                            if (fool.topMode == 705) {
                                notifColor = fool.cx.deepblue;
                            }

                            // timed notif vs manual notif
                            fool.notifFragment.notif = lastNotif;
                            fool.notifFragment.origNotif = lastNotif;
                            fool.notifFragment.unik = thisTag;
                            // Type 77 gets a 1.5 s bar. A positive timeout gets a bar lasting 2 s
                            // plus the timeout, or 5 s plus the timeout for messages containing
                            // "fail" or "error". Everything else opens the notification fragment.
                            if (lastNotif.notification_type == 77) {
                                warningBar(lastNotif.messageSpa().toUpperCase(), notifColor, 1.5f);
                            } else if (lastNotif.timeout > 0) {
                                // toast
                                float timeout = 2;
                                if (lastNotif.message.contains("success")) {
                                    fool.notifFragment.colbase = fool.cx.green;
                                }
                                if (lastNotif.message.contains("fail") || lastNotif.message.contains("error")) {
                                    timeout = 5;
                                    fool.notifFragment.colbase = fool.cx.brightRed;
                                }

                                if (fool.topMode == 705) {
                                    fool.notifFragment.colbase = fool.cx.lightblue;
                                }
                                warningBar(lastNotif.messageSpa().toUpperCase(), fool.notifFragment.colbase, timeout + lastNotif.timeout);
                            } else {   //This is error / info
                                fool.notifFragment.colbase = notifColor;
                                fool.baseActivity.showFragment("notif", 0);
                            }
                        }
                    }
                    if (NC.action == 2) {  // disappear
                        connectedCam.notifCollec.remove(id);
                    }
                }
            }
            if (connectedCam.notifCollec.size() > 0) {
                fool.mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifCheck();
                    }
                }, 1000);
            }
        }
    }
}
