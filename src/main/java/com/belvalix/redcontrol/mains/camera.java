/*
 * Holds the connection state and cached data for one camera, and drives a JSON message exchange
 * with it over a camSocket websocket. connect opens the socket on a background thread. When the
 * socket reports success, connectedFromWSL resets readiness, sends the large burst of
 * subscriptions and get requests built by refreshAll, and creates the main-thread handler that
 * pushes changed parameter ids to camUI. Each received message goes to fool.parser and restarts a
 * watchdog: after 7 seconds of silence check asks for ISO, and if nothing arrives within 5 more
 * seconds the camera is disconnected. Outgoing messages pass through sendJS, which can block or
 * reroute set commands before directSend writes them to the socket.
 */
package com.belvalix.redcontrol.mains;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belvalix.redcontrol.caches.audioVuCache;
import com.belvalix.redcontrol.caches.clipCache;
import com.belvalix.redcontrol.caches.focusBox;
import com.belvalix.redcontrol.caches.histoCache;
import com.belvalix.redcontrol.caches.imuData;
import com.belvalix.redcontrol.caches.keyAction;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.caches.menuTreeCache;
import com.belvalix.redcontrol.caches.notifCache;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.coms.camSocket;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per camera; after doDisco the UI's connectedCam is replaced by a fresh instance
 * rather than reset in place.
 */
public class camera  {

    public camSocket aSocket;
    public camUIFragment camUI;
    /**
     * reg holds RCP message types and nodeIds holds menu node names; both are filled in
     * connectedFromWSL, so they stay null until the first connection succeeds.
     */
    public List reg,nodeIds; //known RCP commands
    public String cameraID="";
    public String pin="";
    public String type="";
    public String version="";

    public String ipAddress="";
    public String port = "";
    public String interFace="";
    public String video = "";
    public String audio = "";
    public String src = "";

    public int versionMajor=0;
    public int versionMinor=0;
    public int versionPatch=0;
    public int versionbuild=0;
    public int versionDev=0;

    /**
     * Model code compared by isKomodo through isKomodoX; 0 matches none of them.
     */
    public int typeNum=0;
    public int uinum = 0;
    public boolean isConnected=false;
    public String rcpConfig = "";

    public boolean isReady = false;

    public String imageName= "komo";

    public String streamPort= "9090";
    public boolean hasStream = false;

    public boolean isRawRCP = false;
    public boolean isMaster = false;
    public boolean isSlave = false;

    /**
     * Parameter caches keyed by parameter id, created on demand by findCreateParamCache and
     * emptied by clearCaches.
     */
    public ConcurrentHashMap<String, paramCache> paramCollec = new ConcurrentHashMap<String, paramCache>();
    public boolean updatedParam = false;
    public boolean updatedList = false;
    /**
     * timerconnect and timerKill both run on the main looper and together form the receive
     * watchdog armed in camReceive and check.
     */
    private Handler timerconnect = new Handler(Looper.getMainLooper());
    private Handler timerKill = new Handler(Looper.getMainLooper());
    /**
     * Pending-update flags per parameter id: updateDelayed sets 1, and the callbackH handler
     * resets it to 0 when it reports the id, so an id changed many times before a flush is
     * reported once.
     */
    private ConcurrentHashMap<String,Integer> paramsU = new ConcurrentHashMap<String,Integer>();
    /**
     * Debounce timer for updateDelayed; only the most recently posted flush survives.
     */
    private Handler timerUpdateParam = new Handler(Looper.getMainLooper());
    public boolean menuWasUpdated = false;
    public Integer clipListStatus = 0;
    public ConcurrentHashMap<Integer,clipCache> clipCollec = new ConcurrentHashMap<>();
    public boolean clipListUpdated = false;
    public ConcurrentHashMap<String, notifCache> notifCollec = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer,menuTreeCache> menuTreeCollect = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer,menuNode> menuNodeCollect = new ConcurrentHashMap<>();
    public histoCache cachedHisto = new histoCache();
    public audioVuCache cachedAudioVU = new audioVuCache();
    /**
     * Enum value lists keyed by id, read by retreiveEnum and retreiveEnumItem.
     */
    public ConcurrentHashMap<String,ArrayList<listItem>> enumDict = new ConcurrentHashMap<>();
    public ArrayList<focusBox> focusBoxes=new ArrayList<>();
    public ConcurrentHashMap<String,keyAction> keyMapCache = new ConcurrentHashMap<>();
    public imuData camGyro= new imuData();
    /**
     * Replaced in connectedFromWSL by a handler whose handleMessage flushes pending updates; until
     * then, messages sent to it do nothing.
     */
    private Handler callbackH = new Handler(Looper.getMainLooper());

    /**
     * Defaults used by connect: websocket port 9998, video 9090, audio 9292 and source "ukn"; the
     * field initialiser "" for port is overwritten here.
     */
    public camera() {
        this.cameraID = "";
        this.pin = "";
        this.type = "";
        this.version ="";
        this.interFace = "";
        this.ipAddress = "";
        this.port = "9998";
        this.src = "ukn";
        this.video= "9090";
        this.audio ="9292";
    }

