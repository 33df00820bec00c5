/*
 * Renders one configurable control button in a grid and turns touches on it into camera commands,
 * preference changes or screen changes. setup() waits until the views are found, the fragment is
 * added and visible, and a button spec exists, then runs threadedSetup on fool.executor. That
 * runnable calls prep() to reset per-render state and resolve the id, derives text, colors, layout
 * mode and tap and long-press handlers from the id and the first tracked parameter's cache, and
 * posts finishButton() to the main loop. finishButton() and setupMode() place the text slots,
 * image or canvas through setCons() and setConsImage(). The touch listener installed by prep()
 * feeds touchDown(), buttonAction(), onDoubleClick(), touchDragINOUT(), handleSwipe() and
 * HCdrag(), and updatedParams() re-runs setup() when a tracked parameter changes.
 */
package com.belvalix.redcontrol.mains;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.UIblocks.multiB;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.buttonSpec;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.clip_in_out;
import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.caches.histoCache;
import com.belvalix.redcontrol.caches.listItem;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import com.belvalix.redcontrol.UIblocks.focusMark;
import java.util.Arrays;
import android.util.TypedValue;
import android.view.View;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import androidx.core.graphics.ColorUtils;
import android.graphics.BitmapFactory;
import com.belvalix.redcontrol.caches.menuTreeCache;
import java.util.Collections;

/**
 * Implements updateInterface so a caller can pass a list of changed parameter ids; updatedParams()
 * compares them with knownParams, which threadedSetup fills while it builds the button.
 */
public class masterbutton extends Fragment implements updateInterface {
    /**
     * Background container of the button. finishButton() and the touch code change its color and
     * alpha to show state, and masterBbaseAlpha holds the alpha to return to after a touch.
     */
    private ConstraintLayout masterB;
    /**
     * The four text slots from the layout. setupMode() re-anchors and fills them for each mode,
     * and finishButton() hides all four before setupMode() shows the ones the mode uses.
     */
    private TextView mbVariable_01;
    private TextView mbVariable_02;
    private TextView mbVariable_03;
    private TextView mbVariable_04;
    /**
     * Target for the label text and color in finishButton(). setupMode() first replaces it with a
     * detached TextView and points it at a slot only in the modes that show a label.
     */
    private TextView label;
    /**
     * Full-size button that receives the touch listener installed by setupNewTouch().
     */
    private Button mbFullButton;
    private ImageView mbFullImage;
    private ViewGroup mRootView;
    private Bitmap bitmap;
    private Drawable image;
    private Rect rect;
    /**
     * Parent grid. finishButton() calls its childSet() with this button's position once after a
     * render in which saveBitMapCustom is set.
     */
    public multiB parMulti;
    /**
     * When non-null, setup() uses this spec instead of the one found through b_tag_local and skips
     * the checks for a missing or empty spec.
     */
    public buttonSpec manualRef;
    /**
     * Text views that show the value. setupMode() rebuilds the list on every render, and
     * finishButton() applies the autosize bounds and the value color to each entry.
     */
    private ArrayList<TextView> valLabels;
    public boolean myvisible = false;
    private Boolean loaded = false;
    private Boolean silentParam = false;
    /**
     * Set by prep() for ids with the NOT_ prefix; such buttons never get the menu-seeking default
     * long press.
     */
    private Boolean isInNotify = false;
    /**
     * Passed to topfragment.longBegin() with longColor and longDur when a long press starts;
     * prep() resets it to false on every render.
     */
    private Boolean longInstant = false;
    /**
     * Seconds the press must last before longHandler runs. touchDown() multiplies it by 1000, so
     * 3.2 gives a 3200 ms delay.
     */
    private Float longDur = 3f;
    private float oldAlpha = 0f;
    /**
     * Parameter ids this button shows or depends on, in insertion order. Index 0 drives the cache
     * styling and is the one a tap opens in the editor. addIfAbsent() keeps entries unique across
     * repeated renders, and iteration over a copy-on-write list sees a snapshot, so
     * updatedParams() can loop while threadedSetup appends. prep() clears it only when a new spec
     * arrives.
     */
    CopyOnWriteArrayList<String> knownParams = new CopyOnWriteArrayList<>();
    /**
     * Copied from the spec's unikId when a new spec is prepared. Several branches compare it with
     * 910000000, and a double tap is ignored at or above that value.
     */
    public Long butID =  -1L;
    /**
     * Menu node number, node id and node type resolved for MENU_ and MX_ ids, all -1 otherwise.
     * buttonAction() navigates when menuType is 0 and sends the node's action value when it is 1.
     */
    public int menuNode = -1;
    public int menuNodeID = -1;
    public int menuType = -1;
    /**
     * Menu node behind the button, replaced by an empty node on every render. Its title stays
     * empty unless a MENU_ or MX_ id set the node, and only a non-empty title overrides the
     * parameter label.
     */
    menuNode menuNodeRef = new menuNode();
    /**
     * Number of ids in the button spec. prep() reads 0 as 1 and folds 5 into 3, and the layout
     * code treats 1 as the single-slot layout when picking slot arrangements and font caps.
     */
    public int isSDQ = 1;
    /**
     * Working id after prep() strips prefixes; threadedSetup may rewrite it again, e.g. POW_VOLT
     * to RCP_POWER_IN_VOLTAGE_2. invisibID keeps the raw id from the spec and is copied back into
     * id at the start of each later render of the same spec.
     */
    public String id = "";
    public String invisibID = "";
    public buttonSpec refButton;
    /**
     * Set on the main loop after the views are looked up and threadedSetup exists. Until then
     * setup() only schedules retries.
     */
    private Boolean isLoaded = false;
    /**
     * When true, a tap runs nothing and finishButton() paints the background gray. setup() sets it
     * before the background build, prep() clears it, and the id-specific code may set it again.
     */
    private Boolean noAction = false;
    /**
     * Layout chosen in setupMode(): 1 image, 2 image with label, 3 image with value, 5 canvas, 6
     * canvas with label, 9 image with bottom label, 10 value only, 20 label over value, 21 value
     * with bottom label, 30 menu icon and 31 menu text. It comes from the spec and may be changed
     * by the id-specific code.
     */
    public int mode = 0;
    /**
     * Cache entry of knownParams.get(0) once a parameter button is built; an empty entry replaces
     * it when a new spec arrives.
     */
    paramCache cached = new paramCache();
    Boolean hasParams = false;
    private String labelText = "";
    private String valText = "";
    /**
     * Default label, value and background colors, restored by prep() on every render.
     * fool.cx.pinkclear acts as "not chosen": an overrideColor equal to it lets the value use
     * valCol, and a backCol still equal to it is replaced with darkfoolGray004 before drawing.
     */
    private Integer labelCol = fool.cx.gray;
    private Integer valCol = fool.cx.darkfool50p;
    private Integer backCol = fool.cx.pinkclear;
    public int tintColor;
    /**
     * Raises the image padding to 25 dp in setupMode() so the icon draws smaller.
     */
    private Boolean useSmallImage = false;
    /**
     * Chooses bitmap over image in the image modes; prep() resets it on every render.
     */
    private Boolean useBitmap = false;
    private float imageAlpha = 1f;
    /**
     * Canvas width last drawn. -100 cannot match a real width, so the first canvas render after a
     * new spec always takes the redraw pass in setupMode().
     */
    public float lastCanvasW = -100;
    public boolean saveBitMapCustom = false;
    /**
     * Upper autosize bound in sp for the value text; 0 means unset and finishButton() turns it
     * into 200.
     */
    private int sizeMax = 0;
    /**
     * unikId of the spec last prepared; a mismatch in prep() triggers the full reset. While it
     * still holds 1, setup() keeps the container transparent.
     */
    public Long unik = 1L;
    private int longColor = fool.cx.deepRed;
    public boolean isSquare = true;
    int paddingDp = 3;
    /**
     * Alpha the container returns to. setupMode() applies it, disabled parameters lower it to 0.4
     * or 0.15, and touchDown() reads the current alpha back into it.
     */
    float masterBbaseAlpha = 1f;
    /**
     * Value text color that wins over valCol whenever it differs from fool.cx.pinkclear.
     */
    int overrideColor = fool.cx.pinkclear;
    /**
     * When non-zero, fixes the value autosize range near one size: finishButton() uses override-1
     * to override, so 26 gives 25 to 26 sp. Only a new spec resets it to 0.
     */
    int sizeOverride = 0;
    /**
     * Retry handler on the main looper. tryAgain() removes pending callbacks before posting, so at
     * most one retry waits at a time.
     */
    private Handler tryA = new Handler(Looper.getMainLooper());
    /**
     * True while setupMode() has scheduled a canvas redraw; finishButton() then skips the parent
     * notification so that the later pass sends it.
     */
    private boolean redraw = false;
    /**
     * 0 and -1 equal ConstraintLayout.LayoutParams.PARENT_ID and UNSET, which setCons() and
     * setConsImage() assign to anchor a view to the parent or detach an edge.
     */
    private int paren = 0;
    private int unset = -1;
    private canvasImageMaker mbCanvas ;
    /**
     * Last orientation applied to each text slot, keyed by the view's tag, so setCons() can skip
     * constraints that would not change.
     */
    HashMap<String, String> lastTargets = new HashMap<>();
    String lastImgTarget = "";
    /**
     * Sorted numeric values of the list being swiped. handleSwipe() builds it when empty, and
     * resetButton() clears it.
     */
    ArrayList<Integer> KES = new ArrayList<>();
    /**
     * Swipe steps collected from moves that arrive within 200 ms of the last accepted step; they
     * are added to the next accepted step and then zeroed.
     */
    int multadd = 0;
    /**
     * Time of the touch down or of the last accepted swipe step, used for the 200 ms swipe
     * throttle.
     */
    Long timeswipe = 0L;
    /**
     * Time of the last touch down that was not a double tap; a new down within 250 ms of it is a
     * double tap.
     */
    Long downTime = 0L;
    /**
     * True from a touch down until a long press, swipe, hand-controller drag or double tap
     * consumes the gesture. Only while it is true does a release count as a tap.
     */
    boolean touchedDown = false;
    /**
     * Anchor for swipe distance; touchDragINOUT() moves it to each point that produces a step.
     */
    Point touchPoint = new Point();
    /**
     * Whether the press began on the left half of the button; picks the left or right audio gain
     * for swipes on the audio meter.
     */
    boolean swipeonleft = true;
    /**
     * Pixels of movement per swipe step. touchDown() resets it to 30, and handleSwipe() lowers it
     * for long lists.
     */
    float dis = 30f;
    /**
     * Counts shown drag hints, so the hand-controller hint appears once per fragment instance.
     */
    int warnAccel = 0;
    /**
     * True for 1500 ms after a tap ran its action; a double tap in that window is ignored.
     */
    boolean neutralizeDouble = false;
    /**
     * Set when a tap or double tap has run its action, so buttonAction() and handleSwipe() ignore
     * the rest of that gesture. It is cleared on the next touch down that is not a double tap.
     */
    boolean touchEnded = false;
    /**
     * Set once a move leaves the button, or at once for the drag buttons; after that every move is
     * handled as a swipe or drag.
     */
    boolean dragOutBegin = false;
    /**
     * Background color saved at touch down and put back by resetButton().
     */
    int colB = fool.cx.blak;
    /**
     * Last touch x and y relative to the button, read later by the delayed tap and long-press
     * runnables.
     */
    int xx = 0;
    int yy = 0;
    /**
     * Runs on tap. threadedSetup and particulars() set it on each render, and prep() clears it
     * first.
     */
    private Runnable actionHandler;
    /**
     * Runs after a press of longDur seconds. null means no long press, and prep() clears it on
     * each render.
     */
    private Runnable longHandler;
    /**
     * Holds the pending long-press runnable and the delayed tap, so clearing its callbacks cancels
     * both.
     */
    Handler butLongHandler =  new Handler(Looper.getMainLooper());
    /**
     * Last point and time seen by HCdrag(), used to compute drag speed.
     */
    Point lastDragLoc = new Point();
    Long lastTimeDrag = 0L;
    /**
     * Last value sent by HCdrag(). touchDown() seeds it from the cache, so each drag starts at the
     * camera's current value.
     */
    int lastSent = 0;
    /**
     * Bundle keys; newInstance() and onCreate() use the same literal strings.
     */
    private static final String b_tag = "bTag";
    private static final String b_pos = "bPos";


    /**
     * The tag finds the button spec through fool.getBut(), and the position indexes this button's
     * id within that spec. onStart() combines them as tag*10+pos.
     */
    public int b_tag_local = 100;
    public int b_pos_local = 0;

    /**
     * Background build of the button, created by setupRunnable() once the views exist and executed
     * by setup().
     */
    Runnable threadedSetup;



    /**
     * Re-renders when any tracked parameter is among the changed ids. It returns at the first
     * match, so one batch causes at most one setup(). For example knownParams [ISO] with params
     * [ISO, TINT] runs setup("UPDATE") and returns "BUTTON UPDATED"; no match, or an exception
     * while checking, returns "NO UPDATE".
     */
    @Override
    public String updatedParams(ArrayList<String> params) {

        try {
            for(String s : knownParams) {
                if (params.contains(s)) {
                    setup("UPDATE");
                    return "BUTTON UPDATED";
                }
            }

        } catch (Exception e){
            fool.l("button update exception " +e.getMessage());

        }

        return "NO UPDATE";
    }


    // Schedules another setup attempt after 200 ms, replacing any pending one.
    private void tryAgain(int s) {
        // Cancelling first keeps a single pending retry; s only becomes part of the reason string
        // passed to setup().
        tryA.removeCallbacksAndMessages(null);
        Runnable o = new Runnable() {
            @Override
            public void run() {
                setup("retry " + s);
            }
        };
        tryA.postDelayed(o,  200 );
    }

    /**
     * Starts a render after a chain of gates: views loaded, fragment added and visible, and a spec
     * with at least one id unless manualRef is set. Each failed gate schedules tryAgain() for 200
     * ms later and returns, so a hidden button keeps polling until it becomes visible.
     */
    public void setup(String s) {
        try {
            // unik still 1 means no spec has been prepared yet, so the container stays transparent
            // until setupMode() applies masterBbaseAlpha.
            if (unik == 1 && masterB != null) {
                masterB.setAlpha(0);
            }
            if(!isLoaded){
                tryAgain(0);
                return;
            }
            // Blocks taps until prep() starts the new build and clears the flag.
            noAction = true;
            if (!isAdded() || !isVisible()) {
                tryAgain(4);
                return;
            }
            // The spec is looked up by tag on every call so a replaced spec is picked up; prep()
            // notices the change through its unikId.
            refButton = fool.getBut(b_tag_local);
            if(manualRef!=null){
                refButton = manualRef;
            } else {
                if (refButton == null) {
                    tryAgain(1);
                    return;
                }
                // An empty id list is retried because prep() reads the id for this position from
                // it.
                if (refButton.IDs.size() == 0) {
                    tryAgain(2);
                    return;
                }
            }
            // Any retry scheduled by an earlier call is dropped now that the build is starting.
            tryA.removeCallbacksAndMessages(null);
            try {
                // If the executor throws, setup() is called again at once rather than after the
                // 200 ms delay.
                fool.executor.execute(threadedSetup);
            }catch (Exception b){
                fool.l("MASTER ERROR " + b.getMessage());
                setup("RESPAUN CRASHED MASTER");
            }
        } catch (Exception e) {
            fool.l("MASTER BUTTON SETUP EXCEPTION " + id + "    " + e);
        }
    }
    // ---- from part 2
	
