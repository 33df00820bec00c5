/*
 * Builds a reusable in-app dialog. It inflates a portrait or landscape layout, binds ten fixed
 * buttons, a title, a subtitle and an optional filtered text field. After the view exists, callers
 * pass setupDialog a title, a subtitle, a whitelist of allowed characters, an accent color and an
 * array of dialogButton descriptors, and buttons beyond that array are hidden. Typed text goes
 * through a TextWatcher that filters it with fool.cleanText into lastUserInput. Pressing a button
 * runs its descriptor's runnable and then hides the fragment through baseActivity; showing it
 * again restores the last input and raises the keyboard.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.tools.fool;

public class dialogFragment extends Fragment {


    /**
     * Root of the inflated layout, assigned in onCreateView; every view field below is looked up
     * from it.
     */
    private ViewGroup mRootView;
    /**
     * Descriptors for the visible buttons: entry i styles allButs[i] and supplies the runnable for
     * the button whose tag yields index i. Starts empty, so buttonAction runs nothing until
     * setupDialog replaces it.
     */
    public  dialogButton[] dia_buttons= {};


    private Button dia_b0;
    private Button dia_b1;
    private Button dia_b2;
    private Button dia_b3;
    private Button dia_b4;
    private Button dia_b5;
    private Button dia_b6;
    private Button dia_b7;
    private Button dia_b8;
    private Button dia_b9;
    /**
     * The ten buttons in fixed order; position in this array is what setupDialog matches against
     * dia_buttons.
     */
    private Button[] allButs;
    private Button dia_outsideButton;
    private TextView dia_title;
    private TextView dia_subtitle;
    private FrameLayout dia_editBox;
    private EditText dia_textField;
    /**
     * Sizing helper: setEditText puts the text here with uniform auto-size and copies the
     * resulting size onto dia_textField.
     */
    private TextView dia_invisibleTextView;
    private ImageButton dia_textFieldClearButton;
    private ImageView dia_image;
    /**
     * Accent used for the title and, at 0.3 alpha, for the edit box background; each setupDialog
     * call replaces it.
     */
    public   int colorAccent= fool.cx.deepRed;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        // Both layouts must define every id looked up below, because the results are used without
        // null checks.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.tool_dialog_land, container, false);
        }
        else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.tool_dialog, container, false);
        }

        dia_b0 = (Button) mRootView.findViewById(R.id.dia_b0);
        dia_b1 = (Button) mRootView.findViewById(R.id.dia_b1);
        dia_b2 = (Button) mRootView.findViewById(R.id.dia_b2);
        dia_b3 = (Button) mRootView.findViewById(R.id.dia_b3);
        dia_b4 = (Button) mRootView.findViewById(R.id.dia_b4);
        dia_b5 = (Button) mRootView.findViewById(R.id.dia_b5);
        dia_b6 = (Button) mRootView.findViewById(R.id.dia_b6);
        dia_b7 = (Button) mRootView.findViewById(R.id.dia_b7);
        dia_b8 = (Button) mRootView.findViewById(R.id.dia_b8);
        dia_b9 = (Button) mRootView.findViewById(R.id.dia_b9);
        allButs= new Button[]{dia_b0, dia_b1, dia_b2, dia_b3, dia_b4, dia_b5, dia_b6, dia_b7, dia_b8, dia_b9};

        dia_outsideButton = (Button) mRootView.findViewById(R.id.dia_outsideButton);
        dia_title = (TextView) mRootView.findViewById(R.id.dia_title);
        dia_subtitle = (TextView) mRootView.findViewById(R.id.dia_subtitle);
        dia_editBox = (FrameLayout) mRootView.findViewById(R.id.dia_editBox);
        dia_textField = (EditText) mRootView.findViewById(R.id.dia_textField);
        dia_invisibleTextView = (TextView) mRootView.findViewById(R.id.dia_invisibleTextView);
        dia_textFieldClearButton = (ImageButton) mRootView.findViewById(R.id.dia_textFieldClearButton);
        dia_image=mRootView.findViewById(R.id.dia_imageV);

        dia_title.setTypeface(fool.fbold);
        dia_subtitle.setTypeface(fool.fbold);
        dia_invisibleTextView.setTypeface(fool.fbold);
        dia_textField.setTypeface(fool.fbold);

        // Listeners are attached here, before any text is set, so every later setText passes
        // through the filtering watcher.
        setupTextField();

        for (Button but : allButs) {
            setupB(but);
        }
        // The outside button gets the same touch handling, so a tap on it also goes through
        // buttonAction by its tag.
        setupB(dia_outsideButton);

        imageButtonTouchSetup(dia_textFieldClearButton);

        // Default keyboard type; setupDialog overrides it whenever the dialog shows a text field.
        dia_textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        dia_textField.setEnabled(true);
        return mRootView;
    }
    /**
     * Whitelist of accepted characters; empty means the dialog has no text field. The watcher and
     * onHiddenChanged read it until the next setupDialog.
     */
    String allowed="";
    /**
     * Must run after onCreateView, since it writes to the bound views. Null title, subtitle or
     * allowed throws on equals, because each is compared with "" directly.
     */
    public void setupDialog(final String title, final String subtitle, final String textInput, final String allowed, int newColor, boolean allCaps, dialogButton[] newButtons) {
        dia_buttons=newButtons;
        dia_image.setVisibility(View.GONE);
        colorAccent=newColor;
        // Without a title the subtitle becomes light gray; with a title it is gray.
        if (title.equals("")) {
            dia_title.setVisibility(View.GONE);
            dia_subtitle.setTextColor(fool.cx.lightGray);
        }
        else {
            dia_title.setText(title);
            dia_title.setTextColor(colorAccent);
            dia_title.setVisibility(View.VISIBLE);
            dia_subtitle.setTextColor(fool.cx.gray);

        }
        if (subtitle.equals("")) {
            dia_subtitle.setVisibility(View.GONE);
            if(allowed.equals(""));
        }
        else {
            dia_subtitle.setVisibility(View.VISIBLE);
            dia_subtitle.setText(subtitle);
            // A subtitle such as "Name\nMax 50" gets two lines; any text without a newline gets
            // one. Text with several newlines is still limited to two lines.
            if(subtitle.contains("\n")){
                dia_subtitle.setLines(2);
            }
            else { dia_subtitle.setLines(1); }
        }
        this.allowed=allowed;
        if(!allowed.equals("") ){
            dia_editBox.setBackgroundColor(fool.c_alpha(colorAccent, 0.3f));
            dia_editBox.setVisibility(View.VISIBLE);

            if (allCaps){
                dia_textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            }
            else {
                dia_textField.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // The keyboard follows the whitelist: with "A" it stays a text keyboard, caps per
            // allCaps. Without "A" it becomes a signed decimal pad, and without "." as well, a
            // signed integer pad. So "0123456789-" gives signed integers.
            if (!allowed.contains("A")) {// no letters: signed decimal number
                dia_textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if (!allowed.contains(".")){// no dot: signed integer
                    dia_textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
            }
            dia_textField.setEnabled(true);
            // The preset text is only stored here; onHiddenChanged writes it into the field when
            // the fragment is shown.
            lastUserInput=textInput;
        }
        else {
            dia_editBox.setVisibility(View.GONE);
        }
        // With three descriptors, buttons 0 to 2 are styled and shown and buttons 3 to 9 become
        // GONE.
        for(int nb=0; nb<allButs.length; nb++) {
            if (nb<dia_buttons.length){
                allButs[nb].setTextColor(dia_buttons[nb].textColor);
                allButs[nb].setBackgroundColor(dia_buttons[nb].backColor);
                allButs[nb].setText(dia_buttons[nb].title);
                // justif 0 aligns to start and 2 to end; any other value centers.
                if(dia_buttons[nb].justif==0){
                    allButs[nb].setGravity(Gravity.START);
                }
                else {
                    if(dia_buttons[nb].justif==2){
                        allButs[nb].setGravity(Gravity.END);
                    }
                    else {
                        allButs[nb].setGravity(Gravity.CENTER);
                    }
                }

                // Re-enabling at full alpha matters because the watcher may have dimmed dia_b0 to
                // 0.3 during an earlier use.
                allButs[nb].setEnabled(true);
                allButs[nb].setAlpha(1f);
                allButs[nb].setVisibility(View.VISIBLE);
            }
            else {
                allButs[nb].setVisibility(View.GONE);
            }
        }

        boolean isHoriz = fool.isHoriz;
    }

    @Override
    public void onHiddenChanged(final boolean hid) {
        // On hide, if the notification fragment is visible, the base activity is asked to reorder
        // it.
        if (hid) {
            if (fool.notifFragment.isVisible()) {
                fool.baseActivity.reorder("notif");
            }
        } else {
            // On show, only a dialog with a text field restores its text, focuses it and requests
            // the soft keyboard. A keyboard failure is only logged.
            if (!allowed.equals("")){
                setEditText(lastUserInput, "setup");
                dia_textField.requestFocusFromTouch();
                try {
                    fool.inputManager.showSoftInput(dia_textField, 0);
                } catch (Exception e) {
                    fool.l("ERROR SHOWING KEYBOARD");
                }
                // A second setEditText runs 20 ms later on fool.mainLoop with whatever
                // lastUserInput holds at that moment.
                fool.mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEditText(lastUserInput, "appeared");
                    }
                }, 20);
                // Puts the cursor at the end of the restored text; this runs before the delayed
                // pass.
                dia_textField.setSelection(dia_textField.getText().length());
            }

        }
    }


    /**
     * Clears focus and hides the clear button before closing the keyboard. Input manager
     * exceptions are only logged.
     */
    void hideKeyboard(){
        dia_textField.clearFocus();
        dia_textFieldClearButton.setVisibility(View.INVISIBLE);
        try{
            fool.inputManager.hideSoftInputFromWindow(dia_textField.getWindowToken(), 0);
        }
        catch (Exception e){
            fool.l("KEYBOARD ERROR "+e);
        }
    }
    void setupTextField(){
        dia_textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only IME_ACTION_GO counts. It acts like tapping dia_b0, so it runs the first
                // descriptor and closes the dialog.
                boolean isEnter = (actionId == EditorInfo.IME_ACTION_GO);
                if (isEnter) {
                    buttonAction(dia_b0);
                    return true;
                }
                return false;
            }
        });
        dia_textField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        dia_textField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(final Editable s) {
                // Empty text disables and dims dia_b0, but only when a text field is in use, so
                // confirming needs some input.
                if(s.length()==0){
                    lastUserInput=s.toString();
                    dia_textFieldClearButton.setVisibility(View.INVISIBLE);
                    if (!allowed.equals("")){
                        dia_b0.setEnabled(false);
                        dia_b0.setAlpha(0.3f);
                    }
                }
                else {
                    dia_textFieldClearButton.setVisibility(View.VISIBLE);
                    // With an empty whitelist, lastUserInput is not updated here, so the
                    // setEditText below restores the earlier value.
                    if (allowed.length()>0) {
                        String clean = fool.cleanText(s.toString(), allowed, "");
                        lastUserInput= clean;
                    }
                    dia_b0.setEnabled(true);
                    dia_b0.setAlpha(1f);
                }
                // The cursor moves back by the number of removed characters. With a digit
                // whitelist, typing "a" into "123" at index 2 gives "12a3" with the cursor at 3.
                // The clean text is "123", one character is removed, and the cursor lands at 2,
                // after "12".
                int cursor = dia_textField.getSelectionStart() - (s.length() - lastUserInput.length());
                // setEditText skips setText when the field already holds the value, which stops
                // this watcher from re-entering itself once the text matches.
                setEditText(lastUserInput, "white listed");
                // Clamped to 0 and the current length, since the computed position can fall
                // outside the new text.
                dia_textField.setSelection(Math.max(0, Math.min(cursor, dia_textField.getText().length())));
            }
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });
    }
    /**
     * Cuts text longer than 50 characters down to its first 50, then moves the cursor to the end.
     */
    private void checkMax(){
        if(dia_textField.getText().length()>50){
            setEditText( dia_textField.getText().toString().substring(0, 50), "MAX CHECK");
        }
        dia_textField.setSelection(dia_textField.getText().length());
    }


    /**
     * Last accepted text, written by setupDialog, the watcher and setEditText. It stays null until
     * one of them runs.
     */
    public String  lastUserInput;
    private void setEditText(final String newValue, final String origin ){
        // The helper view auto-sizes uniformly between 8 and 50 sp in 1 sp steps.
        dia_invisibleTextView.setAutoSizeTextTypeUniformWithConfiguration(8, 50, 1, TypedValue.COMPLEX_UNIT_SP);
        dia_invisibleTextView.setText(newValue, TextView.BufferType.EDITABLE);
        lastUserInput=newValue;
        if (!dia_textField.getText().toString().equals(newValue)  ) {
            dia_textField.setText(newValue);
        }
        // getTextSize returns pixels; dividing by displayDensity converts them back for
        // setTextSize. For example, 42 px at density 3 gives 14.
        dia_textField.setTextSize(dia_invisibleTextView.getTextSize()/fool.displayDensity);

    }
    private void setupB(Button but) {
        buttonTouchSetup(but);
        fool.setFont(but);
    }
    /**
     * Down dims the button to 0.7 and records its bounds in parent coordinates. Moving outside
     * restores alpha, and release inside animates and fires the action. Adding getLeft/getTop
     * shifts the view-local event point into those same coordinates. For a view spanning x 100 to
     * 300, a touch at local x 250 maps to 350 and counts as outside.
     */
    private void buttonTouchSetup(final Button but) {
        but.setOnTouchListener(new View.OnTouchListener() {
            Rect rect;
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                        }
                        else {
                            v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            v.setAlpha(1f);
                            buttonAction(but);

                        }
                        // Release is always consumed; a move that stays inside falls through and
                        // returns false.
                        return true;
                }
                return false;
            }
        });
    }

    private void buttonAction(final Button but){
        fool.tick();
        // button tags hold 7000 + the button index
        int id=fool.intfromStr(but.getTag().toString())-7000;
        // An index with no descriptor, such as tag "7005" with three descriptors, runs nothing,
        // but the dialog still closes.
        if(id<dia_buttons.length){
            dia_buttons[id].runnab.run();
        }
        // Closing comes after the runnable, so the runnable runs while the dialog is still
        // showing.
        closeMe("BUTTON "+id+ " PRESSED");
    }

    /**
     * The clear button acts on press-down rather than on release.
     */
    private void imageButtonTouchSetup(final ImageButton imBut) {
        imBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        imageButtonAction(imBut);
                        fool.tick();
                        return true;
                }
                return false;
            }
        });
    }

    private void imageButtonAction(final ImageButton but) {
        // Only the clear button has an action; any other image button does nothing.
        if(but.equals(dia_textFieldClearButton)){
            // Clearing through setEditText empties the field, and the watcher then disables
            // dia_b0.
            setEditText("", "CLEAR TEXT FIELD B !");
        }
    }
    /**
     * Hides the keyboard first, then asks the base activity to hide this fragment by its tag.
     */
    public void closeMe(String reason) {
        hideKeyboard();
        fool.baseActivity.hideFragment(getTag(), false);
    }


    /**
     * isVisi is true only for VISIBLE, so isHid is true for both INVISIBLE and GONE.
     */
    boolean isVisi(View V){
        if (V.getVisibility()==View.VISIBLE) { return true; }
        else { return false; }
    }
    boolean isHid(View V){
        if (isVisi(V)){ return  false; }
        else { return true; }
    }

}
