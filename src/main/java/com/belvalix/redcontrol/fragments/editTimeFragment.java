/*
 * Lets the user edit a date and a time on six scrolling pickers, then sends the result back as two
 * text parameters. onCreateView picks a layout by screen orientation, binds the views and wires
 * the pickers and buttons. Each time the fragment is shown, onHiddenChanged reads the cached DATE
 * and TIME strings through fool.camUI, parses them into the int fields, rebuilds the picker lists
 * and scrolls the pickers to match. Picker scroll-finish listeners write back into the same int
 * fields, so those fields are the one shared state between the pickers, the cache reads and the
 * strings sent by setRCP. The lists must be filled by setup before calcFromCache indexes into
 * them.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.foolPicker;
import com.belvalix.redcontrol.tools.fool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class editTimeFragment extends Fragment {

   /**
    * didAppear and calcFromCache read this list by position, so index 0 must stay "DATE" and index
    * 1 "TIME"; each call of onCreateView appends both names again, which keeps those two positions
    * unchanged.
    */
   public ArrayList<String> knownParams = new ArrayList<String>();
    //===========================================================================================
    //=== VIEWS =================================================================================
    private ViewGroup mRootView;
    //views
    private ConstraintLayout editTime_root;
    private TextView Time_title, Date_title;
    private Button editTime_deviceB, editTime_doneB, editTime_cancelB,editTime_outsideButton;
    //===========================================================================================
    int hour=11;
    int minutes=5;
    int seconds=7;
    int day=25;
    int month=2;
    int year=2020;
            /**
             * isLoaded is set true on appearing and false on hiding; isScrolling goes true on any
             * picker touch-down and back to false 1800 ms after the last touch-down or touch-up.
             */
            boolean isLoaded=false;
            boolean isScrolling=false;
    private foolPicker editTime_foolpicker0,editTime_foolpicker1,editTime_foolpicker2,editDate_foolpicker0,editDate_foolpicker1,editDate_foolpicker2;
    /**
     * Main-thread handler that holds at most one pending cache re-read scheduled by updated(); it
     * is cleared on hide so no re-read runs while the fragment is hidden.
     */
    Handler updateTimer = new Handler(Looper.getMainLooper());

    /**
     * In each time list the index equals the value it shows: hours are "0".."23" without padding,
     * while minutes and seconds are "00".."59".
     */
    ArrayList<String> hourList=new ArrayList<String>();
    ArrayList<String> minuteList=new ArrayList<String>();
    ArrayList<String> secondList=new ArrayList<String>();

    /**
     * monthList index is month-1, yearList index is year-2010, and dayList is rebuilt for the
     * selected month and year by setupDays.
     */
    ArrayList<String> monthList=new ArrayList<String>();
    ArrayList<String> dayList=new ArrayList<String>();
    ArrayList<String> yearList=new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must hold every view id looked up below, or the casts and later calls fail.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_time_land, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_time, container, false);
        }

        knownParams.add("DATE");
        knownParams.add("TIME");

        editTime_root = (ConstraintLayout)mRootView.findViewById(R.id.editTime_root);
        Time_title = (TextView) mRootView.findViewById(R.id.editTime_title);
        Date_title = (TextView) mRootView.findViewById(R.id.editDate_title);

        editTime_deviceB=(Button)mRootView.findViewById(R.id.editTime_deviceB);
        editTime_doneB=(Button)mRootView.findViewById(R.id.editTime_doneB);
        editTime_cancelB=(Button)mRootView.findViewById(R.id.editTime_cancelB);

        editTime_outsideButton=(Button)mRootView.findViewById(R.id.editTime_outsideButton);
        // Both section titles get the bold app font and the same fixed colour; didAppear may
        // replace their text later.
        Time_title.setTypeface(fool.fbold);  Time_title.setTextColor(Color.parseColor("#2652EE"));
        Date_title.setTypeface(fool.fbold);  Date_title.setTextColor(Color.parseColor("#2652EE"));
        // All four buttons share one press behaviour, and buttonAction tells them apart by
        // identity.
        buttonTouchSetup(editTime_deviceB);
        buttonTouchSetup(editTime_doneB);
        buttonTouchSetup(editTime_cancelB);
        buttonTouchSetup(editTime_outsideButton);
        editTime_foolpicker0=(foolPicker)mRootView.findViewById(R.id.editTime_foolpicker0);
        editTime_foolpicker1=(foolPicker)mRootView.findViewById(R.id.editTime_foolpicker1);
        editTime_foolpicker2=(foolPicker)mRootView.findViewById(R.id.editTime_foolpicker2);

        editDate_foolpicker0=(foolPicker)mRootView.findViewById(R.id.editDate_foolpicker0);
        editDate_foolpicker1=(foolPicker)mRootView.findViewById(R.id.editDate_foolpicker1);
        editDate_foolpicker2=(foolPicker)mRootView.findViewById(R.id.editDate_foolpicker2);
        // setupPicker dereferences all six pickers, so it has to run after they are bound.
        setupPicker();
        return mRootView;
    }
    @Override
    public void onHiddenChanged(boolean hide) {
        // When shown, an empty parameter list closes the fragment at once instead of reading the
        // cache.
        if (!hide) {
            if(knownParams.size()>0) {
                didAppear();
            }
            else{
                closeMe("no param");
            }
        }
        else{
            // When hidden, any pending debounced re-read is dropped, and if the notification
            // fragment is visible the base activity is asked to reorder it.
            isLoaded=false;
            updateTimer.removeCallbacksAndMessages(null);
            if (fool.notifFragment.isVisible()) {
                fool.baseActivity.reorder("notif");
            }
        }
    }

    private void didAppear(){
        // An empty label leaves the title from the layout in place; a non-empty one is shown in
        // upper case.
        String param = fool.camUI.getCache(knownParams.get(0)).decorated_lab().toUpperCase();
        if (!param.equals("")) {
            Date_title.setText(param);
        }
        param = fool.camUI.getCache(knownParams.get(1)).decorated_lab().toUpperCase();
        if (!param.equals("")) {
            Time_title.setText(param);
        }


        if(!isLoaded){isLoaded=true;}
        isScrolling=false;
        // setup must run before calcFromCache, which indexes into the lists it fills; any
        // exception here is only logged, so the pickers may keep whatever state they reached
        // before the failure.
        try{
            setup();
            calcFromCache();
        }catch (Exception ec){ fool.l("ERROR IP SETUP "+ec);
            ec.printStackTrace();}
    }
    /**
     * The order matters: parse first, then rebuild the day list for the parsed month and year (for
     * example 29 days for February 2024), then scroll, then redraw.
     */
    private void calcFromCache(){
        extractDate(fool.camUI.getCache(knownParams.get(0)).str);
        extractTime(fool.camUI.getCache(knownParams.get(1)).str);
        setupDays();
        scrollToCurrent();
        refreshDateTime();
    }

    private void extractDate(String DATE){
        // "2021-07-04" splits into year 2021, month 7 and day 4; any string that does not split
        // into exactly three parts leaves all three fields as they were. The second arguments
        // 2020, 2 and 25 match the field defaults.
        String dateTime[]=DATE.split("-");
        if(dateTime.length==3){
            year=fool.intfromStr(dateTime[0],2020);
            month=fool.intfromStr(dateTime[1],2);
            day=fool.intfromStr(dateTime[2],25);
        }
    }

    private void extractTime(String TIME){
        // "13:05:09" gives hour 13, minutes 5 and seconds 9; anything that does not split into
        // exactly three parts on ":" leaves the fields untouched, and all three parts pass 7 as
        // the second argument.
        String dateTime[]=TIME.split(":");
        if(dateTime.length==3){
            hour=fool.intfromStr(dateTime[0],7);
            minutes=fool.intfromStr(dateTime[1],7);
            seconds=fool.intfromStr(dateTime[2],7);
        }
    }

    /**
     * Only forces a redraw; the values shown come from latestStr and moveTo, which are set
     * elsewhere.
     */
    private void refreshDateTime(){
        editTime_foolpicker0.invalidate();
        editTime_foolpicker1.invalidate();
        editTime_foolpicker2.invalidate();

        editDate_foolpicker0.invalidate();
        editDate_foolpicker1.invalidate();
        editDate_foolpicker2.invalidate();
    }
    /**
     * setPickerStrings runs first so that out-of-range date fields are clamped before they become
     * indices. For example, 2021-07-04 moves the pickers to month 6, day 3 and year 11, while the
     * time pickers use the values directly.
     */
    private void scrollToCurrent(){
        setPickerStrings();

        editDate_foolpicker0.moveTo(month-1);
        editDate_foolpicker1.moveTo(day-1);
        editDate_foolpicker2.moveTo(year-2010);

        editTime_foolpicker0.moveTo(hour);
        editTime_foolpicker1.moveTo(minutes);
        editTime_foolpicker2.moveTo(seconds);
    }

    /**
     * The date is sent before the time; if setDate throws, setTime is skipped and only the message
     * is logged.
     */
    private void setDateTime(){
        try{
            setDate();
            setTime();
        }
        catch (Exception e){fool.l("error DATE TIME apply "+e.getMessage());}
    }

    /**
     * Month 7, day 4, year 2021 becomes "2021-07-04", the same shape that extractDate parses.
     */
    private void setDate(){
        String realMonth=fool.leftPadding(""+month,2,"0");
        String realDay=fool.leftPadding(""+day,2,"0");
        String dateStr=""+year+"-"+realMonth+"-"+realDay;
        fool.camUI.setRCP("DATE",dateStr);
    }

    /**
     * Hour 9, minutes 5, seconds 0 become "09:05:00"; padding to two digits keeps the format that
     * extractTime parses.
     */
    private void setTime(){
        String realHour=fool.leftPadding(""+hour,2,"0");
        String realMinute=fool.leftPadding(""+minutes,2,"0");
        String realSecond=fool.leftPadding(""+seconds,2,"0");
        String timeStr=""+realHour+":"+realMinute+":"+realSecond;
        fool.camUI.setRCP("TIME",timeStr);
    }

    /**
     * Gregorian rule checked from most to least specific: 2000 is a leap year (divisible by 400),
     * 1900 is not (divisible by 100), 2024 is, and 2023 is not.
     */
    private boolean isLeapYear(int year){
        if ( ( year % 400 == 0 ))
            return true;
        else if ( ( year % 100 == 0))
            return false;
        else if ( ( year % 4 == 0 ) )
            return true;

        return false;
    }



    /**
     * Every list is cleared before it is filled, so showing the fragment repeatedly does not grow
     * them.
     */
    private void setup(){
        hourList.clear();
        minuteList.clear();
        secondList.clear();

        for(int i=0;i<24;i++){hourList.add("" + i);}
        for(int i=0;i<60;i++){minuteList.add("" + fool.leftPadding(""+i,2,"0"));}
        for(int i=0;i<60;i++){secondList.add("" + fool.leftPadding(""+i,2,"0"));}

        monthList.clear();
        monthList.add("JANUARY");
        monthList.add("FEBRUARY");
        monthList.add("MARCH");
        monthList.add("APRIL");
        monthList.add("MAY");
        monthList.add("JUNE");
        monthList.add("JULY");
        monthList.add("AUGUST");
        monthList.add("SEPTEMBER");
        monthList.add("OCTOBER");
        monthList.add("NOVEMBER");
        monthList.add("DECEMBER");

        yearList.clear();
        // 50 entries, 2010 to 2059; setPickerStrings clamps any year outside that range to 2059.
        for(int i=0;i<50;i++){yearList.add(""+(2010+i));;}

        // This uses the fields as they stand (the defaults or the last selection); calcFromCache
        // rebuilds the days again once the cache has been parsed.
        setupDays();
    }

    /**
     * February gets 29 or 28 days depending on isLeapYear, months in the long-month list get 31,
     * and every other value, including an out-of-range month, gets 30.
     */
    private void setupDays() {
        dayList.clear();
       //IMPLEMENTATION FOR LEAP YEAR
        int daysInMonth=30;
        if(month==2){daysInMonth=isLeapYear(year)?29:28;}
        else{
            Integer longMonth[]={1,3,5,7,8,10,12};
            daysInMonth=Arrays.asList(longMonth).contains(month)?31:30;
        }

        // Labels are "01" up to "28", "29", "30" or "31".
        for(int i=0;i<daysInMonth;i++){dayList.add("" + fool.leftPadding("" + (i + 1),2,"0"));}

        if(!isLoaded){isLoaded=true;}

        // Clamping comes before the new lists are handed over. For example, with day 31 selected
        // and the month scrolled to April, dayList.get(30) throws, so day becomes 30 and its label
        // "30".
        setPickerStrings();
        editDate_foolpicker0.setDataList(monthList);
        editDate_foolpicker1.setDataList(dayList);
        editDate_foolpicker2.setDataList(yearList);
        editTime_foolpicker0.setDataList(hourList);
        editTime_foolpicker1.setDataList(minuteList);
        editTime_foolpicker2.setDataList(secondList);
    }

    /**
     * Each date field is looked up by its list index. An IndexOutOfBoundsException is caught and
     * the field is set to the last entry: month 13 or month 0 becomes 12 ("DECEMBER"), and year
     * 2070 (index 60) becomes 2059.
     */
    private void setPickerStrings(){
        try {editDate_foolpicker0.latestStr = monthList.get(month - 1);} catch (Exception e) {
            fool.l("SET STRING MONTH ERROR " + e.getMessage());
            editDate_foolpicker0.latestStr = monthList.get(monthList.size() - 1);
            month=monthList.size();
        }
        try {editDate_foolpicker1.latestStr = dayList.get(day - 1);}catch(Exception e){
            fool.l("SET STRING DAY ERROR "+e.getMessage());
            editDate_foolpicker1.latestStr = dayList.get(dayList.size() - 1);
            day=dayList.size();
        }
        try{editDate_foolpicker2.latestStr = yearList.get(year -2010);}catch (Exception e){
            fool.l("SET STRING YEAR ERROR "+e.getMessage());
            editDate_foolpicker2.latestStr = yearList.get(yearList.size() - 1);
            year=2010+yearList.size()-1;
        }

        // The time fields are not clamped and share one try, so an out-of-range hour also stops
        // the minute and second labels from being set.
        try {
            editTime_foolpicker0.latestStr = hourList.get(hour);
            editTime_foolpicker1.latestStr = minuteList.get(minutes);
            editTime_foolpicker2.latestStr = secondList.get(seconds);
        }catch(Exception e){fool.l("SET STRING TIME ERROR "+e.getMessage());}
    }

    /**
     * Called with the names of changed parameters. The first name that matches DATE or TIME
     * cancels any pending re-read and schedules calcFromCache 100 ms later, so a burst of updates
     * within 100 ms leads to a single re-read.
     */
    public String updated(ArrayList<String> allVars){
        String returnS="NO IP UPDATE";
        for (String parameter: knownParams){
            if(allVars.contains(parameter)){
                updateTimer.removeCallbacksAndMessages(null);
                updateTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calcFromCache();
                    }
                }, 100);
                return "updated IP EDITOR";
            }
        }
        return  returnS;
    }



    /**
     * Each button gets its own listener instance, so rect belongs to that button alone. Touch-down
     * dims the button to 0.7; releasing inside the recorded bounds animates it and runs its
     * action, and releasing outside only restores full opacity.
     */
    private void buttonTouchSetup(final Button button){
        fool.setFont((Button)button);
        button.setOnTouchListener(new View.OnTouchListener()
        {
            Rect rect;
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Event coordinates are relative to the view; adding its left and top puts
                        // them in the parent's coordinates that rect was built from.
                        if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1.0f);
                        }else {
                            Animation anim1 = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            v.startAnimation(anim1);
                            v.setAlpha(1.0f);
                            buttonAction(button);
                            fool.tick();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging outside the bounds undims the button and consumes the move;
                        // inside, the move is not consumed.
                        if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1.0f);
                            return true;
                        }else{
                            return false;
                        }
                }
                return false;
            }
        });
    }


    /**
     * The button is found by identity; each branch closes the fragment, and only the device and
     * done branches send values.
     */
    private void buttonAction(Button button){
        fool.tick();

        if(button.equals(editTime_deviceB)){
            // The device clock formatted as, for example, "2021-07-04_13:05:09" splits at "_" into
            // exactly the two shapes that extractDate and extractTime parse. These values are sent
            // at once and the fragment closes without the pickers being scrolled.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss" );
            String formattedDate = sdf.format(date);
            String dateTime[]=formattedDate.split("_");
            extractDate(dateTime[0]);
            extractTime(dateTime[1]);
            refreshDateTime();
            setDateTime();
            closeMe("DEVICE BUTTON");
        }else if(button.equals(editTime_outsideButton)) {
            closeMe("OUTSIDE BUTTON");
        }
       else if(button.equals(editTime_doneB)){
            setDateTime();
            closeMe("DONE BUTTON");
        }
       else  if(button.equals(editTime_cancelB)){
           closeMe("CANCEL BUTTON");
        }
    }



    /**
     * Asks the base activity to hide this fragment by its fragment tag.
     */
    public void closeMe(String tag){
                fool.baseActivity.hideFragment(this.getTag(),true);
    }

    /**
     * Sets the same number of visible rows and minimum text opacity on all six pickers, then gives
     * each one an identical touch listener that tracks isScrolling and a scroll listener that
     * stores the final index in its field.
     */
    void setupPicker(){
        editTime_foolpicker0.maxShowNum=9;
        editTime_foolpicker1.maxShowNum=9;
        editTime_foolpicker2.maxShowNum=9;
        editDate_foolpicker0.maxShowNum=9;
        editDate_foolpicker1.maxShowNum=9;
        editDate_foolpicker2.maxShowNum=9;
        editTime_foolpicker0.textMinAlpha=0.7f;
        editTime_foolpicker1.textMinAlpha=0.7f;
        editTime_foolpicker2.textMinAlpha=0.7f;
        editDate_foolpicker0.textMinAlpha=0.7f;
        editDate_foolpicker1.textMinAlpha=0.7f;
        editDate_foolpicker2.textMinAlpha=0.7f;

        // Returns false so the picker still handles the touch and scrolls. Touch-down cancels
        // pending resets before scheduling a new one; touch-up schedules another without
        // cancelling.
        editTime_foolpicker0.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });


        editTime_foolpicker0.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int i) {
                if(isScrolling){
                }
            }

            @Override
            public void onScrollFinished(int finalValue) {
                // The hour list index equals the hour, so the index is stored as it is.
                hour=finalValue;
                refreshDateTime();
            }
        });


        editTime_foolpicker1.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });


        editTime_foolpicker1.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int i) {
                if(isScrolling){
                }
            }

            @Override
            public void onScrollFinished(int finalValue) {
                // Minute index equals the minute value, for example index 5 gives 5.
                minutes=finalValue;
                refreshDateTime();
            }
        });

        editTime_foolpicker2.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });


        editTime_foolpicker2.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int i) {
                if(isScrolling){
                }
            }

            @Override
            public void onScrollFinished(int finalValue) {
                // Second index equals the second value.
                seconds=finalValue;
                refreshDateTime();
            }
        });

        editDate_foolpicker0.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });

        editDate_foolpicker0.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int i) {
                if(isScrolling){
                }
            }

            @Override
            public void onScrollFinished(int finalValue) {
                // Index 1 gives month 2 (February); the day list is rebuilt straight away because
                // its length depends on the month, and this may clamp day.
                month=finalValue+1;
                setupDays();
                refreshDateTime();

            }
        });



        editDate_foolpicker1.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });

        editDate_foolpicker1.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int i) {
                if(isScrolling){
                }
            }

            @Override
            public void onScrollFinished(int finalValue) {
                // Index 0 gives day 1; the range is bounded by the current dayList.
                day=finalValue+1;
                refreshDateTime();

            }
        });

        editDate_foolpicker2.setOnTouchListener(new View.OnTouchListener() {
            Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });


        editDate_foolpicker2.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int i) {
                if(isScrolling){
                }
            }

            @Override
            public void onScrollFinished(int finalValue) {
                // Index 11 gives 2021. Only the year is stored here; the day list is rebuilt on
                // the next month change or cache read.
                year=finalValue+2010;
                refreshDateTime();
            }
        });
    }
}