	void setupRunnable() {threadedSetup = new Runnable() {
		// Builds the button off the main thread in a fixed order: reset state in prep(), resolve
		// POW_ ids, apply prefix rules, run particulars(), apply the exact-id switch, restyle from
		// the first tracked parameter's cache, attach a default long press, tidy text and colors,
		// then post finishButton(). Later steps overwrite earlier ones, so the order decides which
		// rule wins. An exception anywhere is logged and nothing is posted, leaving the previous
		// appearance on screen.
		@Override
		public void run() {
			try {
				// Must run first: it restores id from the spec and clears handlers, texts and
				// colors left by the previous render.
				prep();
				// POW_ ids follow the active power input read from POWER_IN_ACTIVE. With input 2
				// active, POW_VOLT becomes RCP_POWER_IN_VOLTAGE_2 and POW_X becomes POW_2, which
				// the switch handles; for input 0, POW_PERC and POW_RUN fall back to the voltage
				// id. A negative value leaves the id unchanged.
				if(id.startsWith("POW_")) {
					int POW = fool.camUI.getCache("POWER_IN_ACTIVE").val;
					if(POW>=0) {
						if(id.equals("POW_VOLT")) 
							id="RCP_POWER_IN_VOLTAGE_"+POW;
							else if(id.equals("POW_AMP")) 
							id="RCP_POWER_IN_CURRENT_"+POW;
							else if(id.equals("POW_PERC")) {
								if(POW>0) id="RCP_POWER_IN_PERCENT_"+POW;
							else id="RCP_POWER_IN_VOLTAGE_"+POW;}
							else if(id.equals("POW_RUN")) {
								if(POW>0) id="RCP_POWER_IN_RUNTIME_"+POW;
							else id="RCP_POWER_IN_VOLTAGE_"+POW;}
							else if(id.equals("POW_X")) id="POW_"+POW;
					}}
				// The value text defaults to the id. APP_ and RCP_ prefixes are cut off, and an
				// RCP_ id also becomes a tracked parameter, so RCP_ISO shows ISO and adds ISO to
				// knownParams.
				valText=id;
				if(id.startsWith("APP_")) valText=id.substring(4);
				if(id.startsWith("RCP_")) {valText=id.substring(4);
				hasParams=true; knownParams.addIfAbsent(valText);}
				// ACT_ ids carry a command split on '*' into exactly three parts: the first part
				// without its first four characters is the parameter, the second is the value
				// sent, and the third is the text shown. Any other part count leaves the button
				// without a tap action.
				if(id.startsWith("ACT_")) {
					hasParams=false; overrideColor=fool.cx.lightblue; mode=10; 
						final String[] n=id.split("\\*");
						if(n.length==3) {
							valText=fool.smartCut(n[2]," ");
							final String paract=fool.dropFirst(n[0],4);
							actionHandler=new Runnable() {@Override public void run() {
								fool.camUI.setRCP(paract,n[1]);}};}
				}
				// PRESET_ ids take text, colors and action from presetsFragment. The id ending in
				// _NEW PRESET gets a tinted star with the text moved to the label in mode 2, and a
				// hidden preset gets no action.
				if(id.startsWith("PRESET_")) {
					sizeMax=24;
					overrideColor=fool.presetsFragment.buttonColor(id);
					backCol=fool.presetsFragment.backColor(id);
					valText=fool.presetsFragment.buttonText(id);
					if(id.endsWith("_NEW PRESET")) {mode=2; image = ContextCompat.getDrawable(fool.context, R.drawable.star_s);
					image.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fool.cx.lightblue, BlendModeCompat.SRC_IN)); useSmallImage=true;
					labelText=valText; labelCol=fool.cx.whit;}
					if(fool.presetsFragment.hideButton(id)) noAction=true;
					else {actionHandler = new Runnable() {@Override public void run() {fool.presetsFragment.buttonAction(id);}};}
				}
				// APPLY_PRESET_ drops its 13-character prefix and the extension to show the preset
				// name. A name without PRESET keeps mode 20 with the label PRESET; a name that
				// contains it switches to mode 10 so the word is not shown twice. The tap applies
				// only when not locked, and a long press opens the presets screen.
				if(id.startsWith("APPLY_PRESET_")) {
					final String btext=fool.deletePathExtension(fool.dropFirst(id,13));
					labelText="APPLY PRESET"; overrideColor=fool.cx.orange; backCol=fool.cx.darkfoolGray004; valText=btext; labelCol=fool.cx.gray;
					// Names longer than 12 characters are broken at a space, or at an underscore
					// when no space produced a line break.
					if(valText.length()>12) {valText=fool.smartCut(valText," ");
					if(!valText.contains("\n")) valText=fool.smartCut(valText,"_");}
					mode=20; if(!valText.toUpperCase().contains("PRESET")) labelText="PRESET"; else {mode=10;}
					actionHandler=new Runnable() {@Override public void run() {
						if(!fool.prefs_getBool("locked")) fool.camUI.setRCP("CAMERA_PRESET_APPLY",fool.dropFirst(id,13));
						else {fool.topfragment.flashLock();}}};
					longColor=fool.cx.orange;
					longHandler=new Runnable() {@Override public void run() {
						fool.camUI.openPresets();}};
				}
				// MENU_ ids look up the node number after the prefix; a missing node or bad number
				// throws and is logged, leaving a plain button. A title with one " / " is broken
				// after the slash.
				if(id.startsWith("MENU_")) { try {
					menuNode n = fool.camUI.connectedCam.menuNodeCollect.get(Integer.valueOf(id.substring(5,id.length())));
					menuNodeRef=n; valText = n.title; String[] os=valText.split(" / "); if(os.length==2) valText=os[0]+" /\n"+os[1];
					menuNode=n.ninod(); menuNodeID=n.node_id;  menuType=n.node_type;
					// Mode 31 comes from the spec and gives a text-only entry, brighter when it is
					// the current menu. Other modes show the menu icon with sizeMax 24, raised to
					// 34 when butID lies between 900000000 and 909000000.
					if(mode==31) {sizeMax=28; overrideColor=fool.c_alpha(fool.cx.lightblue,0.75f); backCol=fool.c_alpha(fool.cx.deepblue,0.3f); if(menuNodeID==fool.camUI.curMenu) {overrideColor=fool.cx.darkfool90p; backCol=fool.c_alpha(fool.cx.deepblue,0.5f);}}
					else { sizeMax=24; if(900000000L<butID && 909000000L>butID) {sizeMax+=10;}
						image=ContextCompat.getDrawable(fool.context, R.drawable.asr); image.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fool.luminosityColor(fool.cx.lightblue,2), BlendModeCompat.SRC_IN));
						valCol=fool.cx.whit; 
						backCol = fool.c_alpha(fool.cx.deeperBlue,0.7f);
						// The raw spec id is checked here because prep() has already turned XMENU_
						// into MENU_.
						if(invisibID.startsWith("XMENU_")) {backCol = fool.cx.pinkclear; valCol = Color.parseColor("#A8D3FF");}
						if(!n.is_enabled || !n.is_supported) {valCol=fool.cx.darkGray; imageAlpha=0.3f; backCol = fool.c_alpha(fool.cx.deeperBlue,0.4f); }}
				} catch(Exception me) {fool.l("MASTER B Exception MENU " + me.getMessage());}
				} else if(id.startsWith("MX_") && fool.camUI.isConnected) {
					// MX_ ids resolve only while connected, and an unparsable number falls back to
					// node 0 through intfromStr. A node with a non-empty id that no type branch
					// below matches becomes a plain parameter button through the last branch.
					menuNode n = fool.camUI.connectedCam.menuNodeCollect.get(fool.intfromStr(id.substring(3,id.length()),0));
					if(n!=null) {
						menuNode=n.ninod(); menuNodeID=n.node_id; menuType=n.node_type; menuNodeRef=n; mode=10;
						valText="MENU "+menuType+"\n"+n.title;
						// Type 1 nodes are actions: the action label is shown, and buttonAction()
						// sends the node's action value on tap because menuType is 1.
						if(menuType==1) {valText=n.action_label.toUpperCase(); labelCol=fool.cx.deepblue; overrideColor=fool.cx.lightblue;
							if(!n.is_enabled || !n.is_supported) {labelCol=fool.cx.darkfoolGray020; overrideColor=fool.cx.darkfoolGray020;}}
						else if(menuType==17 || menuType==18) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);
							// Types 17 and 18, 4 and 10 are rewritten to RCP_ ids so the cache
							// code below styles them, but their taps open the date and time,
							// address or timecode screen instead of the generic editor.
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToDateTime();}};}
						else if(menuType==4) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);
							final String nodeId=n.id;
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToIP(nodeId);}};}
						else if(menuType==10) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);
							final String nodeId=n.id;
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToTC(nodeId);}};}
						else if(menuType==19) {mode=10; valText="CREATE PRESET"; hasParams=false;
							// Type 19 opens presets in create mode and tracks no parameter.
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.openPresets(true);}};}
						else if(menuType==12) {mode=10; id="RCP_"+n.id; valText=n.title; knownParams.addIfAbsent(n.id);
							// Type 12 opens the multi-value editor for the node; the node id is
							// tracked, and unusable nodes get gray text and no handler.
							if(n.is_enabled && n.is_supported) {overrideColor=fool.cx.lightblue;
								if(valText.contains("CDL")) overrideColor=fool.cx.green;
								if(valText.toUpperCase().contains("PRESETS")) overrideColor=fool.cx.orange;
								sizeMax=20;
								final String nodeId=n.id;
								actionHandler=new Runnable() {@Override public void run() {fool.camUI.curEditor=nodeId; fool.camUI.segueToMulti();}};}
							else overrideColor=fool.cx.darkGray;}
						else if(!n.id.equals("")) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);}
					}
				}
				// particulars() handles id families by prefix, then the switch handles exact ids,
				// so a case overwrites whatever particulars() set for the same id; LENS_TURN, for
				// instance, only gets valText TURN from particulars() before its case replaces it.
				particulars(); switch(id) {
				case "POW_0": {String[] as=new String[] {"POWER_IN_ACTIVE","POWER_IN_VALID_0","POWER_IN_PRESENT_0","POWER_IN_CURRENT_0","POWER_IN_VOLTAGE_0",};
				// Canvas width is the root width minus the padding on both sides in pixels: a 300
				// px root with 3 dp padding at density 2 gives 300 - 12 = 288. POW cases track
				// every status parameter of their input so any change redraws.
				for(String s:as) knownParams.addIfAbsent(s); paddingDp=3; mode=5; mbCanvas.Mode="createACImage"; mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;}
				case "POW_1": {String[] as=new String[] {"POWER_IN_ACTIVE","POWER_IN_VALID_1","POWER_IN_PRESENT_1","POWER_IN_CURRENT_1","POWER_IN_PERCENT_1","POWER_IN_RUNTIME_1","POWER_IN_VOLTAGE_1",};
				for(String s:as) knownParams.addIfAbsent(s); paddingDp=3; mode=5; mbCanvas.Mode="createBatImage"; mbCanvas.mode=1; mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;}
				case "POW_2": {paddingDp=5;String[] as=new String[] {"POWER_IN_ACTIVE","POWER_IN_VALID_2","POWER_IN_PRESENT_2","POWER_IN_CURRENT_2","POWER_IN_PERCENT_2","POWER_IN_RUNTIME_2","POWER_IN_VOLTAGE_2",};
				for(String s:as) knownParams.addIfAbsent(s); mode=5; mbCanvas.Mode="createBatImage"; mbCanvas.mode=2; mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;}
				// Tool and magnify toggles track the parameter they flip and color themselves from
				// its current value, green when on and gray when off.
				case "TOOLENAB_LCD": knownParams.addIfAbsent(fool.livefragment.getTools());
				if(isSDQ>1) sizeMax=20;
				final paramCache toolsCache = fool.camUI.getCache(fool.livefragment.getTools());
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP(fool.livefragment.getTools());}};
				if(toolsCache.val > 0) {overrideColor=fool.cx.green; valText="TOOLS";}
				else {overrideColor=fool.cx.darkGray; valText="TOOLS";} break;
				case "TOOLENAB_SDI": knownParams.addIfAbsent("SDI_1_TOOLS_ENABLE");
				if(isSDQ>1) sizeMax=20;
				final paramCache toolSDICache = fool.camUI.getCache("SDI_1_TOOLS_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("SDI_1_TOOLS_ENABLE");}};
				if(toolSDICache.val > 0) {overrideColor=fool.cx.green; valText="TOOLS";}
				else {overrideColor=fool.cx.darkGray; valText="TOOLS";} break;
				case "TOOLENAB_LCD+SDI": knownParams.addIfAbsent(fool.livefragment.getTools());
				knownParams.addIfAbsent("SDI_1_TOOLS_ENABLE");
				if(isSDQ>1) sizeMax=20;
				final paramCache toolsCache1=fool.camUI.getCache(fool.livefragment.getTools());
				actionHandler=new Runnable() {@Override public void run() {
					// Both outputs are set from the LCD value alone, so they always end in the
					// same state: LCD at 1 sends 0 to both, LCD at 0 sends 1 to both.
					fool.camUI.setRCP("SDI_1_TOOLS_ENABLE", 1-toolsCache1.val);
					fool.camUI.setRCP(fool.livefragment.getTools(), 1-toolsCache1.val);}};
				if(toolsCache1.val>0) {overrideColor=fool.cx.green; valText="1:1";}
				else {overrideColor=fool.cx.darkGray;valText="LCD +\nSDI";} break;
				case "FALSE_COLOR": knownParams.addIfAbsent("FALSE_COLOR_ENABLE");
				knownParams.addIfAbsent("FALSE_COLOR_MODE");
				final paramCache falseColor=fool.camUI.getCache("FALSE_COLOR_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("FALSE_COLOR_ENABLE");}};
				// While enabled, the button shows the current mode's decorated text instead of a
				// fixed caption; PEAK below does the same.
				if(falseColor.val>0) {overrideColor=fool.cx.lightblue;valText=fool.camUI.getCache("FALSE_COLOR_MODE").decorated_str();}
				else {overrideColor = fool.cx.darkGray; valText="FALSE\nCOLOR";} break;
				case "PEAK": knownParams.addIfAbsent("PEAKING_ENABLE");
				knownParams.addIfAbsent("PEAKING_MODE");
				final paramCache peaking = fool.camUI.getCache("PEAKING_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("PEAKING_ENABLE");}};
				if(peaking.val>0) {overrideColor=fool.cx.orange;valText=fool.camUI.getCache("PEAKING_MODE").decorated_str();}
				else {overrideColor=fool.cx.darkGray;valText="PEAKING";} break;
				case "LOG_VIEW": knownParams.addIfAbsent("LOG_VIEW_ENABLE");
				if(isSDQ>1) sizeMax=20;
				final paramCache logview = fool.camUI.getCache("LOG_VIEW_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("LOG_VIEW_ENABLE");}};
				if(logview.val>0) {overrideColor=fool.cx.green; valText="LOG\nVIEW";}else {overrideColor=fool.cx.darkGray; valText="LOG";} break;
				case "MAG_LCD": knownParams.addIfAbsent(fool.livefragment.getMag());
				if(isSDQ>1) sizeMax=20;
				final paramCache magCache = fool.camUI.getCache(fool.livefragment.getMag());
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP(fool.livefragment.getMag());}};
				if(magCache.val>0) {overrideColor=fool.cx.green; valText="1:1";}
				else {overrideColor=fool.cx.darkGray; valText="1:1\nLCD";if(fool.subMode==7033) {valText="1:1";}}
				// Non-square buttons use a single-line caption.
				if(!isSquare) valText="1:1 LCD"; break;
				case "MAG_SDI": knownParams.addIfAbsent("MAGNIFY_ENABLE_SDI_1"); if(isSDQ>1) sizeMax=20;
				final paramCache magCacheSDI = fool.camUI.getCache("MAGNIFY_ENABLE_SDI_1");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("MAGNIFY_ENABLE_SDI_1");}};
				if(magCacheSDI.val>0) {overrideColor=fool.cx.green; valText="1:1";}
				else{overrideColor=fool.cx.darkGray;valText="1:1\nSDI";}
				if(!isSquare) valText="1:1 SDI"; break;
				case "MAG_LCD+SDI": knownParams.addIfAbsent("MAGNIFY_ENABLE_SDI_1");
				knownParams.addIfAbsent(fool.livefragment.getMag());
				if(isSDQ>1) sizeMax=20;
				final paramCache magCache1 = fool.camUI.getCache(fool.livefragment.getMag());
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("MAGNIFY_ENABLE_SDI_1", 1-magCache1.val);
					fool.camUI.setRCP(fool.livefragment.getMag(), 1-magCache1.val);}};
				if(magCache1.val > 0) {overrideColor=fool.cx.green; valText="LCD\n1:1\nSDI";}
				else {overrideColor=fool.cx.darkGray;valText="LCD\n1:1\nSDI";}
				if(!isSquare) valText="SDI 1:1 LCD"; break;
				case "APP_CLOSE_LANDSCAPE" : image = ContextCompat.getDrawable(fool.context, R.drawable.afl); tintColor=fool.cx.lightGray; mode=1;
				actionHandler=new Runnable() {@Override public void run() {fool.camUI.closeLandscape();}}; break;
				case "APP_LOCK" :
					if(fool.prefs_getBool("locked")) image=ContextCompat.getDrawable(fool.context, R.drawable.locked_top);
					else image=ContextCompat.getDrawable(fool.context, R.drawable.unlocked_top);
					tintColor=fool.cx.purple; mode=1;
					// After toggling the lock preference the top bar highlight is refreshed and
					// the button re-renders to swap the lock icon.
					actionHandler=new Runnable() {@Override public void run() {fool.prefs_boolToggle("locked"); fool.topfragment.highlight(new Integer[]{fool.topMode}); setup("LOCK TOGGLE");}}; break;
				case "APP_RE-SCAN" : sizeMax=24;
				// checkscan is zeroed before the new scan starts.
				overrideColor=fool.cx.purple; actionHandler=new Runnable() {@Override public void run() {fool.checkscan=0; fool.camUI.scanCameras();}}; break;
				case "APP_RED_TOOLS" : image = ContextCompat.getDrawable(fool.context, R.drawable.tools_logo); tintColor=fool.cx.lightGray; mode=1;
				actionHandler=new Runnable() {@Override public void run() {fool.baseActivity.showFragment("redtools");
				// The second call runs 500 ms after the fragment is shown.
				fool.mainLoop.postDelayed(new Runnable() {@Override public void run() {fool.redtoolsFragment.cropFactorFragment.calcResult("open");}}, 500);}}; break;
				case "APP_SUPPORT" : sizeMax=20; valText="ACME SUPPORT"; valCol=fool.cx.darkGray; longDur=5.0f; longColor=fool.cx.deepPurple;
				actionHandler=new Runnable() {@Override public void run() {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.acme.example/")));}};
				// An empty long handler still counts as a long press, so the default seek or reset
				// long press added later is skipped for this button.
				longHandler=new Runnable() {@Override public void run() {}}; break;
				case "APP_LEARN" : sizeMax=20; valText="GET STARTED"; valCol=fool.cx.deepPurple; longDur =5.0f; longColor=fool.cx.deepPurple;
				actionHandler=new Runnable() {@Override public void run() {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.acme.example/learn/get-started/")));}}; break;
				case "APP_TICK SOUND" : sizeMax=22;
				if(fool.prefs_getBool("tickSound")) valCol=Color.parseColor("#565991");
				else { valText="SOUND OFF";valCol=fool.cx.darkfool50p;
				backCol=fool.cx.darkfoolGray005;}
				// Each toggle re-renders at once so the text follows the new preference.
				actionHandler=new Runnable() {@Override public void run() {fool.prefs_boolToggle("tickSound"); fool.tick(); setup("tick sound pref");}}; break;
				case "OSTIME_JAM_TC":  sizeMax=22; // JAM TC FROM OS TIME
				valText = "JAM TC FROM OS TIME";
				valCol = Color.rgb(0.5f,1f,0.5f);
				// Sends commands in order: timecode source 0, time zone offset, time and jam, then
				// the date. The offset is converted from milliseconds to minutes, so a zone at
				// UTC+05:30 gives 19800000 ms and sends 330.
				actionHandler=new Runnable() {@Override public void run() {
					final Date osDate = new Date();
					
					fool.camUI.setRCP("TIMECODE_SOURCE",0); // SET TIMECODE SOURCE
				
					// SET TIMEZONE THEN 
					TimeZone tz = TimeZone.getDefault();
					int mso = tz.getOffset(osDate.getTime());  // ms offset
					double mins = mso / 60000.0d;
					fool.camUI.setRCP("TIMEZONE",(int)mins);  
		
					// SET TIME THEN
					final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
					// The device time is formatted once and split at the underscore into a date
					// part and a time part; each number is parsed with a fallback and left-padded
					// back to two digits before sending.
					String si = dfTime.format(osDate);
					final String[] as = si.split("_");
					final String[] hours = as[1].split(":");
					if(hours.length==3) {
						int h = fool.intfromStr(hours[0],7); int m = fool.intfromStr(hours[1],7); int s = fool.intfromStr(hours[2],7);
						String time = fool.leftPadding(""+h,2,"0")+":"+fool.leftPadding(""+m,2,"0")+":"+fool.leftPadding(""+s,2,"0");
						
						fool.camUI.setRCP("TIME",time);
						
						fool.camUI.setRCP("TIMECODE_JAM",0); // JAM TIMECODE
					}
					
					// SET DATE AFTER
					final String[] dates = as[0].split("-");
					if(dates.length==3) {
						int y = fool.intfromStr(dates[0],2020); int m = fool.intfromStr(dates[1],2); int d = fool.intfromStr(dates[2],25);
						String date = y+"-"+fool.leftPadding(""+m,2,"0")+"-"+fool.leftPadding(""+d,2,"0");
						fool.camUI.setRCP("DATE",date);
					}	
				}};
				break;
				// Tracks AF, magnify, tools, false color and peaking so the button refreshes when
				// any of them changes. faceTracking() returns three ints: index 0 equal to 1 means
				// on, index 1 picks LAST over FIRST, and a positive index 2 adds a reason and
				// blocks the tap.
				case "APP_FACE_TRACKING" :
				knownParams.addIfAbsent("AF_ENABLE");
				knownParams.addIfAbsent("MAGNIFY_ENABLE_TOP_LCD");
				knownParams.addIfAbsent("TOP_LCD_TOOLS_ENABLE");
				knownParams.addIfAbsent("FALSE_COLOR_ENABLE");
				knownParams.addIfAbsent("PEAKING_ENABLE");
				knownParams.addIfAbsent("PEAKING_MODE");
				
				mode=20; labelText="APP FACE DETECT AF";
				int[] fd = fool.camUI.faceTracking();
				backCol = fool.luminosityColor(fool.cx.deeperBlue,0.5f);
				if(fd[0]==1) {
					if(fd[1]==1) {valText="LAST";}else {valText="FIRST";}
					valCol = fool.cx.orange;
				}else{ valText="OFF"; valCol = fool.cx.darkGray; }
				if(fd[0]==1) if(fd[2]>0) {
					String add = "";
					if(fd[2]==1) add="\n(AF)";
					if(fd[2]==3) add="\n(MAGNIFIED)";
					if(fd[2]==4) add="\n(FALSE COLOR)";
					if(fd[2]==5) add="\n(EDGE FOCUS)";
					valText="DISABLED"+add;
					valCol = fool.cx.darkGray;
					noAction=true;
				}
				// While on, a tap flips faceDetectMode between 0 and 1, and reaching 0 also turns
				// detection off, so a tap on LAST switches it off. While off, a tap turns
				// detection on and enables the AF preview overlay if it was off.
				actionHandler=new Runnable() {@Override public void run() {
					int[] fd = fool.camUI.faceTracking();
					if(fd[0]==1) {  // toggle existing mode
						fool.prefs_int("faceDetectMode",1-fd[1]);
							if(fool.preferences.getInt("faceDetectMode",0)==0) {fool.prefs_int("faceDetection",0);}
					}else { // enable face detection
						fool.prefs_int("faceDetection", 1);
						if(!fool.preferences.getBoolean("previewAF",false)) {
							fool.prefs_bool("previewAF", true); fool.livefragment.afOverlay();
							fool.squareLens.setOverlay();
						}
					}
					setup("face tracking...");
				}};
				break;
				// Autostart counts as on only when the preference is set and the overlay
				// permission is granted.
				case "APP_AUTOSTART" : boolean isautos=fool.preferences.getBoolean("autostart",false);
				if(!Settings.canDrawOverlays(fool.context)) isautos=false;
				sizeMax=22;
				if(!isautos) {backCol=fool.cx.darkfoolGray004; valText="AUTO LAUNCH\nAT BOOT : OFF";}
				else {valCol=Color.parseColor("#5E68C0"); valText="AUTO LAUNCH\nAT BOOT : ON";}
				final boolean isautos_; isautos_=isautos;
				// Turning on without the permission shows a dialog whose confirm button stores the
				// preference and opens the overlay permission settings; cancelling stores nothing.
				// The button re-renders after every tap.
				actionHandler=new Runnable() {@Override public void run() {
					if(isautos_) fool.prefs_bool("autostart",false); else {
						if(!Settings.canDrawOverlays(fool.context)) {
							final ArrayList<dialogButton> buttons = new ArrayList<dialogButton>();
							dialogButton button1 = new dialogButton(); 
							button1.makeB("OK, OPEN SETTINGS...", new Runnable() {@Override public void run() {fool.prefs_bool("autostart",true);
								startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));}},
								Color.parseColor("#5E68C0")); buttons.add(button1);
							dialogButton button2 = new dialogButton(); 
							button2.makeCancel("CANCEL"); buttons.add(button2);
							dialogButton[] buttonsA = new dialogButton[buttons.size()]; buttons.toArray(buttonsA);
							fool.dialogFragment.setupDialog("'APPEAR ON TOP' PERMISSION","ENABLE OPTION TO LET ACME APP AUTO LAUNCH AT BOOT.",
								"","", fool.cx.darkGray, false, buttonsA);
							fool.baseActivity.showFragment("dia");
						} else fool.prefs_bool("autostart",true);
					} setup("CHANGED");
				}}; break;
				// Battery canvas with no tap action; the canvas receives the square flag and slot
				// count to lay itself out.
				case "DEVICE_BATTERY": hasParams=false; knownParams.addIfAbsent("DEVICE_BATTERY"); noAction=true;
				paddingDp=5; mode=5; mbCanvas.Mode="deviceBattery"; mbCanvas.isSquare=isSquare; mbCanvas.isDQ=isSDQ; 
				mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;
				// orientationLock 0 shows unlocked on a gray background, 1 portrait and 2
				// landscape.
				case "APP_ORIENTLOCK": int rotlock=fool.preferences.getInt("orientationLock",0);
				sizeMax=22;
				if(rotlock==0) {valCol=fool.cx.darkGray; backCol=fool.cx.darkfoolGray005; valText="ORIENTATION UNLOCKED";}
				else if(rotlock==1) {valCol=fool.cx.parme; valText="PORTRAIT LOCK";} else if(rotlock==2) {valCol=fool.cx.parme; valText="LANDSCAPE LOCK";}
				actionHandler=new Runnable() {@Override public void run() {fool.baseActivity.forceOrientationToggle(); setup("rotate lock");}}; break;
				case "APP_BATTERY SAVE" : sizeMax=22;
				if(!fool.prefs_getBool("batterySave")) {valCol=Color.parseColor("#5E68C0"); valText="SLEEP OFF";}
				else {valCol=fool.cx.darkfool25p;backCol=fool.cx.darkfoolGray005;}
				actionHandler=new Runnable() {@Override public void run() {
					fool.prefs_boolToggle("batterySave");
					fool.baseActivity.loadPrefs();
					setup("save bat pref");}}; break;
				case "APP_DISCONNECT" :
					overrideColor=fool.cx.deepRed; sizeMax=22;
					actionHandler=new Runnable() {@Override public void run() {
					if(fool.camUI.connectedCam.isConnected) {
						// The remembered connection fields are cleared before disconnecting, and
						// only while connected.
						fool.camUI.lastcamIP=""; fool.camUI.lastcamPort=""; fool.camUI.lastcamStreamP="";
						fool.camUI.lastAudioPort="";
						fool.camUI.connectedCam.disconnect();
					}}}; break;
				case "APP_FW_UPDATECAM":
					valCol=fool.cx.releasecol; valText="UPGRADE FW";
					actionHandler=new Runnable() {@Override public void run() {fool.fw_up.beginFWonConnectedCam();}}; break;
				case "APP_GET_LOG": knownParams.addIfAbsent("SAVE_LOG_INTERNAL");
				valCol=fool.cx.whit; valText="GET LOG FILE";
				actionHandler=new Runnable() {@Override public void run() {fool.camUI.setRCP("SAVE_LOG_INTERNAL",0);}}; break;
				case "APP_AUDIOCAM": mode=20;
				// The label reads AUDIO STREAM when off and AUDIO with a green value when on.
				if(!fool.prefs_getBool("audioStream")) {labelText="AUDIO STREAM"; valText="OFF"; labelCol=fool.cx.darkGray; valCol=fool.cx.darkfool3p;}
				else {sizeMax=26;valText="STREAM"; labelText="AUDIO";labelCol=fool.cx.darkGray;valCol=fool.cx.green;backCol=fool.cx.darkfoolGray005;} // ON
				actionHandler=new Runnable() {@Override public void run() {fool.prefs_boolToggle("audioStream"); fool.camUI.setCamAudioPref(fool.prefs_getBool("audioStream"));}}; break;
				// The value names the level band: above 0.75 MAX, above 0.5 HIGH, above 0.25
				// MEDIUM, else LOW. Each tap adds 0.25 and wraps past 1.0 to 0.15, so taps walk
				// 0.25 LOW, 0.5 MEDIUM, 0.75 HIGH, 1.0 MAX, 0.15 LOW. Without the audio stream the
				// button is dimmed and inactive.
				case "APP_AUDIOLEVEL": sizeMax=16; mode=20; labelText="VOLUME"; labelCol=fool.cx.darkfoolGray025;
				Float volLev=fool.preferences.getFloat("audioLevel", 0.25f);
				if(volLev>0.75) {valText="MAX"; valCol=fool.cx.brightRed;}
				else if(volLev>0.5) {valText="HIGH"; valCol=fool.cx.whit;}
				else if(volLev>0.25) {valText="MEDIUM"; valCol=fool.cx.lightGray;}
				else {valText="LOW"; valCol=fool.cx.lightGray;}
				if(fool.prefs_getBool("audioStream")) {
					Float fl=volLev+0.25f; if(fl>1.0f) fl=0.15f;
					final float vv=fl;
					actionHandler=new Runnable() {@Override public void run() {fool.prefs_float("audioLevel",vv); setup("audiolev");}};
				}else {noAction=true; labelCol=fool.cx.darkfoolGray015; valCol=fool.cx.darkfoolGray025;} break;
				case "APP_PRESETS" : image = ContextCompat.getDrawable(fool.context, R.drawable.presets);
					backCol = Color.parseColor("#B76D00"); mode=1;
					actionHandler=new Runnable() {@Override public void run() {fool.camUI.openPresets();}}; break;
				case "APP_GUIDE_PAGE" : image = ContextCompat.getDrawable(fool.context, R.drawable.guides);
				imageAlpha=0.8f; backCol = Color.parseColor("#B76D00"); mode=1;
				actionHandler=new Runnable() {@Override public void run() {fool.topfragment.longEnd(); fool.subMode=7035; fool.camUI.openGuidePage();}};
				// Guide parameters are tracked so the background brightens as soon as any guide or
				// the preview overlay is on.
				knownParams.addIfAbsent("GUIDES_ENABLE_SDI_1");
				knownParams.addIfAbsent(fool.livefragment.getGuide());
				knownParams.addIfAbsent("GUIDES_ENABLE_SDI_2");
				if(fool.camUI.getCache("GUIDES_ENABLE_SDI_1").val==1 ||
				fool.camUI.getCache("GUIDES_ENABLE_SDI_2").val==1  ||
				fool.camUI.getCache(fool.livefragment.getGuide()).val==1 ||
								fool.preferences.getBoolean("previewGuide",false)) {
									backCol = fool.luminosityColor(fool.cx.gold,0.8f);
								}
				else backCol = fool.luminosityColor(fool.cx.gold,0.6f);
				break;
				case "APP_CDL": image = ContextCompat.getDrawable(fool.context, R.drawable.cdl); imageAlpha=0.8f;
				backCol = Color.rgb(0.2f,0.8f,0.2f); mode=1;
				// With CDL off the background darkens and the tap only shows a warning; the LGG
				// and LUT buttons below follow the same rule with their own enable parameters.
				if(fool.camUI.getCache("CDL_ENABLE").val==0) {backCol = Color.rgb(0.05f,0.25f,0.05f);
					actionHandler=new Runnable() {@Override public void run() {
						fool.camUI.warningBar("CDL IS OFF. ENABLE IT FIRST", fool.cx.green, 2);
					}};
				}else {actionHandler=new Runnable() {@Override public void run() {
					fool.subMode = 7030; fool.camUI.openCDL(false);
				}};}
				knownParams.addIfAbsent("CDL_ENABLE"); break;
				case "APP_LGG":
				image = ContextCompat.getDrawable(fool.context, R.drawable.lgg); imageAlpha=0.8f; 
				backCol = Color.rgb(0.6f,0.9f,0.0f); mode=1;
				if(fool.camUI.getCache("CDL_ENABLE").val==0) {backCol = Color.rgb(0.15f,0.25f,0.0f);
					actionHandler=new Runnable() {@Override public void run() {
						fool.camUI.warningBar("CDL IS OFF. ENABLE IT FIRST", fool.cx.green, 2);
					}};
				}else actionHandler=new Runnable() {@Override public void run() {
					fool.subMode=7031; fool.camUI.openLGG();
				}}; knownParams.addIfAbsent("CDL_ENABLE"); break;
				case "APP_LUTS":
				image = ContextCompat.getDrawable(fool.context, R.drawable.lut3d); imageAlpha=0.8f; 
				backCol = fool.luminosityColor(fool.cx.deepblue,1f); mode=1;
				if(fool.camUI.getCache("CAMERA_LUT_ENABLE").val==0) {backCol = fool.luminosityColor(fool.cx.deepblue,0.6f);
					actionHandler=new Runnable() {@Override public void run() {
						fool.camUI.warningBar("3D LUT IS OFF. ENABLE IT FIRST", fool.cx.lightblue, 2);
					}};
				}else actionHandler=new Runnable() {@Override public void run() {
					fool.subMode=7032; fool.camUI.openLUTS();
				}}; knownParams.addIfAbsent("CAMERA_LUT"); knownParams.addIfAbsent("CAMERA_LUT_ENABLE"); break;
				case "APP_TIPS":
					valText="APP TIPS"; sizeMax=22; mode=10; overrideColor=Color.parseColor("#4B3C91");
					hasParams=false;
					actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.openTips();}}; break;
				case "APP_ABOUT": valText="ACK."; sizeMax=22; mode=10; 
					overrideColor=fool.cx.darkfoolGray010; backCol=fool.cx.blak; hasParams=false;
					actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.openAbout();}}; break;
				case "APP_LIC": valText="LIC."; sizeMax=22; mode=10; 
					overrideColor=fool.cx.darkfoolGray010; backCol=fool.cx.blak; hasParams=false;
					actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.openLic();}}; break;
				case "APP_FW": final boolean FWdisabled = fool.preferences.getBoolean("FW_check_disabled",false);
				valText="FIRMWARE"; sizeMax=22; mode=10;
				backCol=fool.cx.blak;
				// The firmware check preference only changes the text color.
				if(FWdisabled) overrideColor=Color.rgb(30,30,30); else overrideColor=Color.rgb(70,50,115); hasParams=false;
				actionHandler=new Runnable() {@Override public void run() {
				fool.fw_up.fwMenu();}}; break;
				case "APP_MANUAL IP...":
				actionHandler=new Runnable() {@Override public void run() {
					// Runs from the dialog's CHECK button and reads its last input. Any non-empty
					// input is saved for next time, but only input containing a dot, not starting
					// with a dot, not ending with a colon and longer than three characters is
					// sent: "cam.local" passes, ".x" and "a.b:" do not.
					final Runnable checkIP=new Runnable() {@Override public void run() {
						String lastUserInput=fool.dialogFragment.lastUserInput;
						if(!lastUserInput.equals("")) {
							fool.prefs_str("lastManIP",lastUserInput);
							if(lastUserInput.contains(".") && !lastUserInput.startsWith(".") && !lastUserInput.endsWith(":") && lastUserInput.length()>3) {
								// The discovery UI is prepared first when no camera has been
								// discovered yet.
								if(fool.discoArray.size()==0) fool.squareConnect.discoUIprep();
								fool.disco.manualIP(lastUserInput);
								setup("manual ip");   // the long press that clears the list needs a known camera
							}
						}
					}};
					dialogButton cancelButton = new dialogButton(); cancelButton.makeCancel();
					dialogButton checkButton = new dialogButton(); checkButton.makeB("CHECK", checkIP, fool.cx.purple);
					fool.dialogFragment.setupDialog("IP / HOST : OPTIONAL : PORTS","203.0.113.89 ...\nDOMAIN.NET:9998 ... EXTERNALIP:9998:9090",
						fool.preferences.getString("lastManIP",""),"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-.:",
						fool.cx.purple, false, new dialogButton[] {checkButton, cancelButton});
					fool.baseActivity.showFragment("dia");
				}};
				// The long press that clears the saved cameras exists only when that saved set is
				// not empty.
				if(fool.preferences.getStringSet("knownCams", new HashSet<String>()).size()!=0) {
					longColor=fool.cx.deepPurple; longDur=5.0f;
					longHandler=new Runnable() {@Override public void run() {
						fool.preferences.edit().remove("knownCams").commit();
						fool.camUI.scanCameras();
						fool.camUI.warningBar("MANUAL CAMERAS CLEARED", fool.cx.purple, 2.5f);
					}};
				}
				break;
				case "APP_x13":
				case "APP_x16":
				case "APP_x16_2":
				case "APP_x16_3":
					Drawable eyeOFF = ContextCompat.getDrawable(fool.context, R.drawable.star_g_f);
					Drawable eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_r_o);
					int eyeColor = fool.cx.deepRed;
					// The four ids select record page modes 0 to 3. The one matching recPageMode
					// shows its lit icon and color, the others a dim one, and a long press opens
					// the layout menu.
					int recMode=0; mode=1;
					overrideColor=fool.cx.gray;
					switch(id) {
					case "APP_x16": recMode=1; eyeColor=fool.cx.green; eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_g_o); break;
					case "APP_x16_2": recMode=2; eyeColor=fool.cx.deepblue; eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_b_o); break;
					case "APP_x16_3": recMode=3; eyeColor=fool.cx.orange; eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_o_o); break;
					}
					longInstant=false;
					longDur=3f; longHandler=new Runnable() {@Override public void run() {
					bLayouts.layoutMenu();}};
					if(fool.preferences.getInt("recPageMode",0)==recMode) {
						backCol=fool.cx.blak;
						overrideColor=eyeColor;
						image=eyeON;
					} else {
						backCol=fool.cx.blak;
						overrideColor=fool.cx.darkfoolGray015;
						image=eyeOFF;
					}
					
					final int newpa=recMode; actionHandler=new Runnable() {@Override public void run() {
					fool.prefs_int("recPageMode",newpa);
					// The page switch is posted 5 ms after the preference is written.
					fool.mainLoop.postDelayed(new Runnable() {@Override public void run() {
						fool.camUI.autoTop(701);
					}}, 5);}};
				break;
				case "PRE_RECORD":
					knownParams.addIfAbsent("RECORD_STATE");
					valText="PRE-RECORD";
					// RECORD_STATE 3 turns the text orange, any other state gold.
					if(fool.camUI.getCache("RECORD_STATE").val==3)
						overrideColor=fool.cx.orange;
					else
						overrideColor=fool.cx.gold;
					
					actionHandler=new Runnable() {@Override public void run() {fool.camUI.setRCP("PRE_RECORD",0);}}; break;
				case "STOP_PRE_RECORD":
					knownParams.addIfAbsent("RECORD_STATE");
					valText="STOP\nPRE-REC";
				// Usable only when pre-record is supported and RECORD_STATE is 3; otherwise dimmed
				// and inactive, with clear text when unsupported.
				if(fool.camUI.getCache("PRE_RECORD_ENABLE").is_supported) {
					if(fool.camUI.getCache("RECORD_STATE").val==3) {
						overrideColor=fool.cx.gold;
						actionHandler=new Runnable() {@Override public void run() {fool.camUI.setRCP("RECORD_STATE",3);}};
				} else {
					overrideColor=fool.cx.darkfoolGray025;
					noAction=true;}
				} else { noAction=true; overrideColor=fool.cx.clear; } break;
				case "LENS_TURN": 
					// Lens buttons work only when AF_MODE is enabled, APERTURE_CONTROL is 1 or the
					// lens control mode is 2; otherwise they go blank and inactive.
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val==1 || fool.squareLens.controlMode==2) {
					sizeMax=18; int tu=fool.preferences.getInt("focusTurn",0); 
					overrideColor=fool.cx.lightGray; 
					// The color steps with the multiplier: above 1 gold, above 3 orange, above 7
					// bright red, else light gray.
					if(fool.turns[tu]>1) overrideColor=fool.cx.gold;
					if(fool.turns[tu]>3) overrideColor=fool.cx.orange;
					if(fool.turns[tu]>7) overrideColor=fool.cx.brightRed;
					valText=""+fool.turns[tu]+"x"; 
					actionHandler=new Runnable() {@Override public void run() {
					int nextTurn=tu+1;
					// Taps cycle focusTurn through the indices of fool.turns and wrap to 0 after
					// the last; a long press goes straight to index 0.
					fool.prefs_int("focusTurn", nextTurn>fool.turns.length-1 ? 0 : nextTurn);
					setup("focus turns"); fool.squareLens.setRotaryTurn();
				}}; longColor=fool.cx.orange; longHandler = new Runnable() {@Override public void run() {
					fool.prefs_int("focusTurn",0); setup("focus turns"); fool.squareLens.setRotaryTurn();}};
				} else {valText=""; noAction=true;} break;
				case "LENS_MIN": knownParams.addIfAbsent("AF_MODE");
				if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val==1 || fool.squareLens.controlMode==2) {
				sizeMax=18;
				// Gray while the near limit is still 0.0, gold once set; LENS_MAX below does the
				// same for a far limit still at 1.0. A tap sets the limit at the current position
				// and a long press resets it.
				if(fool.squareLens.getMin()==0.0f) {overrideColor=fool.cx.darkfoolGray020;}
				else overrideColor=fool.cx.gold; 
				actionHandler=new Runnable() {@Override public void run() {
					fool.squareLens.setNear();
					fool.camUI.paramUpdateManual("AF_MODE");
				}}; longColor=fool.cx.orange; longHandler=new Runnable() {@Override public void run() {
					fool.squareLens.resetMin(); fool.camUI.paramUpdateManual("AF_MODE");}};
				} else {valText=""; noAction=true;} break;
				case "LENS_MAX": knownParams.addIfAbsent("AF_MODE");
				if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val==1 || fool.squareLens.controlMode==2) {
				sizeMax=18;
				if(fool.squareLens.getMax()==1.0f) {overrideColor=fool.cx.darkfoolGray020;}
				else overrideColor=fool.cx.gold; 
				actionHandler=new Runnable() {@Override public void run() {
					fool.squareLens.setFar();
					fool.camUI.paramUpdateManual("AF_MODE");
				}}; longColor=fool.cx.orange; longHandler=new Runnable() {@Override public void run() {
					fool.squareLens.resetMax(); fool.camUI.paramUpdateManual("AF_MODE");}};
				} else {valText=""; noAction=true;} break;
				case "AF_START": valText="START AF"; overrideColor = fool.cx.orange;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",3);}}; break;
				case "AF_STOP": valText="STOP AF"; overrideColor = fool.cx.lightGray;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",0);}}; break;
				case "AF_ONESHOT": valText="ONE SHOT"; overrideColor = fool.cx.orange;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",1);}}; break;
				case "AF_CONTINUOUS": valText="CONTINUOUS"; overrideColor = fool.cx.orange;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",2);}}; break;
				case "MEDIA_EJECT": knownParams.addIfAbsent("MEDIA_STATUS");
				sizeMax=20; valText = "EJECT\nMEDIA"; 
				// Eject, secure format and save log act only while mediaStatus() reports true;
				// otherwise they are gray with no handler.
				if(fool.mediaStatus()) {
					overrideColor=fool.cx.lightblue;
					actionHandler = new Runnable() {@Override public void run() {
						fool.camUI.setRCP("MEDIA_EJECT",0);}};
				} else overrideColor=fool.cx.darkfoolGray025;
				break;
				case "TC_JAM" : valText = "JAM\nTIMECODE"; overrideColor=fool.cx.green; sizeMax=20;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("TIMECODE_JAM",0);}}; break;
				// While the time editor is hidden, each render of this button schedules one TIME
				// request 1 s later.
				case "RCP_TIME": if(fool.time_editFragment.isHidden()) {
				fool.mainLoop.postDelayed(new Runnable() {@Override public void run() {
					fool.camUI.getRCP("TIME");}}, 1000);}; break;
				case "MEDIA_FORMAT_SECURE": knownParams.addIfAbsent("MEDIA_STATUS");
				valText = "SECURE\nFORMAT"; sizeMax=20;
				if(fool.mediaStatus()) {overrideColor=fool.cx.deepRed;
					actionHandler = new Runnable() {@Override public void run() {
						fool.camUI.setRCP("MEDIA_FORMAT",3);}};	
				} else overrideColor=fool.cx.darkfoolGray025;
				break;
				case "SAVE_LOG": knownParams.addIfAbsent("MEDIA_STATUS"); sizeMax=20; valText="SAVE\nLOG";
				if(fool.mediaStatus()) {overrideColor=fool.cx.green;
					actionHandler = new Runnable() {@Override public void run() {
						fool.camUI.setRCP("SAVE_LOG",0);}};	
				} else overrideColor=fool.cx.darkfoolGray010;
				break;
				case "START_CALIB": knownParams.addIfAbsent("MEDIA_STATUS"); sizeMax=20;
				valText="CALIBRATE"; overrideColor = fool.cx.deepRed;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("CALIBRATE_STATE",1);}};
				break;
				case "UPDATE_FW": knownParams.addIfAbsent("MEDIA_STATUS"); sizeMax=20; valText="FW\nUPGRADE"; overrideColor = fool.cx.deepRed;
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.setRCP("UPGRADE_CAMERA_FIRMWARE",0);}};
				break;
				case "RESET_DEFAULTS": valText="RESET\nDEFAULTS"; overrideColor = fool.cx.deepRed; sizeMax=20;
				actionHandler=new Runnable() {@Override public void run() {
					// Reset and reboot send their command only from the confirmation's positive
					// button.
					fool.camUI.confirm("RESET FACTORY DEFAULTS", "RESET", overrideColor, new Runnable() {@Override public void run() {
						fool.camUI.setRCP("RESET_FACTORY_DEFAULTS",1);}});
				}}; break;
				case "RCP_SHUTDOWN": overrideColor = fool.cx.deepRed; valText="REBOOT"; hasParams=false;
				actionHandler = new Runnable() {@Override public void run() {
					fool.camUI.confirm("REBOOT CAMERA","REBOOT", overrideColor, new Runnable() {@Override public void run() {
						fool.camUI.setRCP("SHUTDOWN",1);}});
				}}; break;
				case "RCP_APERTURE": if(isSDQ==4) sizeMax=20; break;
				case "RCP_PROJECT_FRAME_RATE" : labelCol=fool.cx.whit; overrideColor = fool.cx.deepRed; break;
				case "RCP_PLAYBACK_STATE":
					if(fool.camUI.isInPlayback) image=ContextCompat.getDrawable(fool.context, R.drawable.to_rec);
					else {image=ContextCompat.getDrawable(fool.context, R.drawable.to_pb); }
					mode=1; actionHandler=new Runnable() {@Override public void run() {
					// Sends the opposite of the cached playback state; cached belongs to
					// PLAYBACK_STATE because the RCP_ id made it the tracked parameter.
					fool.camUI.setRCP("PLAYBACK_STATE", 1-cached.val);}}; break;
				case "PB_PREV_FLAG":
					// Flag buttons show a faint icon with no handler, so a tap falls through to
					// the later dispatch in buttonAction().
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_prevflag); imageAlpha=0.2f;
				actionHandler=null;
				break;
				case "PB_NEXT_FLAG":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_nextflag); imageAlpha=0.2f;
				actionHandler=null;
				break;
				case "PB_FIRST":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_first);
					actionHandler=new Runnable() {@Override public void run() {
						// Away from the first frame it seeks to frame 0; already there, it loads
						// the previous clip if one exists.
						if(fool.pbFragment.curPosition!=0) {fool.camUI.setRCP("PLAYBACK_POS", 0);}
						else {if(fool.pbFragment.selectedClip.index>0) { // PLAYBACK_LOAD
							fool.camUI.setRCP("PLAYBACK_LOAD", fool.pbFragment.selectedClip.index-1);
						}}
					}}; break;
				case "PB_PREV_FRAME":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_prevframe);
				actionHandler=new Runnable() {@Override public void run() {
					// Frame steps first send play-pause value 1 unless it is already 1, then move
					// one frame while staying within 0 and PLAYBACK_LENGTH.
					if(fool.camUI.getCache("PLAYBACK_PLAY_PAUSE").val!=1) {fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);}
					if(fool.pbFragment.curPosition>0) fool.camUI.setRCP("PLAYBACK_POS",fool.pbFragment.curPosition-1);
				}}; break;
				case "PB_NEXT_FRAME":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_nextframe);
				actionHandler=new Runnable() {@Override public void run() {
					if(fool.camUI.getCache("PLAYBACK_PLAY_PAUSE").val!=1) {fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);}
					if(fool.pbFragment.curPosition < fool.camUI.getCache("PLAYBACK_LENGTH").val)
						fool.camUI.setRCP("PLAYBACK_POS",fool.pbFragment.curPosition+1);
				}};
				break;
				case "PB_LAST":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_last);
				actionHandler=new Runnable() {@Override public void run() {
					// Away from frame PLAYBACK_LENGTH - 1 it seeks there; already there, it loads
					// the next clip while one remains below MEDIA_CLIP_COUNT.
					if(fool.pbFragment.curPosition != fool.camUI.getCache("PLAYBACK_LENGTH").val-1) {
						fool.camUI.setRCP("PLAYBACK_POS", fool.camUI.getCache("PLAYBACK_LENGTH").val-1);}
					else {
						if(fool.pbFragment.selectedClip.index < fool.camUI.getCache("MEDIA_CLIP_COUNT").val-1) {
							fool.camUI.setRCP("PLAYBACK_LOAD", fool.pbFragment.selectedClip.index+1);
						}
					}
				}}; break;
				case "PB_REVERSE":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_reverse);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 4);
				}};
				break;
				case "PB_PLAY": image=ContextCompat.getDrawable(fool.context, R.drawable.pb_play);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 0);
				}}; break;
				case "PB_STOP": image=ContextCompat.getDrawable(fool.context, R.drawable.pb_stop);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);
				}}; break;
				case "PB_PLAY_PAUSE":
					knownParams.addIfAbsent("PLAYBACK_PLAY_PAUSE"); int playv =fool.camUI.getCache("PLAYBACK_PLAY_PAUSE").val;
				// Value 2 shows stop and sends 1; any other value shows play and sends 0. The
				// break inside the if ends the case early.
				if(playv==2) {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_stop);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);
				}};break; }
				image=ContextCompat.getDrawable(fool.context, R.drawable.pb_play);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 0);
				}}; break;
				case "PB_IN":
					final clip_in_out inout=fool.camUI.getInOut();
				// A set in point shows as 1-based text, so in point 0 shows IN 1. PB_OUT below
				// needs an out point above 0.
				if(inout.inpoint>=0) {
					mode=10;
					valText="IN "+(inout.inpoint+1);
				} else {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_in); mode=1; 
				}
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setPB_IN();
				}}; break;
				case "PB_OUT":
					final clip_in_out inout1=fool.camUI.getInOut();
				if(inout1.outpoint>0) {
					mode=10; valText="OUT "+(inout1.outpoint+1);
				} else {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_out); mode=1;
				}
				actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setPB_OUT();}}; break;
				case "PB_CLEAR":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_clear); 
					clip_in_out inout11=fool.camUI.getInOut();
					// Full strength unless the two points sum to -2, as when both are -1.
					if(inout11.inpoint+inout11.outpoint!=-2) imageAlpha=1.0f; else imageAlpha=0.3f;
				actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setPB_CLEAR();}}; break;
				case "PB_LOOP":
					knownParams.addIfAbsent("PLAYBACK_LOOP");
				final int loopv = fool.camUI.getCache("PLAYBACK_LOOP").val;
				if(loopv==1) image=ContextCompat.getDrawable(fool.context, R.drawable.pb_loop);
				else {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_no_loop);
				}
				mode=1; imageAlpha=1;
				actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setRCP("PLAYBACK_LOOP",1-loopv);}}; break;
				case "PB_RATE":
					knownParams.addIfAbsent("PLAYBACK_RATE");
				final Integer rateV = fool.camUI.getCache("PLAYBACK_RATE").val;
				final Boolean enabl = fool.camUI.getCache("PLAYBACK_RATE").is_enabled;
				labelText = "PROJ RATE"; valText = "REC RATE";
					// Label and value swap the highlight: rate 1 whitens the label (-1 is opaque
					// white) and greys the value, rate 0 the reverse, and a disabled parameter
					// halves both alphas.
					labelCol = fool.c_alpha(rateV==1 ? -1: fool.cx.darkfool50p,enabl ? 1 : 0.5f);
					overrideColor = fool.c_alpha(rateV==1 ? fool.cx.darkfool50p: -1,!enabl ? 0.5f : 1);
					mode=20; actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setRCP("PLAYBACK_RATE",1-rateV);}}; break;
				case "PB_FPS":
					knownParams.addIfAbsent("PLAYBACK_RATE");
				final Integer rateV1 = fool.camUI.getCache("PLAYBACK_RATE").val;
				labelText = fool.camUI.getCache("PROJECT_FRAME_RATE").decorated_str();
					valText = fool.camUI.getCache("SENSOR_FRAME_RATE").decorated_str();
					// Label shows the project rate and value the sensor rate, the green one being
					// the active side; there is no tap action.
					labelCol = rateV1==1? fool.cx.green : fool.cx.darkfool90p;
					overrideColor = rateV1==1? fool.cx.darkfool90p : fool.cx.green; 
					mode=20; noAction=true; break;
				case "PB_TOOLS": valText="INFO"; sizeMax=22; mode=10; 
				if(fool.camUI.pbtools) {overrideColor=fool.cx.green; valText="< <";}
				actionHandler=new Runnable() {@Override public void run() {
					// The playback button layout is rebuilt for the new state before all buttons
					// refresh.
					fool.camUI.pbtools=!fool.camUI.pbtools;
					bLayouts.pbButtons();
					fool.camUI.refreshButtons("pb tools");
				}}; break;
				case "APP_ASSIGN": valText="-"; overrideColor=fool.cx.darkfoolGray010; backCol=fool.cx.blak;
				actionHandler=new Runnable() {@Override public void run() {
					// Only a hint on tap; onDoubleClick() opens assignment for this id even
					// without a custom entry.
					fool.camUI.warningBar("DOUBLE TAP ON BUTTON TO ASSIGN", fool.cx.gray, 1.5f);
				}}; break;
				case "LENS_DIR" : if(!fool.camUI.getCache("AF_MODE").is_enabled && fool.camUI.getCache("APERTURE_CONTROL").val!=1 && fool.squareLens.controlMode!=2)
				{valText=""; noAction=true; break;}
				// focusDirectionCW 1 shows the clockwise arrow; a tap flips between 1 and 0 and
				// redraws the lens view.
				int dir=fool.preferences.getInt("focusDirectionCW",1);
				if(dir==1) {valText="\u27f3"; }
				else {
					valText="\u27f2"; overrideColor=fool.cx.orange;
				} 
				actionHandler=new Runnable() {@Override public void run() {
				fool.prefs_int("focusDirectionCW", 1-dir); setup("focus dir"); fool.squareLens.setRotaryTurn(); fool.squareLens.refreshLens(); fool.squareLens.traceWhite();}}; break;
				case "APP_ANGLE" : hasParams=true; knownParams.addIfAbsent("EXPOSURE_ANGLE");
				knownParams.addIfAbsent("SENSOR_FRAME_RATE");
				knownParams.addIfAbsent("EXPOSURE_INTEGRATION_TIME");
				knownParams.addIfAbsent("SHUTTER_DISPLAY_MODE");
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.toggleRCP("SHUTTER_DISPLAY_MODE");}};
				// Swipes on this canvas change exposure only while SHUTTER_DISPLAY_MODE is not 0,
				// as touchDragINOUT() checks.
				mode=5; mbCanvas.Mode="createAngleShutterImage";
				mbCanvas.angle=fool.camUI.getCache("EXPOSURE_ANGLE").val;
				paddingDp=2; if(isSDQ==1) paddingDp=4;
				// Non-square buttons use a canvas height of width / 2.2; a 220 px root with 2 dp
				// padding at density 2 gives w = 212 and h of about 96.
				mbCanvas.w=(int)(mRootView.getWidth()-paddingDp*2*fool.displayDensity); mbCanvas.h=(int)((mRootView.getWidth()-paddingDp*2*fool.displayDensity)/(isSquare ? 1 : 2.2f));
				break;
				case "APP_AUDIOVU":
				hasParams=false; String[] as=new String[] {"AUDIO_VU_DATA","AUDIO_INTERNAL_LEFT_GAIN","AUDIO_INTERNAL_RIGHT_GAIN","AUDIO_EXTERNAL_LEFT_GAIN","AUDIO_EXTERNAL_RIGHT_GAIN",};
				// Gain parameters are tracked so the meter redraws on any gain change; swipes
				// adjust them through touchDragINOUT().
				for(String s:as) knownParams.addIfAbsent(s);
				
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.autoTop(704);
				}};
				
				mode=5; mbCanvas.Mode="createAudio"; mbCanvas.w=mRootView.getWidth(); mbCanvas.h=mRootView.getHeight(); break;
				case "APP_TRAFFIC":
					hasParams=false; knownParams.addIfAbsent("HISTOGRAM");
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.histoMenu();
				}}; mode=5; paddingDp=4;
				
				mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); mbCanvas.h=mRootView.getHeight()-(int)(paddingDp*2*fool.displayDensity);
				// Only slot counts 1 and 2 pick a drawing mode; other counts keep whatever mode
				// the canvas already had.
				if(isSDQ==1) {
					mbCanvas.Mode="createTraficHisto";}
				else if(isSDQ==2) {mbCanvas.Mode="createTraficHistoHoriz";} break;
				case "CAM_HISTO" : case "CAM_HISTO_FORCED" : case "CAM_HISTO_GIO_FORCED" :
				case "CAM_HISTO_GIO_FORCED_FULLCOLOR":
					mbCanvas.histoforce=0;
					mbCanvas.foolcolorGio=false;
					// GIO_FORCED sets histoforce 2, other FORCED ids 1 and plain ids 0, and
					// FULLCOLOR sets the color flag. The check order matters because GIO_FORCED
					// ids also contain FORCED.
					if(id.contains("GIO_FORCED")) {mbCanvas.histoforce=2;}
					else if(id.contains("FORCED")) {mbCanvas.histoforce=1;}
					if(id.contains("FULLCOLOR")) {mbCanvas.foolcolorGio=true;}
					hasParams=false; knownParams.addIfAbsent("HISTOGRAM");
				mode=5; mbCanvas.w=mRootView.getWidth(); mbCanvas.h=mRootView.getHeight(); mbCanvas.Mode="createHistoCam";
				if(isSDQ==1) mbCanvas.mode=0; else if(isSDQ==2) mbCanvas.mode=4;
				actionHandler=new Runnable() {@Override public void run() {
					histoCache hcc = fool.camUI.connectedCam.cachedHisto;
					boolean go_histo=false;
					// The tap goes to a scope menu when histoforce is not 1 and the cached
					// histogram has two types, or when histoforce is 2 and it has more than one
					// GIO entry; histoforce 1 always opens the histogram menu.
					if(mbCanvas.histoforce==2 && hcc.gio.length>1) go_histo=true; // ANY GIO WILL DO
					if(mbCanvas.histoforce==1) go_histo=false;
					else {if(hcc.types.length==2) go_histo=true;}
					if(go_histo) {
						// On the scope path, false color mode 2 with false color on seeks the zone
						// menu, otherwise the false color mode menu.
						if(fool.camUI.getCache("FALSE_COLOR_MODE").val==2 && fool.camUI.getCache("FALSE_COLOR_ENABLE").val==1)
							fool.camUI.seekMenu("GIO_SCOPE_ZONE_0");
						else fool.camUI.seekMenu("FALSE_COLOR_MODE");
					} else fool.camUI.histoMenu();
				}}; break;
				case "APP_RECBUTTON": {String[] recParams=new String[] {"RECORD_STATE","FORMAT_ARG_CAMERA_ID","CLIP_DURATION","PRE_RECORD_ENABLE",};
				// RECORD_STATE comes first so it becomes the cache that drives the record button
				// styling below.
				for(String s:recParams) {hasParams=true; knownParams.addIfAbsent(s);} break;}
				}
				// Runs only for buttons with hasParams and at least one tracked id, using the
				// cache of the first one. An entry that was never filled (isVirgin) only darkens
				// the value color. Any exception here is logged and ends the render without
				// posting finishButton().
				try { if(hasParams) if(knownParams.size()!=0) {
					cached = fool.camUI.getCache(knownParams.get(0));
					if(!cached.isVirgin()) {
						final String cachedid=cached.id;
						// For unusable parameters below butID 910000000 the label darkens, and the
						// container alpha drops to 0.15 when subMode is 7035 or topMode 704, stays
						// when topMode is 705 or playback is on, and otherwise becomes 0.4 with a
						// gray label. At or above that id only the label lightens.
						if(!cached.is_enabled || !cached.is_supported) {
							if(butID<910000000l) {labelCol=fool.cx.darkGray;
							if(fool.subMode==7035 || fool.topMode==704) masterBbaseAlpha=0.15f;
							else if(fool.topMode==705 || fool.camUI.isInPlayback);
								else {labelCol=fool.cx.gray; masterBbaseAlpha=0.4f;}}
							else labelCol = fool.cx.lightGray;
						}
						if(!menuNodeRef.title.equals("")) labelText = menuNodeRef.title;
						else labelText = cached.decorated_lab();
						// The two-slot layout always shows the abbreviation; other layouts switch
						// to the full string for degree values, or for disabled parameters when
						// butID is above 910000000.
						if(isSDQ==2) valText=cached.decorated_abbr();
						else {valText=cached.decorated_abbr(); 
							if(!cached.is_enabled && butID>910000000l || cached.str.contains("degC")) valText=cached.decorated_str();}
						valCol=cached.statusColor();
						// For SENSOR_FRAME_RATE the cached entry's default is set to the project
						// frame rate, and its divider is raised to 1001 when below 1000.
						if(cached.id.equals("SENSOR_FRAME_RATE")) {
							final paramCache prate = fool.camUI.getCache("PROJECT_FRAME_RATE");
							cached.default_val=prate.val;
							if(cached.divider<1000) cached.divider=1001;
						}
						// An enabled parameter is treated as an on/off switch when it has no list
						// or menuType is 3, and its label or id mentions ENABLE, LINK_GAIN or
						// _PRISM, or it has a default other than -142857 with step 0; _DHCP ids
						// are excluded. The tap then toggles knownParams.get(0).
						if(hasParams && cached.is_enabled && cached.is_supported) {
							if((menuType==3 || cached.listDict.size()==0) && 
							(labelText.toUpperCase().contains("ENABLE") || id.toUpperCase().contains("ENABLE") 
								|| id.toUpperCase().contains("LINK_GAIN")
								|| id.toUpperCase().contains("_PRISM") ||(cached.default_val!=-142857 && cached.step==0)) && !id.toUpperCase().contains("_DHCP")) {
								// On multi-slot buttons in mode 20 an active switch shows its
								// label as a green value: label "Tools Enable" with value 1
								// becomes valText TOOLS with an empty label, while CDL and LUT
								// enables show ON. All other switches show large ON or OFF.
								if(isSDQ>1 && cached.val==1 && mode==20 && !id.toUpperCase().contains("LINK_GAIN")) { mode=10;
									if(labelText.toUpperCase().endsWith(" ENABLE")) labelText=fool.dropLast(labelText,7);
									valText=labelText.toUpperCase(); if(cached.id.contains("CDL_ENABLE") || cached.id.contains("CAMERA_LUT_ENABLE")) valText="ON"; labelText="";
									overrideColor=fool.cx.brightgreen;}
								else { sizeMax=60;
								if(cached.val==0) {valText="OFF"; overrideColor=fool.cx.gray;}
								else {valText="ON"; overrideColor=fool.cx.brightgreen; labelCol=fool.cx.whit;}}
								actionHandler=new Runnable() {@Override public void run() {fool.camUI.toggleRCP(knownParams.get(0));}};}
							if(butID>910000000l) {if(isSDQ==1) labelCol=fool.cx.darkGray;}
							// 2 items
							if(cached.listDict.size()==2 && cached.send.equals("int")) {int summ=0;
							// An int list of two items whose numbers sum to 1, such as 0 and 1,
							// toggles on tap instead of opening a picker.
							for(listItem il:cached.listDict) {summ+=il.num;}
							if(summ==1) {actionHandler=new Runnable() {@Override public void run() {
								fool.camUI.toggleRCP(cachedid);}};}}
							if(cached.id.contains("EXPOSURE_DISPLAY") || cached.id.contains("PROJECT_FRAME_RATE")) {
								valText = cached.decorated_str();
								// Under subMode 7011 the project frame rate is edited only by an
								// instant long press and a tap just shows a warning; elsewhere a
								// tap opens the editor for these ids.
								if(cached.id.equals("PROJECT_FRAME_RATE")) {if(fool.subMode==7011) {
								longColor=fool.cx.deepRed; longInstant=true;
								longHandler=new Runnable() {@Override public void run() {fool.camUI.openEditor(cachedid);}};
									actionHandler=new Runnable() {@Override public void run() {
									fool.camUI.warningBar("KEEP PRESSING TO MODIFY PROJECT FRAME RATE", fool.cx.deepRed, 2.5f);}};}
								} else {actionHandler=new Runnable() {@Override public void run() {fool.camUI.openEditor(cachedid);}};}
							}
						}
						
						// Drops the seven-character " ENABLE" ending.
						if(labelText.toUpperCase().endsWith(" ENABLE")) labelText=fool.dropLast(labelText,7);
						// Long labels shrink in steps for butID below 910000000: word replacements
						// above 14 characters, the label abbreviation above 18, the second
						// component then the first above 20, and the first component alone if
						// still above 20. ZEBRA labels skip the later steps. Components [FOCUS,
						// PEAK] give "PEAK FOCUS".
						if(labelText.length()>14) {labelText=labelText.replaceAll("Timecode","TC");
						labelText=labelText.replaceAll("Volume","Vol.");
						if(butID<910000000l) {
							if(labelText.length()>18) {
								if(!labelText.toUpperCase().contains("ZEBRA")) labelText = cached.label_abbr;
							}
							if(labelText.length()>20) {
								if(!labelText.toUpperCase().contains("ZEBRA")) {
									if(cached.label_components.size()>1)
									labelText = cached.label_components.get(1)+" "+cached.label_components.get(0);}}
							if(labelText.length()>20) {if(!labelText.toUpperCase().contains("ZEBRA")) {
								if(cached.label_components.size()>0)
								labelText = cached.label_components.get(0);}
							}}
						}
						if(labelText.toUpperCase().equals("RECORDING FRAME RATE")) labelText = "SENSOR FPS";
						if(cached.id.equals("COLOR_TEMPERATURE")) {
							// A value of 5600 shows 5600K, colored by the matching Kelvin color
							// and halved in alpha when disabled.
							valText=""+cached.val+"K";
							overrideColor = fool.createRGBKelvin(cached.val);
							if(!cached.is_enabled) overrideColor = fool.c_alpha(overrideColor,0.5f);
						} else if(id.startsWith("RCP_POWER_IN")) {
							// The input index is the last character of the id, so
							// RCP_POWER_IN_VOLTAGE_1 uses 1 and only single-digit indices resolve.
							// Non-active inputs turn gray, and invalid ones dim further.
							knownParams.addIfAbsent("POWER_IN_ACTIVE");
							String pw_off=id.substring(id.length()-1,id.length());
							knownParams.addIfAbsent("POWER_IN_VALID_"+pw_off);
							knownParams.addIfAbsent("POWER_IN_PRESENT_"+pw_off);
							int POWER_IN_PRESENT = fool.camUI.getCache("POWER_IN_PRESENT_"+pw_off).val;
							int POWER_IN_VALID = fool.camUI.getCache("POWER_IN_VALID_"+pw_off).val;
							boolean isPW = POWER_IN_VALID == 1;
							{ if(!(""+fool.camUI.getCache("POWER_IN_ACTIVE").val).equals(pw_off)) overrideColor = fool.cx.gray; }
							if(!isPW) overrideColor = fool.c_alpha(fool.cx.darkGray,0.4f);
							valText=cached.decorated_str();
							// Layouts with more than two slots let the voltage button swap to
							// current; smaller layouts let current, percent and runtime buttons
							// swap with their partner. Each tap flips the preference and calls
							// paramUpdateManual("POW").
							if(isSDQ>2) {
							if(id.startsWith("RCP_POWER_IN_VOLT")) {if(fool.prefs_getBool("showAmp")) {valText=fool.camUI.getCache("POWER_IN_CURRENT_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_CURRENT_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_CURRENT_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showAmp"); fool.camUI.paramUpdateManual("POW");}}; }
							} else {
							if(id.startsWith("RCP_POWER_IN_CURR")) {if(fool.prefs_getBool("showAmp")) {valText=fool.camUI.getCache("POWER_IN_VOLTAGE_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_VOLTAGE_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_VOLTAGE_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showAmp"); fool.camUI.paramUpdateManual("POW");}}; }
							else if(id.startsWith("RCP_POWER_IN_PERCENT")) {if(fool.prefs_getBool("showPowerLeft")) {valText=fool.camUI.getCache("POWER_IN_RUNTIME_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_RUNTIME_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_RUNTIME_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showPowerLeft"); fool.camUI.paramUpdateManual("POW");}}; }
							else if(id.startsWith("RCP_POWER_IN_RUNTIME")) {if(fool.prefs_getBool("showPowerLeft")) {valText=fool.camUI.getCache("POWER_IN_PERCENT_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_PERCENT_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_PERCENT_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showPowerLeft"); fool.camUI.paramUpdateManual("POW");}}; }}
						} else if(cached.id.equals("AUDIO_SOURCE")){
							// A two-word source is shown over two lines.
							String[] ss = valText.split(" ");
							if(ss.length==2) {valText=ss[0]+"\n"+ss[1];}
						}
						else if(cached.id.contains("AUDIO_") && cached.id.contains("LIMITER")) {if(fool.topMode!=705) if(labelText.toUpperCase().contains("LIMITER")) labelText="LIMITER";}
						else if(cached.id.endsWith("_GAIN") && cached.id.startsWith("AUDIO_")) {
							// Internal and external gains track their LINK_GAIN parameter and turn
							// white with a green label while linked.
							String sid="";
							if(cached.id.contains("INTERNAL")) sid="INTERNAL";  else if(cached.id.contains("EXTERNAL")) sid="EXTERNAL";
							if(!sid.equals("")) if(!cached.id.contains("LINK")) {
							knownParams.addIfAbsent("AUDIO_"+sid+"_LINK_GAIN");
							if(fool.camUI.getCache("AUDIO_"+sid+"_LINK_GAIN").val==1) {overrideColor=fool.cx.whit; labelCol=fool.cx.green;}
							}
						} else if(cached.id.equals("TIMECODE_STATE")) {sizeMax=22; valText="TC";}
						else if(cached.id.equals("SYNC_STATE")) {sizeMax=22; valText="SYNC";}
						else if(cached.id.equals("GENLOCK_STATE")) {sizeMax=22; valText="GENLOCK";}
						else if(cached.id.equals("TINT")) { // TINT
							// Positive tint uses hue 123.48 and negative hue 288, with saturation
							// |val| / 55000, so a value of 11000 gives 0.2. Zero tint is plain
							// gray.
							float[] hsvTint = new float[] {cached.val > 0 ? 123.48f : 288f, Math.abs((float)cached.val/55000f), 0.9f};
							overrideColor = Color.HSVToColor(255,hsvTint);
							labelCol = fool.cx.lightGray;
							if(cached.val == 0) overrideColor = fool.cx.gray;
						} else if(cached.id.equals("PRORES_QUALITY")) {
							// Drops the seven-character prefix it just matched.
							if(valText.toUpperCase().startsWith("PRORES ")) {valText=valText.substring(7,valText.length());}
						} else if(cached.id.equals("MEDIA_PERCENTAGE_REMAINING")) {
							valText=cached.decorated_str();
							// The label depends on a check of the connected camera.
							labelText="CFAST"; if(!fool.camUI.connectedCam.isKomodo()) labelText="CFx";
						} else if(cached.id.equals("EXPOSURE_ADJUST")) {
							if(cached.val==0) overrideColor=fool.cx.gray;
						} else if(cached.id.equals("AUDIO_HEADPHONE_MUTE")) {
							// Single-slot buttons start in mode 2; unmuted forces image-only mode
							// 1, while muted shows the mute icon with the label MUTED.
							if(isSDQ==1) mode=2;
							if(cached.val==0) {mode=1; image = ContextCompat.getDrawable(fool.context, R.drawable.not_muted);}
							else {labelText="MUTED"; image = ContextCompat.getDrawable(fool.context, R.drawable.mute);}
							actionHandler=new Runnable() {@Override public void run() {
								fool.camUI.toggleRCP(cachedid);
							}};
						} else if(cached.id.equals("TIMECODE")) {
							// Tracking the display mode refreshes the button when the long press
							// toggles it.
							knownParams.addIfAbsent("TIMECODE_DISPLAY_MODE");
							// On the smallest layout the timecode is split over two lines: the
							// text minus its last six characters, then everything from index 6.
							if(isSDQ==1) valText=fool.dropLast(valText,6)+"\n"+valText.substring(6,valText.length());
							longColor=fool.cx.gold; longHandler=new Runnable() {@Override public void run() {
								fool.camUI.toggleRCP("TIMECODE_DISPLAY_MODE");
							}};
						} else if(cached.id.equals("COLOR_SPACE") || cached.id.equals("DISPLAY_PRESET_SDI_1") || cached.id.equals("OUTPUT_TONE_MAP") || cached.id.equals("ROLL_OFF")) {sizeMax=26;
						} else if(cached.id.equals("FORMAT_ARG_EDGECODE")) {
							// Edge code opens the timecode screen instead of the editor.
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToTC(cachedid);}};
						} else if(cached.id.equals("TIME") || cached.id.equals("DATE")) {actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToDateTime();}};
						} else if(cached.id.contains("IP_ADDRESS")) {actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToIP(cachedid);}};
						}else if(id.equals("APP_RECBUTTON")) {
							// The record button's look follows the cached RECORD_STATE. The
							// single-slot layout uses label over value with camera id text, clip
							// duration, frame count or interval; other layouts use value-only mode
							// 10. Idle shows the record mark, gold when pre-record is on and, on
							// single slot, orange when RECORD_MODE is 1.
							String curminlen = fool.camUI.getCache("FORMAT_ARG_CAMERA_ID").str;
							String CAMERA_ID=fool.camUI.getCache("CAMERA_ID").str;
							String CLIP_DURATION=fool.camUI.getCache("CLIP_DURATION").str;
							int PRE_RECORD_ENABLE=fool.camUI.getCache("PRE_RECORD_ENABLE").val;
							String PRE_RECORD_DURATION=fool.camUI.getCache("PRE_RECORD_DURATION").str;
							int PRE_RECORD_FRAMES=fool.camUI.getCache("PRE_RECORD_FRAMES").val;
							int RECORD_MODE=fool.camUI.getCache("RECORD_MODE").val;
							String TIMELAPSE_INTERVAL=fool.camUI.getCache("RECORD_TIMELAPSE_INTERVAL").str;
							if(isSDQ==1) {
								if(cached.val==0) {mode=20;
									labelText=CAMERA_ID+" "+curminlen; labelCol=fool.cx.whit;
									valText="\u25c9"; overrideColor=fool.cx.deepRed; backCol=fool.cx.darkfoolGray004;
									overrideColor=PRE_RECORD_ENABLE==1 ? fool.cx.gold : RECORD_MODE==1 ? fool.cx.orange : fool.cx.deepRed;
								}
								else if(cached.val==1) {mode=20;
									labelText=""+CLIP_DURATION; labelCol=fool.cx.whit;
									valText="RECORDING"; overrideColor=fool.cx.whit; backCol=fool.cx.deepRed;
								}
								else if(cached.val==2) {mode=20;
									labelText="REC"; labelCol=fool.cx.whit;
									valText="FINALIZING"; overrideColor=fool.cx.whit; backCol=fool.cx.orange;
								} // stopping
								else if(cached.val==3) {mode=20;
									labelText=""+PRE_RECORD_FRAMES+" FRAMES"; labelCol=fool.cx.darkfoolGray025;
									valText="PRE-REC"; overrideColor=fool.cx.blak; backCol=fool.cx.darkGold;
								} // pre-rec
								else if(cached.val==4) {mode=20;
									labelText=RECORD_MODE==1 ? ""+TIMELAPSE_INTERVAL : "REC"; labelCol=fool.cx.darkfoolGray025;
									valText=RECORD_MODE==1 ? "TIMELAPSE" : "ENCODING";
									overrideColor=fool.cx.blak;
									backCol=fool.cx.darkGold;
								}
							} else {
								mode=10;
								if(cached.val==0) {valText=" \u25c9 ";
									overrideColor=fool.cx.deepRed; backCol=fool.cx.darkfoolGray004;
									sizeOverride=20;
									if(PRE_RECORD_ENABLE==1) overrideColor=fool.cx.gold;
								}
								else if(cached.val==1) {valText="REC";
									overrideColor=fool.cx.whit; backCol=fool.cx.deepRed; }
								else if(cached.val==2) {valText="FINALIZING";
									overrideColor=fool.cx.darkGray; backCol=fool.cx.orange; 
									sizeMax=18;}
								else if(cached.val==3) {valText="PRE-REC";
									overrideColor=fool.cx.whit; backCol=fool.cx.darkGold; }
								else if(cached.val==4) {valText=RECORD_MODE==1?"TIMELAPSE" : "ENCODING";
									overrideColor=fool.cx.blak; backCol=fool.cx.darkGold; }
							}
							// The tap sends RECORD_STATE 2, leaving playback first when needed. In
							// state 3 a long press sends 3, and in state 2, or state 4 with
							// RECORD_MODE 0, the button is inactive.
							actionHandler=new Runnable() {@Override public void run() {
							if(fool.camUI.isInPlayback) {fool.camUI.setRCP("PLAYBACK_STATE",0); fool.camUI.setRCP("RECORD_STATE",2);}
							else fool.camUI.setRCP("RECORD_STATE",2);
							}}; if(cached.val==3) longHandler=new Runnable() {@Override public void run() {
								fool.camUI.setRCP("RECORD_STATE",3);
						}}; else if(cached.val==2 || (cached.val==4 && RECORD_MODE==0)) {noAction=true;}
						}
						// A label-over-value button with no value and no string editing moves the
						// label into the value slot.
						if(mode==20 && valText.equals("") && !cached.canEditStr) {valText=labelText; labelText="";}
						// strip LUT / CDL file extensions
						for(String ext:new String[] {".CUBE",".CDL"}) {
							// After stripping, names over 15 characters are broken at a space, or
							// else at an underscore.
							if(valText.toUpperCase().endsWith(ext)) {valText=fool.dropLast(valText,ext.length());
								if(valText.length()>15) {valText=fool.smartCut(valText," ");
								if(!valText.contains("\n")) valText=fool.smartCut(valText,"_");}}
						}
						// mask password values
						if(cached.id.contains("PASSWORD") || cached.is_password) {
							// One bullet per character, so only the length stays visible.
							String masked="";
							for(int i=0;i<valText.length();i++) masked=masked+"\u2022";
							valText=masked;
						}
					} else {overrideColor=fool.cx.darkfoolGray005;}
				}} catch(Exception me) {fool.l("ERROR PARAM "+me.getMessage()); return;}
				// A default long press is added when nothing set one, the id is not LENS_M*, and a
				// parameter is tracked. If seekMenuCheck() accepts the first parameter, outside
				// topMode 705 and notification buttons, it seeks that menu after 3.2 s.
				if(longHandler==null && !id.startsWith("LENS_M") && knownParams.size()>0) { try {
				if(fool.camUI.seekMenuCheck(knownParams.get(0)) && fool.topMode!=705 && !isInNotify) {longDur=3.2f; longColor=fool.cx.lightblue;
					longHandler=new Runnable() {@Override public void run() {fool.l("WILL SEEK AND OPEN MENU FOR "+knownParams.get(0)); fool.camUI.seekMenu(knownParams.get(0));}};
				} else {final String dIDc=cached.id; String USE_ID=dIDc; int USE_VAL=cached.default_val; if(cached.id.equals("EXPOSURE_DISPLAY")) {
				// Otherwise it resets to the default in green. EXPOSURE_DISPLAY targets the angle
				// at 180000 in display mode 1, else the integration time default, compared against
				// the displayed value. Nothing is added when the default is -142857 or already
				// current; ISO at 1600 with default 800 gets a long press sending 800.
				int shutDisp=fool.camUI.getCache("SHUTTER_DISPLAY_MODE").val; if(shutDisp==1) {USE_VAL=180000; USE_ID="EXPOSURE_ANGLE";} else {USE_ID="EXPOSURE_INTEGRATION_TIME"; USE_VAL=fool.camUI.getCache("EXPOSURE_INTEGRATION_TIME").default_val;}}
				if(USE_VAL!=-142857 && cached.val!=USE_VAL) {longColor=fool.cx.green; final String iidx=USE_ID; final int ddef=USE_VAL; longHandler = new Runnable() {@Override public void run() {fool.camUI.setRCP(iidx, ddef);}};}
				}} catch(Exception me) {fool.l("KNOW PARAM BUG "+me.getMessage());}}
				// Full-width parentheses become ASCII ones with a space on the outer side.
				if(valText.contains("\uff09")) {valText=valText.replaceFirst("\uff09",") ");}
				if(valText.contains("\uff08")) {valText=valText.replaceFirst("\uff08"," (");}
				// On single-slot buttons a one-line value over 12 characters made of exactly two
				// words is split between them.
				if(valText.length()>12 && isSDQ==1) if(!valText.contains("\n")) {
					String[] as=valText.split(" ");
					if(as.length==2 && !as[0].contains("\n")) valText=as[0]+"\n"+as[1];
				}
				// pinkclear still here means no rule chose a background.
				if(backCol==fool.cx.pinkclear) backCol=fool.cx.darkfoolGray004;
				try { // AUTO COL APPLIES COLOR TO THE SPECIAL BUTTONS ANYWAY
					if(knownParams.size()>0) {String dIID=knownParams.get(0);
						// Guide and peaking color ids color their value from the parameter value
						// at half alpha.
						if(id.contains("COLOR") && (id.contains("GUIDE") || id.contains("PEAKING"))) {
							overrideColor = fool.colFromValAdjusted(fool.camUI.getCache(dIID).val);
							overrideColor = fool.c_alpha(overrideColor,0.5f);
					}

					// colorCDL starts from overrideColor, or gray, and for non-APP ids is replaced
					// by family: LUT ids blue, CDL ids green (label CDL / LGG under topMode 703),
					// guide ids their guide color at 0.8 alpha, guide enables dim gold.
					// Unsupported parameters end dark gray and disabled ones gray.
					int colorCDL = fool.cx.gray; if(overrideColor != fool.cx.pinkclear) colorCDL = overrideColor;
						if(!id.contains("APP")) {
							if(dIID.contains("_LUT") || dIID.contains("LUT_")) colorCDL=fool.cx.deepblue;
							if(dIID.contains("CDL_") || dIID.contains("CDLS")) {colorCDL=fool.cx.green; if(labelText.equals("CDL") && fool.topMode==703) labelText="CDL / LGG";}
							else if(dIID.contains("_GUIDE") || dIID.contains("GUIDE_") || dIID.contains("GUIDES_")) {
								// GUIDE_1 to GUIDE_3 read FRAME_GUIDE_n_COLOR; any other guide id
								// reads CENTER_GUIDE_COLOR.
								int cid = 0; if(dIID.contains("GUIDE_1")) cid=1; else if(dIID.contains("GUIDE_2")) cid=2; else if(dIID.contains("GUIDE_3")) cid=3;
								colorCDL = cid>0 ? fool.camUI.getCache("FRAME_GUIDE_"+cid+"_COLOR").val : fool.camUI.getCache("CENTER_GUIDE_COLOR").val;
								colorCDL = fool.c_alpha(fool.colFromValAdjusted(colorCDL),0.8f);
								if(dIID.contains("ENABLE")) colorCDL = fool.luminosityColor(fool.cx.gold,0.5f);
							} if(!cached.is_supported) colorCDL=fool.cx.darkfoolGray010; else if(!cached.is_enabled) colorCDL = fool.cx.gray;
						}
						// An ENABLE parameter that is on and has a family color moves that color,
						// brightened twice, to the value and leaves the label gray.
						if(dIID.contains("ENABLE") && (colorCDL!=fool.cx.gray && colorCDL!=fool.cx.darkfoolGray010 && fool.camUI.getCache(dIID).val==1)) {
							overrideColor = fool.luminosityColor(colorCDL,2.0f); colorCDL = fool.cx.gray;}
						// Placeholder values get fixed sizes and gray text.
						if(valText.equals("[NONE]")) {sizeMax=28; overrideColor=fool.cx.darkGray;} else if(valText.equals("N/A")) {sizeMax=36; overrideColor=fool.cx.darkGray;}
					// A default gray label takes the family color, or dark gray without one,
					// unless the label mentions COLOR. Otherwise an unset value color takes the
					// family color.
					if(labelCol==fool.cx.gray) {if(!labelText.toUpperCase().contains("COLOR")) labelCol=colorCDL != fool.cx.gray ? colorCDL : fool.cx.darkGray; }
					else if(overrideColor==fool.cx.pinkclear) {overrideColor=colorCDL;}}
				}
					catch(Exception me) {fool.l("AVOIDED autocol crash custom buttons");} 
				// When the value repeats the label on a parameter button, the cache abbreviation
				// replaces it.
				if(valText.contains(labelText) && hasParams && !labelText.equals("")) {valText=cached.decorated_abbr();}  // DOES VAL CONTAIN LABEL ?
				// Final wrap for one-line values over 12 characters: at a space, else at an
				// underscore.
				if(valText.length()>12) if(!valText.contains("\n")) {valText=fool.smartCut(valText, " ");
				if(!valText.contains("\n")) valText=fool.smartCut(valText, "_");}
				// View changes must run on the main thread, so the final styling is posted there.
				fool.mainLoop.post(new Runnable() {@Override public void run() {finishButton(); }});
			} catch(Exception me) {fool.l("MASTER B "+me.getMessage());}}};}
	
    // ---- from part 3








	void particulars(){

		// Called by threadedSetup before the exact-id switch. Sets text, colors, handlers and
		// canvas settings for the LUT_, LENS_, GUIDE_, OVERLAY_, CDL_ and LGG_ families and a few
		// exact ids. Exceptions are logged and leave whatever was set before the failure.
		try{
			if(id.startsWith("LUT_")){
				int textCol = fool.cx.whit;
				valText = id.substring(4);
				// USER and CAM read gray unless they already name the current LUT mode.
				if(Arrays.asList("USER","CAM").contains(valText) && !valText.equals(fool.camUI.lutMode)){
					textCol = fool.cx.gray;
				}

				boolean canDo;
				boolean hasMultiple;
				// canDo means a LUT is selected in the current source; hasMultiple means its list
				// holds more than one entry. CAM and MEDIA use the non-empty camera-side
				// selection, other modes the user and base lists, where lastLut equal to "zx"
				// counts as no selection.
				if(Arrays.asList("CAM","MEDIA").contains(fool.camUI.lutMode)){
					canDo = (!fool.lutFragment.lastSelectedCamLutStr.equals(""));
					hasMultiple = (fool.camUI.lutMode.equals("CAM") && fool.lutFragment.sortedCLuts.size() > 1)
							|| (fool.camUI.lutMode.equals("MEDIA") && fool.lutFragment.sortedMLuts.size() > 1);
				}else{
					canDo = (!fool.lutFragment.lastLut.equals("zx"));
					hasMultiple = (fool.camUI.lutMode.equals("USER") && fool.lutFragment.sortedULuts.size() > 1)
							|| (fool.camUI.lutMode.equals("BASE") && fool.lutFragment.sortedBLuts.size() > 1);
				}

				// While the LUT screen is busy every selection-dependent action is disabled.
				if(fool.lutFragment.isBusy){
					hasMultiple = false;
					canDo = false;
				}
				sizeMax = 22;

				// alphaDif sets the final text alpha: 0.2 by default, 1 for active buttons and
				// 0.25 for unavailable actions.
				float alphaDif = 0.2f;
				// The USER and CAM buttons take the name and color of the current mode when it
				// belongs to their pair, so USER can read BASE and CAM can read MEDIA.
				if(valText.equals("USER")){
					backCol = fool.cx.darkfoolGray005;
					if(Arrays.asList("USER","BASE").contains(fool.camUI.lutMode))	{
						alphaDif = 1;
						valText = fool.camUI.lutMode;
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
					}
				}

				if(valText.equals("CAM")){
					backCol = fool.cx.darkfoolGray005;
					if(Arrays.asList("CAM","MEDIA").contains(fool.camUI.lutMode))	{
						alphaDif = 1;
						valText = fool.camUI.lutMode;
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
					}
				}


				// TOOLS toggles the LUT tool panel and rebuilds the LUT buttons; while open it
				// shows the mode's LUT name in its color.
				if(valText.contains("TOOLS")){
					valText = "TOOLS";
					sizeMax = 22;
					alphaDif = 0.75f;
					textCol = fool.cx.gray;
					if(fool.camUI.lutsTools){
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
						valText = "< < <\n" +fool.camUI.lutMode+ " LUTS";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.camUI.lutsTools = !fool.camUI.lutsTools;
							bLayouts.lutsButtons(true);
							fool.camUI.refreshButtons("lut tools toggle");
						}
					};

				}else if(valText.equals("NONE")){
					alphaDif = 1;
					valText = "[NONE]";
					textCol = fool.cx.gray;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.lutFragment.applyNone();
						}
					};
				}else if(valText.equals("APPLY")){
					// Actions that need a selection get a handler only when canDo; COPY also
					// accepts hasMultiple, and COPY_ALL requires hasMultiple.
					if(canDo){
						alphaDif = 1;
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.applyLUT();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("COPY")){
					if(canDo || hasMultiple){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.copyMenu();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("COPY_CAM")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.copyCam();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
					// The copy captions name the direction: CAM exports to media, MEDIA imports to
					// the camera.
					if(fool.camUI.lutMode.equals("CAM")){
						valText = "EXPORT TO MEDIA";
					}else if(fool.camUI.lutMode.equals("MEDIA")){
						valText = "IMPORT TO CAM";
					}
				}else if(valText.equals("COPY_ALL")){
					if(hasMultiple){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.copyAll();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
					if(fool.camUI.lutMode.equals("CAM")){
						valText = "EXPORT ALL";
					}else if(fool.camUI.lutMode.equals("MEDIA")){
						valText = "IMPORT ALL";
					}
				}else if(valText.equals("MODIFY")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.lutTammerMenu();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("DELETE")){
					if(canDo){
						alphaDif = 1;
						longColor = fool.cx.deepblue;
						// DELETE gets a long-press color and instant flag, but no long handler
						// here.
						longInstant = true;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.delete();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("RENAME")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.rename();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("IMPORT")){
					alphaDif = 1;
					mode = 1;
					tintColor = fool.cx.lightblue;
					useSmallImage = true;
					image = ContextCompat.getDrawable(fool.context,R.drawable.inabox);
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.lutFragment.importLut();
						}
					};
				}else if(valText.equals("EXPORT")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.export();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
					mode = 1;
					tintColor = fool.c_alpha(fool.cx.lightblue,alphaDif);
					image = ContextCompat.getDrawable(fool.context,R.drawable.outabox);
					useSmallImage = true;
				}
				// Text color is textCol, or white when textCol is pinkclear, passed through
				// c_alpha with alphaDif.
				overrideColor = fool.c_alpha((textCol == fool.cx.pinkclear ? fool.c_alpha( fool.cx.whit, alphaDif) : textCol),alphaDif);
			}
			if(id.startsWith("LENS_")){
				valText = id.substring(5);
				// The TOOLS tap first turns the screen back on when lensScreen is 1, then toggles
				// the lens tools and rebuilds the lens or the other button set depending on
				// subMode 7033.
				if(valText.contains("TOOLS")){
					sizeMax = 22;
					if(fool.camUI.lensTools){
						overrideColor = fool.cx.orange;
						valText = "< < <";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							if(fool.camUI.lensScreen == 1){
								fool.topfragment.screenON(true);
								fool.camUI.lensScreen = -1;
							}
							fool.camUI.lensTools = !fool.camUI.lensTools;
							if(fool.subMode == 7033){
								bLayouts.lensButtons();
							}else{
								bLayouts.npzButtons();
							}
							fool.camUI.refreshButtons("LENS TOOLZ");
						}
					};
				}else if(valText.contains("RACKSPEED")){
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){
						sizeMax = 22;
						// Rack speed is shown to one decimal, so 1.25 shows "RACK : 1.3 S".
						valText = "RACK : " + String.format("%.1f", fool.squareLens.getRackSpeed(fool.squareLens.controlMode))+" S";
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.camUI.openEditor("RACK_SPEED");
							}
						};
					}else{
						valText = "";
						noAction = true;
					}

				}else if(valText.contains("RACK_CURVE")){

					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){
						sizeMax = 22;
						// The current curve's name is shown and the curve drawn on the main loop;
						// a tap moves to the next index and wraps to 0 past the last.
						final int ud = fool.squareLens.getCurve(fool.squareLens.controlMode);
						fool.rackS s = (fool.rackS) fool.rackCurves().get(ud);
						if(s != null){
							valText = s.name;
						}
						fool.mainLoop.post(new Runnable() {
							@Override
							public void run() {
								fool.squareLens.drawCurve(3);
							}
						});
						actionHandler = new Runnable() {
							@Override
							public void run() {
								int d = ud +1;
								d = (d >  (fool.rackCurves().size()-1)) ? 0 : d;
								fool.squareLens.setCurve(d,fool.squareLens.controlMode);
								setup("draw rack curve");
							}
						};
					}else{
						valText = "";
						noAction = true;
					}
				}else if(Arrays.asList("M0","M1","M2","M3","M4","M5","M6").contains(valText)){
					knownParams.addIfAbsent("AF_MODE");
					knownParams.addIfAbsent("APERTURE_CONTROL");
					knownParams.addIfAbsent("EXPOSURE_ANGLE");
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){

						// The digit after M picks a slot, and sortMarks() maps it to marker index
						// ms. A set marker shows a filled triangle in its color, dimmed to 0.2
						// alpha outside the near and far limits, and a long press clears it.
						int f = fool.intfromStr(valText.substring(1, 2));
						final int ms = fool.squareLens.sortMarks()[f];
						final focusMark marker = (focusMark) fool.squareLens.getmarkers("mb m0 m1").get(ms);
						overrideColor = marker.col;
						if(marker.isSet){
							sizeOverride = 26;
							valText = "▼";
							longColor = marker.col;
							longHandler = new Runnable() {
								@Override
								public void run() {
									if(marker.isSet){
										marker.isSet = false;
										// A cleared marker gets the value 2 + 10 * ms, so marker 3
										// gets 32.
										marker.val = (float) (2 + (10 * ms));
										marker.dist = "";
										fool.camUI.paramUpdateManual("AF_MODE");
										fool.squareLens.traceWhite();
									}
								}
							};

							if(!(marker.val >= fool.squareLens.getMin())|| !(marker.val <= fool.squareLens.getMax())){
								overrideColor = fool.c_alpha(marker.col,0.2f);
							}

						}else{
							valText = "▽";
							sizeOverride = 14;
						}
						// On tap, a set marker moves the lens to it when inside the limits. An
						// unset marker first clears any other marker at the current position, then
						// stores the position and a distance text.
						actionHandler = new Runnable() {
							@Override
							public void run() {
								if(marker.isSet){
									if(marker.val >= fool.squareLens.getMin() && marker.val <= fool.squareLens.getMax()){
										fool.squareLens.markerDown(ms);
									}
								}else{

									if(!fool.squareLens.isVisible()){
										fool.squareLens.refresh01Val();
									}

									//reset existing
									for(int b = 0;b<fool.squareLens.getmarkers("marker B action").size();b++){
										focusMark mark = (focusMark) fool.squareLens.getmarkers("get marker b action").get(b);
										// Positions are compared as two-decimal strings, so 0.504
										// and 0.499 both read 0.50 and count as the same place.
										if(mark.isSet && String.format("%.2f",mark.val).equals(String.format("%.2f",fool.squareLens.lens01value) )){
											mark.isSet = false;
											mark.val = (2 + (10 * b));
											mark.dist = "";
										}
									}

									marker.isSet = true;
									marker.val = fool.squareLens.lens01value;

									// The stored text depends on controlMode: 0 the focus distance
									// up to its first space, 1 the aperture text without its first
									// two characters, 2 the exposure angle.
									if(fool.squareLens.controlMode == 0){
										String d = fool.camUI.getCache("LENS_FOCUS_DISTANCE").decorated_str();
										if(d.contains(" ")){
											String[] e = d.split(" ");
											marker.dist = e[0];
										}else{
											marker.dist = d;
										}
									}
									if(fool.squareLens.controlMode == 1){
										String d = fool.camUI.getCache("APERTURE").decorated_str();
										marker.dist = d.substring(2, d.length());
									}else if(fool.squareLens.controlMode == 2){
										String d = fool.camUI.getCache("EXPOSURE_ANGLE").decorated_str();
										marker.dist = d;
									}
									fool.camUI.paramUpdateManual("AF_MODE");
									fool.squareLens.traceWhite();
								}
							}
						};
					}else{
						valText = "";
						noAction = true;
					}
				}

				if(valText.equals("MX")){
					knownParams.addIfAbsent("AF_MODE");
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){
						mode = 1;
						tintColor = fool.cx.darkGray;
						image = ContextCompat.getDrawable(fool.context,R.drawable.xmark_top);
						paddingDp = 12;
						// The clear-all marker icon turns white when any marker is set.
						for(int b = 0;b<fool.squareLens.getmarkers("marker clear B").size();b++){
							if(((focusMark) fool.squareLens.getmarkers("marker clear B").get(b)).isSet){
								tintColor = fool.cx.whit;
								break;
							}
						}
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.squareLens.resetMarks("reset B");
								fool.camUI.paramUpdateManual("AF_MODE");
							}
						};
					}else{
						valText = "";
						noAction = true;
					}
				}
			}

			if(id.startsWith("GUIDE_")){
				// The four arrays are parallel: index i pairs a button id with its caption, enable
				// parameter and color parameter.
				String[] ids = {"GUIDE_CENTER","GUIDE_FRAME_GUIDE_1","GUIDE_FRAME_GUIDE_2","GUIDE_FRAME_GUIDE_3"};
				String[] ns = {"CENTER","GUIDE 1","GUIDE 2","GUIDE 3"};
				String[] ens = {"CENTER_GUIDE_ENABLE","FRAME_GUIDE_1_ENABLE","FRAME_GUIDE_2_ENABLE","FRAME_GUIDE_3_ENABLE"};
				String[] csc = {"CENTER_GUIDE_COLOR","FRAME_GUIDE_1_COLOR","FRAME_GUIDE_2_COLOR","FRAME_GUIDE_3_COLOR"};
				for(int i = 0;i<ids.length;i++){
					if(ids[i].equals(id)){
						valText = ns[i];
						final int ni = i;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.camUI.guideMode = ni;
								bLayouts.guidesButtons();
								fool.camUI.refreshButtons("open guide");
							}
						};
						knownParams.addIfAbsent(csc[i]);
						int col = fool.cx.lightGray;
						// Enabled guides take their color from the color parameter, halved in
						// alpha when disabled; disabled guides add OFF. The selected guide keeps
						// full color, the rest drop to 0.25 alpha.
						if(fool.camUI.getCache(ens[i]).val.intValue() == 1){
							paramCache c = fool.camUI.getCache(csc[i]);
							col = fool.c_alpha(fool.colFromValAdjusted(c.val),(c.is_enabled) ? 1 : 0.5f);
						}else{
							valText += "\nOFF";
							sizeMax = 20;
						}
						if(i == fool.camUI.guideMode){
							overrideColor = col;
							backCol = fool.c_alpha(fool.cx.darkGray,0.3f);
						}else{
							backCol = fool.c_alpha(fool.cx.blak,0.3f);
							overrideColor = fool.c_alpha(col,0.25f);
						}
						break;
					}
				}
			}

			if(id.equals("APP_PREVIEW_GUIDE_ENABLE")){

				// Toggles the guide overlay preference and re-renders; APP_PREVIEW_AF_ENABLE below
				// does the same for the AF overlay.
				final boolean v = fool.preferences.getBoolean("previewGuide",false);
				sizeMax = 24;
				if(v){
					valText = "SHOWING\nGUIDES";
					valCol = fool.cx.gold;
				}else{
					valText = "GUIDES\nOVERLAY";
					valCol = fool.cx.darkGray;
					backCol = fool.cx.darkfoolGray005;
				}

				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.prefs_bool("previewGuide",!v);
						fool.livefragment.guideOverlay();
						setup("guide overlay toggle");
					}
				};
			}
			if(id.equals("APP_PREVIEW_AF_ENABLE")){

				final boolean v = fool.preferences.getBoolean("previewAF",false);
				sizeMax = 24;
				if(v){
					valText = "SHOWING\nAF BOX";
					valCol = fool.c_alpha(fool.cx.orange,0.9f);
				}else{
					valText = "AF\nOVERLAY";
					valCol = fool.cx.darkGray;
					backCol = fool.cx.darkfoolGray005;
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.prefs_bool("previewAF",!v);
						fool.livefragment.afOverlay();
						setup("af overlay toggle");
					}
				};
			}

			if(id.equals("APP_GYRO_OVERLAY")){

				if(fool.camUI.connectedCam.camGyro.hasGyroData){
					// Cycles the stored gyro mode 0, 1, 2, 0 under the key from gyroDefS();
					// without gyro data there is no tap action.
					final String k = fool.camUI.connectedCam.gyroDefS();
					final int v = fool.camUI.connectedCam.getGyroE();
					if(v == 1){
						valText = "COLOR\nHORIZON";
						valCol = fool.cx.green;
					}else if(v == 2){
						valText = "GRAYSCALE\nHORIZON";
						valCol = fool.cx.whit;
					}else {
						valText = "HORIZON\nOFF";
						valCol = fool.cx.darkfool12p;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							int h = v + 1;
							h = (h>2) ? 0 : h;
							fool.prefs_int(k, h);
							setup("gyro button");

						}
					};
				}else{
					valText = "HORIZON\nOVERLAY";
					valCol = fool.cx.darkGray;
					backCol = fool.cx.darkfoolGray002;
				}

			}

			if(id.equals("APP_GPS")){
				// camAccess() status 1 shows GPS ON, 0 access denied, 2 off, 9 off without slate,
				// and any other value off.
				int gstatus = fool.baseActivity.locManager.camAccess();
				if(gstatus == 1){
					valText = "GPS\nON";
					valCol = fool.cx.green;
				}else if(gstatus == 0){
					valText = "GPS ACCESS DENIED";
					valCol = fool.darkfool(0.4f);
				}else if(gstatus == 2){
					valText = "GPS\nOFF";
					valCol = fool.cx.gray;
				}else if(gstatus == 9){
					valText = "GPS OFF\nNO SLATE";
					valCol = fool.darkfool(0.4f);
				}else{
					valText = "GPS\nOFF";
					valCol = fool.darkfool(0.4f);
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.baseActivity.locManager.GPSactionButton();
						setup("gps button");
					}
				};
			}


			if(id.equals("FOCUS_DRAG")){
				knownParams.addIfAbsent("HAND_CONTROLLER_FOCUS_POS");
				knownParams.addIfAbsent("LENS_FOCUS_DISTANCE");
				// Drag canvas with label. The label is the focus distance text passed through
				// cached.decorated(); a tap starts AF, while drags go to HCdrag() from
				// touchDragINOUT().
				mode = 6;
				paddingDp = 4;
				mbCanvas.w = mRootView.getWidth() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.h = mRootView.getHeight() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.Mode = "createHCFOCUS";
				labelText = cached.decorated(fool.camUI.getCache("LENS_FOCUS_DISTANCE").str);
				labelCol = fool.cx.whit;
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.camUI.setRCP("AF_STATE", 3);
					}
				};
			}
			if(id.equals("IRIS_DRAG")){

				knownParams.addIfAbsent("HAND_CONTROLLER_IRIS_POS");
				knownParams.addIfAbsent("APERTURE");

				mode = 6;
				paddingDp = 4;
				mbCanvas.w = mRootView.getWidth() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.h = mRootView.getHeight() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.Mode = "createHCIRIS";
				labelText = cached.decorated(fool.camUI.getCache("APERTURE").str);
				labelCol = fool.cx.whit;
				actionHandler = new Runnable() {
					@Override
					public void run() {
						// The tap opens the aperture editor unless locked, in which case the lock
						// flashes.
						if (!fool.prefs_getBool("locked")){
							fool.camUI.openEditor("APERTURE");
						}else{
							fool.topfragment.flashLock();
						}
					}
				};
			}

			if(id.equals("SNAPSHOT")){
				mode = 1;
				image = ContextCompat.getDrawable(fool.context,R.drawable.snap_centered);
				// Single-slot buttons add a label in mode 2. A tap saves a snapshot; an instant 2
				// s long press shares it.
				if(isSDQ == 1){
					mode = 2;
					labelText = "SNAPSHOT";
					image = ContextCompat.getDrawable(fool.context,R.drawable.snapshot);
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.camStream.snapshotSave();
						fool.camUI.warningBar("IMAGE SAVED TO GALLERY",fool.cx.deepPurple,2f);
					}
				};
				longDur = 2f;
				longColor = fool.cx.deepPurple;
				longInstant = true;
				longHandler = new Runnable() {
					@Override
					public void run() {
						fool.camStream.shareStill();
					}
				};
			}else if(id.equals("FRAME_OVERLAY")){
				knownParams.addIfAbsent("LIVESTREAM_ENABLE");
				sizeMax = 24;
				valText = "STREAM\nOVERLAY";
				overrideColor = fool.cx.blak;
				backCol = fool.c_alpha(fool.cx.darkGray,0.8f);
				// Background is dark with streaming off, gray with no overlay chosen and green
				// with one; the tap opens the overlay screen only while streaming.
				if(fool.camUI.getCache("LIVESTREAM_ENABLE").val.intValue() == 0){
					backCol = fool.cx.darkfoolGray015;
				}else if(fool.preferences.getString("userOverlay","").equals("")){
					backCol = fool.cx.darkfoolGray025;
				}else{
					backCol = fool.luminosityColor(fool.cx.green,0.35f);
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						if(fool.camUI.getCache("LIVESTREAM_ENABLE").val.intValue() == 1){
							fool.subMode = 7036;
							fool.camUI.openOverlay();
						}
					}
				};

			}else if(id.startsWith("OVERLAY_")){
				valText =  fool.dropFirst(id,8);
				sizeMax = 24;
				overrideColor = fool.cx.whit;
				// Opacity buttons are gray unless an overlay is chosen and the stored opacity
				// equals their value; NONE clears the overlay and resets opacity to 1.
				if(id.equals("OVERLAY_NONE")){
					if(fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",1f);
							fool.prefs_str("userOverlay","");
							fool.livefragment.refreshUserOverlay();
							fool.overlayFragment.refreshList();
						}
					};
				}else if(id.equals("OVERLAY_25%")){
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 0.25f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",0.25f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_50%")){
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 0.5f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",0.5f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_75%")){
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 0.75f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",0.75f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_100%")){
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 1f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",1f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_?")){
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.camUI.showOverlayHelp();
						}
					};
					// A long press on the help button forces a list refresh.
					longHandler = new Runnable() {
						@Override
						public void run() {
							fool.overlayFragment.refreshList(true,true);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_+")){
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.camUI.importMode(3);
						}
					};
				}
			}

			if(id.startsWith("CDL_")){
				float alpha = 0.25f;
				valText =  fool.dropFirst(id,4);
				// Full alpha for the active slider mode, PRECISION, or the active CDL mode unless
				// the slider is on SATURATION; the others stay at 0.25.
				if(valText.equals(fool.camUI.cdlSliderMode) || valText.contains("PRECISION")){
					alpha = 1;
				}
				if(valText.equals(fool.camUI.cdlMode) && !fool.camUI.cdlSliderMode.equals("SATURATION")){
					alpha = 1;
				}

				if("FOLDER MODE".equals(valText)){
					sizeMax = 22;
					backCol = fool.cx.darkfoolGray005;
					valText = fool.camUI.cdlFolderMode+" CDL";
					alpha = 1;
					overrideColor = (Integer) fool.lutCol().get(fool.camUI.cdlFolderMode);
				}

				if(valText.equals("IN / OUT")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.exportCDLmenu();
						}
					};
					alpha = 1;
				}else if(valText.equals("SAVE CDL")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.newFile();
						}
					};
					alpha = 1;
				}else if(valText.equals("MIX CDLs")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.mix();
						}
					};
					alpha = 1;
				}else if(valText.equals("DELETE")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.deleteCDL();
						}
					};
					alpha = 1;
				}else if(valText.equals("RENAME...")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.rename();
						}
					};
					alpha = 1;
				}

				if(valText.contains("TOOLS")){
					valText = "TOOLS";
					sizeMax = 22;
					if(fool.camUI.cdltools){
						valText = (fool.cdlFragment.mixMode) ? "EXIT" : "< < <";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							// TOOLS first leaves mix mode; otherwise with LGG tools open it goes
							// to LGG, else toggles the CDL browser and refreshes the folder when
							// opening.
							if(fool.cdlFragment.mixMode){
								fool.cdlFragment.mixMode = false;
								fool.cdlFragment.refreshCDLfolder("exit mix");
								bLayouts.cdlButtons(true);
								return;
							}
							if(fool.camUI.lggtools){
								fool.camUI.openLGG();
							}else{
								if(!fool.camUI.cdltools){
									fool.cdlFragment.refreshCDLfolder("open tools");
								}
								fool.camUI.cdltools = !fool.camUI.cdltools;
								fool.cdlFragment.displayBrowser(fool.camUI.cdltools);
								bLayouts.cdlButtons(true);
							}
						}
					};
				}else if(valText.equals(fool.camUI.cdlSliderMode)){
					// The active slider mode gets its full name, white text and a background in
					// its channel color.
					if(valText.equals("R")){
						valText = "RED";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.deepRed;
					}else if(valText.equals("G")){
						valText = "GREEN";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.green;
					}else if(valText.equals("B")){
						valText = "BLUE";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.lightblue;
					}else if(valText.equals("L")){
						valText = "LUM";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.darkGray;
					}else if(valText.equals("SATURATION")){
						overrideColor = fool.cx.whit;
						backCol =  fool.cx.darkGold;
					}
				}else if(overrideColor == fool.cx.pinkclear){
					overrideColor = fool.darkfool(1,alpha);
				}
				if(valText.equals("PRECISION")){
					sizeMax = 22;
					try{
						// The stored index picks from fool.precision; an out-of-range index is
						// logged and the value stays PRECISION.
						valText = ""+fool.precision[fool.preferences.getInt("precision",1)];
					}catch(Exception e){
						fool.l("precision int error"+e.getMessage());
					}

					overrideColor = fool.cx.gray;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							// Taps cycle through fool.precision and wrap to 0.
							int g = fool.preferences.getInt("precision",1) + 1;
							fool.prefs_int("precision",(g>fool.precision.length-1) ? 0 : g);
							fool.cdlFragment.refreshCDL("precision button");
							setup("cdl precision");
						}
					};
				}
			}//end cdl

			// Mirrors CDL_ for LGG, except that the TOOLS tap only opens and other buttons always
			// get the dim color.
			if(id.startsWith("LGG_")){
				float alpha = 0.25f;
				valText =  fool.dropFirst(id,4);
				if(valText.equals(fool.camUI.lggSliderMode) || valText.contains("PRECISION")){
					alpha = 1;
				}
				if(valText.equals(fool.camUI.lggMode) && !fool.camUI.lggSliderMode.equals("SATURATION")){
					alpha = 1;
				}
				if(valText.contains("TOOLS")){
					valText = "TOOLS";
					sizeMax = 22;
					if(fool.camUI.lggtools){
						overrideColor = fool.cx.green;
						valText = "< < <";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							if(!fool.camUI.lggtools){
								fool.camUI.lggtools = !fool.camUI.lggtools;
								fool.camUI.openCDL(true);
								fool.cdlFragment.displayBrowser(true);
							}
						}
					};
				}else if(valText.equals(fool.camUI.lggSliderMode)){
					if(valText.equals("R")){
						valText = "RED";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.deepRed;
					}else if(valText.equals("G")){
						valText = "GREEN";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.green;
					}else if(valText.equals("B")){
						valText = "BLUE";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.lightblue;
					}else if(valText.equals("L")){
						valText = "LUM";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.darkGray;
					}else if(valText.equals("SATURATION")){
						overrideColor = fool.cx.whit;
						backCol =  fool.cx.darkGold;
					}
				}else{
					overrideColor = fool.darkfool(1,alpha);
				}
				if(valText.equals("PRECISION")){
					sizeMax = 22;
					valText = ""+fool.precision[fool.preferences.getInt("precision",1)];
					overrideColor = fool.cx.gray;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							int g = fool.preferences.getInt("precision",1) + 1;
							g = (g>fool.precision.length-1) ? 0 : g;
							try{
								fool.prefs_int("precision",g);
								fool.lggFragment.refreshLGG("precision button");
								setup("lgg precision");
							}catch(Exception e){
								fool.l("PRECISION BUTTON ERR"+e.getMessage());
							}
						}
					};
				}
			}
		}catch(Exception e){
			fool.l("BUTTON M ERROR PARTICULAR "+e.getMessage());
		}
	}

    // ---- from part 4

    //IDs and basic settings









    private void finishButton() {
        // Runs on the main loop after threadedSetup. All four slots are hidden first; setupMode()
        // and the loop below show only the slots the mode uses.
        mbVariable_01.setVisibility(View.INVISIBLE);
        mbVariable_02.setVisibility(View.INVISIBLE);
        mbVariable_03.setVisibility(View.INVISIBLE);
        mbVariable_04.setVisibility(View.INVISIBLE);

        // Ids above 910000000 always get a white label.
        if(butID > 910000000){labelCol = fool.cx.whit;}

        try {

            // Scope zone ids take the number after the 19-character prefix and, when below 17, a
            // color from gioCols. ON uses that color as background; otherwise darkness scales with
            // the zone, zone 4 giving 4/16 = 0.25. Zone 4 shows 5.
            if(id.startsWith("RCP_GIO_SCOPE_ZONE_")){
            int scopeID = new Integer(fool.dropFirst(id,19));
                if(scopeID<17) {
                    int col = fool.cx.gioCols[scopeID];
                    backCol=fool.cx.blak;
                    if(valText.equals("ON")){overrideColor=fool.cx.blak;backCol=col;}else{
                        backCol=fool.darkfool((float) scopeID / 16);
                        overrideColor = col;
                    }
                    labelText="";
                    valText=  "" + (scopeID + 1);
                    mode=10;
                }
            }

        } catch (Exception e) {
            fool.l("GIO EXCEPT "+id+" "+e.getMessage());
        }

        // setupMode() must run before the label is styled because it replaces label.
        setupMode();

        label.setText(labelText);
        label.setTextColor(labelCol);
        label.setAutoSizeTextTypeUniformWithConfiguration(1, 200, 1,TypedValue.COMPLEX_UNIT_SP);
        label.setVisibility(View.VISIBLE);
        // setupMode() painted black_overlay first; this applies the real background.
        masterB.setBackgroundColor(backCol);

        for(TextView t: valLabels){
                // sizeMax 0 becomes 200. With sizeOverride the range is override-1 to override;
                // without it the minimum is 8, and a sizeMax below the minimum becomes minimum+1,
                // so sizeMax 5 gives 8 to 9 sp. The maximum therefore always exceeds the minimum.
                if(sizeMax==0){sizeMax=200;}

                int mi = sizeOverride;
                if(sizeOverride!=0){sizeMax=sizeOverride;mi--;}else{mi=8;}
                if(sizeMax<mi){sizeMax=mi+1;}
                try {
                    t.setAutoSizeTextTypeUniformWithConfiguration(mi, sizeMax, 1, TypedValue.COMPLEX_UNIT_SP);
                }catch(Exception e){
                    fool.l("resize text error"+ e.getMessage());
                }
                // pinkclear means no override, so valCol is used.
                if(overrideColor!= fool.cx.pinkclear){
                    t.setTextColor(overrideColor);
                }else{
                    t.setTextColor(valCol);
                }
                t.setVisibility(View.VISIBLE);
        }

        if(noAction){
            masterB.setBackgroundColor(fool.cx.darkfoolGray005);
        }

        //Special Red Green Blue colors
        if( (labelText.toUpperCase().contains("CDL")&&labelText.toUpperCase().contains("RED")) || labelText.toUpperCase().equals("RED")
                || id.endsWith("_RED")){
            // Labels naming red, green or blue, alone or within CDL labels, or ids ending in those
            // names, take that channel color over the earlier label color.
            label.setTextColor(fool.cx.deepRed);
        }else if( (labelText.toUpperCase().contains("CDL")&&labelText.toUpperCase().contains("GREEN")) || labelText.toUpperCase().equals("GREEN")
                || id.endsWith("_GREEN")){
            label.setTextColor(fool.cx.green);
        }else if( (labelText.toUpperCase().contains("CDL")&&labelText.toUpperCase().contains("BLUE")) || labelText.toUpperCase().equals("BLUE")
                ||id.endsWith("_BLUE")){
            label.setTextColor(fool.cx.lightblue);
        }

        // Above 910000000 the tap does nothing and the long press is removed; unset or default
        // backgrounds turn gray.
        if(butID > 910000000 ){
            actionHandler = new Runnable() {
                @Override
                public void run() {}
            };
            longHandler = null;
            if(backCol==fool.cx.pinkclear || backCol==fool.cx.darkfoolGray004 ){masterB.setBackgroundColor(fool.cx.darkfoolGray005);}
        }

        // MX_ buttons in topMode 705 get a blue tint, except scope zones, which keep their colors.
        if(invisibID.startsWith("MX_")&& fool.topMode == 705){
            if(!id.contains("GIO_SCOPE_ZONE")) {
                masterB.setBackgroundColor(fool.c_alpha(fool.cx.deeperBlue, 0.45f));
            }
        }

        // The parent is notified once per request, and not during a pass that scheduled a canvas
        // redraw.
        if(saveBitMapCustom && !redraw){
            saveBitMapCustom=false;
            parMulti.childSet(b_pos_local);
        }

    }

    /**
     * Places text, image or canvas for the current mode from mode, valText, labelText and isSDQ,
     * and rebuilds valLabels; finishButton() applies colors afterwards.
     */
    private void setupMode(){
        redraw=false;
        mbFullImage.setAlpha(imageAlpha);
        masterB.setBackgroundColor(fool.cx.black_overlay);

        masterB.setAlpha(masterBbaseAlpha);

        // Values are uppercased unless string-editable, length-limited, ending in dB, Mb, kb or
        // Gb, or starting with f/.
        if(!cached.canEditStr&&!valText.endsWith(" dB")&&!valText.endsWith(" Mb")&&!valText.endsWith(" kb")&&
                !valText.endsWith(" Gb")&&cached.max_len+cached.min_len==0&&!valText.startsWith("f/")){
                    valText=valText.toUpperCase();
        }

        if(!id.equals("IRIS_DRAG")){labelText=labelText.toUpperCase();}

        // A detached view keeps label usable for finishButton() in modes that show no label.
        label = new TextView(fool.context);
        valLabels = new ArrayList<TextView>();
        // The number of newline-separated lines picks the slot arrangement in each mode.
        String[] splitFormat = valText.split("\n");
        int splits = splitFormat.length;
        switch(mode){
            case 1://image only
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbCanvas.setVisibility(View.INVISIBLE);
                mbFullImage.setVisibility(View.VISIBLE);
                break;
            case 2://image with label on top
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbCanvas.setVisibility(View.INVISIBLE);
                mbFullImage.setVisibility(View.VISIBLE);
                setCons(mbVariable_01,"quarter1");
                mbVariable_01.setVisibility(View.VISIBLE);
                mbVariable_01.setText(labelText);
                mbVariable_01.setTextColor(labelCol);
                break;
            case 3://image with value over it
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbFullImage.setVisibility(View.VISIBLE);
                mbCanvas.setVisibility(View.INVISIBLE);
                setCons(mbVariable_01,"full");
                valLabels.add(mbVariable_01);
                mbVariable_01.setText(valText);
                break;
            case 20:
                // Single-slot: one line fills the bottom three quarters under a quarter-height
                // label, two lines take two low thirds, and three or more take quarters 2 to 4.
                // Larger buttons split into a top-half label and bottom-half value.
                if(isSDQ<2) {
                    if (splits == 1) {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "bottom3quart");
                        label = mbVariable_01;
                        label.setText(labelText);
                        valLabels.add(mbVariable_02);
                        mbVariable_02.setText(valText);
                    } else if (splits == 2) {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "third1_low");
                        setCons(mbVariable_03, "third2_low");
                        label = mbVariable_01;
                        label.setText(labelText);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        mbVariable_02.setText(splitFormat[0]);
                        mbVariable_03.setText(splitFormat[1]);
                    } else {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "quarter2");
                        setCons(mbVariable_03, "quarter3");
                        setCons(mbVariable_04, "quarter4");
                        label = mbVariable_01;
                        label.setText(labelText);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        valLabels.add(mbVariable_04);
                        mbVariable_02.setText(splitFormat[0]);
                        mbVariable_03.setText(splitFormat[1]);
                        mbVariable_04.setText(splitFormat[2]);
                    }
                }else{
                    setCons(mbVariable_01,"topHalf");
                    setCons(mbVariable_02,"bottomHalf");
                    label = mbVariable_01;
                    label.setText(labelText);
                    valLabels.add(mbVariable_02);
                    mbVariable_02.setText(valText);
                }
                break;
            case 10://-- bg colored
                // Two-slot buttons show at most two lines. Others use 1 full, 2 thirds around the
                // center guide, 3 quarter-half-quarter, or four quarters, where lines past the
                // fourth are not shown.
                if(isSDQ==2){
                    if(splits==1){
                        setCons(mbVariable_01,"full");
                        valLabels.add(mbVariable_01);
                        mbVariable_01.setText(valText);
                    }else {
                        setCons(mbVariable_01,"topHalf");
                        setCons(mbVariable_02,"bottomHalf");
                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                    }
                }else {
                    if (splits == 1) {
                        setCons(mbVariable_01, "full");
                        valLabels.add(mbVariable_01);
                        mbVariable_01.setText(valText);
                    } else if (splits == 2) {
                        setCons(mbVariable_01, "thirdTopMid");
                        setCons(mbVariable_02, "thirdBotMid");
                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                    } else if (splits == 3) {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "centerHalf");
                        setCons(mbVariable_03, "quarter4");
                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                        mbVariable_03.setText(splitFormat[2]);
                    }else{
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "quarter2");
                        setCons(mbVariable_03, "quarter3");
                        setCons(mbVariable_04, "quarter4");

                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        valLabels.add(mbVariable_04);

                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                        mbVariable_03.setText(splitFormat[2]);
                        mbVariable_04.setText(splitFormat[3]);
                    }
                }
                break;
            case 30: //menu icon used

                // Menu icon at the bottom with text above it.
                setConsImage(mbFullImage,"menuIcon");
                mbFullImage.setImageDrawable(image);
                mbFullImage.setVisibility(View.VISIBLE);
                if(splits==1){
                    setCons(mbVariable_01,"topHalf");
                    valLabels.add(mbVariable_01);
                    mbVariable_01.setText(valText);
                }else if(splits==2){
                    setCons(mbVariable_01,"menuTop");
                    setCons(mbVariable_02,"menuBottom");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                }else if(splits ==3 ){
                    setCons(mbVariable_01,"quarter1");
                    setCons(mbVariable_02,"quarter2");
                    setCons(mbVariable_03,"quarter3");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    valLabels.add(mbVariable_03);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                    mbVariable_03.setText(splitFormat[2]);
                }

                break;
            case 31:
                if(splits==1){
                    setCons(mbVariable_01,"full");
                    valLabels.add(mbVariable_01);
                    mbVariable_01.setText(valText);
                }else if(splits==2){
                    setCons(mbVariable_01,"topAnces");
                    setCons(mbVariable_02,"bottomAnces");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                }else if(splits ==3 ){
                    setCons(mbVariable_01,"quarter1");
                    setCons(mbVariable_02,"quarter2");
                    setCons(mbVariable_03,"quarter3");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    valLabels.add(mbVariable_03);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                    mbVariable_03.setText(splitFormat[2]);
                }
                break;
            case 9://bitmap main
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbCanvas.setVisibility(View.INVISIBLE);
                mbFullImage.setVisibility(View.VISIBLE);
                setCons(mbVariable_03,"quarter4");
                mbVariable_03.setVisibility(View.VISIBLE);
                mbVariable_03.setText(labelText);
                mbVariable_03.setTextColor(labelCol);

                break;
            case 6://canvas

                // Canvas modes start transparent. If the canvas width differs from the last drawn
                // width, a setup() runs 100 ms later and records the width; that pass finds them
                // equal and shows the canvas. After a new spec, -100 forces the first pass.
                mbCanvas.setAlpha(0f);
                mbCanvas.setVisibility(View.VISIBLE);
                mbCanvas.redraw();
                if(mbCanvas.w!=lastCanvasW){
                    redraw=true;
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setup("redraw");
                            lastCanvasW=mbCanvas.w;
                        }
                    },100);
                }else{
                    mbCanvas.setAlpha(1.0f);
                }

                setCons(mbVariable_01,"quarter1");
                mbVariable_01.setVisibility(View.VISIBLE);
                mbVariable_01.setText(labelText);
                mbVariable_01.setTextColor(labelCol);
                break;

            case 21:
                    setCons(mbVariable_01,"full");
                    setCons(mbVariable_02,"quarter4");
                    valLabels.add(mbVariable_01);
                    mbVariable_01.setText(valText);
                    label=mbVariable_02;
                    label.setText(labelText);
                break;

            case 5://canvas without label

                    mbCanvas.setAlpha(0f);
                    mbCanvas.setVisibility(View.VISIBLE);
                    mbCanvas.redraw();
                    if(mbCanvas.w!=lastCanvasW){
                        redraw=true;
                        fool.mainLoop.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setup("redraw");
                                lastCanvasW=mbCanvas.w;
                            }
                        },100);
                    }else{
                        mbCanvas.setAlpha(1.0f);
                    }
                break;
        }


        //pad the image, or inset the canvas by the same amount
        if(mbFullImage.getVisibility()==View.VISIBLE || mbCanvas.getVisibility()==View.VISIBLE){

            // Small images use 25 dp padding.
            if(useSmallImage && mbFullImage.getVisibility()==View.VISIBLE){paddingDp=25;}
            ViewGroup.MarginLayoutParams lp;
            // dp to pixels: 4 dp at density 2.5 is 10 px, used as padding for images and as
            // margins for the canvas.
            int newP = (int) (paddingDp*fool.displayDensity);
            if(mbFullImage.getVisibility()==View.VISIBLE){
                mbFullImage.setPadding(newP,newP,newP,newP);
            }else{
                int margin = (int) (paddingDp*fool.displayDensity);
                lp = (ViewGroup.MarginLayoutParams) mbCanvas.getLayoutParams();
                lp.setMargins(margin,margin,margin,margin);
            }
        }
    }

    // ---- from part 5

    //UI ON INSERTED XML LAYOUT






    // LONG Variables


    //UI TWEAKS




    //DRAG ID parameters




    private void setCons(TextView v, String orientation) {     //DYNAMICALLY CHANGE THE CONSTRAINTS OF THE VARIABLES

        // Slots must carry a tag; tag plus orientation are cached so an unchanged call returns
        // without touching the layout.
        String test = lastTargets.get(v.getTag().toString());

        if (test == null || !test.equals(orientation)) {
            lastTargets.put(v.getTag().toString(),orientation);
        } else {
            return;
        }

        int xspace = 0;
        int yspace = 0;

        // Padding is 2 dp on all sides for single-slot, vertical only for two-slot, and none
        // otherwise.
        switch (isSDQ) {
            case 1:
                xspace = 2;
                yspace = 2;
                break;
            case 2:
                yspace = 2;
                break;
        }

        // The compound assignment truncates: 2 dp at density 2.625 gives 5 px.
        xspace *= fool.displayDensity;
        yspace *= fool.displayDensity;

        v.setPadding(xspace, yspace, xspace, yspace);

        // Every orientation starts anchored to all four parent edges with width percent 0.9 and
        // height percent 1; each case then changes the height and drops or moves anchors.
        // quarter1, for example, is a quarter high with no bottom anchor, so it sits at the top.
        ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) v.getLayoutParams();
        cp.matchConstraintPercentWidth = .9f;
        cp.matchConstraintPercentHeight = 1f;
        cp.bottomToBottom = paren;
        cp.topToTop = paren;
        cp.startToStart = paren;
        cp.endToEnd = paren;
        // Guideline anchors from the previous orientation are cleared here.
        cp.bottomToTop=unset;
        cp.topToBottom=unset;
        v.setGravity(Gravity.CENTER);
        switch(orientation) {
            case "centerHalf":
                cp.matchConstraintPercentHeight = .5f;

                break;
            case "bottomHalf":
                cp.matchConstraintPercentHeight = .5f;

                cp.topToTop = unset;
                break;
            case "topHalf":
                cp.matchConstraintPercentHeight = .5f;

                cp.bottomToBottom = unset;
                break;
            case "quarter1":
                cp.matchConstraintPercentHeight = .25f;

                cp.bottomToBottom = unset;
                break;
            case "quarter2":
                cp.matchConstraintPercentHeight = .25f;

                cp.bottomToBottom = unset;
                cp.topToTop = unset;
                // quarter2 ends at the center guide and quarter3 starts there, so both touch the
                // middle.
                cp.bottomToTop= R.id.mb_centerGuide;
                break;
            case "quarter3":
                cp.matchConstraintPercentHeight = .25f;

                cp.bottomToBottom = unset;
                cp.topToTop = unset;
                cp.topToBottom = R.id.mb_centerGuide;
                break;
            case "quarter4":
                cp.matchConstraintPercentHeight = .25f;

                cp.topToTop = unset;
                break;
            case "third1_low":
                cp.matchConstraintPercentHeight = .33f;

                cp.bottomToBottom = unset;
                cp.topToTop = unset;
                // The low thirds sit on either side of mb_botCenter.
                cp.bottomToTop = R.id.mb_botCenter;
                break;
            case "thirdTop":
                cp.matchConstraintPercentHeight = .33f;

                cp.bottomToBottom = unset;
                break;
            case "thirdBottom":
                cp.matchConstraintPercentHeight = .33f;

                cp.topToTop = unset;
                break;
            case "thirdBotMid":
                cp.matchConstraintPercentHeight = .33f;

                cp.bottomToBottom = unset;
                cp.topToTop = R.id.mb_centerGuide;
                break;
            case "third2_low":
                cp.matchConstraintPercentHeight = .333f;

                cp.bottomToBottom = unset;
                cp.topToTop = unset;
                cp.topToBottom = R.id.mb_botCenter;
                break;
            case "thirdTopMid":
                cp.matchConstraintPercentHeight = .33f;

                cp.topToTop = unset;
                cp.bottomToBottom = R.id.mb_centerGuide;
                break;
            case "bottom3quart":
                cp.matchConstraintPercentHeight = .75f;

                cp.topToTop = unset;
                break;
            case "topAnces":
                cp.matchConstraintPercentHeight = .5f;

                cp.bottomToBottom = unset;
                // These Gravity constants occupy separate bits, so adding them equals combining
                // them with OR.
                v.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM);
                break;
            case "bottomAnces":
                cp.matchConstraintPercentHeight = .5f;

                cp.topToTop = unset;
                v.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);
                break;
            case "menuTop":
                cp.matchConstraintPercentHeight = .39f;

                cp.bottomToTop = R.id.thirdGuide;
                cp.topToTop = unset;
                cp.bottomToBottom = unset;
                v.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM);
                break;
            case "menuBottom":
                cp.matchConstraintPercentHeight = .39f;

                cp.topToBottom = R.id.thirdGuide;
                cp.topToTop = unset;
                cp.bottomToBottom = unset;
                v.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);
                break;
        }
        // The changed params take effect on the next layout pass.
        v.requestLayout();
    }

    private void setConsImage(ImageView v, String orientation) {     //DYNAMICALLY CHANGE THE CONSTRAINTS OF THE PICTURE
        // Only one image view uses this, so a single cached orientation suffices.
        if (lastImgTarget.equals(orientation)) {
            return;
        } else {
            lastImgTarget = orientation;
        }
        ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) v.getLayoutParams();
        cp.matchConstraintPercentWidth = 1f;
        cp.matchConstraintPercentHeight = 1f;
        cp.bottomToBottom = paren;
        cp.topToTop = paren;
        cp.startToStart = paren;
        cp.endToEnd = paren;
        cp.bottomToTop=unset;
        cp.topToBottom=unset;
        switch(orientation) {
            // menuIcon ends at 20% height anchored to the bottom; lowerImage is 80% in both
            // directions.
            case "menuIcon":
                cp.matchConstraintPercentHeight = .3f;
                cp.matchConstraintPercentHeight = .2f;
                cp.topToTop = unset;
                break;
            case "lowerImage":
                cp.matchConstraintPercentHeight = .8f;
                cp.matchConstraintPercentWidth= .8f;
                cp.topToTop=unset;

                break;
        }
        v.requestLayout();
    }




    //SETUP FRAGMENT VARIABLES

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults 100 and 0 stay.
        if (getArguments() != null) {
            b_tag_local=getArguments().getInt("bTag");
            b_pos_local=getArguments().getInt("bPos");
        }
    }

    //CONSTRUCTED FRAGMENT

    public static masterbutton newInstance(int b_tag, int b_pos) {
        // Tag and position travel in the argument bundle, so they survive fragment recreation.
        masterbutton fragment = new masterbutton();
        Bundle args = new Bundle();
        args.putInt("bTag", b_tag);
        args.putInt("bPos",b_pos);
        fragment.setArguments(args);
        return fragment;
    }

    //FRAGMENT LIFECYCLE


    @Override
    public void onStart() {
        super.onStart();
        // Registers in the shared map keyed tag*10+pos (tag 12, pos 3 gives 123) for tags below
        // 10000; a later fragment with the same key replaces the entry.
        if (b_tag_local<10000)
            fool.fragButtons.put(b_tag_local*10+b_pos_local,this);      //ADD TO MASTER LIST OF FRAGMENT BUTTONS
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_masterbutton, container, false);

        // View lookups and setupRunnable() run in a posted runnable, and isLoaded is set last so
        // setup() never executes a missing threadedSetup.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                 masterB= mRootView.findViewById(R.id.masterB);

                 mbFullImage= mRootView.findViewById(R.id.mbFullImage);

                 mbCanvas= mRootView.findViewById(R.id.mbCanvas);

                 mbVariable_01 = mRootView.findViewById(R.id.mbVariable_01);
                 mbVariable_02 = mRootView.findViewById(R.id.mbVariable_02);
                 mbVariable_03 = mRootView.findViewById(R.id.mbVariable_03);
                 mbVariable_04 = mRootView.findViewById(R.id.mbVariable_04);

            mbFullButton = mRootView.findViewById(R.id.mbFullButton);

             mbVariable_01.setTypeface(fool.fbold);
             mbVariable_02.setTypeface(fool.fbold);
             mbVariable_03.setTypeface(fool.fbold);
             mbVariable_04.setTypeface(fool.fbold);

                setupRunnable();
                isLoaded = true;

            }
        });
        return mRootView;
    }

    //TOUCH HANDLING OF THE FULL BUTTON

    private void setupNewTouch() {
        // Installed by prep() on each new spec. Every event is consumed, except that a refused
        // ACTION_DOWN returns false and Android then delivers no further events of that gesture.
        mbFullButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {


                try {

            xx = (int) event.getX();                    //EXTRACT TOUCH X/Y

            yy = (int) event.getY();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:               //KEEP TRACK OF RECTANGLE
                    // rect is in parent coordinates, so later checks add the view's left and top
                    // to the local point.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    if (!touchDown(event)) {

                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:                 //JUST TO BE AFTER LAST MOVE EVENT

                    // Release cancels a long press that has not fired yet.
                    butLongHandler.removeCallbacksAndMessages(null);

                    // The tap runs 15 ms plus 501 ms after release. Every new touch down clears
                    // butLongHandler first, which removes a pending tap, and a second down within
                    // 250 ms becomes onDoubleClick().
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if (rect.contains(v.getLeft() + xx, v.getTop() + yy)) {   //click ends if outside of rectangle

                                    // touchedDown is false after a long press, swipe, drag or
                                    // double tap, so the release only resets.
                                    if (touchedDown) {                                                //click doesn't count if last was cancelled

                                        butLongHandler.postDelayed(new Runnable() {                 //any button click is not triggered until a bit after a fling down
                                            @Override
                                            public void run() {
                                                buttonAction(new Point(xx, yy));

                                            }
                                        }, 501);
                                    } else {
                                        resetButton("CANCEL INSIDE");
                                    }
                                } else {
                                    resetButton("UP OUTSIDE");

                                }

                            } catch (Exception ex) {
                                fool.l("RECT ERROR BUTTON TAP " + ex.getMessage());
                            }
                        }
                    }, 15);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Leaving the button dims it to 0.3, ends the long-press indicator and latches
                    // drag mode; coming back raises it to 0.7. From then on moves are swipes even
                    // inside the button.
                    if (!rect.contains(v.getLeft() + xx, v.getTop() + yy)) { //click ends if outside of rectangle

                        if (touchedDown) {
                            masterB.setAlpha(0.3f);
                        }
                        dragOutBegin = true;
                            if (longHandler!=null){
                                fool.topfragment.longEnd();
                            }

                    } else {
                        if (masterB.getAlpha()==0.3f) {
                            masterB.setAlpha(0.7f);
                        }
                    }
                    if (dragOutBegin)
                        touchDragINOUT(event);

                    break;

            }
        }catch (Exception ex) {}
        // Exceptions are ignored and the event still counts as consumed.
        return true;
            }
    });

    }


    //- RESET BUTTON APPEARANCE AND LONG PRESS - PASS false TO KEEP THE CURRENT APPEARANCE

    void resetButton(String message) {

        // Resets with colors restored.
        resetButton(message, true);
    }
    void resetButton(String message, boolean color) {

        // Clearing KES makes the next swipe rebuild its value list, and the handler cleanup
        // cancels pending long presses and taps. Passing false keeps the swipe feedback color.
        KES.clear();

        butLongHandler.removeCallbacksAndMessages(null);
        fool.topfragment.longEnd();

        if (color) {

            masterB.setBackgroundColor(colB);
            masterB.setAlpha(masterBbaseAlpha);
        }
    }

    /**
     * Starts a gesture: picks an accent color, detects double taps, saves and dims the look,
     * records position and time, seeds drag state and schedules the long press. Returning false
     * refuses the gesture.
     */
    boolean touchDown(MotionEvent event) {
        try {

        butLongHandler.removeCallbacksAndMessages(null);

        if (cached.status.equals("NORMAL")) {

            // The accent is the first of valCol, labelCol and backCol with HSL saturation of at
            // least 0.1, else deep red; a non-NORMAL status uses purple.
            fool.camUI.accentC = valCol;
            float[] hsv = new float[3];
            ColorUtils.colorToHSL(fool.camUI.accentC, hsv);
            if (hsv[1] < .1f) {
                fool.camUI.accentC = labelCol;
                ColorUtils.colorToHSL(fool.camUI.accentC, hsv);
                if (hsv[1] < .1f) {
                    fool.camUI.accentC = backCol;
                    ColorUtils.colorToHSL(fool.camUI.accentC, hsv);
                    if (hsv[1] < .1f) {
                        fool.camUI.accentC = fool.cx.deepRed;
                    }
                }
            }
        } else {
            fool.camUI.accentC = fool.cx.purple;
        }

        // Downs within 250 ms form a double tap and downTime is kept, so a third down measures
        // from the first: downs at 0, 200 and 400 ms give one double tap at 200 and a new gesture
        // at 400.
        if (System.currentTimeMillis()-downTime<250) {

            onDoubleClick();

            return false;

        }
        else {
            touchEnded = false;
            downTime = System.currentTimeMillis();
        }
        dragOutBegin = false;

        // The background must be a ColorDrawable, which holds while this class sets backgrounds
        // only through setBackgroundColor().
        colB =((ColorDrawable) masterB.getBackground()).getColor();

        masterB.setBackgroundColor(fool.cx.darkfoolGray004);

        // The current alpha becomes the restore value, then the pressed alpha is 0.7.
        masterBbaseAlpha = masterB.getAlpha();
        masterB.setAlpha(.7f);

        timeswipe = System.currentTimeMillis();             //KEEP TRACK OF THE MOVEMENT LOOP

            touchedDown = true;

        touchPoint = new Point((int) event.getX(), (int) event.getY());

            lastDragLoc=touchPoint;

        lastTimeDrag = timeswipe;

            String calcId = "";      //special handling of drag buttons for hand controls

            // Hand-controller drags need not leave the button first; the hint appears once while
            // unlocked, and lastSent starts at the cached position.
            if (id.equals("FOCUS_DRAG")){
                calcId = "HAND_CONTROLLER_FOCUS_POS";
            }
            else if (id.equals("IRIS_DRAG")) {
                calcId = "HAND_CONTROLLER_IRIS_POS";
            }

            if (!calcId.equals("")){
                dragOutBegin = true;        //automatically start outside
                if (!fool.prefs_getBool("locked") && warnAccel<1) {
                    fool.camUI.warningBar("DRAG SPEED ALLOWS FAST OR FINE " + fool.dropLast(id, 5) + " ADJUSTMENT", fool.cx.darkGray, 6f);
                    warnAccel++;
                }
                lastSent=fool.camUI.getCache(calcId).val;

            }

            // Left or right half of the root chooses the audio channel for swipes.
            if (touchPoint.x > mRootView.getWidth()/2) {  //choose left or right bias
                swipeonleft = false;
            } else {
                swipeonleft = true;
            }

            dis=30;

            if (longHandler!=null) {

                // Parameter buttons show the long-press indicator only while unlocked, other
                // buttons always. The runnable fires after longDur seconds if touchedDown is still
                // true and the last point passes the rect check.
                if (hasParams) {
                    if (!fool.prefs_getBool("locked")){
                        fool.topfragment.longBegin(longColor,longDur,longInstant);
                    }
                } else {
                    fool.topfragment.longBegin(longColor,longDur,longInstant);
                }
                Runnable longRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (rect.contains(xx, yy) && touchedDown) {
                            resetButton("LONG END");
                            touchedDown = false;   // so the release after it is no tap
                            fool.tick();
                            longHandler.run();
                        }
                    }
                };
                butLongHandler.postDelayed(longRunnable, (int) (longDur * 1000));

            }
            return true;
        } catch (Exception ex) {
            fool.l("ERROR TOUCH DOWN BUTTON");
            return false;
        }
    }
    // ---- from part 6
















    void touchDragINOUT(MotionEvent event){
        // Locked ignores every drag.
        if (fool.prefs_getBool("locked")){
            return;
        }
        Point newP = new Point((int)event.getX(),(int)event.getY());
        Point dP = new Point(newP.x-touchPoint.x,newP.y-touchPoint.y);
        // "xx" means swipe the button's own cached parameter.
        String paramI="xx";
        //AUDIO SWIPE
        if(id.equals("APP_AUDIOVU")){
            String source="";
            // AUDIO_SOURCE 1 swipes internal gains and 2 external; swipeonleft picks left or
            // right.
            if(fool.camUI.getCache("AUDIO_SOURCE").val==1){
                source="INTERNAL";
            }else if(fool.camUI.getCache("AUDIO_SOURCE").val==2){
                source="EXTERNAL";
            }
            if(swipeonleft){
                paramI="AUDIO_"+source+"_LEFT_GAIN";
            }else{
                paramI="AUDIO_"+source+"_RIGHT_GAIN";
            }
        }
        if (id.equals("FOCUS_DRAG") || id.equals("IRIS_DRAG")){
            if (id.equals("FOCUS_DRAG")){
                paramI = "HAND_CONTROLLER_FOCUS_POS";
            }
            if (id.equals("IRIS_DRAG")){
                paramI = "HAND_CONTROLLER_IRIS_POS";
            }
            HCdrag(paramI,newP);
            return;
        }

        //ANGLE/SHUTTER SWIPE
        if (id.equals("APP_ANGLE")){
            int pval = fool.camUI.getCache("SHUTTER_DISPLAY_MODE").val;
            // In shutter display mode 0 the angle canvas ignores swipes.
            if(pval==0){
                return;
            }
        }

        //right or up swipes increase, left or down swipes decrease
        if(dP.x>dis || dP.y<-dis){
            // Right and up count as increase and are checked first. Steps are distance over dis,
            // truncated: with dis 30 a 95 px move right gives 3 steps and 65 px up gives 2. The
            // anchor moves to the new point so the next step is measured from here.
            float use = (int)(dP.x>dis ? dP.x/dis : Math.abs(dP.y/dis));
            touchPoint = newP;
            // On success the shaded feedback stays; on refusal only the long press and cached list
            // are reset.
            if( handleSwipe(true,(int)use,paramI)) {
                masterB.setBackgroundColor(fool.cx.darkfoolGray015);
            }else{
                resetButton("NO SWIPE", false);
            }
        }else if(dP.x<-dis || dP.y>dis){
            float use = (int)(dP.y>dis ? dP.y/dis : Math.abs(dP.x/dis));
            touchPoint = newP;
            if( handleSwipe(false,(int)use,paramI)) {
                masterB.setBackgroundColor(fool.cx.darkfoolGray015);
            }else{
                resetButton("NO SWIPE 2", false);
            }
        }
    }

    /**
     * Runs the tap about 516 ms after release unless the gesture was consumed. Dispatch order:
     * actionHandler, menu navigation for menuType 0, menu action for 1, the editor for the first
     * parameter, else backFromButton().
     */
    void buttonAction(Point endPoint){
        if (!touchedDown||touchEnded){resetButton("short nope");return;}
        resetButton("short up");


        // Parameter buttons do nothing when disabled or unsupported, and flash the lock when
        // locked.
        if (hasParams) {
            if (!cached.is_enabled || !cached.is_supported) {
                return;
            }
            if (fool.prefs_getBool("locked")) {
                fool.topfragment.flashLock();
                return;
            }
        }


        fool.tick();
        // Blocks double taps for 1500 ms after a tap.
        neutralizeDouble = true;
        fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    neutralizeDouble = false;
                }
            }, 1500);

        if (!noAction) {
            if(actionHandler != null){
                actionHandler.run();
                touchEnded = true;
                return;
            }
            // A parameter with no list and neither string nor int editing is not opened.
            if(hasParams && cached.listDict.size()==0 && !cached.canEditStr && !cached.canEditInt) {
                fool.l("BLOCKED EDITOR CANNOT EDIT !!!!"+cached.id);
                return;
            }
            if (menuType == 0) {
                menuTreeCache mtc = fool.camUI.connectedCam.menuTreeCollect.get(menuNodeID);
                // XMENU_ entries first switch the top view to 705.
                if (invisibID.startsWith("XMENU_")){
                    fool.camUI.autoTop(705);
                }
                menuNode menunode = fool.camUI.connectedCam.menuNodeCollect.get(menuNode);
                // Missing or unusable nodes only refresh the buttons.
                if(menunode != null && menunode.is_enabled && menunode.is_supported) {
                    fool.camUI.curMenu = menuNodeID;
                    fool.camUI.populateMenu(false);
                } else {
                    fool.camUI.refreshButtons("MENU NOP");
                }
            }else if(menuType == 1){
                // Sends the node's action value to the node id.
                fool.camUI.setRCP(menuNodeRef.id,menuNodeRef.action_value.intValue());
            }else if(hasParams&&!(cached.id.equals("PROJECT_FRAME_RATE")&&fool.topMode != 705)){
                //already checked if supported and enabled and checked if locked
                fool.camUI.openEditor(knownParams.get(0));
            }else{
                // Plain buttons, and the project frame rate outside topMode 705, go back through
                // backFromButton().
                fool.camUI.backFromButton(id);
            }
        }

    }

    /**
     * Ends the gesture, then opens assignment, flashes the lock, or runs the tap action. Ignored
     * during the 1500 ms window, while the notification view is visible, or for butID 910000000
     * and above.
     */
    private void onDoubleClick() {
        resetButton("double tap");
        touchEnded = true;
        touchedDown = false;
        if (neutralizeDouble || fool.notifFragment.isVisible() || butID >= 910000000) {
            return;
        }

        boolean useCustom = false;
        // Custom assignment opens when a saved entry for this butID names a known button that is
        // user selectable, or whose sort list has an entry containing FOOL.
        if (fool.customBprefs.containsKey("" + butID)) {
            if (fool.appButtonsAll.containsKey(fool.customBprefs.get("" + butID))) {
                if (!fool.appButtonsAll.get(fool.customBprefs.get("" + butID)).userSelectable) {
                    for (String x : fool.appButtonsAll.get(fool.customBprefs.get("" + butID)).sort) {
                        if (x.contains("FOOL")) {
                            useCustom = true;
                            break;
                        }
                    }
                } else {
                    useCustom = true;
                }
            }
        }

        // Under subMode 7037 only butIDs whose decimal text starts with 8 may be reassigned, and
        // locking disables reassignment.
        if (fool.subMode==7037 && !(butID+"").startsWith("8")){
            useCustom = false;
        }
        if (fool.prefs_getBool("locked")){useCustom=false;}
        if(useCustom||id.equals("APP_ASSIGN")){
            fool.camUI.openCustom(butID);
            return;
        }

        if (fool.prefs_getBool("locked")){
            // Locked: the top status bar shows the accent color for 250 ms, then its old color.
            final int x = ((ColorDrawable) fool.topfragment.topstatus.getBackground()).getColor();
            //red notify here that we locked
            fool.topfragment.topstatus.setBackgroundColor(fool.camUI.accentC);
            fool.topfragment.flashLock();
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fool.topfragment.topstatus.setBackgroundColor(x);
                }
            }, 250);
            return;
        }

        if(actionHandler != null) {
            actionHandler.run();
            touchEnded = true;
            return;
        }
    }

    /**
     * Applies one swipe step to the parameter. Returns true to keep the shaded feedback and false
     * to reset; once touchEnded is set it returns true and does nothing.
     */
    boolean handleSwipe(boolean up,int mult_add,String paramI){

        if(!touchEnded) {
            //timeout
            long timecheck = (System.currentTimeMillis() - timeswipe);

            // Moves within 200 ms of the last step only accumulate. A lone single step with
            // nothing pending and dis above 8 is dropped; otherwise it adds to multadd, so 1 with
            // multadd 0 at dis 30 is dropped and 2 is kept.
            if (timecheck < 200) {
                //accumulate steps of swipes that come too fast
                if (mult_add != 1 || multadd != 0 || !(dis > 8)) {
                    multadd += mult_add;
                }
                return false;
            }

            // LENS_M ids of length 7 or 8, such as LENS_M3, LENS_MIN and LENS_MAX, run their long
            // handler on swipe instead of stepping.
            if (id.contains("LENS_M")&&(id.length()==7||id.length()==8)){
                resetButton("LENS MARKER");
                touchedDown = false;
                touchEnded =true;
                if(longHandler != null){
                    longHandler.run();
                }
                return false;
            }

            timeswipe = System.currentTimeMillis();
            paramCache pp = cached;
            if (!paramI.equals("xx")){
                pp = fool.camUI.getCache(paramI);
            }
            // The project frame rate and record format never step by swipe, nor do int lists with
            // fewer than two entries.
            if(pp.id.equals("PROJECT_FRAME_RATE")){
                return false;
            }
            ArrayList<listItem> dict = pp.listDict;
            //no swipe for int params with fewer than 2 choices
            if(dict.size()<2&&pp.send.equals("int")){
                return false;
            }

            if(pp.id.equals("RECORD_FORMAT")){
                return false;
            }

            // This reset also clears KES, so the list is rebuilt for every accepted step;
            // touchedDown false stops the release from also tapping.
            resetButton("OK SWIPE ", false);
            touchedDown = false;

            //BOOL PARAMS AS BUTTONS
            if(pp.id.contains("_ENABLE")){
                // Enable ids flip between 0 and 1.
                int vto = 1-pp.val;
                fool.camUI.setRCP(pp.id,vto);
                return true;
            }
            // Stepping needs an enabled, supported parameter that is in the listed ids or has at
            // least two list entries. Aperture direction is inverted.
            if (pp.is_enabled&&pp.is_supported&&(Arrays.asList(new String[]{"ISO", "R3D_QUALITY",
                    "EXPOSURE_DISPLAY", "EXPOSURE_ANGLE", "EXPOSURE_INTEGRATION_TIME", "APERTURE", "COLOR_TEMPERATURE",
                    "TINT", "EXPOSURE_ADJUST", "CDL_OFFSET_BLUE", "CDL_OFFSET_GREEN", "CDL_OFFSET_RED",
                    "CDL_POWER_BLUE", "CDL_POWER_GREEN", "CDL_POWER_RED", "CDL_SATURATION", "CDL_SLOPE_BLUE",
                    "CDL_SLOPE_GREEN", "CDL_SLOPE_RED"}).contains(pp.id) || dict.size() >= 2)) {
                if("APERTURE".equals(pp.id)){
                    up = !up;
                }
                // Two-item int lists summing to 1 toggle.
                if(dict.size()==2&&pp.send.equals("int")){
                    int tot = 0;
                    for(listItem l:dict){
                        tot +=l.num;
                    }
                    if (tot==1){
                        int s = 1-pp.val;
                        fool.camUI.setRCP(pp.id,s);
                        return true;
                    }
                }else{
                    // dragNeed is root width over half the list size, divided by density and at
                    // least 5, and dis drops to it when smaller: a 600 px root with 30 items at
                    // density 2 gives 600 / 15 / 2 = 20.
                    float divisor = (float) (dict.size() / 2.0f);
                    float dragNeed = mRootView.getWidth()/divisor;
                    dragNeed /= fool.displayDensity;
                    if (dragNeed<5){
                        dragNeed=5;
                    }
                    if(dragNeed<dis){
                        dis = dragNeed;
                    }

                    //number based lists
                    if(KES.size()==0){
                        for(listItem l:dict){
                            KES.add(l.num);
                        }
                        Collections.sort(KES);
                    }
                    // stepPos is the current value's index in the sorted list, or -1 when absent,
                    // in which case nothing is sent.
                    int st = pp.val;
                    int stepPos = -1;
                    int pos = 0;
                    for(int i:KES){
                        if(i==st){
                            stepPos = pos;
                            break;
                        }
                        pos+=1;
                    }

                    // Red shading at either end or when the value is not in the list.
                    if(stepPos==0 || stepPos==KES.size()-1 || stepPos== -1){
                        masterB.setBackgroundColor(fool.luminosityColor(fool.cx.deepRed,0.5f));
                    }else{
                        masterB.setBackgroundColor(fool.cx.darkfoolGray015);
                    }
                    // Pending and new steps are combined. Totals above 8 are doubled, then capped
                    // at a tenth of the list size (at least one), so a 30 item list moves at most
                    // 3 entries per swipe.
                    int addMult = mult_add+multadd;
                    if(stepPos!=-1) {
                        if (addMult > 8) {
                            addMult *= 2;
                        }
                        if (addMult > Math.max(1, (int) (KES.size() / 10))) {
                            addMult = Math.max(1, (int) (KES.size() / 10));
                        }

                        if (up) {
                            while(true){
                                // Steps shrink until the target fits, so stepPos 8 in 10 items
                                // with 3 steps sends KES[9]. At the last index nothing goes up,
                                // and at 0 nothing goes down.
                                if(stepPos+addMult > KES.size()-1 && addMult > 0){
                                    addMult -=1;
                                }else{
                                    break;
                                }
                            }
                            if (stepPos < KES.size() - 1) {
                                fool.camUI.setRCP(pp.id, KES.get(stepPos + addMult));
                                fool.tick();
                            }
                        } else if (stepPos > 0) {
                            while(true){
                                if(stepPos-addMult < 0 && addMult > 0){
                                    addMult -=1;
                                }else{
                                    break;
                                }
                            }
                            fool.camUI.setRCP(pp.id, KES.get(stepPos - addMult));
                            fool.tick();
                        }
                        // Pending steps are consumed once applied.
                        multadd = 0;
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Turns drag speed into a position change for hand-controller parameter pid; touchedDown is
     * cleared so the release is not a tap.
     */
    void HCdrag(String pid,Point newp){

        touchedDown = false;

        long timecheck = (System.currentTimeMillis() - lastTimeDrag);
        // Moves within 25 ms are dropped, which also keeps timecheck above zero for the divisions
        // below.
        if(timecheck<25){
            return;
        }
        lastTimeDrag = System.currentTimeMillis();
        int dx =newp.x-lastDragLoc.x;
        int dy =newp.y-lastDragLoc.y;
        lastDragLoc = newp;

        float spdpt =0;
        // The larger axis decides. Horizontal speed doubles when fool.isHoriz is false; vertical
        // speed is inverted so upward drags increase, and doubled when it is true. Speed is pixels
        // per second.
        if(Math.abs(dx)>Math.abs(dy)) {
            int subval = dx;
            if (!fool.isHoriz){
                subval *= 2;
            }
            spdpt = subval*1000.0f/timecheck;
        }else{
            int subval = dy;
            if (fool.isHoriz){
                subval *= -2;
            }else{
                subval *= -1;
            }
            spdpt =  subval*1000.0f/timecheck;
        }
        int sign = 1;
        if ((int) spdpt < 0) {
            sign = -1;
        }
        // The change is speed squared / 2000 with the speed's sign: 10 px right in 25 ms with
        // isHoriz false gives 20*1000/25 = 800 px/s and 640000/2000 = 320.
        float addmedown = spdpt*spdpt/2000.0f* sign;

        int valtosend = lastSent+(int)addmedown;
        // Clamped to 1..65535 with red shading at a limit; otherwise the background comes from
        // darkfool() of |change|/1000.
        if (valtosend > 65535) {
            masterB.setBackgroundColor(fool.luminosityColor(fool.cx.deepRed, 0.5f));
            valtosend = 65535;
        } else if (valtosend < 1) {
            masterB.setBackgroundColor(fool.luminosityColor(fool.cx.deepRed, 0.5f));
            valtosend = 1;
        } else {
            masterB.setBackgroundColor(fool.darkfool(Math.abs(addmedown / 1000)));
        }

        // lastSent accumulates, so each step builds on the previous sent value rather than on the
        // cache.
        lastSent=valtosend;
        fool.camUI.setRCP(pid,valtosend);

    }

    /**
     * Resets per-render state and resolves id; threadedSetup runs it first.
     */
    private void prep(){

            try {

                actionHandler = null;
                longHandler = null;
                longInstant = false;
                longColor = fool.cx.deepRed;
                longDur = 3f;
                menuNodeRef = new menuNode();

                noAction = false;
                masterBbaseAlpha = 1f;

                // The id for this position is read from the spec.
                id = refButton.returnID(b_pos_local);

                // A new spec, detected by a different unikId, resets tracked params, canvas,
                // cache, layout mode and touch listener; view visibility is posted because prep()
                // runs off the main thread.
                if (!unik.equals(refButton.unikId)) {
                    //reset canvas on new button

                    knownParams.clear();
                    lastCanvasW = -100;
                    mbCanvas.Mode ="";
                    cached = new paramCache();
                    sizeOverride = 0;
                    invisibID = id;
                    unik = refButton.unikId;
                    fool.mainLoop.post(new Runnable() {
                        @Override
                        public void run() {
                            mbFullImage.setVisibility(View.INVISIBLE);
                            mbCanvas.setVisibility(View.INVISIBLE);
                        }
                    });

                    tintColor = fool.cx.clear;
                    image = ContextCompat.getDrawable(fool.context, R.drawable.clear);
                    bitmap = BitmapFactory.decodeResource(fool.context.getResources(), R.drawable.clear);

                    mode = refButton.returnMode(b_pos_local);
                    butID = refButton.unikId;
                    menuNodeID = -1;
                    menuNode = -1;
                    menuType = -1;
                    silentParam = false;
                    isInNotify = false;

                    isSquare = true;
                    // Slot count mapping: 0 becomes 1, 2 is non-square, 3 makes position 0
                    // non-square, and 5 counts as 3 with position 2 non-square.
                    isSDQ = refButton.IDs.size();
                    if (isSDQ == 0) {
                        isSDQ = 1;
                    }
                    if (isSDQ == 2) {
                        isSquare = false;
                    } else if (isSDQ == 3) {
                        if (b_pos_local == 0) {
                            isSquare = false;
                        }
                    } else if (isSDQ == 5) {
                        isSDQ = 3;
                        if (b_pos_local == 2) {
                            isSquare = false;
                        }
                    }

                    setupNewTouch();

                } else {
                    // Same spec: the raw spec id replaces any id rewritten by the previous render,
                    // and the mode is read again.
                    id = invisibID;
                    mode = refButton.returnMode(b_pos_local);
                }

                // Per-render defaults; pinkclear marks colors no rule has chosen yet.
                labelText = "";
                valText = "";
                hasParams = false;
                paddingDp = 2;
                useBitmap = false;
                useSmallImage = false;
                imageAlpha = 1f;
                labelCol = fool.cx.gray;
                valCol = fool.cx.darkfool50p;
                backCol = fool.cx.pinkclear;
                overrideColor = fool.cx.pinkclear;

                // NOT_ marks notification buttons, MX_RCP_ becomes RCP_ and XMENU_ becomes MENU_,
                // so "XMENU_42" becomes "MENU_42" and "MX_RCP_ISO" becomes "RCP_ISO".
                if (id.startsWith("NOT_")) {
                    isInNotify = true;
                    id = id.substring(4);

                }

                if (id.startsWith("MX_RCP_")) {
                    id = id.substring(3);
                }

                if (id.startsWith("XMENU_")) {
                    id = id.substring(1);
                }

                // An empty id gets a clear background.
                if(id.equals("")){
                    backCol = fool.cx.clear;
                }

                // 0 lets finishButton() choose 200.
                sizeMax = 0;


            } catch (Exception x) {

                fool.l("PREP CRASH " + x.getMessage());


            }
    }

}
