/*
 * Shows the license agreement screen and records the user's acceptance. Accept starts without a
 * touch listener and only gets one when the scroll view reaches the end of the text. A shared
 * touch listener gives press feedback and, on a release inside the button, calls buttonAction.
 * Accepting stores the license version, a user ID, the acceptance time and the reading time in
 * preferences, then hides the fragment. Refusing finishes the task, and export shares the text as
 * plain text. generatefoolPIN builds the user ID from the digits of ANDROID_ID, using the small
 * static min, max and difference helpers at the end of the file.
 */
package com.belvalix.redcontrol.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class licenseFragment extends Fragment{

    private ViewGroup mRootView;
    private Button license_refuse,license_export,license_accept;
    private TextView license_text,license_title;
    private ScrollView license_scroller;
    /**
     * Set when the view is created; accepting subtracts it from the current time to get the
     * reading duration.
     */
    Long openTime=0L;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is chosen once, from the orientation at inflation time.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_license_land, container, false);
        }else{
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_license, container, false);
        }
        license_refuse=mRootView.findViewById(R.id.license_refuse);
        license_export=mRootView.findViewById(R.id.license_export);
        license_accept=mRootView.findViewById(R.id.license_accept);

        license_title=mRootView.findViewById(R.id.license_title);
        license_text=mRootView.findViewById(R.id.license_text);
        license_scroller=mRootView.findViewById(R.id.license_scroller);

        Button buttons[]={license_export,license_refuse,license_accept};
        for(Button b:buttons){
            fool.setFont(b);
            // Accept gets the font but no touch listener, so it ignores touches until unlockAccept
            // installs one.
            if(!b.equals(license_accept)) {
                buttonTouchSetup(b);
            }
        }

        license_title.setTypeface(fool.fbold);
        license_text.setTypeface(fool.fbold);

        license_title.setText("Mobile Application End User License Agreement".toUpperCase());
        license_text.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

        openTime=System.currentTimeMillis();

        // accept is unlocked once the text has been scrolled to the end
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is attached 5 ms after creation, on the scroll view's tree
                // observer.
                license_scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
                {
                    @Override
                    public void onScrollChanged() {
                        int h = license_scroller.getHeight();
                        int sh = license_scroller.getChildAt(0).getHeight();
                        int scrollY = license_scroller.getScrollY();
                        // sh - h is the largest possible scroll offset, so this is true at the
                        // bottom; e.g. h=800 and sh=2000 unlock once scrollY reaches 1200. It runs
                        // on every scroll event at the bottom, so unlockAccept can run many times.
                        if(sh-h<=scrollY){
                            unlockAccept();
                        }
                    }
                });
            }
        },5);

        return mRootView;
    }


    /**
     * Each call installs a new touch listener on accept, replacing the previous one, and sets its
     * enabled text colour.
     */
    private void unlockAccept(){
        buttonTouchSetup(license_accept);
        license_accept.setTextColor(Color.parseColor("#3F62CB"));

    }


    @Override
    public void onHiddenChanged(boolean hidden) {

    }


    /**
     * Hides this fragment through the base activity, identified by the fragment's tag.
     */
    public void closeMe(String answer){
        fool.baseActivity.hideFragment(getTag());
    }

    /**
     * Bounds of the pressed button in parent coordinates, captured on ACTION_DOWN; one field
     * shared by the listeners of every button.
     */
    private Rect rect;
    private void buttonTouchSetup(Button button){


        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int eventaction = motionEvent.getActionMasked();

                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        // Dims the button while pressed and returns true so the listener keeps
                        // receiving the rest of the gesture.
                        view.setAlpha(0.7f);
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view, so adding left and top puts
                        // them in the same parent coordinates as rect. Sliding off only restores
                        // the alpha; the outcome is still decided on ACTION_UP.
                        if(!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())){
                            view.setAlpha(1.0f);
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release outside the captured bounds cancels the press; only a release
                        // inside runs the button's action.
                        if(!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())){
                            view.setAlpha(1.0f);
                        }
                        else {

                            Animation pulse = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            view.startAnimation(pulse);
                            view.setAlpha(1.0f);

                            buttonAction(button);
                            fool.tick();
                        }
                        return true;
                }
                // Other actions are not consumed.
                return false;
            }
        });

    }


    /**
     * Compares the button against the three fields, so at most one branch matches.
     */
    private void buttonAction(Button button){
        fool.tick();
        if(button.equals(license_refuse)){
            fool.baseActivity.finishAndRemoveTask();
        }

        // Besides the version, this stores the acceptance time in epoch milliseconds and the
        // reading time in seconds. The millisecond difference is cast to int before the division
        // by 1000, e.g. 95,400 ms becomes 95.
        if(button.equals(license_accept)){
            //UPDATE LICENSE DATE AGREEMENT AND VERSION

            fool.prefs_str("licenseV", fool.baseActivity.licenseVersion);

            final String ID = "userID";

            // A user ID is only generated when none is stored yet, so accepting again keeps the
            // existing one.
            if(fool.preferences.getString(ID,"").equals("")){
                String fakeID = generatefoolPIN();
                fool.prefs_str(ID, fakeID);
            }
            //store time
            fool.preferences.edit().putLong("agreeTimestamp", System.currentTimeMillis()).apply();

            //store time read
            fool.preferences.edit().putInt("agreeTimeRead", (int) (System.currentTimeMillis()-openTime)/1000).apply();

            closeMe("agree");
        }

        if(button.equals(license_export)){
            //OPEN SHARE
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Shares the displayed license text through the system chooser.
            shareIntent.setType("text/plain");

            String text = license_text.getText().toString();

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mobile Application End User License Agreement");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            startActivity(Intent.createChooser(shareIntent, "Share using"));

        }
    }


    /**
     * Needs ANDROID_ID to have at least 16 characters that are all hex digits; otherwise substring
     * or parseInt throws. Each parsed digit is 0 to 15.
     */
    public static String generatefoolPIN() {

        String androidId = Settings.Secure.getString(
                fool.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        int[] ints = new int[16];

        for (int i=0;i<16;i++) {
            ints[i] = Integer.parseInt(androidId.substring(i,i+1), 16);
        }

        String a = "";
        String b = "";
        String c = "";
        String d = "";
        String e = "";
        String f = "";
        String g = "";
        String h = "";

        // The pairing of digits depends on two comparisons: digit 7 against digit 8, otherwise
        // digit 13 against digit 14, otherwise a third mapping.
        if(ints[7]>ints[8]){
            a =Integer.toHexString(noLetter(ints[0],ints[15]));
            b =Integer.toHexString(getmax(ints[1],ints[14]));
            c =Integer.toHexString(noLetter(ints[2],ints[13]));
            d =Integer.toHexString(getmax(ints[3],ints[12]));
            e =Integer.toHexString(getminNozero(ints[4],ints[11]));
            f =Integer.toHexString(getmax(ints[5],ints[10]));
            g =Integer.toHexString(getmin(ints[6],ints[9]));
            h =Integer.toHexString(restNoZero(ints[7],ints[8]));
        }else if(ints[13]>ints[14]){
            a =Integer.toHexString(noLetter(ints[1],ints[10]));
            b =Integer.toHexString(getmin(ints[4],ints[13]));
            c =Integer.toHexString(noLetter(ints[2],ints[11]));
            d =Integer.toHexString(restNoZero(ints[8],ints[14]));
            e =Integer.toHexString(getmin(ints[5],ints[12]));
            f =Integer.toHexString(getmax(ints[7],ints[9]));
            g =Integer.toHexString(getminNozero(ints[6],ints[15]));
            h =Integer.toHexString(getmax(ints[3],ints[0]));
        }else{
            a =Integer.toHexString(noLetter(ints[13],ints[1]));
            b =Integer.toHexString(getmax(ints[15],ints[8]));
            c =Integer.toHexString(noLetter(ints[12],ints[11]));
            d =Integer.toHexString(getmax(ints[6],ints[2]));
            e =Integer.toHexString(getmax(ints[9],ints[7]));
            f =Integer.toHexString(getminNozero(ints[3],ints[10]));
            g =Integer.toHexString(restNoZero(ints[8],ints[14]));
            h =Integer.toHexString(getmin(ints[4],ints[5]));
        }

        // Each helper returns a value from 0 to 15, so every part is one hex digit. The result is
        // "7" plus two digits, then two groups of three digits, joined by dashes and uppercased:
        // 11 characters in all.
        return ("7"+c+a+"-"+g+e+b+"-"+f+d+h).toUpperCase() ;
    }

    private static int getmax(int a, int b){
        int out;
        // Ties return b, which equals a.
        if(a>b){
            out=a;
        }else{
            out=b;
        }
        return out;
    }

    private static int getmin(int a, int b){
        int out;
        if(a>b){
            out=b;
        }else{
            out=a;
        }
        return out;
    }

    /**
     * Smaller of the two unless it is 0, in which case the other is returned; e.g. (0,7) gives 7.
     * It is 0 only when both inputs are 0.
     */
    private static int getminNozero(int a, int b){
        int out;
        if(a>b){
            out=b;
            if(out==0){out=a;}
        }else{
            out=a;
            if(out==0){out=b;}
        }
        return out;
    }

    /**
     * Returns a or b when either is below 10; otherwise it returns their difference, which for two
     * values from 10 to 15 is 0 to 5. The result is therefore always a decimal digit; e.g. (12,15)
     * gives 3.
     */
    private static int noLetter(int a, int b){
        int out;
        if(a<10){
            out=a;
        }else if(b<10){
            out=b;
        }else if(b>a){
            out=b-a;
        }else{
            out=a-b;
        }
        return out;
    }

    /**
     * Absolute difference, except that equal inputs return the value itself instead of 0; e.g.
     * (3,9) gives 6 and (5,5) gives 5.
     */
    private static int restNoZero(int a, int b){
        int out;
        if(a>b){
            out=a-b;
        }else if(b==a){
            out=b;
        }else{
            out=b-a;
        }
        return out;
    }

}
