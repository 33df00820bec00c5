package com.belvalix.redcontrol.mains;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;
import java.util.ArrayList;
import java.util.HashMap;

public class masterbutton extends Fragment implements updateInterface {

    //UI ON INSERTED XML LAYOUT

    private ConstraintLayout masterB;

    private Button mbFullButton;

    private canvasImageMaker mbCanvas;
    private TextView mbVariable_01;
    private TextView mbVariable_02;
    private TextView mbVariable_03;
    private TextView mbVariable_04;

    private ImageView mbFullImage;

    private ViewGroup mRootView;

    // LONG Variables

    private Runnable longHandler;
    private Float longDur;
    private int longColor;
    private Boolean longInstant;

    //UI TWEAKS

    public String id;                     //ID of button

    public int isSDQ;                     //How to pad the button labels

    private Boolean isLoaded;            //Whether UI is populated yet or not

    //DRAG ID parameters

    paramCache cached;
    Boolean hasParams;

    float masterBbaseAlpha;
    ArrayList<Integer> KES;
    Long timeswipe;
    Long downTime;
    boolean touchedDown;
    Point touchPoint;
    boolean swipeonleft;
    float dis;
    int warnAccel;
    boolean touchEnded;
    boolean dragOutBegin;
    int colB;
    int xx;
    int yy;
    Handler butLongHandler;
    Point lastDragLoc;
    Long lastTimeDrag;
    int lastSent;


