/*
 * Shows the camera's live picture in a fragment, fits a layer of drawn overlays to that picture's
 * aspect ratio, and turns touches on the picture into camera commands. Frames come in through
 * setImageBM, whose ratio goes to checkRatio, which resizes live_overlays and then calls
 * refreshAllOverlays; each overlay method reads camera cache values and preferences through fool
 * to choose visibility and a redraw Mode. Touches on liveTouch go first through onTouch: on
 * ACTION_DOWN it sorts the press with checkBoxes into flags, and the gesture callbacks later read
 * those flags to pick singleTap, doubleTap, longPress, scroll or pinchZoom, while ACTION_UP runs
 * masterUP. isLoaded, set by the attach, detach and hide callbacks, gates all six overlay methods.
 */
package com.belvalix.redcontrol.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.caches.focusBox;
import com.belvalix.redcontrol.mains.camera;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.io.FileInputStream;

/**
 * One instance serves a single live view; live_mode chooses how taps, pinches and double taps
 * behave, and overlay state lives in the fields below so that touch handling and drawing share it.
 */
public class liveFragment extends Fragment {

    private ViewGroup mRootView;

    public int w = 0;  // size of this window inside parent fragment
    public int h = 0;

    private ConstraintLayout live_overlays;
    private ImageView userOverlay;
    private canvasImageMaker guideOverlayCanvas;
    private canvasImageMaker tallyOverlayCanvas;
    private canvasImageMaker gyroOverlayCanvas;
    private canvasImageMaker AFOverlayCanvas;
    private canvasImageMaker magnifyOverlayCanvas;
    public Button magnifyButton;
    public ConstraintLayout magButtonGroup;
    public canvasImageMaker magnifyPreview;

    public ImageView liveImage;
    /**
     * Only 169, 2169 and 400 are tested in this class; any other value turns off box hit-testing
     * and all mode-specific tap, pinch and press actions.
     */
    public int live_mode = 169;
    /**
     * Each of the six overlay methods returns at once while this is false.
     */
    public boolean isLoaded = false;

    /**
     * Hit regions in live_overlays coordinates that checkBoxes tests the down point against;
     * afOverlay and magnifyOverlay reset them to an empty Rect, which contains no point, so a
     * reset box can never be hit.
     */
    public Rect AF_box = new Rect(0, 0, 0, 0);
    public Rect TOPLCD_box = new Rect(0, 0, 0, 0);
    public Rect SDI1_box = new Rect(0, 0, 0, 0);

    /**
     * Id of the face focus box under the last down point, or empty when there is none; masterUP
     * sends it and then clears it.
     */
    public String faceAFid = "";
    /**
     * Flags set by checkBoxes on each ACTION_DOWN; they tell which region the touch began in, so
     * later gesture callbacks know what to move.
     */
    boolean afBox = false;
    boolean afOutside = false;
    boolean sdibox = false;
    boolean lcdbox = false;

    /**
     * Magnify point from the camera cache, captured at touch down; scroll offsets the drag from
     * this fixed start instead of from the latest point.
     */
    Point lcdPointDown = new Point();
    /**
     * Last aspect ratio applied by checkRatio; 0 means none, so the next ratio always triggers a
     * resize.
     */
    public float oldratio = 0;

    public ConstraintLayout liveTouch;

    Long downTime = 0L;  // time of touch down event
    Point downPoint = new Point();  // point of touch down event
    /**
     * Running product of the pinch detector's per-event factors since the last down or up; it
     * starts at 1.
     */
    Float scaleFactor = 1.0f;
    /**
     * Set true once a gesture has fired and cleared on the next ACTION_DOWN, so each touch
     * sequence gives at most one tap, press, fling or pinch action.
     */
    private boolean touchActionEnded = false;
    /**
     * Set when any event of the sequence had more than one pointer; the single-finger callbacks
     * then do nothing until the next down.
     */
    private boolean multitouch = false;

    /**
     * Time of the previous onScroll call; it is not reset on touch down, so the first scroll of a
     * new drag measures from the last scroll of an earlier one.
     */
    private Long scrollTimeStamp = 0L;
    Point scrollPoint = new Point(); // old location of slide
    float scrollStep = 50; // step size in pixels to be considered a slide step

    /**
     * Gets only events that have more than one pointer.
     */
    private ScaleGestureDetector mScaleDetector;

    public liveFragment() {
    }

