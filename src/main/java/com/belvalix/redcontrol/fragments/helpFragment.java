/*
 * Help popup with a title, body text, image and OK button; both texts use the app's bold typeface,
 * and help_text and help_title are public so the caller can fill them. Tapping OK hides the popup
 * by its tag. When the popup is hidden while the notification fragment is visible, it asks the
 * base activity to reorder "notif".
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class helpFragment extends Fragment {



    private ViewGroup mRootView;
    private ImageView help_image;
    private Button help_ok;
    private ScrollView help_scroller;
    public TextView help_text, help_title;
    /**
     * Bounds saved on ACTION_DOWN and checked on move and release.
     */
    private Rect rect;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        // Both orientations inflate the same layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_help, container, false);
        else
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_help, container, false);



        help_image = mRootView.findViewById(R.id.help_image);
        help_ok = mRootView.findViewById(R.id.help_ok);
        help_text = mRootView.findViewById(R.id.help_text);
        help_title = mRootView.findViewById(R.id.help_title);
        help_scroller = mRootView.findViewById(R.id.help_scroller);

        fool.setFont(help_ok);
        buttonTouchSetup(help_ok);
        help_title.setTypeface(fool.fbold);
        help_text.setTypeface(fool.fbold);

        mRootView.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                  }
                              }
                , 5);

        return mRootView;
    }








    public void closeMe(String s)
    {


        fool.baseActivity.hideFragment(getTag());

    }

    /**
     * Same press handling as the other popups: dim on down, restore alpha if the finger leaves the
     * saved bounds, and on a release inside animate and run buttonAction.
     */
    private void buttonTouchSetup(Button btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // dim the button and remember its bounds to check the release point
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view; adding left/top makes them
                        // comparable with rect, which is in parent coordinates.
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
     * Only help_ok has an action, which closes the popup.
     */
    private void buttonAction(Button button) {

        fool.tick();

        if (button.equals(help_ok))
        {
        closeMe("OK");
        return;
        }


    }


    /**
     * Acts only on hide, and only while fool.notifFragment is visible; showing does nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (hidden) {
            if(fool.notifFragment.isVisible())
                fool.baseActivity.reorder("notif");
        }


    }
}
