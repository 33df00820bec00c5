/*
 * Lets the user edit one parameter whose state comes from fool.camUI.getCache, reacting to being
 * shown and hidden through onHiddenChanged. Each time it becomes visible, didAppear resets the
 * editing state, loads the cache for the first entry of knownParams and calls setup, which builds
 * the list, slider, text field and side images for that parameter. Values come from the grid
 * (collecSelect and didSSelect), the wheel picker, the SeekBar (adjustValue) or the text field
 * (validateTextField) into lastIntVal or lastStr, and sendValue pushes them out through
 * fool.camUI.setRCP or the lens rack-speed setter. Incoming changes reach updated(), which redraws
 * side images or debounces a fresh setup through updateTimer. The flags isSliding, isScrolling and
 * settingup keep refreshes from fighting user gestures and stop setup from re-entering itself.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.UIblocks.foolPicker;
import com.belvalix.redcontrol.adapters.editor_collec_adapter;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.mains.bLayouts;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * didAppear sets most fields below back to the same values they are declared with, so a change to
 * a declared start value must also be made there.
 */
public class editorFragment extends Fragment {
    private ViewGroup mRootView;
    private ConstraintLayout editroot;
    private ConstraintLayout edit_extraB;
    private ConstraintLayout edit_botButBox;
    private ConstraintLayout edit_mainBox;
    private ConstraintLayout edit_line1;
    private ConstraintLayout edit_line2;
    private ConstraintLayout edit_line3;
    private ConstraintLayout edit_ghost;
    private ConstraintLayout kelvinCustonView;
    private ConstraintLayout editorRecyclerBox;
    public RecyclerView collecView;
    private foolPicker foolpickerV;
    private canvasImageMaker imageLeft;
    private canvasImageMaker imageRight; //canvasimage right
    private ConstraintLayout live; //16:9
    private EditText editorTextField;
    private TextView invisibleTextView;
    private TextView editorTitle;
    private TextView minMaxLabel;
    private ImageButton textFieldClearButton;
    private SeekBar slider;
    private Button editorCancelB;
    private Button editorDoneB;
    private LinearLayout edit_bottomArea;
    private Button outsideButton;
    private Button otherButton1;
    private Button otherButton2;
    private Button otherButton3;
    private ImageButton edk_candle;
    private ImageButton edk_sodium;
    private ImageButton edk_tungsten;
    private ImageButton edk_fluo;
    private ImageButton edk_flash;
    private ImageButton edk_daylight;
    private ImageButton edk_cloudy;
    private ImageButton edk_shade;
    /**
     * Array of the eight preset buttons, so that setup can loop over them when highlighting the
     * one matching the current value.
     */
    private ImageButton[] kelvinButtons;

    private editor_collec_adapter coll_adapter;

    /**
     * False while hidden; collecSelect ignores taps until didAppear sets it to true again.
     */
    boolean isLoaded = false;
    /**
     * True from the start of a SeekBar drag until 700 ms after it ends. While it is set, setup
     * leaves the slider bounds and the text alone, and the picker scroll callbacks do nothing.
     */
    boolean isSliding = false;
    /**
     * Set on a picker touch-down and cleared 1800 ms after the last down or up; the picker scroll
     * callbacks act only while it is true.
     */
    boolean isScrolling = false;
    /**
     * Becomes true once the first setup after didAppear has run; the ghost placeholder can only be
     * shown before that.
     */
    boolean settedup = false;
    /**
     * Makes setup show the slider even when cached.step is 0, which the headphone volume and audio
     * gain cases rely on.
     */
    boolean force = false;
    /**
     * Re-entry guard for setup: while it is true, a new setup call reschedules itself 200 ms later
     * instead of running.
     */
    boolean settingup = false;

    /**
     * Parameter ids this editor follows. The first one chooses the cache to edit, and setup may
     * append HISTOGRAM or AUDIO_VU_DATA so that updated() sends those ids to the side image.
     */
    public ArrayList<String> knownParams = new ArrayList<String>();
    /**
     * When true, adjustValue snaps the slider to the nearest list value, the text field keeps its
     * input type, and values are shown with one decimal place.
     */
    boolean sliderFromList = false;
    /**
     * Debounce handler shared by updated() and setup; each post removes the pending ones first, so
     * only the latest refresh runs.
     */
    Handler updateTimer = new Handler(Looper.getMainLooper());
    /**
     * Character whitelist last computed by the text watcher; a non-empty value also sends
     * sendValue down the string path.
     */
    String allo = "";
    paramCache cached = new paramCache();
    /**
     * When true, picks and slider moves are sent at once and Done sends nothing more. setup clears
     * it for a few ids, whose value then goes out only on Done.
     */
    boolean sendImmediately = true;

    /**
     * Index into pickerData of the last grid tap, or -1 when none.
     */
    public int selectedItem = -1;

    /**
     * -142857 marks "no value": sendValue skips sending it, Cancel won't revert to it, and a
     * default_val equal to it hides RESET.
     */
    int lastIntVal = -142857;
    /**
     * Value on entry, which Cancel writes back when changes were already sent in immediate mode.
     */
    int origValue = -142857;
    String origStr = "";
    /**
     * Last text written into the field by setEditText. validateTextField sends nothing while the
     * field still equals it, so only user edits count.
     */
    private String origTxt = "";
    String lastStr = "";
    /**
     * Last value sent by the slider listener, so repeated progress events that snap to the same
     * value are not sent twice.
     */
    int lastsent = 0;

    public int colorAccent = fool.cx.deepRed;
    /**
     * Accent last applied to the slider drawables; setup recolours them only when colorAccent
     * differs from it.
     */
    int oldaccent = fool.cx.pinkclear;
    /**
     * Copy of cached.listDict refreshed by setup; dataList holds the decorated label of each entry
     * at the same index.
     */
    public ArrayList<listItem> pickerData = new ArrayList<listItem>();
    ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Column count of the current grid layout manager, -1 before the first one, so setGrid
     * replaces the manager only when the count changes.
     */
    int oldgrid=-1;

    /**
     * Current list index taken from the cache in setup.
     */
    int curIdx = 0;
    /**
     * Index the wheel picker was last moved to, so setup does not move it to the same place again.
     */
    public int moov = -1;

    /**
     * Picks the landscape or portrait layout from the orientation at inflation time. setupView
     * looks up the same ids in either one, so both layouts must contain them.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_main_land, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_main, container, false);
        }

        setupView();
        return mRootView;
    }

    /**
     * Each button passed here gets the shared press handling that ends in buttonAction, plus the
     * app font.
     */
    private void setupB(Button b) {
        buttonTouchSetup(b);
        fool.setFont(b);
    }

    /**
     * Image buttons act on touch-down through imageButtonAction.
     */
    private void setupIB(ImageButton b) {
        imageButtonTouchSetup(b);
    }

