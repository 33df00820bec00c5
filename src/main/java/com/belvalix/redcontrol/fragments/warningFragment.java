/*
 * Shows a message box with one button, closed either by that button or after an optional timeout.
 * setup sets text and colours and arms a timeout on the main-thread handler. The button first runs
 * the public runnab and then closes. closeMe hides the fragment and, half a second later, clears
 * the text and resets runnab to a no-op, so the next message starts clean.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class warningFragment extends Fragment {

    private ViewGroup mRootView;
    private ConstraintLayout warning_box;
    private ImageView warning_image;
    public TextView warning_msg;
    private Button warning_button;
    /**
     * Action for the warning button; callers replace it, and it returns to a no-op after each
     * close.
     */
    public Runnable runnab = new Runnable() {
        @Override
        public void run() {}
    };
    private Rect rect;
    /**
     * Set back to 0 whenever the fragment is hidden.
     */
    public Long unik = 0L;
    /**
     * Main-looper handler shared by the auto-close and the delayed clear; removing its callbacks
     * cancels both.
     */
    Handler timeoutTimer = new android.os.Handler(Looper.getMainLooper());
    public int colbase = fool.cx.orange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.tool_warning_land, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.tool_warning, container, false);
        }
        warning_box = mRootView.findViewById(R.id.warning_box);
        warning_button = mRootView.findViewById(R.id.warning_button);
        warning_image = mRootView.findViewById(R.id.warning_image);
        warning_msg = mRootView.findViewById(R.id.warning_msg);
        buttonTouchSetup(warning_button);
        fool.setFont(warning_button);
        // The image starts invisible.
        warning_image.setVisibility(View.INVISIBLE);
        warning_msg.setTypeface(fool.fbold);

        return mRootView;
    }

    /**
     * Needs onCreateView to have run, since it writes to the views directly. Any pending callbacks
     * are cancelled first, so only the latest timeout applies.
     */
    public void setup(String msg, int ctxCol, int boxCol, float timeout, Long uu){
        timeoutTimer.removeCallbacksAndMessages(null);
        warning_msg.setTextColor(ctxCol);
        warning_msg.setText(msg);
        warning_box.setBackgroundColor(boxCol);
        // timeout is in seconds, e.g. 2.5 schedules the close after 2500 ms; zero or less leaves
        // the box open until the button is pressed.
        if (timeout > 0) {
            timeoutTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeMe("HIDE TIMEOUT");
                }
            }, (int) (timeout * 1000));
        }
    }

    public void closeMe(String w){
        fool.baseActivity.hideFragment(getTag());
        // The reset is delayed 500 ms after hiding, so the message stays visible until it is
        // hidden.
        timeoutTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                warning_msg.setText("");
                runnab = new Runnable() { public void run() {} };
            }
        }, 500);
    }

    private void buttonTouchSetup(final Button but) {
        but.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventaction = event.getActionMasked();
                switch (eventaction) {

                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            break;
                        } else {
                            v.setAlpha(1f);
                            return true;
                        }

                    case MotionEvent.ACTION_UP:
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                        } else {
                            Animation zoomAnim = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            v.startAnimation(zoomAnim);
                            v.setAlpha(1f);
                            buttonAction(but);
                            fool.tick();
                        }
                        return true;
                }
                return false;
            }
        });
    }
    private void buttonAction(Button but) {
        // The caller's action runs before closing, and closeMe then resets runnab.
        runnab.run();
        closeMe("WARNING BUTTON");

    }

    @Override public void onHiddenChanged(boolean hidden) {
        // Only hiding matters here: it resets unik and cancels the timeout so it cannot close the
        // fragment later.
        if (!hidden) return;
        unik = 0L;
        timeoutTimer.removeCallbacksAndMessages(null);
    }
}
