/*
 * Holds app-wide state and helpers as static members. These include the context, activity and
 * camera UI references, eagerly created fragments and stream objects, preference accessors, colour
 * tables and small string, JSON, colour and geometry utilities. context must be set before the
 * nested cx table is first touched, because its static initialisers resolve every colour through
 * c() once. preferences must be assigned before any prefs_, map or precision helper runs, and
 * camUI and audioM before mediaStatus and tick. createBaseButtons rebuilds buttonArray and
 * multibMap together, which getBut and the multiB lookups rely on.
 */
package com.belvalix.redcontrol.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.icu.text.DecimalFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.focusMark;
import com.belvalix.redcontrol.UIblocks.multiB;
import com.belvalix.redcontrol.UIblocks.square13Fragment;
import com.belvalix.redcontrol.UIblocks.square16Fragment;
import com.belvalix.redcontrol.UIblocks.square9Fragment;
import com.belvalix.redcontrol.caches.jsonParse;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.coms.audioStream;
import com.belvalix.redcontrol.coms.discoCam;
import com.belvalix.redcontrol.coms.discovery;
import com.belvalix.redcontrol.coms.fetcher;
import com.belvalix.redcontrol.coms.firmwareUp;
import com.belvalix.redcontrol.coms.s3fool_aws;
import com.belvalix.redcontrol.coms.videoStream;
import com.belvalix.redcontrol.fragments.cdlFragment;
import com.belvalix.redcontrol.fragments.connectFragment;
import com.belvalix.redcontrol.fragments.customFragment;
import com.belvalix.redcontrol.fragments.dialogFragment;
import com.belvalix.redcontrol.fragments.editIPFragment;
import com.belvalix.redcontrol.fragments.editMultiFragment;
import com.belvalix.redcontrol.fragments.editTCFragment;
import com.belvalix.redcontrol.fragments.editTimeFragment;
import com.belvalix.redcontrol.fragments.editlistFragment;
import com.belvalix.redcontrol.fragments.editorFragment;
import com.belvalix.redcontrol.fragments.extraFragment;
import com.belvalix.redcontrol.fragments.helpFragment;
import com.belvalix.redcontrol.fragments.lFormFragment;
import com.belvalix.redcontrol.fragments.landscapeFragment;
import com.belvalix.redcontrol.fragments.lensFragment;
import com.belvalix.redcontrol.fragments.lggFragment;
import com.belvalix.redcontrol.fragments.liveFragment;
import com.belvalix.redcontrol.fragments.lutFragment;
import com.belvalix.redcontrol.fragments.notifFragment;
import com.belvalix.redcontrol.fragments.npzFragment;
import com.belvalix.redcontrol.fragments.overlayFragment;
import com.belvalix.redcontrol.fragments.playbackFragment;
import com.belvalix.redcontrol.fragments.presetsFragment;
import com.belvalix.redcontrol.fragments.qrFragment;
import com.belvalix.redcontrol.fragments.redtoolsFragment;
import com.belvalix.redcontrol.fragments.topFragment;
import com.belvalix.redcontrol.fragments.warningFragment;
import com.belvalix.redcontrol.mains.baseActivity;
import com.belvalix.redcontrol.mains.buttonFactory;
import com.belvalix.redcontrol.mains.camUIFragment;
import com.belvalix.redcontrol.mains.masterbutton;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class fool {

    private static fool mInstance = null;
    /**
     * Application context read by c(), x() and the progress animation loaders; it must be set
     * before cx loads, or every colour lookup there fails.
     */
    public static Context context;

    public static baseActivity baseActivity;
    public static camUIFragment camUI;
    public static videoStream camStream = new videoStream();
    public static audioStream audioStream = new audioStream();
    public static s3fool_aws aws_fool_s3 = new s3fool_aws();
    public static firmwareUp fw_up = new firmwareUp();

    /**
     * Extra text-size multiplier applied by setFont on top of the density conversion.
     */
    public static float fontMul = 1;

    public static ExecutorService executor;
    public static int w;
    /**
     * Returns false only when the uppercased type contains [X] and fw is exactly 1.6.2. So "epic
     * [x]" with "1.6.2" fails, while "1.6.20" passes. A null type or fw throws
     * NullPointerException.
     */
    public static boolean FWvalid(String type, String fw) {
    if (type.toUpperCase().contains("[X]") && fw.equals("1.6.2")) { // [X] cameras are not accepted on firmware 1.6.2
            return false;
        }
        return true;
    }

    /**
     * Colour ints resolved once, when this class is first accessed, through c(). A lookup that
     * throws leaves -1 in the field for the rest of the process, so this class must not be touched
     * before context is set.
     */
    public static class cx {
        public static int black_overlay = fool.c(R.color.black_overlay);
        public static int blak = fool.c(R.color.blak);
        public static int clear = fool.c(R.color.clear);

        public static int darkfool10p = fool.c(R.color.darkfool10p);
        public static int darkfool12p = fool.c(R.color.darkfool12p);
        public static int darkfool25p = fool.c(R.color.darkfool25p);
        public static int darkfool3p = fool.c(R.color.darkfool3p);
        public static int darkfool4p = fool.c(R.color.darkfool4p);
        public static int darkfool50p = fool.c(R.color.darkfool50p);
        public static int darkfool5p = fool.c(R.color.darkfool5p);
        public static int darkfool75p = fool.c(R.color.darkfool75p);
        public static int darkfool8p = fool.c(R.color.darkfool8p);
        public static int darkfool90p = fool.c(R.color.darkfool90p);

        public static int darkfoolGray002=fool.c(R.color.darkfoolGray002);
        public static int darkfoolGray005=fool.c(R.color.darkfoolGray005);
        public static int darkfoolGray004=fool.c(R.color.darkfoolGray004);
        public static int darkfoolGray010=fool.c(R.color.darkfoolGray010);
        public static int darkfoolGray015=fool.c(R.color.darkfoolGray015);
        public static int darkfoolGray020=fool.c(R.color.darkfoolGray020);
        public static int darkfoolGray025=fool.c(R.color.darkfoolGray025);


        public static int darkGold = fool.c(R.color.darkGold);
        public static int deepblue = fool.c(R.color.deepblue);
        public static int deeperBlue = fool.c(R.color.deeperBlue);
        public static int deepPurple = fool.c(R.color.deepPurple);
        public static int deepRed = fool.c(R.color.deepRed);
        public static int brightRed = fool.c(R.color.bright_red);

        public static int gold = fool.c(R.color.gold);
        public static int gray = fool.c(R.color.gray);
        public static int darkGray = fool.c(R.color.dark_gray);
        public static int releasecol = fool.c(R.color.releasecol);
        public static int betacol = fool.c(R.color.beta);
        public static int nyellow = fool.c(R.color.nyellow);

        public static int foolblue = fool.c(R.color.foolblue);
        public static int brightgreen = fool.c(2131034155);
        public static int green = fool.c(2131034264);
        public static int kmdlink = fool.c(2131034267);
        public static int lavande = fool.c(2131034268);
        public static int lightblue = fool.c(2131034270);
        public static int lightGray = fool.c(2131034269);
        public static int linesColor = fool.c(R.color.linesColor);

        public static int orange = fool.c(R.color.orange);
        public static int parme = fool.c(2131034357);
        public static int pink = fool.c(R.color.pink);
        public static int pinkclear = fool.c(R.color.pinkclear);
        public static int purple = fool.c(R.color.purple);
        public static int whit = fool.c(R.color.whit);

        private static int gio_0 = fool.c(2131034246);
        private static int gio_1 = fool.c(2131034247);
        private static int gio_2 = fool.c(2131034254);
        private static int gio_3 = fool.c(2131034255);
        private static int gio_4 = fool.c(2131034256);
        private static int gio_5 = fool.c(2131034257);
        private static int gio_6 = fool.c(2131034258);
        private static int gio_7 = fool.c(2131034259);
        private static int gio_8 = fool.c(2131034260);
        private static int gio_9 = fool.c(2131034261);
        private static int gio_10 = fool.c(2131034248);
        private static int gio_11 = fool.c(2131034249);
        private static int gio_12 = fool.c(2131034250);
        private static int gio_13 = fool.c(2131034251);
        private static int gio_14 = fool.c(2131034252);
        private static int gio_15 = fool.c(2131034253);

        /**
         * Sixteen entries in gio_0 to gio_15 order, so gioCols[n] is gio_n.
         */
        public static int[] gioCols = {gio_0,gio_1,gio_2,gio_3,gio_4,gio_5,gio_6,gio_7,gio_8,gio_9,gio_10,gio_11,gio_12,gio_13,gio_14,gio_15};
    }

    /**
     * Integer codes for top-level and sub modes, face detection settings and master button display
     * modes. The sub_top_ codes equal their top_ counterparts, so a sub mode of 700 compares equal
     * to top_connect.
     */
    public final class f {
        public static  final int top_connect = 700;
        public static  final int top_rec = 701;
        public static  final int top_screen = 702;
        public static  final int top_tools = 703;
        public static  final int top_audio = 704;
        public static  final int top_menu = 705;
        public static  final int top_lens = 706;
        public static  final int top_lock = 707;

        public static  final int sub_top_connect = 700;
        public static  final int sub_top_tools = 703;
        public static  final int sub_top_audio = 704;
        public static  final int sub_top_menu = 705;
        public static  final int sub_rec = 7011;

        public static  final int sub_playb = 7012;

        public static  final int sub_layout2 = 7014;
        public static  final int sub_layout3 = 7015;
        public static  final int sub_layout4 = 7016;

        public static  final int sub_cdl = 7030;
        public static  final int sub_lgg = 7031;
        public static  final int sub_lut = 7032;
        public static  final int sub_lens = 7033;
        public static  final int sub_stills = 7034;
        public static  final int sub_guide = 7035;

        public static  final int sub_overlay = 7036;
        public static  final int sub_preset = 7037;
        public static  final int sub_npz = 7038;

        public static  final int faceDetection_off = 0;
        public static  final int faceDetection_inapp = 1;
        public static  final int faceDetection_incam = 2;
        public static  final int faceDetectMode_first = 0;
        public static  final int faceDetectMode_last = 1;
        public static  final int faceDetectDisable_ok = 0;
        public static  final int faceDetectDisable_d_af = 1;
        public static  final int faceDetectDisable_d_playback = 2;
        public static  final int faceDetectDisable_d_magnify = 3;
        public static  final int faceDetectDisable_d_falsecolor = 4;
        public static  final int faceDetectDisable_d_edge = 5;
        public static  final int faceDetectDisable_d_other = 6;

        public static  final int masterMode_unknown = 0;
        public static  final int masterMode_image = 1;
        public static  final int masterMode_imageLabel = 2;
        public static  final int masterMode_imageVal = 3;
        public static  final int masterMode_canvas = 5;
        public static  final int masterMode_canvasLabel = 6;
        public static  final int masterMode_canvasVal = 7;
        public static  final int masterMode_single = 10;
        public static  final int masterMode_duo = 20;
        public static  final int masterMode_duoRev = 21;
        public static  final int masterMode_custom = 50;
        public static  final int masterMode_imageLabelLower = 9;
        public static  final int masterMode_menuBranch = 30;
        public static  final int masterMode_menuAnces = 31;

    }

    /**
     * Must be assigned before any helper below reads or writes. Every writer calls commit(), which
     * writes synchronously and blocks the calling thread until the value is stored.
     */
    public static SharedPreferences preferences;
    /**
     * A key that was never written reads as false.
     */
    public static boolean prefs_getBool(String key){
        return preferences.getBoolean(key,false);
    }
    public static void prefs_bool(String key, boolean value){
        preferences.edit().putBoolean(key,value).commit();
    }
    /**
     * A missing key counts as false, so the first toggle stores true.
     */
    public static void prefs_boolToggle(String key){
        preferences.edit().putBoolean(key, !preferences.getBoolean(key,false)).commit();
    }
    public static void prefs_str(String key, String value){
        preferences.edit().putString(key,value).commit();
    }
    public static void prefs_int(String key, int value){
        preferences.edit().putInt(key,value).commit();
    }
    public static void prefs_long(String key, long value){
        preferences.edit().putLong(key,value).commit();
    }
    public static void prefs_float(String key, float value){
        preferences.edit().putFloat(key,value).commit();
    }

    /**
     * Serialises the map to a JSON object string stored under key. The remove is committed first
     * through the same editor and the put is committed after, so each call makes two writes.
     */
    public static void saveMap(String key, HashMap<String, String> map){
        JSONObject jsonobj = new JSONObject(map);
        String json = jsonobj.toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key).commit();
        editor.putString(key, json);
        editor.commit();
}

    /**
     * A missing key falls back to the text of an empty JSON object, which yields an empty map.
     */
    public static HashMap<String, String> loadMap(String key){

        HashMap<String, String> outputMap = new HashMap<String, String>();

        try {
            String jsonString = preferences.getString(key, (new JSONObject()).toString());
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String k = keysItr.next();
                // A value that is not a String makes this cast throw. The catch then logs the
                // error and the method returns only the entries copied before that key.
                String v = (String) jsonObject.get(k);
                outputMap.put(k, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    public static InputMethodManager inputManager;
    public static float dpWidth;
    public static float dpHeight;
    public static float displayDensity;

    public static int checkscan = 0;

    /**
     * Both modes start at 700, the connect code in f, until UI code changes them.
     */
    public static int topMode = 700;
    public static int subMode = 700;
    public static connectFragment squareConnect = new connectFragment();

    public static fetcher fetch = new fetcher();

    public static cdlFragment cdlFragment = new cdlFragment();
    public static lggFragment lggFragment = new lggFragment();
    public static lutFragment lutFragment = new lutFragment();

    public static presetsFragment presetsFragment = new presetsFragment();

    public static playbackFragment pbFragment = new playbackFragment();

    public static square16Fragment square16 = new square16Fragment();
    public static square13Fragment square13 = new square13Fragment();
    public static square9Fragment square9 = new square9Fragment();

    public static overlayFragment overlayFragment = new overlayFragment();

    public static lensFragment squareLens = new lensFragment();

    public static npzFragment squareNPZ = new npzFragment();

    public static HashMap<Integer, masterbutton> fragButtons = new HashMap<Integer, masterbutton>();

    public static boolean isHoriz = false;

    public static HashMap<Integer, multiB> multibMap = new HashMap<Integer, multiB>();

    public static HashMap<String,String> customBprefs = new HashMap<String,String>();

    public static HashMap<String, buttonFactory> appButtonsAll = new HashMap<String, buttonFactory>();

    public static discovery disco = new discovery();

    public static buttonFactory buttons = new buttonFactory();

    /**
     * Bitmaps and canvases cached by string key. Entries stay until removed by whoever put them.
     */
    public static HashMap<String, Bitmap> cachedBitmap = new HashMap<String, Bitmap>();
    public static HashMap<String, Canvas> cachedCanvas = new HashMap<String, Canvas>();

    public static jsonParse parser = new jsonParse();

    /**
     * Handler bound to the main looper, used by showProgress so the delayed hide runs on the UI
     * thread.
     */
    public static Handler mainLoop = new Handler(Looper.getMainLooper());
    public static editTimeFragment time_editFragment;
    public static editTCFragment tc_editFragment;
    public static editIPFragment ip_editorFragment;
    public static editlistFragment editlistFragment;
    public static editorFragment editFragment;
    public static lFormFragment logFormFragment;

    public static editMultiFragment multi_editor;
    public static String[] precision = {"LARGE","FINE","SUPER FINE","ULTRA FINE"};

    public static Integer[] turns = {1,2,3,5,10};
    public static int longPress = 2000;


    /**
     * Wall-clock milliseconds captured when this class is loaded.
     */
    public static Long sta = System.currentTimeMillis();

    public static HashMap<Integer, rackS> arackCurves ;

    /**
     * Named easing curve described by control points in the unit square. rackS(name, points) is a
     * plain void method, not a constructor, so instances are made with the no-argument constructor
     * and then filled by calling it.
     */
    public static class rackS {
        public  String name = "";
        public  PointF[] points= new PointF[0];
        public void rackS(String name, PointF[] points){
            this.name = name;
            this.points = points;
        }

    }

    /**
     * Builds the five curves under keys 0 to 4 on the first call, then returns the same map on
     * every later call.
     */
    public static HashMap<Integer, rackS> rackCurves(){
        if(arackCurves==null){arackCurves = new HashMap<Integer, rackS>(); //initrackCurves
        rackS curve0 = new rackS();
        // Each curve starts at (0,0) and ends at (1,1). normal and soft add two inner points, slow
        // start and slow end add one, and linear has none.
        curve0.rackS("normal",new PointF[]{new PointF(0, 0), new PointF(0.42f, 0), new PointF(0.58f, 1), new PointF(1, 1)});
        arackCurves.put(0,curve0);
        rackS curve1 = new rackS();
        curve1.rackS("soft",new PointF[]{new PointF(0, 0), new PointF(0.25f, 0.1f),new PointF(0.75f, 0.9f),new PointF(1, 1)});
        arackCurves.put(1,curve1);
        rackS curve2 = new rackS();
        curve2.rackS("slow start",new PointF[]{new PointF(0, 0), new PointF(0.7f, 0), new PointF(1, 1)});
        arackCurves.put(2,curve2);
        rackS curve3 = new rackS();
        curve3.rackS("slow end",new PointF[]{new PointF(0, 0), new PointF(0.7f, 1),  new PointF(1, 1)});
        arackCurves.put(3,curve3);
        rackS curve4 = new rackS();
        curve4.rackS("linear",new PointF[]{new PointF(0, 0),new PointF(1, 1)});
        arackCurves.put(4,curve4);}

        return arackCurves;
    } 

    /**
     * Builds a fresh map on every call, mapping node type codes 0 to 20 to display names.
     */
    public static HashMap<Integer, String> nodetyps(){
        HashMap<Integer, String> result = new HashMap<Integer, String>();
        result.put(0,"branch");
        result.put(1,"action");
        result.put(2,"curve");
        result.put(3,"enable");
        result.put(4,"ip address");
        result.put(5,"list");
        result.put(6,"number");
        result.put(7,"text");
        result.put(8,"ordered list");
        result.put(9,"datetime");
        result.put(10,"timecode");
        result.put(11,"status");
        result.put(12,"multi-action list");
        result.put(13,"not yet supported");
        result.put(14,"clip list");
        result.put(15,"gio scope");
        result.put(16,"key mapping");
        result.put(17,"date");
        result.put(18,"time");
        result.put(19,"preset");
        result.put(20,"url");
        return result;
    }



 public static ArrayList<discoCam> discoArray = new ArrayList<discoCam>();

 public static ArrayList<buttonSpec> buttonArray = new ArrayList<buttonSpec>();

    /**
     * Replaces buttonArray and multibMap with new collections, creating one buttonSpec and one
     * multiB per id. Code that kept a reference to the old collections does not see the new
     * entries.
     */
    public static void createBaseButtons() {
        buttonArray = new ArrayList<buttonSpec>();
        multibMap = new HashMap<Integer, com.belvalix.redcontrol.UIblocks.multiB>();
        // The 76 ids come in hundreds-based groups: 100-107, 200-209, 300-307, 400-403, 600-612,
        // 700-715, 800-807 and 900-908. There are no 500s.
        List<Integer> TESTbuttons = Arrays.asList( 100,101,102,103,104,105,106,107,200,201,202,203,204,205,206,207,208,209,300,301,302,303,304,305,306,307,400,401,402,403,600,601,602,603,604,605,606,607,608,609,610,611,612,700,701,702,703,704,705,706,707,708,709,710,711,712,713,714,715,800,801,802,803,804,805,806,807,900,901,902,903,904,905,906,907,908);

        ArrayList<Integer> buttarray = new ArrayList<Integer>(TESTbuttons);//initialize

        for (int i = 0; i   < buttarray.size(); i++ ) {
            buttonSpec mybutt = new buttonSpec();
            mybutt.masterTag = buttarray.get(i);
            buttonArray.add(mybutt);
            multiB mb = multiB.newInstance(buttarray.get(i));
            multibMap.put(buttarray.get(i),mb);
        } // for all buttons
    } // createBaseButtons


    public static String bf = "OWFISH/ECB/PKCS5Padd";

    public static redtoolsFragment redtoolsFragment;
   public static helpFragment helpFragment;
   public static warningFragment warnFragment;
   public static dialogFragment dialogFragment;

   public static extraFragment extraPopFragment;

   public static AudioManager audioM;
   public static customFragment customFragment;
   public static landscapeFragment landscapeFragment;
   public static qrFragment qrFragment;
   public static notifFragment notifFragment;
 public static  liveFragment livefragment;
 public static  topFragment topfragment;

    private static HashMap<String,Integer> lutCols;
    /**
     * Lazily fills a four-entry map from LUT source label to a colour in cx, so cx must already
     * hold resolved colours at first call.
     */
    public static HashMap<String,Integer> lutCol(){
        if (lutCols==null) {lutCols=new HashMap<>(); lutCols.put("USER",cx.lavande); lutCols.put("BASE",cx.gold); lutCols.put("CAM",cx.lightblue); lutCols.put("MEDIA",cx.orange);}
        return lutCols;
    }

 /**
  * Concatenating with an empty string turns a null argument into the text null before it reaches
  * Log.
  */
 public static void l(String s){
     Log.i("CATFOOL*",""+s);


 }

 /**
  * Logs input longer than 4000 characters in 4000-character chunks. For 9000 characters, passes 0
  * and 1 log 0-4000 and 4000-8000 as MADMAX, and pass 2 logs from 8000 to the end as LASTMAX.
  */
 public static void showLogOver4000(String in){
     String extralongMessage=in;
     if (in.length()>4000){
         int maxChunk=4000;

         for (int i = 0; i <= (extralongMessage.length() / maxChunk); i++) {
             int max = maxChunk * (i + 1);
             if (max >= extralongMessage.length()) {
                 Log.i("LASTMAX", extralongMessage.substring(maxChunk * i));
             } else {
                 Log.i("MADMAX", extralongMessage.substring(maxChunk * i, max));
             }
         }
     }else{
         Log.i("OK",in);
     }

 }


    /**
     * True only when the cached MEDIA_STATUS value is 2, 3, 5 or 6. camUI must be set and getCache
     * must return an entry, because p.val is read directly.
     */
    public static boolean mediaStatus(){
         paramCache p = camUI.getCache("MEDIA_STATUS");
         if (p.val ==2 || p.val ==3 || p.val ==5 || p.val ==6){
             return true;

         }else{
             return false;
         }

    }




    /**
     * getTextSize reports pixels and setTextSize(float) takes sp, so 42 px at density 3 with
     * fontMul 1 becomes 14. Calling it twice on one button applies fontMul twice.
     */
    public static void setFont(Button b){
     b.setTextSize(b.getTextSize()/displayDensity*fontMul);
     b.setTypeface(fbold);
    }
    public static Typeface fbold;


 public static String decS(double d) {
     return decS(d,2);
 }

    /**
     * Builds a pattern of 0. followed by one # per digit, so two digits gives 0.##. That formats
     * 3.14159 as 3.14 and 2.0 as 2. With digits below 1, the plain Double text such as 2.0 is
     * returned.
     */
    public static String decS(double d, int digits) {
        if(digits<1){
            return String.valueOf(d);
        }else{
            String def = "0.";
            for (int i = 0; i < digits; i++) {def=def+"#";}
            return new DecimalFormat(def).format(d);
        }
    }


 /**
  * Turns markup entities and camera unit tokens in a label into display characters. Replacements
  * run in order, so &amp;nbsp; becomes the literal &nbsp;, because &nbsp; was already handled
  * before &amp; is expanded.
  */
 public static String decorated(String t) {
     if (t.contains("</")) {
         }
     t = t.replace("&nbsp;", " ");
     t = t.replace("&thinsp;", "\u2009");
     t = t.replace("&frasl;", "/");
     t = t.replace("&trade;", "\u2122");
     t = t.replace("&copy;", "\u00A9");
     t = t.replace("&amp;", "&");
     t = t.replace("&deg;", "\u00BA");
     t = t.replace("&reg;", "\u00AE");

     // The token only matches with its trailing space, which is consumed: "8&redformatk; " becomes
     // "8K".
     t = t.replace("&redformatk; ", "K");
     t = t.replace("&redkelvin;", " K");
     t = t.replace("&red1over;", "1/");
     t = t.replace("&redfover;", "f/");
     t = t.replace("&redcheck;", "\u221A");
     t = t.replace("&redsub2;", " 2");//matrix
     t = t.replace("&redfps;", "\u2009FPS");
     t = t.replace("&rediso;", "");
     t = t.replace("&redire;", "IRE");
     t = t.replace("&redsec;", "\u2009sec");
     t = t.replace("&redae;", "\u2009AE");
     t = t.replace("&redav;", "\u2009Av");
     t = t.replace("&redll;", "\u2009LL");
     t = t.replace("&redmm;", "mm");
     t = t.replace("&redeh;", "EH");

     t = t.replace("(R)", "\u00AE");

     // Only these seven ratios lose the percent sign; any other n%:m is left as is.
     t = t.replace("2%:1", "2:1");// handle ratios
     t = t.replace("3%:2", "3:2");// handle ratios
     t = t.replace("6%:5", "6:5");// handle ratios
     t = t.replace("4%:1", "4:1");// handle ratios
     t = t.replace("8%:1", "8:1");// handle ratios
     t = t.replace("5%:4", "5:4");// handle ratios
     t = t.replace("4%:3", "4:3");// handle ratios

     t = t.replace("degC", "\u02DAC");
     t = t.replace("\u0192","f" );

     // The check looks at the end of the string, but replace then changes every " deg" in it. "45
     // deg" becomes 45 with the symbol.
     if (t.endsWith(" deg")){
         t = t.replace(" deg", "\u00BA");//deg symbol hack
     }
     // Matches only when the whole label is N/A, not when it contains it.
     if (t.equals("N/A")){
         t="-";
     }
     return t;
 }


    /**
     * Linear scan returning the first buttonSpec with that masterTag, or null when none matches.
     * It depends on createBaseButtons having filled buttonArray.
     */
    public static buttonSpec getBut (int id){
        for (  buttonSpec b : buttonArray) {
            if(b.masterTag == id){
                return b;
            }
        }
        return null;
    }

    /**
     * Plays the key click at volume 0.5, but only when the tickSound preference is true. audioM
     * must already be set.
     */
    public static void tick(){
         if(fool.prefs_getBool("tickSound")) {
             audioM.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
         }
    }
    /**
     * Same as tick at volume 0.25.
     */
    public static void ticklow(){
        if(fool.prefs_getBool("tickSound")) {
            audioM.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.25f);
        }
    }


    /**
     * Returns hue in degrees from 0 up to 360; inputs may use any common scale, since only ratios
     * matter. Grey (delta 0) gives 0. For r=0, g=1, b=0, max is g, so h = 2 and the result is 120.
     * For r=1, g=0, b=0.5, h = -0.5 + 6 = 5.5, so the result is 330.
     */
    public static  float rgb2hue(float r, float g, float b) {
        float min, max, delta;
        float h;
        min = Math.min(Math.min(r, g), b );
        max = Math.max( Math.max(r, g), b );
        delta = max - min;
        h = 0f;
        if (delta != 0f) {
            if (max == r) {
                h = (g - b) / delta;
                if (h < 0) h += 6;
            }
            else if (max == g)
                h = 2 + ((b - r) / delta);
            else if (max == b)
                h = 4 + ((r - g) / delta);
        }
        h = h * 60;
        return(h);
    }//function rgb2hue

    /**
     * Clamps alph into 0..1 and truncates 255 * alph, so 0.5 gives alpha 127.
     */
    public static int c_alpha(int colorint, float alph) {
        if(alph>1){alph=1f;}
        if(alph<0){alph=0f;}
        return ColorUtils.setAlphaComponent(colorint,(int) (255*alph));
    }

    // SMART COLORS HELPERS
    public static int getColFromHue(float hue) {return getColFromHue(hue,1,1);}
    public static int getColFromHue(float hue, float alpha) {return getColFromHue(hue,alpha,1);}
    /**
     * The second and third arguments fill the saturation and value slots of the HSV array. The
     * result is always fully opaque. A hue of exactly 1 stays 1 degree, while 0.5 becomes 180.
     */
    public static int getColFromHue(float hue, float alpha, float strength) {
        if (hue < 1f && hue>0f){hue=hue*360f;} // fractions are taken as a share of the full circle
        return Color.HSVToColor(new float[]{hue, alpha, strength});
    }
    /**
     * On failure returns -1, which as a colour int is opaque white.
     */
    public static int c(int id){
        try{return ContextCompat.getColor(context, id);}catch (Exception e){return -1;
        }
    }
    /**
     * Grey with HSV value powa: 0 is black and 1 is white.
     */
    public static int darkfool(float powa){
        return Color.HSVToColor(new float[]{0f, 0f, powa});
    }
    /**
     * Alpha is opacity * 255 truncated, so 0.5 gives 127.
     */
    public static int darkfool(float powa,float opacity){
        return Color.HSVToColor((int) (opacity*255),new float[]{0f, 0f, powa});
    }
    // color resource looked up by its name, deepRed when not found
    public static int x(String name) {
        // Colour resource fields are static, so getInt(null) reads them. The deepRed id stays if
        // the name is missing or reflection throws.
        int resu = R.color.deepRed;
        try{
            Class res = R.color.class;
            Field field = res.getField(name);
            resu = field.getInt(null);
        }catch (Exception e) {
        }
        return c(resu);
    }
    /**
     * Scales the HSV value component (index 2) by factor; hue and saturation are kept.
     */
    public static int luminosityColor (int color,float factor){
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);
        hsv[2]*=factor;
        return Color.HSVToColor(hsv);
        }
    /**
     * Scales the HSV saturation component (index 1) by factor; hue is kept.
     */
    public static int hueColor (int color,float factor){
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);
        hsv[1]*=factor;
        return Color.HSVToColor(hsv);
    }

    /**
     * Formats val as hex, pads it to six digits and adds an FF alpha prefix, so 255 becomes
     * #FF0000FF. A negative value or one above 0xFFFFFF gives more than six digits, and parseColor
     * throws IllegalArgumentException.
     */
    public static int colFromVal(int val) {
        //Convert to color bits.  (Not the best way to do this.)
        String sVal=String.format("%02X",val);// padleft zero function

        while (sVal.length() < 6)
        {
            sVal = "0" + sVal;
        }
        //Convert to color.
        return Color.parseColor("#FF" + sVal);
    }
    /**
     * Values below 80, including negatives, become 0xFFFFFF and so come out as opaque white. Two
     * exact values are remapped to others before conversion.
     */
    public static int colFromValAdjusted(int vall) {
        if(vall<80){vall=0xFFFFFF;}
        if(vall==4210752){vall=9474192;}
        if(vall==191){vall=39423;}
        return colFromVal(vall);
    }


    /**
     * Approximates the RGB of a colour temperature, working in hundreds of kelvin. For 6500 K the
     * temperature is 65: r = 255, g = 99.47·ln 65 − 161.12 ≈ 254, and b = 138.52·ln 55 − 305.04 ≈
     * 250. Components are truncated by intValue.
     */
    public static int createRGBKelvin(int kelvin)   {
        /*
         * Calculate RGB from Kelvin temperature
         */
        Double temperature = kelvin/ 100.;
        Double r;
        Double g;
        Double b;
        b=0.0;
        r=0.0;
        g=0.0;

        if (temperature <= 66) {
            r = 255.;
            g = temperature;
            // At kelvin 0, log(0) is -Infinity, and the clamp below turns it into 0.
            g = 99.4708025861 * Math.log(g) - 161.1195681661;
            if (g < 0){ g = 0.;}
            if (g > 255){g = 255.;}
        }  else {
            r = temperature - 60;
            r = 329.698727446 * Math.pow(r, -0.2);
            if (r < 0){ r = 0.;}
            if (r > 255){r = 255.;}
            g = temperature - 60;
            g = 288.1221695283 * Math.pow(g, -0.0755148492 );
            if (g < 0){g = 0.;}
            if (g > 255){g = 255.;}
        }
        // At 66 exactly, green comes from the log formula above but blue is already full 255. At
        // 1900 K and below, blue stays 0.
        if (temperature >= 66){ b = 255.;}else{
            if (temperature <= 19){b = 0.;} else {
                b = temperature-10;
                b = 138.5177312231* Math.log(b) - 305.0447927307;
                if (b < 0){b = 0.;}
                if (b > 255){ b = 255.;}
            }
        }
        return Color.rgb(r.intValue(),g.intValue(),b.intValue());
    }

    /**
     * Runs a one-shot spin only when the view is currently invisible, so calls made while it is
     * already showing are ignored. When the animation ends, the view is hidden, the animation is
     * cleared and alpha is reset to 1. Any exception is swallowed.
     */
    public static void showProgress1sec(final ImageView prog){
        try{
        if(prog.getVisibility()==View.INVISIBLE){//only if invisible
            prog.setRotation(new Random().nextInt(360));
            final Animation rotation = AnimationUtils.loadAnimation(context,R.anim.foolprogress_rotate);
            prog.startAnimation(rotation);
            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {prog.setVisibility(View.VISIBLE);}
                @Override public void onAnimationEnd(Animation animation) {prog.setVisibility(View.INVISIBLE);
                prog.clearAnimation();
                    prog.setAlpha(1);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
        }
        }catch (Exception er){}
    }

    public static void showProgress(ImageView prog){
          showProgress(prog,false,1);
    }
    /**
     * Starts an endless spin from a random angle. When erase is true, the hide is posted on
     * mainLoop after duration_s, which postDelayed counts in milliseconds. The one-argument
     * overload passes erase false, so only hideProgress stops it.
     */
    public static void showProgress(final ImageView prog,boolean erase,int duration_s){
        prog.setVisibility(View.INVISIBLE);
        prog.setRotation(new Random().nextInt(360));
        try{
        final Animation rotation = AnimationUtils.loadAnimation(context,R.anim.foolprogress_rotate_infinite);
        prog.startAnimation(rotation);
        prog.setVisibility(View.VISIBLE);
            if (erase){
                mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prog.setVisibility(View.INVISIBLE);
                        prog.clearAnimation();
                        prog.setAlpha(1);
                    }
                }, duration_s);
            }}catch(Exception e){l("ERROR PROGRESS "+e.getMessage());
            }
    }
    /**
     * Undoes showProgress: hides the view, stops the animation and restores alpha 1.
     */
    public static void hideProgress(ImageView prog){
        prog.setVisibility(View.INVISIBLE);
        prog.clearAnimation();
        prog.setAlpha(1);
    }


    public static String getimg(String image,Integer value){
        return getimg(image,value,false);
    }

    /**
     * Maps a model code to an image name. For 51, S35 picks vrs35, but an [X] in image overrides
     * it to vrx. gen_side appends side only for known codes, so unknown codes always return
     * generic_cam. A null value throws NullPointerException when unboxed for the switch.
     */
    public static String getimg(String image,Integer value,Boolean gen_side){
        String retour = "generic_cam";
         switch (value) {
            case 50:retour = "komo";
                    break;
             case 51:if(image.contains("S35")){retour = "vrs35";}else{retour = "vr";}
                     if (image.contains("[X]")){retour = "vrx";}
                    break;
             case 52:retour = "vrxl";
                 if (image.contains("[X]")){retour = "vrxlx";}
                    break;
             case 53:retour = "komx";
                    break;
        }
         if (!retour.equals("generic_cam")){
             if(gen_side){retour=retour+"side";}
         }
        return retour;
    }

    /**
     * A JSONException yields an empty object instead of a partly filled one; the same holds for
     * the other builders below.
     */
    public static JSONObject jsonGetRCP(String id){
        JSONObject retour  = new JSONObject();
        try {
        retour.put("type","rcp_get");
        retour.put("id",id);
        } catch (JSONException e) {l("json error ");
        e.printStackTrace();return new JSONObject();}
        return retour;
    }

    public static JSONObject jsonGetListRCP(String id){
        return jsonTypeParRCP("rcp_get_list",id);
    }
    public static JSONObject jsonGetCustomListRCP(String id){
        return jsonTypeParRCP("rcp_get_custom_list",id);
    }

    public static JSONObject jsonSetRCP(String id,Object newvalue){
        JSONObject retour  = new JSONObject();
        try {
            retour.put("type","rcp_set");
            retour.put("id",id);
            retour.put("value",newvalue);

        } catch (JSONException e) {l("json error ");
            e.printStackTrace();return new JSONObject();}
        return retour;
    }

    /**
     * Shared by the list getters: an object with only a type and an id.
     */
    public static JSONObject jsonTypeParRCP(String type,String id){
        JSONObject retour  = new JSONObject();
        try {
            retour.put("type",type);
            retour.put("id",id);
        } catch (JSONException e) {l("json error ");
            e.printStackTrace();return new JSONObject();}
        return retour;
    }


    public static JSONObject jsonTypeRCP(String type){
        JSONObject retour  = new JSONObject();
        try {
            retour.put("type",type);
        } catch (JSONException e) {l("json error ");
            e.printStackTrace();return new JSONObject();}
        return retour;
    }

    /**
     * Takes alternating key and value arguments: ("type","rcp_set","value",5) gives
     * {"type":"rcp_set","value":5}. An odd count throws ArrayIndexOutOfBoundsException, which the
     * JSONException catch does not handle. org.json treats a null value as removing the key.
     */
    public static JSONObject jsonMake(Object... input){
         JSONObject retour  = new JSONObject();
        try {
            for (int jjj = 0; jjj < input.length; jjj=jjj+2) {
                retour.put(input[jjj].toString(),input[jjj+1]);
                }
        } catch (JSONException e) {l("make json error ");
            e.printStackTrace();return new JSONObject();}
        return retour;
}

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View v2){

        Bitmap returnedBitmap2 = Bitmap.createBitmap(v2.getWidth(), v2.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(returnedBitmap2);
        v2.draw(canvas2);
        return returnedBitmap2;
        }

    /**
     * Prepends padto until the length reaches maxSize, so a multi-character padto can overshoot:
     * "7", 4, "ab" gives "abab7". padto must be non-empty for the loop to end.
     */
    public static String leftPadding(String str, int maxSize, String padto) {
        while(str.length() < maxSize) {
           str = padto + str;
        }
        return str;
    }

    public static int intfromStr(String i) {
        return intfromStr(i,0);
    }
    /**
     * Any parse failure returns fall, including null, "12a" and " 5", since parseInt does not
     * trim.
     */
    public static int intfromStr(String i,int fall) {
        int out = fall;
        try{out = Integer.parseInt(i);} catch (Exception erri) {}
        return out;
    }

    public static float floatfromStr(String f) {
        return floatfromStr(f,0);
    }

    /**
     * parseFloat trims whitespace and accepts forms such as 1e3 and NaN; any other failure returns
     * fall.
     */
    public static float floatfromStr(String f,float fall) {
        float out = fall;
        try{out = Float.parseFloat(f);} catch (Exception erri) {}
        return out;
    }

    public static String floatToString(float f) {
        return floatToString(f,5);
    }
    // formats with d decimals, then strips trailing zeros and the dot
    public static String floatToString(float f,int d) {
        String out = String.format("%."+d+"f", f);
        // The d > 0 guard keeps integer zeros. With d = 0, 10 stays "10"; with d = 5, 2.5 goes
        // from 2.50000 to 2.5, and 3 goes to 3. and then 3.
        while (d > 0 && out.endsWith("0")){
            out = out.substring(0, out.length() - 1);
        }
        while (out.endsWith(".")){
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }

    /**
     * Splits input into two lines near its middle at a delimiter boundary. split treats del as a
     * regular expression. Empty input or input without del is returned unchanged.
     */
    public static String smartCut(String input,String del){
        if(!(input.equals(""))){
        int midLenght = input.length()/2;
        if (input.contains(del)){
            String[] splitter = input.split(del);
            String output = "";
            boolean newline = false;
            boolean firstonly=true;
            for (String element : splitter) {
                String dell;if (firstonly){dell="";}else{dell=del;}firstonly=false;
                // Lengths are compared without the delimiter. For "ALPHA BETA GAMMA" with a space,
                // mid is 8. At BETA, dist1 = 9 − 8 = 1 and dist2 = 8 − 5 = 3, so the break goes
                // after BETA, giving "ALPHA BETA\n GAMMA".
                if ((output+element).length()>=midLenght && newline==false){
                    int dist1 = (output+element).length() - midLenght;
                    int dist2 = midLenght-output.length();
                    // When the element overshoots the middle at least as far as the current text
                    // falls short, the newline goes before it and the element is added without its
                    // delimiter.
                    if (dist1>=dist2) {
                        output += "\n" + element;
                    }else{
                        output += dell+element+"\n";
                    }
                    newline=true;
                }else{
                    output += dell+element;
                }

            }
            return output;
        }
        }
        return input;
    }

    public static String dropLast(String string){
        return dropLast(string,1);
    }

    /**
     * Strings no longer than num are returned whole, so dropLast("ab", 2) is "ab".
     */
    public static String dropLast(String string,int num){
        if (string.length()>num){
        return string.substring(0, string.length() - num);
    }else{
    return string;
}

    }

    public static String dropFirst(String string){
        return dropFirst(string,1);
    }

    /**
     * Same length rule as dropLast: "ab" with num 2 is returned whole.
     */
    public static String dropFirst(String string,int num){
        if (string.length()>num){
            return string.substring(num,string.length());
        }else{
            return string;
        }

    }

    /**
     * Each character not found in allowed is replaced by replaceby, which can be empty to delete
     * it. cleanText("a-b", "ab", "_") gives "a_b".
     */
    public static String cleanText(String input,String allowed,String replaceby){
        String output = "";
        for (char cc : input.toCharArray()) {
            String element = String.valueOf(cc);
        if (allowed.contains(element)){
            output += element;
        }else{
            output +=replaceby;
        }
        }//   for all chars
        return output;
    }


    /**
     * split drops trailing empty pieces, so "a/b/" gives "b". A string made only of slashes yields
     * an empty array, and the index throws ArrayIndexOutOfBoundsException.
     */
    public static String getLastPathComponent(String url){
        String lastpart= "";
        String[] parts = url.split("/");
        int nbre = parts.length;
        lastpart = parts[nbre-1];
        return lastpart;
    }

    /**
     * Removes the last segment and its slash: "dir/file.txt" has last length 8, so 9 characters
     * are dropped, giving "dir". "file.txt" alone is not longer than 9 and comes back unchanged.
     */
    public static String removingLastPathComponent(String input){
        String[] splitter = input.split("/");
        String last = splitter[splitter.length-1];
        int l = last.length();
        if (l>0) {

            if (input.length()>(l+1)){
            String delimited = dropLast(input, l + 1);
            return delimited;}
           else{
                return input;
            }
            }else{
            return input;
        }
    }

    /**
     * The input must contain a dot; otherwise lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String deletePathExtension(String input){
        String delimited = input.substring(0, input.lastIndexOf('.'));
        return delimited;
    }

    /**
     * Copies into a resizable ArrayList, unlike the fixed-size list that Arrays.asList returns.
     */
    public static ArrayList<String>  sList(String[] myarray){
        return new ArrayList<String>(Arrays.asList(myarray));
    }

    public static String[] sArray(ArrayList<String> mylist){

        return mylist.toArray(new String[mylist.size()]);
    }

    public static ArrayList<Integer>  iList(Integer[] myarray){
        return new ArrayList<Integer>(Arrays.asList(myarray));
    }

    /**
     * Scales only the horizontal edges, truncating toward zero: factor 2 turns left 10 and right
     * 50 into 20 and 100. A null factor throws when unboxed.
     */
    public static Rect desqueezedRect(Rect rec,Float squeez_factor){
        Rect raa = new Rect();
        raa.left=(int)(rec.left*squeez_factor);
        raa.right=(int)(rec.right*squeez_factor);
        raa.top=rec.top;
        raa.bottom=rec.bottom;

        return raa;
    }

    /**
     * Scales x only, truncating; y is kept.
     */
    public static Point desqueezedPoint(Point point,Float squeez_factor){
        Point paa = new Point();
        paa.x=(int)(point.x*squeez_factor);
        paa.y=point.y;
        return paa;
    }

    /**
     * Stored level n maps to n²·15 + 1. Level 0 gives 1, the default 1 gives 16, 2 gives 61 and 3
     * gives 136.
     */
    public static float getPrecision(){
        int first = preferences.getInt("precision",1);
        return first*first*15+1;
    }

    /**
     * Uses the device's default locale and time zone, with two-digit year and dots between fields.
     */
    public static String getDate(){
        Date currentTime = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yy.MM.dd HH.mm");
        return(dateFormatter.format(currentTime));

    }


    public  static HashMap<Integer, focusMark> markFocusDict = new HashMap<Integer, focusMark>();
    public  static HashMap<Integer, focusMark> markIrisDict = new HashMap<Integer, focusMark>();
    public  static HashMap<Integer, focusMark> markShutterDict = new HashMap<Integer, focusMark>();


    public static int boolToInt(boolean b) {
        // explicitly specify the direction of conversion
        return Boolean.compare(b, false);
         // true -> 1     false -> 0
    }

    /**
     * Linear map of val from [in_F, in_T] onto [out_F, out_T]. val 5 over 0..10 onto 100..200
     * gives 5·100/10 + (10·100 − 0)/10 = 150. Equal in_F and in_T divide by zero, giving Infinity
     * or NaN rather than an exception.
     */
    public static float normalize(float val,float in_F, float in_T, float out_F, float out_T) {
     return val*(out_T-out_F)/(in_T-in_F)+(in_T*out_F-in_F*out_T)/(in_T-in_F);
    }

} // class fool