    /**
     * Runs once per inflation: it caches view references, applies fonts and wires touch handling.
     * Per-show state is set later, in didAppear.
     */
    private void setupView() {
        edit_extraB = (ConstraintLayout) mRootView.findViewById(R.id.edit_extraB);
        edit_ghost = (ConstraintLayout) mRootView.findViewById(R.id.edit_ghost);
        kelvinCustonView = (ConstraintLayout) mRootView.findViewById(R.id.editor_kelvinCustomView);
        editorRecyclerBox = (ConstraintLayout) mRootView.findViewById(R.id.editorRecyclerBox);
        collecView = (RecyclerView) mRootView.findViewById(R.id.edit_collection);
        foolpickerV = (foolPicker) mRootView.findViewById(R.id.edit_foolpicker);
        imageLeft = (canvasImageMaker) mRootView.findViewById(R.id.edit_imageLeft);
        imageRight = (canvasImageMaker) mRootView.findViewById(R.id.edit_imageRight); //canvasimage right
        live = (ConstraintLayout) mRootView.findViewById(R.id.edit_screen169); //16:9
        editorTextField = (EditText) mRootView.findViewById(R.id.editorTextField);
        invisibleTextView = (TextView) mRootView.findViewById(R.id.invisibleTextView);
        editorTitle = (TextView) mRootView.findViewById(R.id.editorTitle);
        minMaxLabel = (TextView) mRootView.findViewById(R.id.minMaxLabel);
        textFieldClearButton = (ImageButton) mRootView.findViewById(R.id.edit_textFieldClearButton);
        slider = (SeekBar) mRootView.findViewById(R.id.edit_slider);
        editorCancelB = (Button) mRootView.findViewById(R.id.edit_cancelB);
        editorDoneB = (Button) mRootView.findViewById(R.id.edit_doneB);

        otherButton1 = (Button) mRootView.findViewById(R.id.edit_otherButton1);
        otherButton2 = (Button) mRootView.findViewById(R.id.edit_otherButton2);
        otherButton3 = (Button) mRootView.findViewById(R.id.edit_otherButton3);
        outsideButton = (Button) mRootView.findViewById(R.id.edit_outsideButton);


        edk_candle = (ImageButton) mRootView.findViewById(R.id.edk_candle);
        edk_cloudy = (ImageButton) mRootView.findViewById(R.id.edk_cloudy);
        edk_daylight = (ImageButton) mRootView.findViewById(R.id.edk_daylight);
        edk_flash = (ImageButton) mRootView.findViewById(R.id.edk_flash);
        edk_fluo = (ImageButton) mRootView.findViewById(R.id.edk_fluo);
        edk_shade = (ImageButton) mRootView.findViewById(R.id.edk_shade);
        edk_sodium = (ImageButton) mRootView.findViewById(R.id.edk_sodium);
        edk_tungsten = (ImageButton) mRootView.findViewById(R.id.edk_tungsten);

        // The order of this array only decides iteration order in setup; each button's tag carries
        // its own value.
        kelvinButtons = new ImageButton[]{edk_candle,edk_sodium,edk_tungsten,edk_fluo,edk_flash,edk_daylight,edk_cloudy,edk_shade};

        editorTitle.setTypeface(fool.fbold);
        editorTextField.setTypeface(fool.fbold);
        invisibleTextView.setTypeface(fool.fbold);
        minMaxLabel.setTypeface(fool.fbold);

        setupB(outsideButton);
        setupB(editorCancelB);
        setupB(editorDoneB);
        setupB(otherButton1);
        setupB(otherButton2);
        setupB(otherButton3);
        setupIB(edk_candle);
        setupIB(edk_cloudy);
        setupIB(edk_daylight);
        setupIB(edk_flash);
        setupIB(edk_fluo);
        setupIB(edk_shade);
        setupIB(edk_sodium);
        setupIB(edk_tungsten);
        setupIB(textFieldClearButton);
        initSeekBar();
    }

    /**
     * Entry point for grid taps. Taps are ignored while the grid is hidden or the editor is not
     * loaded.
     */
    public void collecSelect(int index, listItem it) {
        if ((isHid(collecView)) || (!isLoaded)) return;
        didSSelect(index,it);
    }

    private void didSSelect(int indx, listItem it) {
        // Out-of-range indexes are dropped, so a stale tap arriving after the list shrank does
        // nothing.
        if ((indx < 0) || (indx >= pickerData.size())) return;
        fool.tick();
        selectedItem = indx;
        lastIntVal = it.num;
        // Both lastIntVal and lastStr are updated, so sendValue can use whichever path cached.send
        // selects.
        lastStr = cached.decorated(it.str);

        // Labels are upper-cased only for plain list parameters: no character whitelist, not sent
        // as a string and not editable as free text.
        if (cached.allowed_characters.equals("") && !cached.send.equals("str") && !cached.canEditStr) {
            lastStr = lastStr.toUpperCase();
        }

        // An item with num -1 whose label ends in "..." is always sent at once, even when
        // sendImmediately is false. Any other choice in deferred mode only goes into the text
        // field and waits for Done.
        if ((sendImmediately) || ((lastIntVal == -1) && (lastStr.endsWith("..."))) ) {
            sendValue(true);
            // A language change closes the editor right after sending.
            if (cached.id.equals("LANGUAGE")) {
                closeMe("langage changed");
            }
        } else {
            setEditText(lastStr,"DID SELECT COLL");
        }
    }

    /**
     * Behaves like tapping Done, including validating a focused text field first.
     */
    public void doDoneAction() {
        buttonAction(editorDoneB);
    }

    /**
     * Column count grows with the list size, with lower thresholds when fool.isHoriz is false.
     * When it is true, 5 items give 3 columns, 10 give 4, and 4 or fewer stay at 2. When false, 2
     * items give 2, 3 to 6 give 3, and 7 give 4.
     */
    void setGrid() {
        int numberC = 2;
        if (fool.isHoriz) {
            if (cached.listDict.size() > 4) {
                if (cached.listDict.size() > 9) {
                    numberC = 4;
                } else {
                    numberC = 3;
                }
            }
        } else {
            if (cached.listDict.size() >= 3) {
                if (cached.listDict.size() > 6) {
                    numberC = 4;
                } else {
                    numberC = 3;
                }
            }
        }

        if (oldgrid != numberC) {
            collecView.setLayoutManager(new GridLayoutManager(fool.context, numberC));
            oldgrid = numberC;
        }
    }

    /**
     * A new adapter, keyed by the cache id, is built on every show; after that, setup only calls
     * notifyDataSetChanged on it.
     */
    void setupCollec() {
        setGrid();
        coll_adapter = new editor_collec_adapter(fool.context,cached.id);
        collecView.setAdapter(coll_adapter);
    }