    /**
     * Constraints are rebuilt only when the orientation for this label's tag changes; repeating
     * the same orientation returns early so no layout pass is requested.
     */
    private void setCons(TextView v, String orientation) {     //DYNAMICALLY CHANGE THE CONSTRAINTS OF THE VARIABLES

        String test = lastTargets.get(v.getTag().toString());

        // A null entry means the label has not been placed yet, so the first call always applies.
        if (test == null || !test.equals(orientation)) {
            lastTargets.put(v.getTag().toString(),orientation);
        } else {
            return;
        }

        int xspace = 0;
        int yspace = 0;

        // isSDQ 1 pads all sides by 2 dp, 2 pads only top and bottom, any other value clears
        // padding.
        switch (isSDQ) {
            case 1:
                xspace = 2;
                yspace = 2;
                break;
            case 2:
                yspace = 2;
                break;
        }

        // Padding is given in dp and scaled by display density before use, so 2 dp at density 3
        // becomes 6 px.
        xspace *= fool.displayDensity;
        yspace *= fool.displayDensity;

        v.setPadding(xspace, yspace, xspace, yspace);

        ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) v.getLayoutParams();
        cp.matchConstraintPercentWidth = .9f;
        cp.matchConstraintPercentHeight = 1f;
        // Every call first resets the label to fill the parent at 90% width and full height, so
        // each case only states its differences from that base.
        cp.bottomToBottom = paren;
        cp.topToTop = paren;
        cp.startToStart = paren;
        cp.endToEnd = paren;
        cp.bottomToTop=unset;
        cp.topToBottom=unset;
        v.setGravity(Gravity.CENTER);
        // An orientation not listed keeps the full-height centred base layout.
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
        v.requestLayout();
    }
    HashMap<String,String> lastTargets;

    private void setConsImage(ImageView v, String orientation) {     //DYNAMICALLY CHANGE THE CONSTRAINTS OF THE PICTURE
        // lastImgTarget must be set before the first call, since equals is called on it directly.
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
            case "menuIcon":
                cp.matchConstraintPercentHeight = .3f;
                // This second assignment overrides the 0.3 above, so the menu icon ends up at 20%
                // height.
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
    String lastImgTarget;


    public int b_tag_local;
    public int b_pos_local;
    private int paren;
    private int unset;
    private Rect rect;

    private Integer valCol, labelCol, backCol;

    //SETUP FRAGMENT VARIABLES

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            b_tag_local=getArguments().getInt("bTag");
            b_pos_local=getArguments().getInt("bPos");
        }
    }

    //CONSTRUCTED FRAGMENT

    public static masterbutton newInstance(int b_tag, int b_pos) {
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
        // Only tags below 10000 are registered; the key packs tag and position as tag*10+pos, so
        // tag 12 and position 3 give 123 and positions above 9 would collide with the next tag.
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

        // View lookups run after the root is posted, so the fields stay null and isLoaded unset
        // until that first message runs.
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
        mbFullButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {


                try {

            xx = (int) event.getX();                    //EXTRACT TOUCH X/Y

            yy = (int) event.getY();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:               //KEEP TRACK OF RECTANGLE
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    if (!touchDown(event)) {

                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:                 //JUST TO BE AFTER LAST MOVE EVENT

                    butLongHandler.removeCallbacksAndMessages(null);

                    // The release is handled 15 ms later on the main loop so it runs after the
                    // last move event has updated xx and yy and the alpha state.
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The rectangle holds parent coordinates from touch down while xx
                                // and yy are relative to the button, so the view's left and top
                                // are added before testing.
                                if (rect.contains(v.getLeft() + xx, v.getTop() + yy)) {   //click ends if outside of rectangle

                                    if (touchedDown) {                                                //click doesn't count if last was cancelled

                                        // The tap action waits 501 ms; resetButton or a new touch
                                        // down clears butLongHandler, so a fling or second press
                                        // inside that window cancels the pending click.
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
                    if (!rect.contains(v.getLeft() + xx, v.getTop() + yy)) { //click ends if outside of rectangle

                        if (touchedDown) {
                            masterB.setAlpha(0.3f);
                        }
                        dragOutBegin = true;
                            // Leaving the button while a long press is armed ends the long-press
                            // indicator; the posted long runnable still checks the rectangle
                            // itself.
                            if (longHandler!=null){
                                fool.topfragment.longEnd();
                            }

                    } else {
                        // Alpha 0.3 marks a drag outside; returning inside restores the 0.7
                        // pressed look, but only when the outside state was set.
                        if (masterB.getAlpha()==0.3f) {
                            masterB.setAlpha(0.7f);
                        }
                    }
                    // Once a drag has left the rectangle, or started as a hand-control drag, every
                    // later move is routed to touchDragINOUT even after coming back inside.
                    if (dragOutBegin)
                        touchDragINOUT(event);

                    break;

            }
        }catch (Exception ex) {}
        // Every handled event, including ones that threw, reports consumed, except a refused touch
        // down.
        return true;
            }
    });

    }


    //- RESET BUTTON APPEARANCE AND LONG PRESS - PASS false TO KEEP THE CURRENT APPEARANCE

    void resetButton(String message) {

        resetButton(message, true);
    }
    void resetButton(String message, boolean color) {

        // Reset clears queued long and click runnables and the long-press indicator; passing false
        // keeps the pressed colour and alpha.
        KES.clear();

        butLongHandler.removeCallbacksAndMessages(null);
        fool.topfragment.longEnd();

        if (color) {

            masterB.setBackgroundColor(colB);
            masterB.setAlpha(masterBbaseAlpha);
        }
    }

    boolean touchDown(MotionEvent event) {
        try {

        butLongHandler.removeCallbacksAndMessages(null);

        // The accent colour falls back from value to label to background colour whenever
        // saturation is under 0.1, and to deep red when all three are near grey; any status other
        // than NORMAL uses purple.
        if (cached.status.equals("NORMAL")) {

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

        // A second touch down within 250 ms of the previous one is treated as a double click and
        // refused, so the listener returns false and no press or long-press is started for it.
        if (System.currentTimeMillis()-downTime<250) {

            onDoubleClick();

            return false;

        }
        else {
            touchEnded = false;
            downTime = System.currentTimeMillis();
        }
        dragOutBegin = false;

        // The background must be a ColorDrawable; otherwise the cast throws, the catch logs and
        // touch down returns false.
        colB =((ColorDrawable) masterB.getBackground()).getColor();

        masterB.setBackgroundColor(fool.cx.darkfoolGray004);

        // The current alpha is saved before dimming so resetButton can restore it along with the
        // saved colour.
        masterBbaseAlpha = masterB.getAlpha();
        masterB.setAlpha(.7f);

        timeswipe = System.currentTimeMillis();             //KEEP TRACK OF THE MOVEMENT LOOP

            touchedDown = true;

        touchPoint = new Point((int) event.getX(), (int) event.getY());

            lastDragLoc=touchPoint;

        lastTimeDrag = timeswipe;

            String calcId = "";      //special handling of drag buttons for hand controls

            if (id.equals("FOCUS_DRAG")){
                calcId = "HAND_CONTROLLER_FOCUS_POS";
            }
            else if (id.equals("IRIS_DRAG")) {
                calcId = "HAND_CONTROLLER_IRIS_POS";
            }

            // FOCUS_DRAG and IRIS_DRAG start in drag mode right away and record the last value of
            // their hand-controller parameter as the baseline for dragging.
            if (!calcId.equals("")){
                dragOutBegin = true;        //automatically start outside
                // The speed hint is shown at most once per button instance while the controls are
                // not locked.
                if (!fool.prefs_getBool("locked") && warnAccel<1) {
                    fool.camUI.warningBar("DRAG SPEED ALLOWS FAST OR FINE " + fool.dropLast(id, 5) + " ADJUSTMENT", fool.cx.darkGray, 6f);
                    warnAccel++;
                }
                lastSent=fool.camUI.getCache(calcId).val;

            }

            // Touches right of the button's middle set a right-side bias; the middle itself counts
            // as left.
            if (touchPoint.x > mRootView.getWidth()/2) {  //choose left or right bias
                swipeonleft = false;
            } else {
                swipeonleft = true;
            }

            dis=30;

            if (longHandler!=null) {

                // With params present, the long-press indicator is hidden when locked, but the
                // long action is still scheduled.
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
                        // Unlike the move and up checks, this test uses the raw button-relative xx
                        // and yy against the parent-coordinate rectangle.
                        if (rect.contains(xx, yy) && touchedDown) {
                            resetButton("LONG END");
                            fool.tick();
                            longHandler.run();
                        }
                    }
                };
                // The long action fires after longDur seconds, for example 0.8 gives an 800 ms
                // delay, and only if the finger is still inside and the press was not cancelled.
                butLongHandler.postDelayed(longRunnable, (int) (longDur * 1000));

            }
            return true;
        } catch (Exception ex) {
            fool.l("ERROR TOUCH DOWN BUTTON");
            return false;
        }
    }
}
