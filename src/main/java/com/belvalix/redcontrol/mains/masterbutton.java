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

/**
 * Fragment that rebuilds its button face whenever one of its known parameters changes; setup keeps
 * retrying on the main looper until the fragment is ready.
 */
public class masterbutton extends Fragment implements updateInterface {
    private ConstraintLayout masterB;
    private TextView mbVariable_01;
    private TextView mbVariable_02;
    private TextView mbVariable_03;
    private TextView mbVariable_04;
    private TextView label;
    private Button mbFullButton;
    private ImageView mbFullImage;
    private ViewGroup mRootView;
    private Bitmap bitmap;
    private Drawable image;
    private Rect rect;
    public multiB parMulti;
    public buttonSpec manualRef;
    private ArrayList<TextView> valLabels;
    public boolean myvisible = false;
    private Boolean loaded = false;
    private Boolean silentParam = false;
    private Boolean isInNotify = false;
    private Boolean longInstant = false;
    private Float longDur = 3f;
    private float oldAlpha = 0f;
    CopyOnWriteArrayList<String> knownParams = new CopyOnWriteArrayList<>();
    public Long butID =  -1L;
    public int menuNode = -1;
    public int menuNodeID = -1;
    public int menuType = -1;
    menuNode menuNodeRef = new menuNode();
    public int isSDQ = 1;
    public String id = "";
    public String invisibID = "";
    public buttonSpec refButton;
    private Boolean isLoaded = false;
    private Boolean noAction = false;
    public int mode = 0;
    paramCache cached = new paramCache();
    Boolean hasParams = false;
    private String labelText = "";
    private String valText = "";
    private Integer labelCol = fool.cx.gray;
    private Integer valCol = fool.cx.darkfool50p;
    private Integer backCol = fool.cx.pinkclear;
    public int tintColor;
    private Boolean useSmallImage = false;
    private Boolean useBitmap = false;
    private float imageAlpha = 1f;
    public float lastCanvasW = -100;
    public boolean saveBitMapCustom = false;
    private int sizeMax = 0;
    public Long unik = 1L;
    private int longColor = fool.cx.deepRed;
    public boolean isSquare = true;
    int paddingDp = 3;
    float masterBbaseAlpha = 1f;
    int overrideColor = fool.cx.pinkclear;
    int sizeOverride = 0;
    private Handler tryA = new Handler(Looper.getMainLooper());
    private boolean redraw = false;
    private int paren = 0;
    private int unset = -1;
    private canvasImageMaker mbCanvas ;
    HashMap<String, String> lastTargets = new HashMap<>();
    String lastImgTarget = "";
    ArrayList<Integer> KES = new ArrayList<>();
    int multadd = 0;
    Long timeswipe = 0L;
    Long downTime = 0L;
    boolean touchedDown = false;
    Point touchPoint = new Point();
    boolean swipeonleft = true;
    float dis = 30f;
    int warnAccel = 0;
    boolean neutralizeDouble = false;
    boolean touchEnded = false;
    boolean dragOutBegin = false;
    int colB = fool.cx.blak;
    int xx = 0;
    int yy = 0;
    private Runnable actionHandler;
    private Runnable longHandler;
    Handler butLongHandler =  new Handler(Looper.getMainLooper());
    Point lastDragLoc = new Point();
    Long lastTimeDrag = 0L;
    int lastSent = 0;
    private static final String b_tag = "bTag";
    private static final String b_pos = "bPos";


    public int b_tag_local = 100;
    public int b_pos_local = 0;

    Runnable threadedSetup;



    /**
     * Runs setup at most once per call, on the first known parameter found in params; an empty
     * knownParams always yields "NO UPDATE".
     */
    @Override
    public String updatedParams(ArrayList<String> params) {

        try {
            // knownParams is a copy-on-write list, so it can be iterated here while other threads
            // add to it.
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
        // Clears every pending message on tryA, so only one retry is ever queued; s only labels
        // the attempt.
        tryA.removeCallbacksAndMessages(null);
        Runnable o = new Runnable() {
            @Override
            public void run() {
                setup("retry " + s);
            }
        };
        tryA.postDelayed(o,  200 );
    }

    public void setup(String s) {
        try {
            // With unik equal to 1 the layout is hidden by zero alpha before any readiness check,
            // so it stays invisible while retries are pending.
            if (unik == 1 && masterB != null) {
                masterB.setAlpha(0);
            }
            // Not loaded yet: retry in 200 ms rather than touching views.
            if(!isLoaded){
                tryAgain(0);
                return;
            }
            // Set before the readiness checks, so noAction is already true while setup is still
            // waiting.
            noAction = true;
            // A detached or hidden fragment keeps retrying every 200 ms until it is added and
            // visible.
            if (!isAdded() || !isVisible()) {
                tryAgain(4);
                return;
            }
            // manualRef, when set, takes the place of the looked-up button and skips the null and
            // empty-ID checks.
            refButton = fool.getBut(b_tag_local);
            if(manualRef!=null){
                refButton = manualRef;
            } else {
                if (refButton == null) {
                    tryAgain(1);
                    return;
                }
                // A looked-up button with no IDs counts as not ready and is retried.
                if (refButton.IDs.size() == 0) {
                    tryAgain(2);
                    return;
                }
            }
            // Cancels any retry queued meanwhile, so the background setup is not followed by a
            // stale attempt.
            tryA.removeCallbacksAndMessages(null);
            try {
                // The heavy work runs on the shared executor, keeping the main thread free.
                fool.executor.execute(threadedSetup);
            }catch (Exception b){
                fool.l("MASTER ERROR " + b.getMessage());
                // Calls setup again straight away on the same thread; if execute keeps throwing,
                // this recursion has no limit.
                setup("RESPAUN CRASHED MASTER");
            }
        } catch (Exception e) {
            // Any failure in setup is only logged, and no retry is scheduled.
            fool.l("MASTER BUTTON SETUP EXCEPTION " + id + "    " + e);
        }
    }
}