    /**
     * Registers the picker listeners on each show. They read the fields directly, so they see
     * whatever cache and lists are current when they fire.
     */
    void setupPicker() {

        foolpickerV.setOnTouchListener(new View.OnTouchListener() {
            Handler h = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up reach the delayed commit below; other actions return at once
                // without posting.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        isSliding = false;
                        // A new touch cancels the commit still pending from the previous one, so
                        // rapid flicks settle once.
                        h.removeCallbacksAndMessages(null);
                        break;
                    default:
                        return false;
                }
                // 1800 ms after the last down or up, the picker counts as settled: scrolling is
                // cleared, the value is sent if immediate mode is on, and getRCP asks for the
                // parameter again.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isScrolling = false;
                        if (sendImmediately) {
                            sendValue(true);
                        }
                        fool.camUI.getRCP(cached.id);
                    }
                }, 1800);
                return false;
            }
        });

        foolpickerV.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener(){

            @Override
            public void onScrollChanged(int lastVisibleItemPosition) {
                // Live updates while scrolling run only when the slider is also shown and a touch
                // started the scroll, so moves made by moveTo or during a drag are ignored.
                if (!isVisi(slider) || isSliding || !isScrolling) return;

                // Matching is by decorated label, ignoring case, against dataList at the visible
                // position. The first match wins, and later items with the same label are never
                // reached.
                for (listItem it : pickerData) {
                    if (cached.decorated(it.str).toUpperCase().equals(dataList.get(lastVisibleItemPosition).toUpperCase())) {
                        lastIntVal = it.num;
                        lastStr = cached.decorated(it.str);
                        if (sendImmediately) {
                            sendValue(true);
                        }
                        return;
                    }
                }
            }

            @Override
            public void onScrollFinished(int lastVisibleItemPosition) {
                // Unlike onScrollChanged, the final position is committed even when the slider is
                // hidden.
                if (isSliding || !isScrolling) return;

                for (listItem it : pickerData) {
                    if (cached.decorated(it.str).toUpperCase().equals(dataList.get(lastVisibleItemPosition).toUpperCase())) {
                        lastIntVal = it.num;
                        lastStr = cached.decorated(it.str);
                        if ((sendImmediately) || ((lastIntVal == -1) && (lastStr.endsWith("..."))) ) {
                            sendValue(true);
                        }
                        return;
                    }
                }
            }
        });
    }





    @Override
    public void onHiddenChanged(boolean hid) {
        // Showing runs the full reset in didAppear. Hiding stops pending refreshes and undoes side
        // effects made while the editor was open.
        if (!hid) {
            didAppear();
        } else {
            isLoaded = false;
            // Cancelling the timer keeps a queued setup from running against a hidden editor.
            updateTimer.removeCallbacksAndMessages(null);
            // Leaving the rack-speed editor in sub-mode 7033 turns the lens tools off and rebuilds
            // the lens buttons.
            if (cached.id.contains("RACK_SPEED") && fool.subMode == 7033) {
                fool.camUI.lensTools = false;
                bLayouts.lensButtons();
                fool.camUI.refreshButtons("rack speed editor_main closed");
            }
            // setup took over the live view while open, so it is handed back here.
            if (isVisi(live)) {
                fool.baseActivity.restoreLive();
            }
            if (fool.notifFragment.isVisible()) {
                fool.baseActivity.reorder("notif");
            }
            // Dropping the cache means later callbacks see an empty paramCache instead of the one
            // just edited.
            cached = new paramCache();
        }
    }

    /**
     * Resets the editing state to its start values, then loads the cache for knownParams.get(0)
     * and builds the UI. The accent colour is chosen by a chain in which each later match
     * overrides the earlier ones: deep red, then top mode, audio, playback, sub-mode 7033 and the
     * notification colour, and finally the label's Red, Green, Blue or Color component.
     */
    private void didAppear() {
        isLoaded = false;
        isSliding = false;
        isScrolling = false;
        settedup = false;
        force = false;
        settingup = false;
        sliderFromList = false;

        updateTimer = new Handler(Looper.getMainLooper());
        allo = "";
        cached = new paramCache();
        sendImmediately = true;

        selectedItem = -1;

        lastIntVal = -142857;
        origValue = -142857;
        origStr = "";
        origTxt = "";

        lastStr = "";
        lastsent = 0;

        colorAccent = fool.cx.deepRed;
        oldaccent = fool.cx.pinkclear;

        pickerData = new ArrayList<listItem>();
        dataList = new ArrayList<String>();

        // The text field and overlays start plain or hidden; setup turns on only what the current
        // parameter needs.
        editorTextField.setInputType(InputType.TYPE_CLASS_TEXT);
        editorTextField.setTypeface(fool.fbold);

        minMaxLabel.setVisibility(View.INVISIBLE);
        otherButton1.setVisibility(View.INVISIBLE);
        otherButton2.setVisibility(View.INVISIBLE);
        otherButton3.setVisibility(View.INVISIBLE);
        textFieldClearButton.setVisibility(View.INVISIBLE);
        imageLeft.setVisibility(View.INVISIBLE);
        imageRight.setVisibility(View.INVISIBLE);
        live.setVisibility(View.INVISIBLE);
        edit_ghost.setVisibility(View.GONE);
        kelvinCustonView.setVisibility(View.GONE);
        edit_extraB.setVisibility(View.GONE);

        slider.setVisibility(View.GONE);
        editorRecyclerBox.setVisibility(View.VISIBLE);
        // With nothing to edit, the editor closes straight away.
        if (knownParams.size() == 0) {
            closeMe("NO PARAM");
            return;
        }
        cached = fool.camUI.getCache(knownParams.get(0));
        // Kept for Cancel, which writes these back if changes were already sent.
        origStr = cached.str;
        origValue = cached.val;
        collecView.setVisibility(View.INVISIBLE);
        foolpickerV.setVisibility(View.INVISIBLE);
        setupTextField();

        // SQUARELENS ///////
        if (knownParams.contains("RACK_SPEED")) {
            // RACK_SPEED has no device cache. A synthetic one is built with divider 100 and range
            // 0 to 18000, that is 0 to 180 s, sent through the manual path, and stored in
            // paramCollec under its id.
            cached = new paramCache();
            cached.id = "RACK_SPEED";
            cached.is_enabled = true;
            cached.is_supported = true;
            cached.send = "manual";
            cached.divider = 100;
            cached.min = 0;
            cached.max = 18000;
            cached.suffix = " s";
            cached.max_len = 5;
            cached.default_val = -142857;
            editorCancelB.setVisibility(View.INVISIBLE);
            colorAccent = fool.cx.orange;
            cached.label_full = "RACK " + fool.squareLens.getModeName(fool.squareLens.controlMode) + " SPEED";
            fool.camUI.connectedCam.paramCollec.put(cached.id,cached);
        }

        editorTitle.setText(cached.decorated_lab().toUpperCase());
        if (!isLoaded) { //setup once
            isLoaded = true;
        }

        // Progress is zeroed here so that the check in setup sees 0 and takes the out-of-range
        // step before the real value is applied.
        slider.setProgress(0);
        sliderFromList = false;

        colorAccent = fool.cx.deepRed;

        if (fool.topMode == 705) {
            colorAccent = fool.cx.deepblue;
        }
        if ((fool.topMode == 704) || (cached.id.contains("AUDIO"))) {
            colorAccent = fool.cx.green;
        }
        if (fool.camUI.isInPlayback) {
            colorAccent = fool.cx.green;
        }
        if (fool.subMode == 7033) {
            colorAccent = fool.cx.orange;
        }
        if (fool.baseActivity.fragmentIsVisible("notif")) {
            colorAccent = fool.notifFragment.colbase;
        }
        if (!cached.id.contains("KEY_MAPPING_")) {
            editorCancelB.setVisibility(View.VISIBLE);
        }

        if (cached.label_components.contains("Red")) {
            colorAccent = fool.cx.deepRed;
        } else if (cached.label_components.contains("Green")) {
            colorAccent = fool.cx.green;
        } else if (cached.label_components.contains("Blue")) {
            colorAccent = fool.cx.lightblue;
        } else if (cached.label_components.contains("Color")) {
            colorAccent = fool.cx.darkGray;
        }

        if (!cached.id.equals("COLOR_TEMPERATURE") ) {
            kelvinCustonView.setVisibility(View.GONE);
        }
        // The listeners and the adapter must exist before setup, which refreshes the adapter and
        // moves the picker.
        setupPicker();
        setupCollec();
        // Exceptions from setup are logged and not rethrown, so didAppear still goes on to set
        // settedup.
        try {
            setup("appear");
        } catch (Exception ex) {
            fool.l("ERROR SETUP " + ex);
            ex.printStackTrace();
        }

        // From here on, setup no longer shows the ghost placeholder.
        settedup = true;

    }

    /**
     * Rebuilds the editor from cached. It is called on show, 100 ms after matching updates, after
     * a rack-speed send, and from its own deferred retry. The list copies are refreshed before the
     * re-entry guard, so a deferred call still sees current data.
     */
    private void setup(String logSource) {
        if (cached.id.equals("RACK_SPEED")) {
            // Rack speed regenerates its cache values and list from the lens on every pass.
            updateRackSpeed();
        }

        hideKeyboard();
        pickerData.clear();
        pickerData.addAll(cached.listDict);
        curIdx = cached.curListIdx;

        dataList.clear();
        int indx = 0;
        // Builds dataList in step with pickerData and gives the picker the raw label at curIdx. If
        // curIdx is out of range, latestStr keeps its previous value.
        for (listItem it : pickerData) {
            dataList.add(cached.decorated(it.str));
            if (indx == curIdx) {
                foolpickerV.latestStr = it.str;
            }
            indx = indx + 1;
        }

        foolpickerV.setDataList(dataList);
        setGrid();
        // Set back to true on each pass; the id check below is the only place in setup that clears
        // it.
        sendImmediately = true;

        // A setup already in progress reschedules this one 200 ms later, replacing any other
        // refresh queued on updateTimer.
        if (settingup) {
            updateTimer.removeCallbacksAndMessages(null);
            updateTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setup("delayed");
                }
            }, 200);
            return;
        }
        settingup = true;

        // While the user drags the slider, the text keeps showing the dragged value instead of the
        // cached one.
        if (!isSliding) {
            setEditText(cached.decorated_str(),"NOT SLIDING UPDATE");
        }

        editorTextField.setTextColor(cached.statusColor());

        // These ids are sent only when Done is pressed.
        if (Arrays.asList(new String[]{"SLATE_CAMERA_ID", "RECORD_FORMAT", "PROJECT_FRAME_RATE", "SENSOR_FRAME_RATE"}).contains(cached.id)) {
            sendImmediately = false;
        }
        // Headphone volume takes its slider bounds from its list, with divider 1. Example: items
        // 0, 5 and 10 give min 0 and max 10.
        if (cached.id.equals("HEADPHONE_VOLUME")) { //compute min max from the list
            int minValue = 10000000;
            int maxValue = 0;
            for (listItem it : pickerData) {
                if (it.num < minValue) minValue = it.num;
                if (it.num > maxValue) maxValue = it.num;
            }
            cached.divider = 1;
            cached.min = minValue;
            cached.max = maxValue;
            force = true;
        }

        // Audio gain snaps the slider to list values, shows " dB" when there is no suffix, and
        // uses divider 1000. Bounds are taken only when the sentinels changed, meaning the list
        // had items. Example: items -12000 and 24000 give a range shown as -12 to 24 dB.
        if (cached.id.contains("AUDIO") && cached.id.contains("GAIN")) {
            if (cached.suffix.equals("")) {
                cached.suffix = " dB";
            }
            int minValue = 10000000;
            int maxValue = -10000000;
            for (listItem it : pickerData) {
                if (it.num < minValue) minValue= it.num;
                if (it.num > maxValue) maxValue= it.num;
            }
            sliderFromList = true;
            force = true;
            cached.divider = 1000;
            if ((minValue != 10000000) && (maxValue != -10000000)) {
                cached.min = minValue;
                cached.max = maxValue;
            }
        }

        // The slider is used for stepped values, the forced cases above and rack speed.
        if ((cached.step != 0) || (force) || (cached.id.contains("RACK_SPEED")) ) {
            // Colour temperature is capped at 10000, and each preset whose tag value differs is
            // dimmed. Example: a tag of 205600 gives kv 56, which stays lit when cached.val is
            // 5600 to 5699.
            if (cached.id.equals("COLOR_TEMPERATURE")) {
                cached.max = 10000;
                kelvinCustonView.setVisibility(View.VISIBLE);
                colorAccent = fool.createRGBKelvin(cached.val);
                for (ImageButton imba : kelvinButtons) {
                    int kelV = fool.intfromStr(imba.getTag().toString());
                    if ((kelV > 200000) && (kelV < 300000)) {
                        int kv = (kelV-200000)/100;
                        if (cached.val/100 == kv) {
                            imba.setAlpha(1.0f);
                        } else {
                            imba.setAlpha(0.5f);
                        }
                    }
                }
            }

            if (cached.id.equals("TINT")) {
                // Tint hue is 123.48 for positive values and 288 otherwise, with saturation
                // |val|/55000. Example: val -27500 gives hue 288 and saturation 0.5.
                colorAccent = Color.HSVToColor(255, new float[]{cached.val > 0 ? 123.48f : 288.0f, Math.abs(cached.val / 55000.0f), 0.9f});
            }

            // The thumb and progress layer 1 of the LayerDrawable are tinted with brighter
            // variants. The index and the ClipDrawable cast depend on the slider's progress
            // drawable having that shape.
            if (oldaccent != colorAccent) {
                slider.getThumb().setColorFilter(fool.luminosityColor(colorAccent,2.5f), PorterDuff.Mode.MULTIPLY);
                LayerDrawable progressDrawable = (LayerDrawable) slider.getProgressDrawable();
                ClipDrawable progressClip = (ClipDrawable) progressDrawable.getDrawable(1);
                progressClip.setColorFilter(fool.luminosityColor(colorAccent,3.5f), PorterDuff.Mode.MULTIPLY);
                slider.setProgressDrawable(progressDrawable);
                oldaccent = colorAccent;
            }

            // Bounds and progress are not touched mid-drag, so the thumb does not jump under the
            // finger.
            if (! isSliding) {
                slider.setMin(cached.min);
                if (cached.id.equals("COLOR_TEMPERATURE")) cached.max = 10000;
                slider.setMax(cached.max);
                // From 0, progress is first set far below the range, which SeekBar clamps to min,
                // before the real value is applied.
                if (slider.getProgress() == 0) {
                    slider.setProgress((int)-1000000);
                }
                slider.setProgress(cached.val);
                slider.setVisibility(View.VISIBLE);
            }

            // List-snapped sliders keep the text field as it is; other slider parameters get a
            // signed decimal number keyboard.
            if (!sliderFromList) {
                editorTextField.setEnabled(true);
                editorTextField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            // A max this close to Integer.MAX_VALUE makes the slider invisible and disabled while
            // it keeps its space.
            if (cached.max > 2147483600) {
                slider.setAlpha(0.0f);
                slider.setEnabled(false);
            } else {
                slider.setAlpha(1.0f);
                slider.setEnabled(true);
            }
        }

        // The rack-speed slider stops at 3000, while typed or picked values may go up to the cache
        // max of 18000.
        if (cached.id.equals("RACK_SPEED")) {
            editorTextField.setEnabled(true);
            editorTextField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            slider.setMax(3000);
        }

        // A real default adds RESET and, when the min/max label is showing, appends the default
        // divided by the divider. Example: default 2500 with divider 100 passes 25.0 to
        // floatToString, between the prefix and the suffix.
        if (cached.default_val != -142857) {
            otherButton1.setText("RESET");
            otherButton1.setTextColor(colorAccent);
            otherButton1.setVisibility(View.VISIBLE);
            if (isVisi(minMaxLabel)) {
                minMaxLabel.setText(String.valueOf(minMaxLabel.getText()) + "     DEF : " + cached.decorated(cached.prefix) + fool.floatToString(((float) cached.default_val / cached.divider)) + cached.decorated(cached.suffix));
            }
        }

        // Custom lists show EDIT LIST and ask camUI for the list contents.
        if (cached.has_custom_list) {
            otherButton2.setText("EDIT LIST");
            otherButton2.setTextColor(Color.rgb(.6f,.7f,.6f));
            otherButton2.setVisibility(View.VISIBLE);
            edit_extraB.setVisibility(View.VISIBLE);
            fool.camUI.getCustomList(cached.id);
        }

        // A default_str other than a single space also offers RESET; buttonAction uses the same "
        // " test to pick which default to send.
        if (!cached.default_str.equals(" ")) {
            otherButton1.setText("RESET");
            otherButton1.setTextColor(colorAccent);
            otherButton1.setVisibility(View.VISIBLE);
        }

        // LUT parameters turn otherButton1 into [NONE], replacing RESET. This accent change comes
        // after the slider tint, so only the title picks it up.
        if (cached.id.contains("_LUT")) {
            colorAccent = fool.cx.deepblue;
            otherButton1.setText("[NONE]");
            otherButton1.setTextColor(colorAccent);
            otherButton1.setVisibility(View.VISIBLE);
        }

        // Both exposure ids draw the shutter-angle image from the EXPOSURE_ANGLE cache. The image
        // is revealed only when neither it nor the live view is shown yet, and it is redrawn 120
        // ms later at its laid-out size.
        if (("EXPOSURE_ANGLE".equals(cached.id)) || ("EXPOSURE_INTEGRATION_TIME".equals(cached.id)) ) {
            fool.camUI.getCache("EXPOSURE_ANGLE");
            imageLeft.Mode = "createAngleShutterImage";
            imageLeft.angle = fool.camUI.getCache("EXPOSURE_ANGLE").val;
            imageLeft.redraw();
            if ((isHid(imageLeft)) && (isHid(live))) {
                imageLeft.setVisibility(View.VISIBLE);
                fool.mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageLeft.w = imageLeft.getWidth();
                        imageLeft.h = imageLeft.getHeight();
                        imageLeft.redraw();
                    }
                }, 120);
            }

        }
        // Side images appear for slider parameters and for the listed exposure and colour ids.
        if ((isVisi(slider)) || (Arrays.asList(new String[]{"EXPOSURE_ANGLE", "EXPOSURE_INTEGRATION_TIME","ISO","APERTURE","EXPOSURE_DISPLAY","EXPOSURE_ADJUST","COLOR_TEMPERATURE","TINT"}).contains(cached.id))) {
            if (isHid(imageRight)) {
                // Audio ids use the VU image, and all others except lens rack use the histogram.
                // Adding the id to knownParams is what makes updated() redraw it; the contains
                // check keeps a repeated setup from adding it twice.
                if ((cached.id.contains("AUDIO")) || (cached.id.contains("HEADPHONE"))) {
                    if (!knownParams.contains("AUDIO_VU_DATA")) {
                        knownParams.add("AUDIO_VU_DATA");
                        imageRight.Mode = "createAudio";
                    }
                } else {
                    if ((!cached.id.contains("LENS_RACK")) && (!knownParams.contains("HISTOGRAM"))) {
                        imageRight.Mode = "createHistoCam";
                        knownParams.add("HISTOGRAM");
                    }
                }
                imageRight.setVisibility(View.VISIBLE);
                fool.mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sized from imageLeft, not from itself, once layout has run.
                        imageRight.w = imageLeft.getWidth();
                        imageRight.h = imageLeft.getHeight();
                        imageRight.redraw();
                    }
                }, 120);
            }

            // When fool.isHoriz is true, the live view replaces the left image, and tapping it
            // acts as Done.
            if (fool.isHoriz) {
                imageLeft.setVisibility(View.INVISIBLE);
                if (isHid(live)) {
                    live.setVisibility(View.VISIBLE);
                    live.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonAction(editorDoneB);
                        }
                    });
                    fool.baseActivity.addLive(400);
                }
            }
        }

        // Free-text or editable-int parameters switch to capitalised text input, overriding any
        // numeric type set above.
        if ((cached.canEditStr) || (cached.canEditInt)) {
            editorTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editorTextField.setEnabled(true);
        }

        // Password ids get a masked field and a SHOW toggle. This step comes after the other
        // input-type changes, so it wins over them.
        if ((cached.is_password) || (cached.id.contains("PASSWORD"))) {
            otherButton1.setText("SHOW");
            otherButton1.setTextColor(fool.cx.lightGray);
            otherButton1.setVisibility(View.VISIBLE);

            editorTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if ((isHid(kelvinCustonView)) && (isHid(imageRight)) && (isHid(imageLeft)) && (isHid(live)) && (!settedup) && (editorTextField.isEnabled())) {
            if (fool.isHoriz) {
            }
        }

        editorTitle.setTextColor(colorAccent);
        // Lists of 2 to 24 items, other than CDL_ or _LUT ids, use the grid; longer lists and
        // those ids use the wheel picker, which is left alone mid-gesture. With one item or none,
        // neither view is shown.
        if (!(pickerData.size() > 1)) {
        } else {
            if ((pickerData.size() < 25) && (!cached.id.contains("CDL_")) && (!cached.id.contains("_LUT")) ) {
                foolpickerV.setVisibility(View.INVISIBLE);
                collecView.setVisibility(View.VISIBLE);
                coll_adapter.notifyDataSetChanged();
                // After 50 ms, if the adapter has a selection within range, the grid scrolls to
                // it; errors are only logged.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { // delay to move selection
                    @Override
                    public void run() {
                        try {
                            if ((coll_adapter.selectedIDX != -1) && (coll_adapter.selectedIDX < pickerData.size()) ) {
                                collecView.smoothScrollToPosition(coll_adapter.selectedIDX);
                            }
                        }catch(Exception ex) {
                            fool.l("scroll error" + ex);
                        }

                    }
                }, 50);
            } else if ((isScrolling) || (isSliding)) {
            } else {
                if (curIdx != moov) {
                    foolpickerV.moveTo(curIdx);
                    moov = curIdx;
                }
                collecView.setVisibility(View.INVISIBLE);
                foolpickerV.setVisibility(View.VISIBLE);
            }
        }

        // On the first setup, when no list is shown, the recycler box collapses and the ghost
        // placeholder appears.
        if ((isHid(collecView)) && (isHid(foolpickerV)) && (!settedup)) {
            edit_ghost.setVisibility(View.VISIBLE);
            editorRecyclerBox.setVisibility(View.GONE);
        }

        if ((isHid(slider)) && (!settedup)) {
            if (fool.isHoriz) {

            }
        }

        // Lets the next setup call run instead of deferring.
        settingup = false;
    }


    /**
     * Clearing focus first also silences the text watcher, which requires focus. Failures from the
     * input manager are logged and ignored.
     */
    void hideKeyboard() {
        editorTextField.clearFocus();
        textFieldClearButton.setVisibility(View.INVISIBLE);
        try {
            fool.inputManager.hideSoftInputFromWindow(editorTextField.getWindowToken(), 0);
        } catch (Exception ex) {
            fool.l("KEYBOARD ERROR " + ex);
        }
    }

    /**
     * The field starts disabled and plain; setup enables it for numeric or editable parameters.
     */
    void setupTextField() {
        editorTextField.setEnabled(false);
        editorTextField.setInputType(InputType.TYPE_CLASS_TEXT);
        editorTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action validates, but any editor action hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    validateTextField();
                    handled = true;
                }
                hideKeyboard();
                return handled;
            }
        });

        editorTextField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Numeric parameters swap the decorated display for the bare number when focus
                // arrives. Example: val 1250 with divider 100 passes 12.5 to floatToString; with
                // divider 0, 1250 is shown as is.
                if (hasFocus) {
                    if (cached.send.equals("int") || (cached.send.equals("manual"))) {
                        if (cached.divider != 0) {
                            String sta = fool.floatToString(cached.val / (float) cached.divider);
                            setEditText(sta,"FOCUS CHANGED HAS DIVIDER");
                        } else {
                            setEditText(cached.val + "","FOCUS CHANGED");
                        }
                    }
                    checkMax();
                }
            }
        });

        editorTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only user typing counts: the field must be enabled and focused, so text set by
                // code while it is unfocused is ignored.
                if ((editorTextField.isEnabled()) && (editorTextField.isFocused())) {
                    if ((s.length() == 0)) {
                        textFieldClearButton.setVisibility(View.INVISIBLE);
                        return;
                    }
                    textFieldClearButton.setVisibility(View.VISIBLE);
                    checkMax();
                    allo = cached.allowed_characters;

                    // Any numeric parameter switches to int sending (the app's own "manual" values
                    // stay manual) and restricts input to digits, '.', ',' and '-'.
                    if ((cached.send.equals("int")) || (cached.send.equals("manual")) || (cached.step != 0)) {
                        // This rewrites cached.send, so later sends for this cache take the int
                        // path.
                        if (!cached.send.equals("manual")) cached.send = "int";
                        allo = "0123456789.,-";
                    }

                    // Characters outside the whitelist are stripped. The field is rewritten only
                    // when the result differs from both the typed text and the current text, which
                    // keeps the watcher from looping on its own update.
                    if (allo.length() > 0) {
                        String st = fool.cleanText(s.toString(),allo,"");
                        if ((!st.equals(s.toString())) && (!st.equals(editorTextField.getText().toString()))) {
                            setEditText(st,"white listed");
                        }
                    }
                    // Below min_len, Done is disabled and dimmed and a red hint is shown; reaching
                    // the length restores Done.
                    if (cached.min_len > 0) {
                        if (editorTextField.getText().length() < cached.min_len) {
                            minMaxLabel.setText("MINIMUM " + (cached.min_len) + " CHARACTERS");
                            minMaxLabel.setTextColor(fool.cx.deepRed);
                            minMaxLabel.setVisibility(View.VISIBLE);
                            editorDoneB.setEnabled(false);
                            editorDoneB.setAlpha(0.3f);
                            return;
                        }
                    }
                    minMaxLabel.setVisibility(View.INVISIBLE);
                    editorDoneB.setEnabled(true);
                    editorDoneB.setAlpha(1.0f);
                }
            }
        });
    }

    /**
     * A max_len of 0 or 1 is treated as 8. Example: with max_len 5, typing 123456 is cut to 12345.
     */
    private void checkMax() {
        int lim = cached.max_len;
        if ((lim == 0) || (lim == 1)) {
            lim = 8;
        }
        if (editorTextField.getText().length() > lim) {
            setEditText(editorTextField.getText().toString().substring(0,lim),"MAX CHECK");
            editorTextField.setSelection(editorTextField.getText().length());
        }
    }

    /**
     * Free text is sent and closes the editor. Numeric text is parsed, scaled by the divider (0 is
     * treated as 1) and passed through checkVal; for example, "12.5" with divider 100 gives 1250.
     * Unchanged text returns before anything else, including the final getRCP.
     */
    private void validateTextField() {
        if (editorTextField.isEnabled()) {
            String st = editorTextField.getText().toString();
            if (st.equals(origTxt)) return;
            if (cached.canEditStr) {
                lastStr = st;
                sendValue(true);
                closeMe("text field validate");
            } else if (cached.send.equals("int") || (cached.send.equals("manual"))) {
                try {
                    Float val = Float.parseFloat(st);
                    if (cached.divider == 0) {
                        cached.divider = 1;
                    }
                    lastIntVal = (int)(val * cached.divider);
                    lastIntVal = checkVal(lastIntVal);
                    sendValue(true);
                } catch (Exception ex) {
                    fool.l("ERROR READING VALUE FOR TEXTFIELD EDITOR : " + st + "    " + ex);
                }
            }
        }
        // Asks for the current value again through getRCP after any validation.
        fool.camUI.getRCP(cached.id);
    }

    /**
     * Rounds toward zero to a multiple of step (a step of 0 or 1 skips this), then clamps to min
     * and max unless the two are equal, which equals compares. Example: step 5 turns 23 into 20
     * and -23 into -20.
     */
    private int checkVal(int val) {
        if ((cached.step != 0) && (cached.step != 1)) {
            val -= val % cached.step;
        }

        if (cached.id.equals("COLOR_TEMPERATURE")) {
            cached.max = 10000;
        }

        if (!cached.min.equals(cached.max)) {
            if (val < cached.min) {
                val = cached.min;
            }
            if (val > cached.max) {
                val = cached.max;
            }
        }
        return val;
    }

    /**
     * The hidden TextView gets the upper-cased text at once so its text size can be read. 30 ms
     * later the real field takes the text and that size, converted by autosizeText, and origTxt
     * records what was written.
     */
    private void setEditText(String str, String src) {
        invisibleTextView.setText(str.toUpperCase(), TextView.BufferType.EDITABLE);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                editorTextField.setText(str);
                editorTextField.setTextSize(autosizeText(Float.valueOf(invisibleTextView.getTextSize())));
                origTxt = str;
            }
        }, 30);
    }

    /**
     * Divides a pixel size by fool.displayDensity, giving the scaled unit that setTextSize(float)
     * takes. Example: 48 px at density 3 gives 16.
     */
    private Float autosizeText(Float num) {
        Float longer = (num / fool.displayDensity);
        return longer;
    }

    /**
     * Called with ids that changed; only ids in knownParams matter. Side-image ids redraw at once,
     * and any other match schedules setup 100 ms later, dropping refreshes already queued. The
     * returned string tells the caller whether a refresh was queued.
     */
    public String updated(ArrayList<String> dpars) {
        boolean ok = false;
        for (String par : knownParams) {
            if (dpars.contains(par)) {
                switch (par) {
                    case "HISTOGRAM":
                        refreshHisto();
                        break;
                    case "AUDIO_VU_DATA":
                        refreshAudio();
                        break;
                    default:
                        // A match triggers a refresh only when the current cache has a non-empty
                        // str.
                        if (!cached.str.equals("")) {
                            ok = true;
                        }
                        break;
                }
            }
        }
        if (ok) {
            updateTimer.removeCallbacksAndMessages(null);
            updateTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setup("updated editor");
                }
            }, 100);
            return "EDItOR";
        } else {
            return "NO UPDATE";
        }
    }

    /**
     * Both side-image refreshes redraw imageRight in whatever Mode setup chose.
     */
    private void refreshHisto() {
        imageRight.redraw();
    }

    private void refreshAudio() {
        imageRight.redraw();
    }

    /**
     * Reads the lens speed in seconds and fills the cache with it. val is seconds times the
     * divider, and the list holds the fixed presets in hundredths plus the current value, inserted
     * before the first larger preset. Example: 2.5 s gives val 250, str "2.5 s" and a 250 entry
     * between 200 and 300; 2.0 s gives str "2 s" and matches the 200 preset.
     */
    private void updateRackSpeed() {
        float spe = fool.squareLens.getRackSpeed(fool.squareLens.controlMode);
        cached.str = String.format("%.1f s", spe);
        if ((int)spe == spe) {
            cached.str = (int)spe + " s";
        }
        cached.val = (int)(spe * cached.divider);
        cached.abbr = cached.str;
        ArrayList<listItem> lis = new ArrayList<listItem>();
        int[] duh = {50,100,200,300,400,500,1000,1500,2000,3000,6000,12000,18000};
        boolean added = false;
        for (int it : duh) {
            // added lets the current value go in at most once, and not at all when it equals a
            // preset; a value above 18000 is never inserted.
            if ((it > cached.val) && (!added)) {
                cached.curListIdx = 0;
                listItem li = new listItem();
                li.num = cached.val;
                li.str = fool.floatToString(cached.val/100f) + " s";
                lis.add(li);
                added = true;
            }
            listItem li = new listItem();
            li.num = it;
            li.str = fool.floatToString(it/100f) + " s";
            lis.add(li);
            if (cached.val == it) {
                cached.curListIdx = 0;
                added = true;
            }
        }
        cached.listDict = lis;
    }

    /**
     * Press dims the button and records its bounds in parent coordinates. A move outside restores
     * the alpha, and a release inside plays the animation and runs buttonAction, so dragging off
     * the button cancels the tap.
     */
    private void buttonTouchSetup(Button b) {
        b.setOnTouchListener(new View.OnTouchListener() {
            Rect r;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // Touch coordinates are relative to the view, so they are offset by left
                        // and top before being compared with the parent-space rect.
                        if (!r.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY()) ) {
                            v.setAlpha(1.0f);
                        } else {
                            v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            v.setAlpha(1.0f);
                            buttonAction(b);
                            fool.tick();
                        }
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!r.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                            v.setAlpha(1.0f);
                            return true;
                        }
                }
                return false;
            }
        });
    }

    /**
     * While the user is typing, any button except otherButton1 ends editing. Done validates the
     * typed text first, so a typed value is sent before Done's own send.
     */
    private void buttonAction(Button b) {
        fool.tick();
        if ((editorTextField.isFocused()) && (b != otherButton1)) {
            if (b.equals(editorDoneB)) {
                validateTextField();
            }
            textFieldClearButton.setVisibility(View.INVISIBLE);
            editorTextField.clearFocus();
        }

            if (b.equals(outsideButton)) {
                closeMe("OUTSIDE BUTTON");
            } else if (b.equals(editorCancelB)) {
                // Cancel undoes only sends already made in immediate mode, restoring origValue or
                // origStr. An unset origValue or a "..." item is not reverted.
                if (cached.send.equals("int")) {
                    if ((sendImmediately) && (origValue != lastIntVal) && (origValue != -142857) && (!((lastIntVal == -1) && (lastStr.endsWith("...")))) ) {
                        fool.camUI.setRCP(cached.id,origValue,true);
                    }
                } else if ((cached.send.equals("str") && (sendImmediately) && (!origStr.equals(editorTextField.getText().toString())))) {
                    fool.camUI.setRCP(cached.id,origStr);
                }
                closeMe("CANCEL BUTTON");
            } else if (b.equals(editorDoneB)) {
                // In immediate mode the value has already gone out, so Done sends only when
                // sending was deferred.
                if ((!sendImmediately) && (!((lastIntVal == -1) && (lastStr.endsWith("...")))) ) {
                    sendValue(true);
                }
                closeMe("DONE");
            } else if (b.equals(otherButton1)) {
                // otherButton1's label selects its action, so whichever label setup set last
                // decides what it does.
                switch (b.getText().toString()) {
                    case "HIDE":
                        editorTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        otherButton1.setText("SHOW");
                        break;
                    case "SHOW":
                        editorTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        otherButton1.setText("HIDE");
                        break;
                    case "[NONE]":
                        fool.lutFragment.applyNone();
                        closeMe("NO LUT");
                        break;
                    case "RESET":
                        // A default_str of a single space means there is no string default, so the
                        // numeric default is sent.
                        if (cached.default_str.equals(" ")) {
                            fool.camUI.setRCP(cached.id, cached.default_val.intValue(),true);
                        } else {
                            fool.camUI.setRCP(cached.id, cached.default_str);
                        }
                        closeMe("reset");
                        break;
                    default:
                        break;
                }
            } else if (b.equals(otherButton2)) {
                if (cached.has_custom_list) {
                    fool.camUI.openEditList(cached.id);
                }
            } else {
                fool.l("UNKNOWN BUTTON EDITOR");
            }

        // The keyboard stays up for otherButton1, so SHOW and HIDE can be used while typing.
        if (b != otherButton1) hideKeyboard();
    }

    /**
     * Image buttons fire on touch-down and cannot be cancelled by dragging away, unlike text
     * buttons.
     */
    private void imageButtonTouchSetup(ImageButton imBut) {
        imBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        imageButtonAction(imBut);
                        fool.tick();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Each tag is parsed, the clear button's included. Tags between 200000 and 300000 are presets:
     * TINT is set to 0, then the tag value minus 200000 is sent. Example: tag 203200 sends 3200 to
     * the current id.
     */
    private void imageButtonAction(ImageButton b) {
        isSliding = false;
        isScrolling = false;
        int kelvV = fool.intfromStr(b.getTag().toString());
        if (b.equals(textFieldClearButton)) {
            setEditText("", "CLEAR TEXT FIELD B !");
        } else if ((kelvV > 200000) && (kelvV < 300000)) {
            fool.camUI.setRCP("TINT",0,true);
            fool.camUI.setRCP(cached.id,kelvV-200000,true);
            hideKeyboard();
        }
    }

    /**
     * Asks baseActivity to hide this fragment by its tag.
     */
    public void closeMe(String src) {
        fool.baseActivity.hideFragment(getTag(),true);
    }

    /**
     * Decimal places come from the divider's digit count minus one, 5 for dividers up to 9, and 1
     * for list-snapped sliders. Example: lastIntVal 1250 with divider 100 passes 12.5 and 2
     * places. Text ending in " dB" keeps its case; anything else is upper-cased.
     */
    void updateDisplayVal() {
        if (cached.send.equals("int") || (cached.send.equals("manual"))) {
            int divi = cached.divider > 9 ? ("" + cached.divider).length() -1 : 5;
            if (divi < 1) {
                divi = 1;
            }
            if (sliderFromList) {
                divi = 1;
            }
            if (cached.divider != 0) {
                String sta = cached.decorated(cached.prefix + fool.floatToString(lastIntVal / (float) cached.divider,divi) + cached.suffix);
                if (!sta.endsWith(" dB")) {
                    sta = sta.toUpperCase();
                }
                setEditText(sta,"UPDATE DISP VAL");
            }
        }
    }

    /**
     * Sends by cached.send. Int values go through setRCP unless unset. Manual rack speed goes to
     * the lens in seconds (250 becomes 2.5), then setup reads it back. String, whitelisted or
     * editable text goes out as lastStr. The send flag is passed on only for ints.
     */
    void sendValue(boolean send) {
        if (cached.step != 0) {
            cached.send = "int"; //can't be round
        }
        if (cached.send.equals("int")) {
            if (lastIntVal != -142857) {
                fool.camUI.setRCP(cached.id,lastIntVal,send);
            }
        } else if (cached.send.equals("manual")) {
            if (knownParams.contains("RACK_SPEED")) {
                fool.squareLens.setRackSpeed(lastIntVal/(float)cached.divider,fool.squareLens.controlMode);
                setup("rack speed value update");
            }
        } else if ((cached.send.equals("str") || (allo.length() > 0)) || cached.canEditStr) {
            fool.camUI.setRCP(cached.id,lastStr);
        }
    }

    /**
     * Each user drag change is snapped and clamped by adjustValue, shown in the text, and sent
     * with send false only when the value changed. Starting a drag cancels a pending end, so a
     * quick re-grab stays in slide mode. 700 ms after release, sliding ends and the value is sent
     * again and re-read.
     */
    private void initSeekBar() {
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            Handler h = new Handler(Looper.getMainLooper());
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    adjustValue(progress);
                    updateDisplayVal();
                    if (lastsent != lastIntVal) {
                        lastsent = lastIntVal;
                        sendValue(false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSliding = true;
                isScrolling = false;
                hideKeyboard();
                h.removeCallbacksAndMessages(null);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSliding = false;
                        sendValue(false);
                        fool.camUI.getRCP(cached.id);
                    }
                }, 700);
            }
        });
    }

    /**
     * With sliderFromList, picks the list value nearest to progress, stopping after the first item
     * above it. Items more than 100000 away never win, which leaves progress itself. Example:
     * items 0, 3000 and 6000 with progress 4000 give 3000. The result then goes through checkVal.
     */
    void adjustValue(int prog) {
        int pval = prog;
        if (sliderFromList) {
            int mindiff = 100000;
            for (listItem it : pickerData) {
                int diff = Math.abs(it.num - prog);
                if (diff < mindiff) {
                    pval = it.num;
                    mindiff = diff;
                }
                if (it.num > prog) break;
            }
        }
        lastIntVal = checkVal(pval);
    }

    boolean isVisi(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    boolean isHid(View v) {
        return !isVisi(v);
    }





}