    /**
     * Inflates the layout, binds the views, builds the pinch detector and touch handling, and
     * schedules the first size read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager adds the view itself.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_live, container, false);
        liveImage = mRootView.findViewById(R.id.liveImage);
        live_overlays = mRootView.findViewById(R.id.live_overlays);
        userOverlay = mRootView.findViewById(R.id.userOverlay);
        guideOverlayCanvas = mRootView.findViewById(R.id.guideOverlay);
        tallyOverlayCanvas = mRootView.findViewById(R.id.tallyOverlay);
        gyroOverlayCanvas = mRootView.findViewById(R.id.gyroOverlay);
        AFOverlayCanvas = mRootView.findViewById(R.id.AFOverlay);
        magnifyOverlayCanvas = mRootView.findViewById(R.id.magnifyOverlay);

        magButtonGroup = mRootView.findViewById(R.id.magButtonGroup);
        magnifyPreview = mRootView.findViewById(R.id.liveMagCanvas);
        magnifyButton = mRootView.findViewById(R.id.liveMagButton);
        buttonTouchSetup(magnifyButton);  // set onTouch for a button to become partially transparent when pressed
        magButtonGroup.setVisibility(View.GONE);


        liveTouch = mRootView.findViewById(R.id.liveTouch);

        // The pinch listener turns a continuous scale into a single discrete action once the total
        // change passes a threshold.
        mScaleDetector = new ScaleGestureDetector(requireContext(),new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                if (touchActionEnded) {  // lockout other events, after a motion finishes for release of fingers
                } else {
                    // The factors multiply across events: two steps of 1.1 give 1.21, which passes
                    // 1.2 and calls pinchZoom(true); steps of 0.9 reach 0.81 and then 0.729, which
                    // is below 0.8 and calls pinchZoom(false).
                    scaleFactor *= detector.getScaleFactor();  // % = 1.0 for no change on this scale
                    // Setting touchActionEnded before the call stops further scale events of the
                    // same pinch from firing again.
                    if (scaleFactor > 1.2f) {
                        touchActionEnded = true;
                        pinchZoom(true);
                    } else if (scaleFactor < .8f ) {
                        touchActionEnded = true;
                        pinchZoom(false);
                    }
                }
                return true;
            }

        });


        // Runs after liveTouch is bound, because the listener is attached to it.
        setupTouch();

        // Delayed so the root view has gone through layout; before layout getWidth and getHeight
        // return 0, which would leave w and h at 0.
        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSize();
            }
        }, 150);  // first time setup
        return mRootView;
    }

    /**
     * Entry point for each new frame; the bitmap's width over height, e.g. 1920/1080 = 1.778, is
     * the ratio that drives the overlay sizing.
     */
    public void setImageBM(Bitmap thisBM){
        // Skips the update once the fragment is detached; then the views may no longer be shown.
        if (!this.isDetached()) {
            liveImage.setImageBitmap(thisBM);
            checkRatio((float) thisBM.getWidth() / (float) thisBM.getHeight());
        }
    }