    public boolean isKomodo() {return (this.typeNum == 50);}
    /**
     * True for typeNum 51 or 52.
     */
    public boolean isARaptor() {return (this.isVRaptor() || this.isXLRaptor());}
    public boolean isVRaptor() {return (this.typeNum == 51);}
    public boolean isXLRaptor() {return (this.typeNum == 52);}
    public boolean isKomodoX() {return (this.typeNum == 53);}


    /**
     * Packs the version into one comparable int, e.g. 1.6.3 gives 10000 + 600 + 3 = 10603;
     * ordering stays correct only while minor and patch are below 100. Build and dev numbers are
     * not included.
     */
    public int FWversion () {
        return ((this.versionMajor * 10000) + (this.versionMinor * 100) + (this.versionPatch));
    }


    /**
     * Returns at once; the socket is created and connected on a new thread, and any exception
     * thrown there is caught and dropped without reaching the caller.
     */
    public void connect() {

        camera cam = this;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    try {
                        aSocket = new camSocket();
                        // The socket keeps a reference back to this camera so it can deliver its
                        // callbacks.
                        aSocket.cam = cam; // pointer to camera


                        // Uses the ipAddress, port, video, audio and src values as they are at the
                        // moment the thread runs, not when connect was called.
                        aSocket.connectWS(ipAddress, port, video, audio, false, src);

                    } catch (Exception e) {}
                }
            }
        };
        Thread t = new Thread(runnable);
        t.start();


    }


    /**
     * Preference key for this camera's password, one per pin, e.g. pin "1234" gives "psw_1234".
     */
    public String passKey() {
        return ("psw_"+this.pin);
    }


    public String password() {
        // Returns "" when nothing has been stored for this pin.
        return (fool.preferences.getString(this.passKey(),""));
    }

    public void setPassword(String psw) {
        fool.prefs_str(this.passKey(), psw);
    }


    public String gyroDefS() {
        return("gyro"+this.pin);
    }

    public int getGyroE() {
        // Stored gyro setting for this pin, 1 when never stored.
        return (fool.preferences.getInt(this.gyroDefS(),1));
    }

    /**
     * Returns the stored gyro setting only once camGyro has received data, otherwise 0.
     */
    public int drawGyro() {
        if (this.camGyro.hasGyroData) {return this.getGyroE();}
        else return 0;
    }

    public String gpsDefS() {
        return("gps_"+this.pin);
    }


    public String npzDefS() {return("npz_"+this.pin);}
    /**
     * Inverts the stored flag, so a pin with nothing stored yields true; toggleNPZ flips the
     * stored value.
     */
    public boolean getNPZ() {return(!fool.preferences.getBoolean(this.npzDefS(),false));}


    public void toggleNPZ() {fool.prefs_boolToggle(this.npzDefS());}
    //====================================== cameraDelegateWSL callbacks
    public void connectedFromWSL(String selfId) {



        // Points the shared parser at this camera so that incoming messages update this instance.
        fool.parser.cam = this;
        //populate know items
        reg  = Arrays.asList("rcp_cur_default_int",
                "rcp_cur_default_str",
                "rcp_cur_int",
                "rcp_cur_int_edit_info",
                "rcp_cur_status",
                "rcp_cur_str",
                "rcp_cur_str_edit_info",
                "rcp_cur_uint",
                "rcp_label",
                "rcp_cur_list");

        nodeIds = Arrays.asList("TIMECODE_JAM",
                "MEDIA_EJECT",
                "RESET_FACTORY_DEFAULTS",
                "AUTO_WHITE_BALANCE",
                "COLOR_TEMPERATURE_PRESET",
                "MEDIA_FORMAT");


        // isConnected is set here only when the camera was not already ready. isReady is then
        // always cleared, so sendCallBackParams stays silent until isReady is set true again.
        if (this.isReady == false) {
            this.isConnected = true;
        }


        this.isReady =false;

        // The request burst must go out before the UI is refreshed; sendJS only reaches the socket
        // while isConnected is true, which the lines above ensure on a first connection.
        this.refreshAll();

        this.camUI.scanCamUpdate();

        // Built on the main looper so that camUI is touched only from the UI thread, whatever
        // thread calls sendCallBackParams.
        this.callbackH = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message input)
            {
                ArrayList<String> algo= new ArrayList<String>();
                // Collects every id flagged 1 and resets it to 0 in the same pass, so each change
                // is delivered once.
                for(String id: paramsU.keySet())
                {
                    if (paramsU.get(id).equals(1))
                    {
                        paramsU.put(id,0);
                        algo.add(id);

                    }
                }
                // The menu flag alone is enough to call paramUpdated, which then receives an empty
                // list.
                if ((algo.size()>0) || menuWasUpdated)
                {

                    camUI.paramUpdated(algo);
                    if (menuWasUpdated) {menuWasUpdated=false;}

                }

                if (clipListUpdated){
                    camUI.clipListUpdated();
                    clipListUpdated=false;
                }

                super.handleMessage(input);
            }
        };

    }


    /**
     * Every incoming message restarts the watchdog. Both timers are cleared first, so a reply that
     * arrives while check's 5-second kill timer is pending also cancels the disconnect.
     */
    public void camReceive( String txt) {
        fool.parser.readJson(txt);

        timerconnect.removeCallbacksAndMessages(null);

        timerKill.removeCallbacksAndMessages(null);

        // After 7 seconds with no message, check sends a probe. If the probe also gets no answer,
        // disconnection happens about 12 seconds after the last message.
        timerconnect.postDelayed(new Runnable() {
            @Override
            public void run() {
                check();
            }
        },7000);

    }

    public void check() {

        // Any reply to this ISO request reaches camReceive and cancels the kill timer armed below.
        sendJS( fool.jsonGetRCP("ISO"));

        timerKill.removeCallbacksAndMessages(null);
        timerKill.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnectSocket();
            }
        }, 5000);

    }


    public void websocketDidDisconnect() {
        this.disconnectSocket();
    }

    /**
     * Defers the teardown by 2 ms onto fool.mainLoop, so doDisco runs on that loop rather than
     * inside the calling socket callback.
     */
    public void disconnectSocket() {

        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                doDisco();
            }
        }, 2);

    }

    public void doDisco() {

        // Closes the socket before the timers are cleared and the flags reset; disconnect checks
        // isConnected, so the order matters.
        this.disconnect();

        this.timerconnect.removeCallbacksAndMessages(null);
        this.timerKill.removeCallbacksAndMessages(null);


        this.isConnected =false;
        this.isReady = false;



        this.camUI.disconnected("CAMERA "+this.cameraID);
        bLayouts.connectB();
        fool.camUI.refreshButtons("disco");
        this.camUI.scanCamUpdate();
        // Hands the UI a fresh camera with constructor defaults; this instance keeps its caches
        // but is no longer the connected camera.
        this.camUI.connectedCam = new camera();

    }

    public void disconnect() {

        // 1001 is the websocket "going away" close code. Nothing is sent when isConnected is
        // false.
        if (this.isConnected) {
            this.aSocket.ws.close(1001, "bye");
        }
    }



    //data management
    public paramCache findCreateParamCache(String id) {

        // Get-or-create: a new cache is linked back to this camera and stored under id, so later
        // lookups of the same id return the same object.
        paramCache paramItem= paramCollec.get(id);

        if(paramItem == null) {
            paramItem = new paramCache();
            paramItem.mycamera = this;
            paramItem.id =id;
            paramCollec.put(id, paramItem);
        }

        return paramItem;
    }



    /**
     * Diagnostic only: logs which enumDict ids, upper-cased, match a parameter id in paramCollec,
     * plus a total count. It changes no state.
     */
    void checkEnumMatch() {
        Integer num = 0;
        for (String id: enumDict.keySet()) {

            boolean found = false;
            for (String pId: paramCollec.keySet()) {
                if(pId.equals(id.toUpperCase())) {
                    found = true;
                    num++;
                    fool.l("MATCH FOUND FOR ENUM    " + id);
                }

            }
            if (!found) {fool.l("NO MATCH FOUND FOR " + id);}
        }

        fool.l("MATCHED " + num + " out of " + enumDict.size());
    }


    /**
     * Returns the stored list itself, so changes to it alter enumDict. An unknown id gets a new
     * empty list that is not stored.
     */
    public ArrayList<listItem> retreiveEnum(String id)
    {
        ArrayList<listItem> items = enumDict.get(id);
        if (items != null) {
            return items;
        }
        else {
            return new ArrayList<listItem>();
        }
    }



    /**
     * Linear scan that returns the label of the first item whose num matches, or "" when the id or
     * the number is unknown.
     */
    public String retreiveEnumItem(String id,Integer num) {
        ArrayList<listItem> items = enumDict.get(id);

        if (items!= null) {
            for (listItem itItem: items) {

                if(itItem.num == num) {
                    return itItem.str;
                }
            }
        }
        return "";
    }



    /**
     * Only the config string and the parameter, notification and menu maps are cleared; clips,
     * enums, focus boxes, key map, histogram, audio VU and gyro data keep their contents.
     */
    public void clearCaches() {
        rcpConfig = "";
        paramCollec.clear();
        notifCollec.clear();
        menuTreeCollect.clear();
        menuNodeCollect.clear();
    }

    /**
     * Always flags the menu change, but schedules a flush only when fool.topMode equals 705;
     * otherwise the flag waits for the next flush triggered by a parameter update.
     */
    public void updateMenuNotif(int nodeid) {
        this.menuWasUpdated = true;
        if (fool.topMode==705) {
            this.updateDelayed("");
        }

    }

    /**
     * An empty id schedules a flush without flagging any parameter. Each call cancels the pending
     * flush and posts a new one 3 ms later, so a burst of calls produces a single callback after
     * the burst ends.
     */
    public void updateDelayed( String id) {

        if (!id.equals("")) {
            this.paramsU.put(id,1);
        }


        this.timerUpdateParam.removeCallbacksAndMessages(null);
        this.timerUpdateParam.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCallBackParams();
            }
        }, 3);

    }





    /**
     * Posts to callbackH only while isReady is true; flags set in paramsU meanwhile are kept and
     * delivered by the next flush after isReady is set.
     */
    public void sendCallBackParams() {

        if (this.isReady) {

            this.callbackH.sendEmptyMessage(0);

        }
    }

    public void sendNotifyCallBack() {

        // Runs notifCheck on fool.mainLoop 2 ms later instead of on the caller's thread.
        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                camUI.notifCheck();
            }
        },2);

    }



    /**
     * Only rcp_set messages are inspected. While the "locked" preference is on they are dropped. A
     * set for a cached parameter whose send type is "int" goes through paramItem.setInt instead of
     * being sent raw, except for HAND_CONTROLLER ids and while the long-click progress bar is
     * visible. Every other message, including one with no "type" field, whose exception is logged
     * by the outer catch, is sent as it is.
     */
    public void sendJS(JSONObject payload){

        boolean send = true;
        boolean sendRaw = true;
        try {

            if (payload.getString("type").equals("rcp_set")) {

                if (fool.prefs_getBool("locked")) {
                    fool.l("BLOCKED SET COMMAND (LOCK MODE) " + payload.getString("id"));
                    send = false;

                }


                // Reached even when locked; send is already false then, so the cached path below
                // is skipped as well.
                try {
                    int val = payload.getInt("value");
                    String id = payload.getString("id");
                    //check for change
                    paramCache paramItem = this.paramCollec.get(id);

                    if (paramItem != null && send) {
                        // Example: a set of ISO with value 800 whose cache has send "int" goes to
                        // setInt(800) and nothing is sent from here; the same set for
                        // HAND_CONTROLLER_FOCUS_POS is sent raw.
                        if (!id.startsWith("HAND_CONTROLLER") && (fool.topfragment.longClickprogressBar.getVisibility() != View.VISIBLE)) {
                            if (paramItem.send.equals("int")) {
                                sendRaw = false;
                                paramItem.setInt(val);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // a set without an int value is sent unchanged
                }

            }

        } catch (Exception e){fool.l("JSON SEND ERROR IN CAMERA " + e.getMessage());}

        // Both flags must still be true: a lock clears send and the setInt path clears sendRaw.
        if (send && sendRaw) {
            this.directSend(payload);
        }


    }




    /**
     * Bypasses every check in sendJS; messages given here are dropped silently while isConnected
     * is false.
     */
    public void directSend(JSONObject payload) {
        if ((this.isConnected)) {this.aSocket.ws.send(payload.toString());}

    }

    /**
     * Starts the histogram and audio VU subscriptions, then asks for every parameter in the groups
     * below, then the shutdown status, capabilities, root menu, notifications, clip list, types,
     * focus boxes and IMU data, and finally ISO.
     */
    public void refreshAll() {


        this.sendJS(fool.jsonMake("type", "rcp_subscribe", "id", "HISTOGRAM", "on_off", true));

        this.sendJS(fool.jsonMake("type", "rcp_subscribe", "id", "AUDIO_VU_DATA", "on_off", true));

        String[] status= {"CAMERA_FIRMWARE_VERSION",
                "CAMERA_ID",
                "CAMERA_INFO",
                "CAMERA_PIN",
                "CAMERA_TYPE",
                "PLAYBACK_STATE",
                "RECORD_STATE",
                "PROJECT_FRAME_RATE",
                "CALIBRATE_STATE",
                "CLIP_NAME",
                "COLOR_TEMPERATURE",
                "FAN_MANUAL_SPEED",
                "FAN_MODE",
                "HARDWARE_CAPABILITIES",
                "RCP_PARAMETER_SET_VERSION",
                "RCP_VERSION",
                "RECORD_FORMAT",
                "SENSOR_FRAME_RATE",
                "SLATE_CAMERA_ID",
                "SLATE_CAMERA_POS",
                "TINT",
                "SENSOR_CALIBRATION",
                "SYNC_STATE",
                "BEEP_ENABLE",
                "BEEP_RECORD_START",
                "BEEP_RECORD_STOP",
                "DATE",
                "TALLY_LED_ENABLE",
                "TIME",
                "TIMEZONE",
                "RECORD_FORMAT_RECT_PIXELS",
                "POWER_IN_ACTIVE",
                "IETF_LANGUAGE_TAG",
                "LANGUAGE",
                "SHUTTER_DISPLAY_MODE",
                "GAIN"
        };

        // Power, audio, guide, monitoring, tools and CDL ids come from helper methods; the rest
        // are inline lists.
        String[] power = getPower();

        String[] timecode= {"TIMECODE_SOURCE",
                "TIMECODE_STATE",
                "TIMECODE",
                "TIMECODE_DISPLAY_MODE"
        };

        String[] media= {"MEDIA_FIRMWARE_VERSION",
                "MEDIA_MODEL_NUMBER",
                "MEDIA_NAME",
                "MEDIA_PERCENTAGE_REMAINING",
                "MEDIA_SERIAL_NUMBER",
                "MEDIA_STATUS",
                "MEDIA_TIME_REMAINING",


                "FORMAT_ARG_CAMERA_ID",
                "FORMAT_ARG_CAMERA_POS",
                "FORMAT_ARG_EDGECODE_HOURS",
                "FORMAT_ARG_EDGECODE",
                "FORMAT_ARG_EDGECODE_MINUTES",
                "FORMAT_ARG_EDGECODE_SECONDS",
                "FORMAT_ARG_REEL_NO",
                "CLIP_DURATION",
                "PLAYBACK_LENGTH",
                "PLAYBACK_LOAD",
                "PLAYBACK_PLAY_PAUSE",
                "PLAYBACK_POS",
                "MEDIA_CLIP_COUNT",
                "MEDIA_CAPACITY",
                "MEDIA_APPROVED_STATUS",
                "PLAYBACK_LOOP",
                "PLAYBACK_RATE"
        };

        String[] prores= {"PRORES_QUALITY",
                "RECORD_CODEC",
                "R3D_QUALITY",
                "PRORES_RESOLUTION",
                "PRE_RECORD_DURATION",
                "PRE_RECORD_ENABLE",
                "PRE_RECORD_FRAMES"};

        String[] exposure= {"EXPOSURE_ADJUST",
                "EXPOSURE_ANGLE",
                "EXPOSURE_DISPLAY",
                "EXPOSURE_INTEGRATION_TIME"};

        String[] tone= {"OUTPUT_TONE_MAP",
                "ROLL_OFF",
                "COLOR_SPACE"};

        String[] lens= {"HAND_CONTROLLER_FOCUS_POS",
                "HAND_CONTROLLER_IRIS_POS",
                "APERTURE",
                "APERTURE_CONTROL",
                "APERTURE_LIST_MODE",
                "AF_ENABLE",
                "AF_MODE",
                "AF_POSITION",
                "AF_SIZE",
                "AF_STATE",
                "LENS_FOCAL_LENGTH",
                "LENS_FOCUS_DISTANCE",
                "FOCUS_DIST_DISPLAY_MODE",
                "LENS_IS_STATUS",
                "AF_POINT",
                "AF_RECT",
                "RF_RING_CONTROL",
                "RF_RING_ENABLE",
                "HAND_CONTROLLER_ZOOM_POS",
                "LENS_POWER_ZOOM_CONTROL",
                "LENS_POWER_ZOOM_FOCAL_LENGTH_MAXIMUM",
                "LENS_POWER_ZOOM_FOCAL_LENGTH_MINIMUM",
                "LENS_POWER_ZOOM_FOCAL_LENGTH",
                "LENS_POWER_ZOOM_SUPPORT",
                "LENS_ADAPTER_FIRMWARE_VERSION",
                "LENS_CONTROL_RING_MODE",
                "LENS_CONTROL_RING_RESPONSE",
                "LENS_CONTROL_RING_REVERSE",
                "LENS_FIRMWARE_VERSION",
                "LENS_FOCUS_DIRECTION_REVERSE",
                "LENS_FOCUS_RING_RESPONSE",
                "LENS_META_NAME",
                "LENS_POWER_ZOOM_SPEED",
                "LENS_SMOOTH_IRIS",
                "LENS_SWAP_FOCUS_AND_CONTROL_RINGS",
                "LENS_VIBRATION_REDUCTION",
                "LENS_VIBRATION_REDUCTION_MODE",
                "LENS_ZOOM_RING_RESPONSE",
                "LENS_ZOOM_RING_REVERSE",
                "AF_ENABLE",
                "AF_SENSITIVITY",
                "AF_SPEED"};

        String[] temp= {"TEMPERATURE_IOB",
                "TEMPERATURE_LEVEL",
                "TEMPERATURE_PCM",
                "TEMPERATURE_PL",
                "TEMPERATURE_PS",
                "TEMPERATURE_SB",
                "CALIBRATION_STATUS_TEMPERATURE",
                "CURRENT_CALIBRATION_TEMPERATURE"};

        String[] calibrate= {"CALIBRATION_STATUS_INTEGRATION_TIME",
                "CURRENT_CALIBRATION_INTEGRATION_TIME",
                "GENLOCK_STATE",
                "PRESETTABLE_ITEMS",
                "CAMERA_PRESET_LIST",
                "MEDIA_PRESET_LIST",
                "CAMERA_RUNTIME",
                "USBC_IP_ADDRESS",
                "COLOR_TEMPERATURE_LIST",

                "LIVESTREAM_RECT_PIXELS",
                "RECORD_FORMAT_SUPER_35_ANA",
                "RECORD_FORMAT_SUPER_35_SPHERICAL",
                "USBC_DHCP",
                "USBC_GATEWAY",
                "USBC_NETMASK",
                "USBC_IP_ADDRESS",
                "RECORD_FORMAT_RECT_DSI_1",
                "RECORD_FORMAT_RECT_SDI_1",
                "RECORD_FORMAT_RECT_SDI_2",

                "LIVESTREAM_MIRROR_SOURCE",
                "MEDIA_MOUNT",
                "EXTENDED_HIGHLIGHTS_ENABLE"
        };

        String[] audio = getAudio();

        String[] wifi = {
                "WIFI_MODE",
                "WIFI_STATUS",
                "WIFI_ADHOC_BAND",
                "WIFI_ADHOC_CHANNEL",
                "WIFI_ADHOC_PASSWORD",
                "WIFI_ADHOC_SSID",
                "UART_EXT_BAUD",
                "UART_EXT_PPP_IP_ADDRESS",
                "UART_EXT_PROTOCOL",
                "WIFI_DHCP",
                "WIFI_GATEWAY",
                "WIFI_INFRASTRUCTURE_PASSWORD",
                "WIFI_INFRASTRUCTURE_SSID",
                "WIFI_IP_ADDRESS",
                "WIFI_NETMASK",
                "WIFI_ADHOC_ENCRYPTION",
                "WIFI_MAC_ADDRESS",
                "WIFI_INFRASTRUCTURE_FORGET",
                "WIFI_INFRASTRUCTURE_MANUAL_SSID",
                "WIFI_INFRASTRUCTURE_NETWORKS",
                "WIFI_INFRASTRUCTURE_SIGNAL",
                "WIFI_INFRASTRUCTURE_PASSWORD"
        };

        String[] guides = getGuideParams();

        String[] monitoring = getMon();
        String[] luts= { "CAMERA_LUT_LIST",
                "CAMERA_LUT",
                "MEDIA_LUT_LIST",
                "PRORES_BAKED_IN_SETTINGS",
                "APPLIED_CAMERA_LUT",
                "CAMERA_LUT_ENABLE"
        };
        String[] tools=getTools();


        String[] cdl= getCDL();





        // Groups are requested in this order rather than the order they are declared in; each id
        // costs five messages through getFull, so an id listed twice is requested twice.
        String[][] paramat = {status,
                prores, tone, temp, exposure, monitoring, power, tools, calibrate, media, timecode, lens, audio, wifi, guides, luts,cdl};


        for (int i = 0; i < paramat.length; i++) {
            for (int ii = 0; ii < paramat[i].length; ii++) {
                this.getFull(paramat[i][ii]);
            }
        }


        this.sendJS(fool.jsonMake("type", "rcp_get_status", "id", "SHUTDOWN"));



        this.sendJS(fool.jsonMake( "type", "rcp_get_list", "id", "MODULE_CAPABILITIES"));



        this.getRootMenu();





        this.sendJS(fool.jsonGetRCP("MODULE_CAPABILITIES"));

        this.sendJS(fool.jsonTypeRCP("rcp_notification_get"));

        this.sendJS(fool.jsonTypeRCP("rcp_get_clip_list"));



        this.sendJS(fool.jsonTypeRCP("rcp_get_types"));
        this.sendJS(fool.jsonTypeRCP("rcp_get_focus_boxes"));
        this.sendJS(fool.jsonTypeRCP("rcp_get_imu_data"));



        this.sendJS(fool.jsonMake( "type", "rcp_get_list", "id", "MODULE_CAPABILITIES"));



        // ISO is asked for last; it is also the id check uses as its keep-alive probe.
        this.getFull("ISO");





    }



    /**
     * Five requests per id, sent in this order: label, list, status, default and current value.
     */
    public void getFull(String id) {

        this.sendJS(fool.jsonTypeParRCP( "rcp_get_label", id));
        this.sendJS(fool.jsonTypeParRCP( "rcp_get_list", id));

        this.sendJS(fool.jsonTypeParRCP( "rcp_get_status", id));

        this.sendJS(fool.jsonTypeParRCP("rcp_get_default", id));

        this.sendJS(fool.jsonGetRCP(id));

    }




    /**
     * Node 0 is the root of the menu tree; both its content and its status are requested.
     */
    void getRootMenu() {

        this.sendJS(fool.jsonMake( "type", "rcp_get_menu", "node_id", 0));
        this.sendJS(fool.jsonMake( "type", "rcp_get_menu_status", "node_id", 0));




    }

    /**
     * Fills 20 slots exactly: slot 0 is POWER_OUT_ENABLE, then the five base ids with suffix _0 in
     * slots 1 to 5, then for inputs 1 and 2 the five base ids plus POWER_IN_PERCENT and
     * POWER_IN_RUNTIME. For example, slots 6 to 12 run from POWER_IN_PRESENT_1 to
     * POWER_IN_RUNTIME_1.
     */
    public String[] getPower()  {
        String[] allItem = {"POWER_IN_PRESENT",
                "POWER_IN_VALID",
                "POWER_IN_CURRENT",
                "POWER_IN_VOLTAGE",
                "POWER_IN_LOW_POWER"
        };

        String[] allOnlys= {"POWER_IN_PERCENT",
                "POWER_IN_RUNTIME",

        };

        String[] tmp = new String[20];
        tmp[0] = "POWER_OUT_ENABLE";
        Integer aINT =1;
        // Percent and runtime ids are added only for i above 0, so no POWER_IN_PERCENT_0 or
        // POWER_IN_RUNTIME_0 is produced.
        for (Integer i = 0; i < 3; i++) {



            for (Integer ii = 0; ii < 5; ii++) {

                tmp[aINT] = allItem[ii]+"_"+i;
                aINT++;

            }


            if (i > 0) {
                for (Integer iii = 0; iii < 2; iii++) {

                    tmp[aINT] = allOnlys[iii]+"_"+i;
                    aINT++;
                }
            }
        }
        return (tmp);

    }



    /**
     * Fills 57 slots exactly: the 6 single ids, then 3 frame guides times 17 suffixes. For
     * example, slot 6 is FRAME_GUIDE_1_RECT_PIXELS and slot 56 is FRAME_GUIDE_3_SHADE.
     */
    public String[] getGuideParams() {

        String[] allSingle= {"CENTER_GUIDE_COLOR",
                "CENTER_GUIDE_ENABLE",
                "CENTER_GUIDE_OPACITY",
                "CENTER_GUIDE_TYPE",
                "GUIDES_ENABLE_SDI_1",
                "TOP_LCD_GUIDES_ENABLE"
        };

        String frame  = "FRAME_GUIDE_";

        String[] allFrame= {"RECT_PIXELS",
                "ABS_HEIGHT",
                "ABS_WIDTH",
                "ABS_X_OFFSET",
                "ABS_Y_OFFSET",
                "COLOR",
                "ENABLE",
                "LINE_STYLE",
                "MODE",
                "OPACITY",
                "SCALE",
                "USER_AR_NUM",
                "X_OFFSET",
                "Y_OFFSET",
                "SHADE_COLOR",
                "SHADE_OPACITY",
                "SHADE"
        };

        String[] tmp = new String[57];

        Integer aINT =0;
        for (Integer i = 0; i < 6; i++) {
            tmp[aINT] = allSingle[i];
            aINT++;
        }


        // Guide numbers run from 1 to 3, not from 0.
        for (Integer i = 1; i < 4; i++) {
            for (Integer ii = 0; ii < 17; ii++) {

                tmp[aINT] = frame+i+"_"+allFrame[ii];
                aINT++;

            }
        }






        return (tmp);


    }

    public String[] getCDL() {
        String[] tmp = {"CDL_OFFSET_BLUE",
                "CDL_OFFSET_GREEN",
                "CDL_OFFSET_RED",
                "CDL_POWER_BLUE",
                "CDL_POWER_GREEN",
                "CDL_POWER_RED",
                "CDL_SATURATION",
                "CDL_SLOPE_BLUE",
                "CDL_SLOPE_GREEN",
                "CDL_SLOPE_RED",
                "CAMERA_CDL_LIST",
                "MEDIA_CDL_LIST",
                "CDL_ENABLE"};
        return tmp;
    }

    /**
     * Builds the list in a fixed order: output tool enables, zebra and false colour, peaking, log
     * view, then the CDL ids.
     */
    public String[] getTools()  {
        ArrayList<String> scopesObj = new ArrayList<String>();

        scopesObj.add("SDI_1_TOOLS_ENABLE");
        scopesObj.add("SDI_2_TOOLS_ENABLE");
        scopesObj.add("DSI_1_TOOLS_ENABLE");
        scopesObj.add("TOP_LCD_TOOLS_ENABLE");

        String[] zebra = {"ZEBRA_1_ENABLE",
                "ZEBRA_1_HIGH_IRE",
                "ZEBRA_1_LOW_IRE",
                "ZEBRA_2_ENABLE",
                "ZEBRA_2_HIGH_IRE",
                "ZEBRA_2_LOW_IRE",
                "FALSE_COLOR_ENABLE",
                "FALSE_COLOR_MODE",
        };

        Collections.addAll(scopesObj, zebra);

        String[] peaks = {"PEAKING_COLOR",
                "PEAKING_ENABLE",
                "PEAKING_LEVEL",
                "PEAKING_MODE",
        };
        Collections.addAll(scopesObj, peaks);
        scopesObj.add("LOG_VIEW_ENABLE");
        scopesObj.add("CDL");
        scopesObj.add("CDL_DSI_1");

        scopesObj.add("CDL_SDI_1");

        scopesObj.add("CDL_SDI_2");



        // Sizing the target array to the list gives an array with exactly the collected ids.
        return scopesObj.toArray(new String[scopesObj.size()]);
    }

    public String[] getMon()  {
        ArrayList<String> re = new ArrayList<String>();

        re.add("DISPLAY_PRESET_SDI_1");
        re.add("TOP_LCD_BRIGHTNESS");

        re.add("SDI_COLOR_SETTING");
        re.add("TOP_LCD_COLOR_SETTING");

        re.add("MONITOR_FREQUENCY_SDI_1");
        re.add("MONITOR_RESOLUTION_SDI_1");
        re.add("LIVESTREAM_ENABLE");
        re.add("LIVESTREAM_QUALITY");

        re.add("MAGNIFY_ENABLE_SDI_1");
        re.add("MAGNIFY_ENABLE_TOP_LCD");
        re.add("MAGNIFY_POINT_SDI_1");
        re.add("MAGNIFY_POINT_TOP_LCD");

        re.add("OVERLAY_MODE_ENABLE_SDI_1");

        re.add("OVERLAY_MODE_SDI_1");
        re.add("TOP_LCD_PRISM_FINDER_MODE");

        re.add("EXTERNAL_TALLY_STATE");
        re.add("EXTERNAL_TALLY_1_COLOR");
        re.add("EXTERNAL_TALLY_2_COLOR");
        re.add("EXTERNAL_TALLY_3_COLOR");
        re.add("EXTERNAL_TALLY_OPACITY");
        re.add("EXTERNAL_TALLY_STYLE");
        re.add("EXTERNAL_TALLY_THICKNESS");

        return re.toArray(new String[re.size()]);

    }

    /**
     * Returns the audio ids in insertion order; AUDIO_VU_DATA is also subscribed to separately at
     * the start of refreshAll.
     */
    public String[] getAudio()  {
        ArrayList<String> re = new ArrayList<String>();
        re.add("AUDIO_EXTERNAL_LEFT_GAIN");

        re.add("AUDIO_EXTERNAL_LIMITER");
        re.add("AUDIO_EXTERNAL_RIGHT_GAIN");
        re.add("AUDIO_HEADPHONE_MUTE");


        re.add("AUDIO_INTERNAL_LEFT_GAIN");

        re.add("AUDIO_INTERNAL_LIMITER");
        re.add("AUDIO_INTERNAL_RIGHT_GAIN");
        re.add("AUDIO_SOURCE");
        re.add("AUDIO_VU_DATA");
        re.add("HEADPHONE_VOLUME");

        re.add("AUDIO_EXTERNAL_LINK_GAIN");

        re.add("AUDIO_INTERNAL_LINK_GAIN");

        re.add("AUDIO_HEADPHONE_SOURCE");




        return re.toArray(new String[re.size()]);

    }



    String[] jsonTestIngest = {"{\"type\":\"rcp_menu\",\"node_id\":262,\"children_list\":[{\"node_type\":19,\"title\":\"Create Preset\","
            +"\"node_id\":263,\"is_enabled\":1,\"is_supported\":1},{\"node_type\":12,\"title\":\"On Media Presets\",\"node_id\":264,\"is_enabled\":1,\"is_supported\":1,\"id\":\"MEDIA_PRESET_LIST\",\"actions\":[{\"label\":\"Import\",\"id\":\"RCP_PARAM_MEDIA_PRESET_IMPORT_TO_CAMERA\",\"enable_mask\":1,\"property_mask\":0,\"has_set_str\":true,\"has_set_int\":false},{\"label\":\"Import All\","
            +"\"id\":\"RCP_PARAM_MEDIA_PRESET_IMPORT_ALL_TO_CAMERA\",\"enable_mask\":2,\"property_mask\":0,\"has_set_str\":false,\"has_set_int\":true,\"set_int_val\":1}]},{\"node_type\":12,\"title\":\"In Camera Presets\","
            +"\"node_id\":265,\"is_enabled\":1,\"is_supported\":1,\"id\":\"CAMERA_PRESET_LIST\",\"actions\":[{\"label\":\"Apply\",\"id\":\"RCP_PARAM_CAMERA_PRESET_APPLY\",\"enable_mask\":8,\"property_mask\":0,\"has_set_str\":true,\"has_set_int\":false},{\"label\":\"Delete\",\"id\":\"RCP_PARAM_CAMERA_PRESET_DELETE\",\"enable_mask\":4,\"property_mask\":0,\"has_set_str\":true,\"has_set_int\":false},{\"label\":\"Export\",\"id\":\"RCP_PARAM_CAMERA_PRESET_EXPORT_TO_MEDIA\",\"enable_mask\":1,\"property_mask\":0,\"has_set_str\":true,\"has_set_int\":false},{\"label\":\"Export All\",\"id\":\"RCP_PARAM_CAMERA_PRESET_EXPORT_ALL_TO_MEDIA\",\"enable_mask\":2,\"property_mask\":0,\"has_set_str\":false,\"has_set_int\":true,\"set_int_val\":1}]}],"
            +"\"ancestor_list\":[{\"node_type\":0,\"title\":\"Presets\",\"node_id\":262,\"is_enabled\":1,\"is_supported\":1},{\"node_type\":0,\"title\":\"Menu\",\"node_id\":0,\"is_enabled\":1,\"is_supported\":1}]}"};



}