    /**
     * Shows a placeholder logo in place of the live picture and hides every overlay except the
     * magnify button group.
     */
    public void setDefImage(){
        try {
            // Posted to fool.mainLoop, so the view changes happen on that loop's thread and not in
            // the caller's; the try only guards the posting.
            fool.mainLoop.post(
                    new Runnable() {
                        public void run() {
                            // INVISIBLE rather than GONE, so the overlays keep their place in the
                            // layout.
                            AFOverlayCanvas.setVisibility(View.INVISIBLE);
                            magnifyOverlayCanvas.setVisibility(View.INVISIBLE);
                            guideOverlayCanvas.setVisibility(View.INVISIBLE);
                            tallyOverlayCanvas.setVisibility(View.INVISIBLE);
                            gyroOverlayCanvas.setVisibility(View.INVISIBLE);
                            userOverlay.setVisibility(View.INVISIBLE);
                            liveImage.setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.red_logo169));
                        }
                    }
            );
        } catch (Exception e) {
            fool.l("defImage " + e.getMessage());
        }
    }

    /**
     * Scales live_overlays so it covers only the part of the root view that the picture fills,
     * keeping the overlays lined up with the image edges.
     */
    public void checkRatio(float ratio) {
        // The exact float comparison works because the same bitmap size always gives the same
        // ratio, so repeated frames do nothing here.
        if (oldratio != ratio){
            // checkSize clears oldratio, so the assignment just below must follow it, or every
            // frame would resize again.
            checkSize();
            this.oldratio = ratio;
            float mw = (float) this.w;
            float mh = (float) this.h;

            float ww = mw;
            float hh = mh;

            // Root w=1000, h=800 gives 1.25; a 1.778 picture is wider, so width is kept and hh =
            // 1000/1.778 = 562.5; a 1.0 picture is narrower, so ww = 800*1.0 = 800.
            if (ratio >= (mw / mh)) {
                //fitting the width
                hh = mw / ratio;
            } else {
                //fitting height
                ww = mh * ratio;
            }

            // Converted to fractions of the root view for percent constraints: the first example
            // gives hp 0.703 and wp 1.0, the second wp 0.8 and hp 1.0.
            float hp = hh / mh;
            float wp = ww / mw;

            // The percent values take effect only if the view's layout constraints use percent
            // sizing; requestLayout then applies them on the next pass.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) live_overlays.getLayoutParams();
            params.matchConstraintPercentWidth = wp;
            params.matchConstraintPercentHeight = hp;
            live_overlays.requestLayout();

            // Waits 25 ms so the new layout has happened before overlays read live_overlays' width
            // and height.
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAllOverlays();
                }
            }, 25);
        }
    }

    /**
     * Reads the root view's current size and forces checkRatio to recompute on the next frame.
     */
    public void checkSize(){
        w = mRootView.getWidth();
        h = mRootView.getHeight();
        oldratio = 0;
    }


    /**
     * Refreshes all overlays in a fixed order, then sets the magnify button group, visible only
     * while magnify is on and the stream is running.
     */
    public void refreshAllOverlays(){
        guideOverlay();
        tallyOverlay();
        afOverlay();
        refreshUserOverlay();
        gyroOverlayDraw();
        magButtonGroup.setVisibility(fool.camUI.getCache(getMag()).val == 1 ? View.VISIBLE : View.GONE);

        // This check runs after the cache check, so a stopped stream wins over an enabled magnify.
        if (!fool.camStream.isStreaming){
            magButtonGroup.setVisibility(View.GONE);
        }

        magnifyOverlay();
    }

    /**
     * Visibility is first taken from the guide cache key and then cut down step by step; drawing
     * happens only if it is still VISIBLE at the end.
     */
    public void guideOverlay(){  // main decides which Guide overlay to show and draws it once
        if (!isLoaded){return;}

        guideOverlayCanvas.setVisibility(fool.camUI.getCache(getGuide()).val == 1? View.VISIBLE:View.GONE);
        if (fool.camUI.getCache(getMag()).val == 1){  // no guides while magnify is on
            guideOverlayCanvas.setVisibility(View.GONE);
        }

        // videoSource must be 2 and the stream running; otherwise the canvas is hidden even when
        // guides are enabled.
        if ((guideOverlayCanvas.getVisibility() == View.VISIBLE) && (fool.camUI.videoSource == 2) && fool.camStream.isStreaming){
            guideOverlayCanvas.w = live_overlays.getWidth();
            guideOverlayCanvas.h = live_overlays.getHeight();
            guideOverlayCanvas.Mode = "createGuides";
            guideOverlayCanvas.redraw();
        }else{
            guideOverlayCanvas.setVisibility(View.GONE);
        }
    }

    public void tallyOverlay(){
        if (!isLoaded){return;}

        // Any positive tally state shows the canvas; zero or below hides it.
        tallyOverlayCanvas.setVisibility(fool.camUI.getCache("EXTERNAL_TALLY_STATE").val > 0? View.VISIBLE:View.GONE);

        // Same gate as guides; live_overlays' width and height are copied onto the canvas before
        // redraw so the drawing matches the current overlay area.
        if ((tallyOverlayCanvas.getVisibility() == View.VISIBLE) && (fool.camUI.videoSource == 2) && (fool.camStream.isStreaming)) {
            tallyOverlayCanvas.w = live_overlays.getWidth();
            tallyOverlayCanvas.h = live_overlays.getHeight();
            tallyOverlayCanvas.Mode = "createTally";
            tallyOverlayCanvas.redraw();
        }else{
            tallyOverlayCanvas.setVisibility(View.GONE);  // hide tally marks when not showing the live stream
        }

    }

    /**
     * Draws the gyro overlay when the connected camera's drawGyro result is positive; magnify,
     * playback, a stopped stream or a videoSource other than 2 hide it.
     */
    public void gyroOverlayDraw(){
        if (!isLoaded){return;}

        int result = fool.camUI.connectedCam.drawGyro();

        gyroOverlayCanvas.setVisibility(result > 0 ? View.VISIBLE : View.GONE);
        if (fool.camUI.getCache(getMag()).val == 1){  // no gyro overlay while magnify is on
            gyroOverlayCanvas.setVisibility(View.GONE);
        }


        if ((gyroOverlayCanvas.getVisibility() == View.VISIBLE) && (fool.camUI.videoSource == 2) && (!fool.camUI.isInPlayback) && fool.camStream.isStreaming){
            gyroOverlayCanvas.w = live_overlays.getWidth();
            gyroOverlayCanvas.h = live_overlays.getHeight();
            gyroOverlayCanvas.Mode = "createGyroOverlay";
            gyroOverlayCanvas.redraw();
        }else{gyroOverlayCanvas.setVisibility(View.GONE);}
    }

    /**
     * Shows the AF or face-detect box over the live picture; a plain AF box fades to faint, while
     * the face overlay stays at full opacity.
     */
    public void afOverlay(){
        if (!isLoaded){return;}

        // Any one of these conditions hides the box: the previewAF preference off, videoSource not
        // 2, playback, AF_MODE disabled, or no stream; AF_box is emptied so taps no longer hit it.
        if (!fool.preferences.getBoolean("previewAF", true) || (fool.camUI.videoSource != 2) || (fool.camUI.isInPlayback) || !fool.camUI.getCache("AF_MODE").is_enabled || !fool.camStream.isStreaming)
        {
            // clearAnimation stops a fade still in progress before the view is hidden.
            AFOverlayCanvas.clearAnimation();
            AFOverlayCanvas.setVisibility(View.GONE);  // hide af box when switched to From-file or is in playback mode
            AF_box = new Rect();
        }else{

            if (fool.camUI.getCache(getMag()).val == 1){  // no af box while magnify is on
                AFOverlayCanvas.clearAnimation();
                AFOverlayCanvas.setVisibility(View.GONE);
                return;
            }

        // Here the canvas gets live_overlays' current size, and Mode chooses between the face and
        // the plain AF drawing.
        AFOverlayCanvas.w = live_overlays.getWidth();
        AFOverlayCanvas.h = live_overlays.getHeight();

        if (fool.camUI.showFaceDetectOverlay()) {
            AFOverlayCanvas.Mode = "createfaceAFOverlay";
        } else {
            AFOverlayCanvas.Mode = "createAFOverlay";
        }

        AFOverlayCanvas.redraw();
        AFOverlayCanvas.setVisibility(View.VISIBLE);
        AFOverlayCanvas.setAlpha(1.0f);

        // The fade waits 1500 ms and then runs 10000 ms from alpha 1.0 to 0.2; onAnimationEnd sets
        // the view alpha to 0.2 because an AlphaAnimation without fill-after snaps back to the
        // view's own alpha.
        if (!fool.camUI.showFaceDetectOverlay()) {
            // draw AF box, then fade it after 1.5 sec.

            final Animation animation = new AlphaAnimation(1.0f, 0.2f); // Change alpha from fully visible to faint
            animation.setDuration(10000); // duration - 10 seconds
            animation.setStartOffset(1500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    AFOverlayCanvas.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AFOverlayCanvas.setAlpha(0.2f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            AFOverlayCanvas.startAnimation(animation);
        }
        }
    }


    /**
     * Draws the magnify-region overlay on the live picture, or, while magnify is on, hides it and
     * draws the separate magnify preview instead.
     */
    public void magnifyOverlay(){
        if (!isLoaded){return;}

        if ((fool.camUI.videoSource == 2) && (!fool.camUI.isInPlayback) && fool.camStream.isStreaming) {
            magnifyOverlayCanvas.w = live_overlays.getWidth();
            magnifyOverlayCanvas.h = live_overlays.getHeight();

            // Mode chooses between two drawing variants by the connected camera's type check.
            if (fool.camUI.connectedCam.isKomodo()){
                magnifyOverlayCanvas.Mode = "createMagnifyOverlay";
            }else{
                magnifyOverlayCanvas.Mode = "createMagnifyOverlayKMD";
            }

            // Redraw happens before the magnify check, so the canvas is up to date even while it
            // is hidden.
            magnifyOverlayCanvas.redraw();
            // magnifyPreview is given its own size, not live_overlays', because it lives in the
            // button group.
            if (fool.camUI.getCache(getMag()).val == 1){

                magnifyOverlayCanvas.clearAnimation();
                magnifyOverlayCanvas.setVisibility(View.GONE);
                magnifyPreview.w = magnifyPreview.getWidth();
                magnifyPreview.h = magnifyPreview.getHeight();
                magnifyPreview.Mode = "createMagPreview";
                magnifyPreview.redraw();
            }else{
                // Same fade pattern as the AF box: full opacity for 1.5 s, then 10 s down to 0.2,
                // and held there.
                magnifyOverlayCanvas.setVisibility(View.VISIBLE);  //fade out once

                final Animation animation = new AlphaAnimation(1.0f, 0.2f); // Change alpha from fully visible to faint
                animation.setDuration(10000); // duration - 10 seconds
                animation.setStartOffset(1500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        magnifyOverlayCanvas.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        magnifyOverlayCanvas.setAlpha(0.2f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                magnifyOverlayCanvas.setAlpha(1.0f);
                magnifyOverlayCanvas.startAnimation(animation);
            }

        }else{
            // Without a live stream both magnify hit boxes are emptied, so checkBoxes cannot
            // select them.
            magnifyOverlayCanvas.setVisibility(View.GONE);
            SDI1_box = new Rect();
            TOPLCD_box = new Rect();
        }
    }


    /**
     * Loads the image file named by the userOverlay preference from the user overlay directory and
     * shows it at the overlayOpacity preference while streaming.
     */
    public void  refreshUserOverlay(){ // reads user pref, and loads the overlay image
        if (!isLoaded){return;}

        String oN = fool.preferences.getString("userOverlay", "");

        // An empty preference skips loading and falls through to hiding the view.
        if (!oN.equals("")) {
            try {
                Drawable d;
                // The try-with-resources closes the stream once the Drawable is built.
                try (FileInputStream in = new FileInputStream(new File(fileSystem.getUserOverlay().toString() + "/" + oN))) {
                    d = Drawable.createFromStream(in, null);
                }
                userOverlay.setImageDrawable(d);
                float alpha = fool.preferences.getFloat("overlayOpacity", 1.0f);
                userOverlay.setAlpha(alpha);

                // A loaded image stays hidden unless streaming; the code then falls through to the
                // hide lines below.
                if (fool.camStream.isStreaming) {
                    userOverlay.setVisibility(View.VISIBLE);
                    return;
                }

            } catch (Exception ignored) {
                // Any failure while loading clears the preference, so later refreshes stop
                // retrying the same file.
                fool.prefs_str("userOverlay","");
            }
        }
        // The 0.5 alpha set here is replaced by the opacity preference the next time an image
        // loads.
        userOverlay.setVisibility(View.GONE);
        userOverlay.setAlpha(0.5f);
    }




    /**
     * Wires liveTouch: onTouch resets and classifies each touch, then passes events to the pinch
     * detector or to the single-finger gesture detector.
     */
    private void setupTouch(){

        liveTouch.setOnTouchListener(new View.OnTouchListener()
        {
            // Every single-finger callback checks touchActionEnded and then multitouch, and acts
            // only when both are false.
            private GestureDetector gestureDetector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A confirmed single tap arrives only after the double-tap timeout, well after
                    // ACTION_UP and masterUP have already run.
                    if (touchActionEnded) {
                        // lockout other events, after a motion finishes for release of fingers
                    } else if (multitouch){

                    } else {
                        touchActionEnded = true;
                        singleTap(downPoint);
                    }
                    return super.onSingleTapConfirmed(e);
                }


                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (touchActionEnded) {
                        // lockout other events, after a motion finishes for release of fingers
                    } else if (multitouch){

                    } else {
                        touchActionEnded = true;
                        doubleTap(downPoint);
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Scroll does not set touchActionEnded, so it keeps firing through a drag
                    // until a lockout or the next down.
                    if (touchActionEnded) {
                        // lockout other events, after a motion finishes for release of fingers
                    } else if (multitouch){

                    } else {
                        // Milliseconds since the previous scroll; dis is distance per second, e.g.
                        // 20 px over 40 ms gives 1000*20/40 = 500.
                        Long duration = System.currentTimeMillis()-scrollTimeStamp;
                        Point dis = new Point((int) (1000*distanceX/duration), (int) (1000*distanceY/duration) );

                        Point thisPoint = new Point((int) e2.getX(), (int) e2.getY());

                        // Horizontal finger position as a fraction of liveTouch's width, e.g. x
                        // 300 on a 1200-wide view gives 0.25; playback scrubbing uses it.
                        Float deltaX = ((float) e2.getX()) / liveTouch.getWidth();
                        float difX = (thisPoint.x - scrollPoint.x);
                        float difY = (thisPoint.y - scrollPoint.y);
                        // scrollPoint moves only after more than scrollStep pixels of travel on
                        // one axis; scroll is called on every event whatever happens here.
                        if (Math.abs(difX)>scrollStep){
                            scrollPoint = thisPoint;
                        } else if (Math.abs(difY)>scrollStep){
                            scrollPoint = thisPoint;
                        }

                        // downPoint, not scrollPoint, is the drag origin, so lcdbox offsets
                        // measure from where the touch began.
                        scroll(downPoint,new Point((int) e2.getX(), (int) e2.getY()), deltaX, dis, duration);
                        scrollTimeStamp = System.currentTimeMillis();
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (touchActionEnded) {
                        // lockout other events, after a motion finishes for release of fingers
                    } else if (multitouch){

                    } else {
                        fool.l("LIVE    onLongPress");

                        // The lockout is set before longPress, so the rest of the press does not
                        // also produce a scroll or tap.
                        touchActionEnded = true;
                        longPress(downPoint);
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
                    if (touchActionEnded) {
                        // lockout other events, after a motion finishes for release of fingers
                    } else if (multitouch){
                    } else {
                        // A fling only sets the lockout and starts no action itself.
                        touchActionEnded = true;
                    }
                    return super.onFling(e1, e2, velX, velY);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The switch runs before the events reach the detectors, so the flags are reset
                // and classified on ACTION_DOWN before any gesture callback reads them.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleFactor = 1f;
                        downTime = System.currentTimeMillis();
                        // scrollPoint and downPoint start as the same Point object; later steps
                        // assign new objects rather than changing it.
                        scrollPoint = downPoint = new Point((int) event.getX(), (int) event.getY());
                        multitouch = false;
                        touchActionEnded = false;
                        // Refreshing first updates or empties the hit boxes, so checkBoxes tests
                        // against the current state.
                        refreshAllOverlays();
                        checkBoxes();

                        break;

                    // masterUP runs on every lift, whatever gesture, if any, fired.
                    case MotionEvent.ACTION_UP:

                        scaleFactor = 1f;
                        masterUP();
                        break;

                }

                // Once a second finger is down, events go only to the pinch detector and the
                // gesture detector stops getting them; multitouch then blocks the single-finger
                // callbacks until the next down.
                if (event.getPointerCount() > 1){ //multitouch
                    mScaleDetector.onTouchEvent(event);  //pinch, zoom
                    multitouch = true;
                } else {
                    gestureDetector.onTouchEvent(event);  //single touch
                }

                // Consumes every event, so views under liveTouch get no touches.
                return true;
            }
        });
    }

    /**
     * Each of these three methods returns one cache key by the connected camera's type; the three
     * type branches stay in the same order in all of them.
     */
    public String getTools(){
        if (fool.camUI.connectedCam.isARaptor()){
            return "DSI_1_TOOLS_ENABLE";
        } else if (fool.camUI.connectedCam.isKomodoX()){
            return "BUILT_IN_LCD_TOOLS_ENABLE";
        } else{
            return "TOP_LCD_TOOLS_ENABLE";
        }
    }

    public String getMag(){
        if (fool.camUI.connectedCam.isARaptor()){
            return "MAGNIFY_ENABLE_DSI_1";
        } else if (fool.camUI.connectedCam.isKomodoX()){
            return "MAGNIFY_ENABLE_BUILT_IN_LCD";
        } else{
            return "MAGNIFY_ENABLE_TOP_LCD";
        }
    }

    public String getGuide(){
        if (fool.camUI.connectedCam.isARaptor()){
            return "GUIDES_ENABLE_DSI_1";
        } else if (fool.camUI.connectedCam.isKomodoX()){
            return "BUILT_IN_LCD_GUIDES_ENABLE";
        } else{
            return "TOP_LCD_GUIDES_ENABLE";
        }
    }

    /**
     * Works out what the down point hit, checking in order: AF box or outside it, face boxes, the
     * SDI magnify box, and finally the on-screen magnify, which overrides the rest.
     */
    private void checkBoxes(){

        // Every flag is reset first, so a hit from the previous touch cannot carry over.
        lcdbox = false;
        sdibox = false;
        afOutside = false;
        afBox = false;
        faceAFid = "";

        // Hit-testing runs only in live_mode 169 or 2169; in other modes only the magnify override
        // below can set a flag.
        if (live_mode == 169 || live_mode == 2169) {
        
            // With AF shown, any touch is either in the box or outside it; afOutside is what lets
            // a single tap move the AF point.
            if (fool.camUI.getCache("AF_MODE").is_enabled && fool.preferences.getBoolean("previewAF", true)) {
                if (AF_box.contains(downPoint.x, downPoint.y)) {
                    afBox = true;
                } else {
                    afOutside = true;
                }
            }
        
            if (fool.camUI.showFaceDetectOverlay() && fool.preferences.getBoolean("previewAF", true)) {
                // Only focus boxes of type 1 are tested; if several contain the point, the last
                // one in the list wins.
                for (int i = 0; i < fool.camUI.connectedCam.focusBoxes.size(); i++){
                    focusBox thisBox = fool.camUI.connectedCam.focusBoxes.get(i);
                    if (thisBox.type == 1){
                        if (thisBox.relativeRect.contains(downPoint.x,downPoint.y)){
                            faceAFid = thisBox.id;
                        }
                    }
                }
            }
        
            // The AF box takes priority, so where it overlaps the SDI box, the SDI box is not
            // picked.
            if (!afBox) {
                if ((fool.camUI.getCache("MAGNIFY_ENABLE_SDI_1").val == 1) && (SDI1_box.contains(downPoint.x, downPoint.y))) {
                    sdibox = true;
                    fool.l("IN SDI BOX !!!");
                }
            }
        }
        
        // Same camera-type choice as getMag, but for the key that holds the magnify point.
        String thisMag = "MAGNIFY_POINT_TOP_LCD";

        if (fool.camUI.connectedCam.isARaptor()){
            thisMag = "MAGNIFY_POINT_SDI_1";
        } else if (fool.camUI.connectedCam.isKomodoX()){
            thisMag = "MAGNIFY_POINT_BUILT_IN_LCD";
        } else{
            thisMag = "MAGNIFY_POINT_TOP_LCD";
        }

        // While magnify is on, a touch anywhere pans the magnified view: every other hit is
        // cleared and the current magnify point is kept as the pan origin.
        if (fool.camUI.getCache(getMag()).val == 1) {
            faceAFid = "";
            sdibox = false;
            afOutside = false;
            afBox = false;

            lcdbox = true;
            lcdPointDown = fool.camUI.getCache(thisMag).point;
        }
    }

    /**
     * Runs on each ACTION_UP; a press that started inside the AF box sets AF_STATE to 3 when the
     * finger lifts.
     */
    public void masterUP(){
        if (afBox) {
            fool.camUI.setRCP("AF_STATE",3);
        }

        // A touched face box is sent as active, AF_MODE is switched to 1 when it differs, AF_STATE
        // is set to 1, and the id is cleared so a second lift does not send it again.
        if (!faceAFid.equals("")){
            fool.camUI.connectedCam.sendJS(fool.jsonMake("type","rcp_set_focus_box","id",faceAFid,"active",true));
            int afMode = fool.camUI.getCache("AF_MODE").val;
            if (afMode != 1){
                fool.camUI.setRCP("AF_MODE",1);
            }
            fool.camUI.setRCP("AF_STATE",1);
            faceAFid = "";
        }
    }

    /**
     * In live_mode 400 a tap triggers the edit fragment's done action; otherwise a tap outside the
     * AF box moves the AF point there.
     */
    public void singleTap(Point point){
        if (live_mode == 400){
            fool.editFragment.doDoneAction();
        }else{
            if (afOutside) { // single tap outside box
                //fit offset of point:

                Rect runningR = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;

                // A zero-height record rect would make the mapping meaningless, so the tap is
                // dropped.
                if (runningR.height() != 0) {

                    // Screen to sensor pixels with integer math: x 300 on a 1200-wide overlay with
                    // a 4096-wide record rect gives 300*4096/1200 = 1024.
                    int x = point.x * runningR.width() / live_overlays.getWidth();
                    int y = point.y * runningR.height() / live_overlays.getHeight();
                    fool.camUI.connectedCam.sendJS(fool.jsonMake("type", "rcp_set", "id", "AF_POINT", "x", x, "y", y));
                    fool.camUI.setRCP("AF_STATE", 3);
                }
            }

        }
    }

    /**
     * In 2169 a double tap first hides the landscape buttons if they are showing and otherwise
     * closes landscape; in 169 it opens landscape only when fool.isHoriz is true.
     */
    public void doubleTap(Point point){
        if ((live_mode == 2169)) {

            if (fool.landscapeFragment.showingButtons){
                fool.landscapeFragment.showLandscapeButtons(false);
            } else {
                fool.camUI.closeLandscape();
            }
        } else if ((live_mode == 169) && fool.isHoriz) {
            fool.camUI.openLandscape();
        }
    }

    /**
     * In 2169 a long press toggles the landscape buttons; in 169 with fool.isHoriz it opens
     * landscape, as a double tap does.
     */
    public void longPress(Point point){
        if (live_mode == 2169){
            fool.landscapeFragment.toggleLandscapeButtons();

        } else if ((live_mode == 169)&& fool.isHoriz){
            fool.camUI.openLandscape();
        }
    }



    /**
     * In playback the horizontal position scrubs; on the live view it moves whichever region
     * checkBoxes picked on touch down.
     */
    public void scroll(Point pointDown, Point pointCurrent, float xPercent, Point scrollTouchVel, float duration){
        if (fool.camUI.isInPlayback){
            // Snaps near the edges so the ends can be reached: 0.02 becomes 0 and 0.98 becomes 1.
            if (xPercent<0.03){
                xPercent =0;
            } else if (xPercent>0.97) {
                xPercent = 1;
            }
            fool.pbFragment.slide01touch(xPercent);

        }else{
            Rect runningR = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;
            if (runningR.height() != 0) {
                // Checked in priority order; checkBoxes never leaves more than one of afBox,
                // lcdbox and sdibox set.
                if (afBox) {  // touch started inside box, drag box to new location
                    // Same screen-to-record-rect mapping as singleTap, sent on every scroll event
                    // so the AF point follows the finger.
                    int x = pointCurrent.x * runningR.width() / live_overlays.getWidth();
                    int y = pointCurrent.y * runningR.height() / live_overlays.getHeight();
                    fool.camUI.connectedCam.sendJS(fool.jsonMake("type", "rcp_set", "id", "AF_POINT", "x", x, "y", y));

                } else if (lcdbox){

                    // Half of the drag as a fraction of the overlay size: a 240 px drag on a
                    // 1200-wide overlay gives 240/1200/2 = 0.1.
                    float offX = (float) (pointCurrent.x-pointDown.x)/live_overlays.getWidth() / 2;
                    float offY = (float) (pointCurrent.y-pointDown.y)/live_overlays.getHeight() / 2;

                    // The sign is inverted, so the magnified area moves against the finger like
                    // dragging an image: from x 2048 with a 4096-wide rect, mapX = 2048 - 409.6 =
                    // 1638.4.
                    float mapX = lcdPointDown.x + (-offX*runningR.width());
                    float mapY = lcdPointDown.y + (-offY*runningR.height());

                    // Clamped into 0..width and 0..height of the record rect, so the point never
                    // leaves the frame.
                    int fX = Math.min( Math.max( (int) (mapX) , 0) , runningR.width());
                    int fY = Math.min( Math.max( (int) (mapY),0),runningR.height());

                    String thisMag = "MAGNIFY_POINT_TOP_LCD";

                    if (fool.camUI.connectedCam.isARaptor()){
                        thisMag = "MAGNIFY_POINT_SDI_1";
                    } else if (fool.camUI.connectedCam.isKomodoX()){
                        thisMag = "MAGNIFY_POINT_BUILT_IN_LCD";
                    } else{
                        thisMag = "MAGNIFY_POINT_TOP_LCD";
                    }

                    // When SDI magnify is also on, the same point is sent to the SDI key so both
                    // views stay together.
                    fool.camUI.connectedCam.sendJS(fool.jsonMake("type", "rcp_set", "id", thisMag, "x", fX, "y", fY));

                    if (fool.camUI.getCache("MAGNIFY_ENABLE_SDI_1").val == 1){
                        fool.camUI.connectedCam.sendJS(fool.jsonMake("type", "rcp_set", "id", "MAGNIFY_POINT_SDI_1", "x", fX, "y", fY));
                    }

                } else if (sdibox){  // dragging SDIbox
                    //fit offset of point:

                    int x = pointCurrent.x * runningR.width() / live_overlays.getWidth();
                    // The SDI box moves to the mapped finger position directly, not by an offset
                    // from the down point.
                    int y = pointCurrent.y * runningR.height() / live_overlays.getHeight();
                    fool.camUI.connectedCam.sendJS(fool.jsonMake("type", "rcp_set", "id", "MAGNIFY_POINT_SDI_1", "x", x, "y", y));
                }
            }
        }
    }

    /**
     * Does nothing unless fool.isHoriz is true; a spread (true) and a pinch (false) then act on
     * the landscape view by live_mode.
     */
    public void pinchZoom(boolean zoomOut) {
        if (fool.isHoriz) {
            // Spreading in 2169 hides the buttons if they are showing; in 169 it opens landscape.
            if (zoomOut) {
                if ((live_mode == 2169)) {
                    if (fool.landscapeFragment.showingButtons) {
                        fool.landscapeFragment.showLandscapeButtons(false);
                    }
                } else if (live_mode == 169) {
                    fool.camUI.openLandscape();
                }
            } else {
                // Pinching in 2169 closes landscape when the buttons are showing, otherwise shows
                // them; in 169 it also opens landscape.
                if ((live_mode == 2169)) {
                    if (fool.landscapeFragment.showingButtons) {
                        fool.camUI.closeLandscape();
                    } else{
                        fool.landscapeFragment.showLandscapeButtons(true);
                    }
                } else if (live_mode == 169) {
                    fool.camUI.openLandscape();
                }
            }
        }
    }

    /**
     * Sets the font and adds press feedback: the button dims while pressed and acts only when
     * released inside its own bounds.
     */
    private void buttonTouchSetup(final Button but)
    {
        fool.setFont(but);

        // touchRegion keeps the button's bounds in parent coordinates from the moment of the
        // press.
        but.setOnTouchListener(new View.OnTouchListener() {
                                   Rect touchRegion = new Rect(0,0,0,0);

                                   @Override
                                   public boolean onTouch(View v, MotionEvent ev) {
                                       final int action = ev.getActionMasked();

                                       switch (action) {
                                           // Returning true on down is needed to receive the move
                                           // and up events that follow.
                                           case MotionEvent.ACTION_DOWN:  //down
                                               v.getAlpha();
                                               v.setAlpha((float) 0.7);
                                               touchRegion = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                                               return true;

                                           case MotionEvent.ACTION_MOVE: //drag
                                               // ev.getX and getY are relative to the button, so
                                               // adding getLeft and getTop brings them into the
                                               // parent coordinates of touchRegion.
                                               if (!touchRegion.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY())) {
                                                   v.setAlpha(1);
                                                   return true;
                                               }
                                               break;

                                           case MotionEvent.ACTION_UP:  // released

                                               // Releasing outside only restores full opacity; the
                                               // action runs only for a release inside.
                                               if (!touchRegion.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY())) {

                                                   v.setAlpha(1);

                                               } else {  // push button
                                                   v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                                                   v.setAlpha(1);
                                                   buttonAction(but);
                                                   fool.tick();
                                               }
                                               // Other actions such as cancel return false; so does
                                               // a move that stays inside.
                                               return true;
                                       }
                                       return false;
                                   }
                                });
    }

    /**
     * Only the magnify button is handled: it writes 0 to the camera's magnify key, turning magnify
     * off.
     */
    private void buttonAction(Button but){  // button pushed, cancel

        if (but.equals(magnifyButton)){
            fool.camUI.setRCP(getMag(),0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Clearing the stored ratio makes the next frame re-run checkRatio for the view as it is
        // now.
        fool.livefragment.oldratio = 0;
        // When shown again, overlays are INVISIBLE until the next refresh redraws them.
        if (!hidden){
            AFOverlayCanvas.setVisibility(View.INVISIBLE);
            magnifyOverlayCanvas.setVisibility(View.INVISIBLE);
            guideOverlayCanvas.setVisibility(View.INVISIBLE);
            tallyOverlayCanvas.setVisibility(View.INVISIBLE);
            userOverlay.setVisibility(View.INVISIBLE);
            isLoaded = true;
        }else{
            isLoaded = false;
        }
    }

    /**
     * onAttach and onDetach set isLoaded, so overlay methods work only while the fragment is
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isLoaded = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isLoaded = false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
