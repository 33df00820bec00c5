/*
 * Fills the app's numbered button slots for each screen (connection, record pages, playback,
 * colour tools, audio, landscape, lens, guides, presets, LUT, CDL/LGG, overlay) and manages saved
 * layout memories. Every method is static and keeps no state of its own: it reads flags and modes
 * from the shared `fool` holder and writes slots through `fool.camUI` by slot number, using
 * `setButtonSingle`, `assignButton` or `forgeButton`. Within one method the calls run top to
 * bottom, so a later call for a slot number comes after an earlier one for the same number.
 * `layoutMenu`, `saveBank` and `applyBank` copy the layout string between the `customBPrefs`
 * preference and the bank keys `customButtonsM1` to `customButtonsM3` and `customButtonsM9`, using
 * "nope" as the "nothing stored" default.
 */
package com.belvalix.redcontrol.mains;

import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

/**
 * Static-only collection of layout builders; nothing is instantiated and every value it reads or
 * writes lives in `fool`.
 */
public class bLayouts {



    //CONNECT *************************************************************************************
    public static void connectB(){
        // 400 and 403 are filled first for every state; 403 is set again below when a camera is
        // connected.
        fool.camUI.setButtonSingle(400,"APP_RE-SCAN");
        fool.camUI.setButtonSingle(403,"APP_MANUAL IP...");

        // When `show8` is set, 401 and 402 are not touched here and the red-tools key moves to
        // slot 807 instead.
        if(!fool.topfragment.show8){
            fool.camUI.setButtonSingle(401,"APP_FW", "APP_ABOUT", "APP_LIC");
            fool.camUI.setButtonSingle(402,"APP_RED_TOOLS");
        } else{ fool.camUI.setButtonSingle(807,"APP_RED_TOOLS"); }

        // This block runs after the `show8` branch, so for a connected camera 402 and 403 get
        // these keys as the later call, e.g. 402 goes from APP_RED_TOOLS to APP_DISCONNECT.
        if(fool.camUI.isConnected){
            fool.camUI.setButtonSingle(402,"APP_DISCONNECT");
            fool.camUI.setButtonSingle(403,"APP_FW_UPDATECAM");

        }

        // The 800-series slots below are set whatever the connection or `show8` state; 804 repeats
        // the firmware/about/licence keys that 401 only gets when `show8` is false.
        fool.camUI.setButtonSingle(802, "APP_TICK SOUND", "APP_TIPS" );

        fool.camUI.setButtonSingle(803,"DEVICE_BATTERY", "APP_BATTERY SAVE");

        fool.camUI.setButtonSingle(800,"APP_LEARN","APP_SUPPORT");
        fool.camUI.setButtonSingle(804,"APP_FW" , "APP_ABOUT", "APP_LIC");
        fool.camUI.setButtonSingle(801,"APP_ORIENTLOCK", "APP_AUTOSTART");
    }


    //RECORD PAGE OPEN BUTTONS ************************************************************************
    public static void openX13(){
        // Fills the main record page: 401 to 403 and 600 to 612, all through `assignButton` with a
        // single key string each.
        fool.camUI.assignButton(401, "RECORD_FORMAT+SENSOR_FPS");
        fool.camUI.assignButton(402, "SHUTTER_ANGLE+DISPLAY");
        fool.camUI.assignButton(403, "APP_RECBUTTON" );

        fool.camUI.assignButton(600, "ISO");
        fool.camUI.assignButton(601, "HISTO_TRAFFIC");
        fool.camUI.assignButton(602, "COLOR_TEMPERATURE+TINT");

        fool.camUI.assignButton(603, "APERTURE");

        // Slot 604 follows the cached RECORD_CODEC value: 1 gives the ProRes quality key, and any
        // other value, 0 included, gives the R3D quality key.
        if( fool.camUI.getCache("RECORD_CODEC").val == 1){
            fool.camUI.assignButton(604, "PRORES_QUALITY");
        } else{
            fool.camUI.assignButton(604, "R3D_QUALITY");
        }

        fool.camUI.assignButton(605, "APP_AUDIOVU");

        fool.camUI.assignButton(606, "TIMECODE+STATE+SYNC");
        fool.camUI.assignButton(607, "TE++");

        fool.camUI.assignButton(608, "PROJ_FPS");
        fool.camUI.assignButton(609, "CLIP_NAME+PLAYBACK_STATE");

        fool.camUI.assignButton(610, "MEDIA_PERCENTAGE_TIME");
        fool.camUI.assignButton(611, "DC + BATT");


        fool.camUI.assignButton(612, "CHECK TOOLS");
    }

    public static void openX16_1(){
        // Fills the first page of the 16-slot view: 401 to 403 plus 704 to 708, 712, 714 and 715;
        // the other 700-series slots are not set by this method.
        fool.camUI.assignButton(401, "CAMERA_ID");
        fool.camUI.assignButton(402, "TALLY_LED_ENABLE" );
        fool.camUI.assignButton(403, "MEDIA_EJECT");

        fool.camUI.assignButton(704, "SLATE_CAMERA_ID");
        fool.camUI.assignButton(705, "SLATE_CAMERA_POS");

        fool.camUI.assignButton(706, "FORMAT_ARG_REEL_NO");
        fool.camUI.assignButton(707, "FORMAT_ARG_EDGECODE");

        fool.camUI.assignButton(708, "MEDIA_FORMAT_SECURE");

        fool.camUI.assignButton(712, "MEDIA_MODEL_NUMBER");

        fool.camUI.assignButton(714, "BATTERY 1 / 2");
        fool.camUI.assignButton(715, "POWER_OUT");
    }

    public static void openX16_2(){
        // The top slots are assigned in the order 402, 403, 401; nothing else in this method
        // depends on that order.
        fool.camUI.assignButton(402, "PRE_RECORD ENABLER + DURATION");
        fool.camUI.assignButton(403, "REC + STOP PRE_RECORD");
        fool.camUI.assignButton(401, "RECORD_CODEC");

        // ND_POSITION is tested before plain ND, so a camera reporting both gets the combined
        // filter key; if neither is supported, slot 700 is left as it was.
        if(fool.camUI.checkPARAMisSUP("ND_POSITION")){ fool.camUI.assignButton(700, "ND FILTER + VALUE", false, false, true);
        } else if (fool.camUI.checkPARAMisSUP("ND")){ fool.camUI.assignButton(700, "ND",false, false, true); }


        fool.camUI.assignButton(704, "R3D_QUALITY");
        fool.camUI.assignButton(705, "PRORES_RESOLUTION");

        fool.camUI.assignButton(706, "PRORES_QUALITY");
        fool.camUI.assignButton(707, "PRORES_BAKED-IN");

        fool.camUI.assignButton(712, "START_CALIB");
        fool.camUI.assignButton(713, "SENSOR_CALIBRATION");

        fool.camUI.assignButton(714, "MENU_TEMPERATURE");
        fool.camUI.assignButton(715, "RCP_TEMPERATURE_SB");

    }

    public static void openX16_3(){
        // Fills the third page with monitoring and lens-drag keys: 401 to 403 and 700, 701, 703 to
        // 705 and 708 to 711.
        fool.camUI.assignButton(401, "OVERLAY SDI_1");
        fool.camUI.assignButton(402, "MAGNIFY+TOOLS_ENABLE_SDI_1+");
        fool.camUI.assignButton(403, "MAGNIFY+TOOLS_ENABLE_TOP_LCD+");

        fool.camUI.assignButton(700, "LOG VIEW_ENABLE");
        fool.camUI.assignButton(701, "FALSE_COLOR + MODE");

        fool.camUI.assignButton(703, "PEAKING + MODE + LVL");
        fool.camUI.assignButton(704, "RF_RING");
        fool.camUI.assignButton(705, "IRIS_DRAG");
        fool.camUI.assignButton(708, "FOCUS_DRAG");

        fool.camUI.assignButton(709, "LENS_MARKS_1");
        fool.camUI.assignButton(710, "LENS_MARKS_2");
        fool.camUI.assignButton(711, "FOCUS_RACK");


    }

    public static void pbButtons(){


        // Two playback layouts: with PLAYBACK_LOOP support the slots carry loop, in/out and
        // reverse keys, without it they carry format, ISO and colour keys next to the transport
        // keys.
        if(fool.camUI.checkPARAMisSUP("PLAYBACK_LOOP")){


            // Each forged button takes a key list, an Integer array, a boolean and a tag; here the
            // Integer array has one element for two keys while 401 to 403 pair four keys with four
            // values.
            fool.camUI.forgeButton(400, new String[]{"CAM_HISTO", "SNAPSHOT"}, new Integer[]{1},true, "PB_1");
            fool.camUI.forgeButton(401, new String[]{"PB_LOOP", "PB_IN", "PB_FIRST", "PB_PREV_FRAME"}, new Integer[]{10,1,1,1},true, "PB_2");
            fool.camUI.forgeButton(402, new String[]{"PB_OUT", "PB_CLEAR", "PB_REVERSE", "PB_PLAY_PAUSE"}, new Integer[]{1,1,1,1},true, "PB_3");
            fool.camUI.forgeButton(403, new String[]{"PB_FPS", "PB_RATE", "PB_NEXT_FRAME", "PB_LAST"}, new Integer[]{10,20,1,1},true, "PB4");
        } else{


            fool.camUI.forgeButton(400, new String[]{"CAM_HISTO", "APP_TRAFFIC"}, new Integer[]{1},true, "PB_1");
            fool.camUI.forgeButton(401, new String[]{"RCP_RECORD_FORMAT", "PB_FPS", "PB_FIRST", "PB_PREV_FRAME"}, new Integer[]{10,20,1,1},true, "PB_2");
            fool.camUI.forgeButton(402, new String[]{"SNAPSHOT", "RCP_ISO", "PB_STOP", "PB_PLAY"}, new Integer[]{10,20,1,1},true, "PB_3");
            fool.camUI.forgeButton(403, new String[]{"RCP_COLOR_TEMPERATURE", "RCP_TINT", "PB_NEXT_FRAME", "PB_LAST"}, new Integer[]{10,20,1,1},true, "PB4");
        }


        // Unlike most builders here, this one always ends with `refreshButtons`, tagged
        // "PB_buttons", after both branches.
        fool.camUI.refreshButtons("PB_buttons");

    }


        //COLOR TOOLS ****************************************************************************
    public static void colorToolsButtons(){


        // The extra `true` argument is passed only to these first two assignments of the top row.
        fool.camUI.assignButton(400, "FRAME_OVERLAY", true);
        fool.camUI.assignButton(401, "LIVESTREAM_ENABLE+QUALITY", true);
        fool.camUI.assignButton(402, "HISTO_TRAFFIC");
        fool.camUI.assignButton(403, "SNAPSHOT");

        // 700 is forged with the CDL and LGG keys together under the tag APP_CDL_LGG.
        fool.camUI.forgeButton(700, new String[]{"APP_CDL", "APP_LGG"}, new Integer[]{10},true, "APP_CDL_LGG");


        fool.camUI.assignButton(701, "CDL ENABLE HALF");

        fool.camUI.assignButton(702, "ENABLE + LUT");
        // 703, 708, 709, 712 and 715 are set with `setButtonSingle` and app-side keys; the others
        // on this page use `assignButton`.
        fool.camUI.setButtonSingle(703,"APP_LUTS");


        fool.camUI.assignButton(704, "COLOR_SPACE+DISPLAY_PRESET_SDI_1");
        fool.camUI.assignButton(705, "OUTPUT_TONE_MAP+ROLL_OFF");


        fool.camUI.assignButton(706, "SDI_COLOR_SETTING");
        fool.camUI.assignButton(707, "MENU_MONITORING");


        fool.camUI.setButtonSingle(712,"APP_PRESETS");

        fool.camUI.setButtonSingle(708, "APP_GPS");
        fool.camUI.setButtonSingle(709,"APP_GYRO_OVERLAY");


        // The model checks run in the order Komodo, KomodoX, Raptor and only the first match
        // applies; for any other model 713 and 714 are left untouched by this method.
        if(fool.camUI.connectedCam.isKomodo()){

            // The plain Komodo branch sets only 714; 713 is filled only in the other two branches.
            fool.camUI.assignButton(714, "SDI_1+TOP_LCD_GUIDES_ENABLE", true, true);

        } else if (fool.camUI.connectedCam.isKomodoX()){

            fool.camUI.assignButton(714, "TOP_LCD_GUIDES_ENABLE", true, true);
            fool.camUI.assignButton(713, "SDI_1+TOP_LCD_GUIDES_ENABLE_RMI", true, true);

        } else if (fool.camUI.connectedCam.isARaptor()){

            fool.camUI.assignButton(714, "TOP_LCD_GUIDES_ENABLE_RMI", true, true);
            fool.camUI.assignButton(713, "SDI_1+SDI_2_GUIDES_ENABLE", true, true);
        }

        fool.camUI.setButtonSingle(715,"APP_GUIDE_PAGE");


        // The 800 row lists media-side presets, CDLs and LUTs, and 804 to 806 the camera-side
        // ones.
        fool.camUI.assignButton(800, "MEDIA_PRESET_LIST");
        fool.camUI.assignButton(801, "MEDIA_CDL_LIST");
        fool.camUI.assignButton(802, "MEDIA_LUT_LIST");


        fool.camUI.assignButton(804, "CAMERA_PRESET_LIST");
        fool.camUI.assignButton(805, "CAMERA_CDL_LIST");
        fool.camUI.assignButton(806, "CAMERA_LUT_LIST");


    }


    //AUDIO *****************************************************************************************
    public static void audioButtons(){

        // Fills the audio and timecode page: 400 to 403 and 600 to 612.
        fool.camUI.setButtonSingle(400,"APP_AUDIOCAM","APP_AUDIOLEVEL");

        fool.camUI.assignButton(401, "AUDIO_SOURCE");
        fool.camUI.assignButton(402, "AUDIO_HEADPHONE_MUTE S");
        fool.camUI.assignButton(403, "AUDIO_HEADPHONE_VOLUME+SOURCE");


        fool.camUI.assignButton(600, "AUDIO_INTERNAL_LEFT_GAIN");
        // Slot 601 is the only one on this page assigned with extra flags (`false, true`).
        fool.camUI.assignButton(601, "APP_AUDIOVU", false, true);
        fool.camUI.assignButton(602, "AUDIO_EXTERNAL_LEFT_GAIN");


        fool.camUI.assignButton(603, "AUDIO_INTERNAL_RIGHT_GAIN");

        fool.camUI.assignButton(604, "AUDIO_EXTERNAL_RIGHT_GAIN");

        fool.camUI.assignButton(605, "AUDIO_INTERNAL_LINK_GAIN");

        fool.camUI.assignButton(606, "TC_SYNC_GENLOCK");
        fool.camUI.assignButton(607, "MENU_AUDIO / TC");


        fool.camUI.assignButton(608, "AUDIO_EXTERNAL_LINK_GAIN");

        fool.camUI.assignButton(609, "TC_DISPLAY MODE");
        fool.camUI.assignButton(610, "TIMECODE_SOURCE");
        fool.camUI.assignButton(611, "S_TIMECODE");


        fool.camUI.assignButton(612, "OSTIME_JAM_TC");




    }


    // LANDSCAPE ******************************************************************************
    public static void landscapeButtons(){



        // `setAssigned2` runs before any 200-series slot is set, so whatever it changes happens
        // before this layout is written.
        fool.camUI.setAssigned2();
        // 200, 201 and 204 are set the same way in live view and in playback.
        fool.camUI.setButtonSingle(200,"APP_CLOSE_LANDSCAPE","APP_LOCK");
        fool.camUI.assignButton(201, "PLAYBACK + MEDIA TIME");

        fool.camUI.assignButton(204, "DEVICE + SMART POWER");


        // Slots 202, 203 and 205 to 209 change meaning with playback: live view gets exposure and
        // lens keys, playback gets transport buttons and moves the audio meter and snapshot to 202
        // and 203.
        if(!fool.camUI.isInPlayback){
            fool.camUI.assignButton(202, "IRIS_DRAG");

            fool.camUI.assignButton(203, "LENS_MARKS_1");
            fool.camUI.assignButton(205, "APP_RECBUTTON");


            fool.camUI.assignButton(206, "ISO");

            fool.camUI.assignButton(207, "HISTO_TRAFFIC");


            fool.camUI.assignButton(208, "CHECK TOOLS");

            fool.camUI.assignButton(209, "APP_AUDIOVU");

        } else{

            // Each landscape transport slot packs two playback actions under its own tag, PB_L1 to
            // PB_L3.
            fool.camUI.forgeButton(205, new String[]{"PB_FIRST", "PB_PREV_FRAME"}, new Integer[]{1},true, "PB_L1");
            fool.camUI.forgeButton(206, new String[]{"PB_STOP", "PB_PLAY"}, new Integer[]{1},true, "PB_L2");
            fool.camUI.forgeButton(207, new String[]{"PB_NEXT_FRAME", "PB_LAST"}, new Integer[]{1},true, "PB_L3");


            fool.camUI.assignButton(208, "RECORD_FORMAT+SENSOR_FPS");

            fool.camUI.assignButton(209, "HISTO_TRAFFIC");
            fool.camUI.assignButton(202, "APP_AUDIOVU");
            fool.camUI.assignButton(203, "SNAPSHOT");

        }



    }




    //LENS *************************************************************************************
    public static void npzButtons(){

        // Lens page for the NPZ variant; it differs from `lensButtons` only in slots 402 and 403
        // without tools and in how the face-detection keys are spread over 401 to 403 with tools.
        if(!fool.camUI.lensTools) {
            fool.camUI.setButtonSingle(400, "LENS_TOOLS", "MAG_LCD", "LENS_M0", "LENS_M1");

            // `controlMode` 0 or 1 puts the aperture key in 401; 2 or above puts the exposure
            // display key there instead.
            if(fool.squareLens.controlMode < 2){

                fool.camUI.setButtonSingle(401, "RCP_APERTURE", "APP_RECBUTTON", "LENS_M2", "LENS_M3");
            } else{
                fool.camUI.setButtonSingle(401, "RCP_EXPOSURE_DISPLAY", "APP_RECBUTTON", "LENS_M2", "LENS_M3");
            }

            fool.camUI.setButtonSingle(402, "LENS_RACKSPEED", "LENS_M4", "LENS_M5");




            fool.camUI.setButtonSingle(403, "LENS_RACK_CURVE", "LENS_M6", "LENS_MX");

        } else {

            fool.camUI.setButtonSingle(400, "LENS_LENS TOOLS");

            // With FACE_DETECTION_ENABLE support, the three face-detection settings each get a
            // forged button (401 to 403); otherwise only 403 is set, to the app-side face-tracking
            // key.
            if(fool.camUI.checkPARAMisSUP("FACE_DETECTION_ENABLE") ){

                fool.camUI.forgeButton(401, new String[]{"RCP_FACE_DETECTION_ENABLE" }, new Integer[]{20},true, "FD_1");
                fool.camUI.forgeButton(402, new String[]{"RCP_FACE_DETECTION_PRIORITY"}, new Integer[]{20},true, "FD_2");
                fool.camUI.forgeButton(403, new String[]{"RCP_FACE_DETECTION_FALLBACK"}, new Integer[]{10},true, "FD_3");


            } else{
                fool.camUI.assignButton(403, "APP_FACE_TRACKING", true, true);
            }

            // The vertical-screen flag is stored as 1 or 0 in `lensScreen` before
            // `screenON(false)` runs, so the earlier state is kept after the reset.
            fool.camUI.lensScreen = (fool.topfragment.screenV ? 1 : 0);
            fool.topfragment.screenON(false); //reset

        }

        // The 800 row (focal length, stabiliser, peaking, focus distance and autofocus) is set the
        // same way whether or not lens tools are open.
        fool.camUI.assignButton(800, "LENS_FOCAL_LENGTH");
        fool.camUI.assignButton(801, "LENS_IS_STATUS");
        fool.camUI.setButtonSingle(802, "XMENU_50", "RCP_PEAKING_ENABLE" );
        fool.camUI.assignButton(803, "FOCUS_DIST_DISPLAY_MODE");

        fool.camUI.assignButton(804, "AF_ENABLE+MODE");
        fool.camUI.assignButton(805, "AF_POSITION+SIZE");
        // 806 is the only forged button in this method passed `false` as its boolean.
        fool.camUI.forgeButton(806, new String[]{"RCP_AF_SENSITIVITY"}, new Integer[]{20},false, "FD_7");
        fool.camUI.setButtonSingle(807, "XMENU_29", "XMENU_28");


    }

    //LENS *************************************************************************************
    public static void lensButtons(){

        // Same structure as `npzButtons`; without tools, 402 and 403 get min/max and
        // direction/turn keys instead of rack speed and curve.
        if(!fool.camUI.lensTools) {
            fool.camUI.setButtonSingle(400, "LENS_TOOLS", "MAG_LCD", "LENS_M0", "LENS_M1");

            if(fool.squareLens.controlMode < 2){

                fool.camUI.setButtonSingle(401, "RCP_APERTURE", "APP_RECBUTTON", "LENS_M2", "LENS_M3");
            } else{
                fool.camUI.setButtonSingle(401, "RCP_EXPOSURE_DISPLAY", "APP_RECBUTTON", "LENS_M2", "LENS_M3");
            }

            fool.camUI.setButtonSingle(402, "LENS_MIN", "LENS_MAX", "LENS_M4", "LENS_M5");
            fool.camUI.setButtonSingle(403, "LENS_DIR", "LENS_TURN", "LENS_M6", "LENS_MX");

        } else {

            fool.camUI.setButtonSingle(400, "LENS_LENS TOOLS");
            // With tools open, rack speed and curve move to 401, so face detection uses only 402
            // and 403.
            fool.camUI.setButtonSingle(401, "LENS_RACKSPEED", "LENS_RACK_CURVE");

            if(fool.camUI.checkPARAMisSUP("FACE_DETECTION_ENABLE") ){

                fool.camUI.forgeButton(402, new String[]{"RCP_FACE_DETECTION_ENABLE" }, new Integer[]{20},true, "FD_1");
                // Priority and fallback share slot 403 here under tag FD_2, instead of getting a
                // slot each.
                fool.camUI.forgeButton(403, new String[]{"RCP_FACE_DETECTION_PRIORITY","RCP_FACE_DETECTION_FALLBACK"}, new Integer[]{10},true, "FD_2");


            } else{
                fool.camUI.assignButton(403, "APP_FACE_TRACKING",true, true);
            }

            // As in `npzButtons`, the screen orientation is saved to `lensScreen` before the
            // screen is reset.
            fool.camUI.lensScreen = (fool.topfragment.screenV ? 1 : 0);
            fool.topfragment.screenON(false); //reset

        }

        fool.camUI.assignButton(800, "LENS_FOCAL_LENGTH");
        fool.camUI.assignButton(801, "LENS_IS_STATUS");
        fool.camUI.setButtonSingle(802, "XMENU_50", "RCP_PEAKING_ENABLE" );
        fool.camUI.assignButton(803, "FOCUS_DIST_DISPLAY_MODE");

        fool.camUI.assignButton(804, "AF_ENABLE+MODE");
        fool.camUI.assignButton(805, "AF_POSITION+SIZE");
        fool.camUI.forgeButton(806, new String[]{"RCP_AF_SENSITIVITY"}, new Integer[]{20},false, "FD_7");
        fool.camUI.setButtonSingle(807, "XMENU_29", "XMENU_28");
    }

    //GUIDES *************************************************************************************
    public static void guidesButtons(){


        // `clean16` runs first so the guide page starts from a cleared set before its slots are
        // filled.
        fool.camUI.clean16();
        // 400 to 403 select the guide being edited (center or frame guide 1 to 3); the 700 row
        // below follows `guideMode`.
        fool.camUI.setButtonSingle(400,"GUIDE_CENTER");
        fool.camUI.setButtonSingle(401,"GUIDE_FRAME_GUIDE_1");
        fool.camUI.setButtonSingle(402,"GUIDE_FRAME_GUIDE_2");
        fool.camUI.setButtonSingle(403,"GUIDE_FRAME_GUIDE_3");


        // `guideMode` 0 gives the four center-guide settings in 700 to 703; every other value is
        // used as the frame-guide number in the key names.
        if(fool.camUI.guideMode == 0){ //center
            fool.camUI.forgeButton(700, new String[]{"RCP_CENTER_GUIDE_ENABLE"}, new Integer[]{20},true, "GC_1");
            fool.camUI.forgeButton(701, new String[]{"RCP_CENTER_GUIDE_TYPE"}, new Integer[]{20},true, "GC_2");
            fool.camUI.forgeButton(702, new String[]{"RCP_CENTER_GUIDE_COLOR"}, new Integer[]{20},true, "GC_3");
            fool.camUI.forgeButton(703, new String[]{"RCP_CENTER_GUIDE_OPACITY"}, new Integer[]{20},true, "GC_4");

        } else{

            // Keys are built by concatenation, e.g. `guideMode` 2 gives
            // "RCP_FRAME_GUIDE_2_ENABLE"; all frame-guide buttons share the tag "GM_x".
            fool.camUI.forgeButton(700, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_ENABLE"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(701, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_MODE"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(702, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_LINE_STYLE"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(703, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_COLOR"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(704, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_OPACITY"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(705, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_SCALE"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(706, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_X_OFFSET"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(707, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_Y_OFFSET"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(708, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_ABS_WIDTH"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(709, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_ABS_HEIGHT"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(710, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_ABS_X_OFFSET"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(711, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_ABS_Y_OFFSET"}, new Integer[]{20},true, "GM_x");
            fool.camUI.forgeButton(712, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_USER_AR_NUM"}, new Integer[]{20},true, "GM_x");

            // The support check uses the name without the RCP_ prefix, e.g. "FRAME_GUIDE_2_SHADE";
            // when it fails, 713 to 715 are not set.
            if(fool.camUI.checkPARAMisSUP("FRAME_GUIDE_" + fool.camUI.guideMode + "_SHADE")){
                fool.camUI.forgeButton(713, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_SHADE"}, new Integer[]{20},true, "GM_x");
                fool.camUI.forgeButton(714, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_SHADE_COLOR"}, new Integer[]{20},true, "GM_x");
                fool.camUI.forgeButton(715, new String[]{"RCP_FRAME_GUIDE_" + fool.camUI.guideMode + "_SHADE_OPACITY"}, new Integer[]{20},true, "GM_x");
            }

        }


    }

    //PRESETS ***************************************************************
    public static void presetButtons(){



        // `clean4` runs before the hidden check, so the top four slots are cleared even when the
        // method then returns early.
        fool.camUI.clean4();

        if(fool.presetsFragment.isHidden()){ return; }
        // Normal mode offers delete, apply and new; while `presetCreate` is set the row switches
        // to select all, select none, cancel and save.
        if(!fool.camUI.presetCreate){
            fool.camUI.setButtonSingle(401,"PRESET_DELETE");
            fool.camUI.setButtonSingle(402,"PRESET_APPLY");
            fool.camUI.setButtonSingle(403,"PRESET_NEW PRESET");

            // A `selectedIDX` of -1 means no list entry is selected, so 400 offers only "export
            // all"; any other index adds the single-preset export.
            if(fool.presetsFragment.list_adapter.selectedIDX != -1){
                fool.camUI.setButtonSingle(400,"PRESET_EXPORT","PRESET_EXPORT_ALL");
            } else{
                fool.camUI.setButtonSingle(400,"PRESET_EXPORT_ALL");
            }
        } else{
            fool.camUI.setButtonSingle(400,"PRESET_SELECT ALL");
            fool.camUI.setButtonSingle(401,"PRESET_SELECT NONE");
            fool.camUI.setButtonSingle(402,"PRESET_CANCEL");
            fool.camUI.setButtonSingle(403,"PRESET_SAVE");
        }



    }


    //LUTS
    public static void lutsButtons(boolean refresh){

        // Without LUT tools, 400 shows the camera LUT toggle when connected and the LUT-tools and
        // user keys when not.
        if(!fool.camUI.lutsTools){
            if(fool.camUI.isConnected) {
                fool.camUI.forgeButton(400, new String[]{"RCP_CAMERA_LUT_ENABLE", "LUT_CAM"}, new Integer[]{10},true, "DIRECT");
            } else {
                fool.camUI.forgeButton(400, new String[]{"LUT_LUT TOOLS",  "LUT_USER"}, new Integer[]{10},true, "DIRECT");
            }

            // `lutMode` is compared by string: BASE, USER, CAM and MEDIA each fill 401 to 403
            // differently, and any other value leaves them as they were.
            if (fool.camUI.lutMode.equals("BASE")){
                // BASE sets only 401 and 403; 402 keeps what it had before, unlike USER, where it
                // gets rename and delete.
                fool.camUI.forgeButton(401, new String[]{"LUT_COPY", "LUT_MODIFY"}, new Integer[]{10},true, "DIRECT");

                fool.camUI.forgeButton(403, new String[]{"LUT_IMPORT","LUT_EXPORT"}, new Integer[]{10},true, "DIRECT");
            } else if (fool.camUI.lutMode.equals("USER")){
                fool.camUI.forgeButton(401, new String[]{"LUT_COPY", "LUT_MODIFY"}, new Integer[]{10},true, "DIRECT");
                fool.camUI.forgeButton(402, new String[]{"LUT_RENAME", "LUT_DELETE"}, new Integer[]{10},true, "DIRECT");

                fool.camUI.forgeButton(403, new String[]{"LUT_IMPORT","LUT_EXPORT"}, new Integer[]{10},true, "DIRECT");
            } else if (fool.camUI.lutMode.equals("CAM")){

                fool.camUI.forgeButton(401, new String[]{"LUT_COPY_CAM", "LUT_COPY_ALL"}, new Integer[]{10},true, "DIRECT");
                // In CAM mode the first key of 402 is an empty string, so only delete is named
                // there.
                fool.camUI.forgeButton(402, new String[]{"", "LUT_DELETE"}, new Integer[]{10},true, "DIRECT");
                fool.camUI.forgeButton(403, new String[]{"LUT_NONE", "LUT_APPLY"}, new Integer[]{10},true, "DIRECT");
            } else if (fool.camUI.lutMode.equals("MEDIA")){
                fool.camUI.forgeButton(401, new String[]{"LUT_COPY_CAM", "LUT_COPY_ALL"}, new Integer[]{10},true, "DIRECT");
                // MEDIA passes two empty keys for 402 and a single key for 403.
                fool.camUI.forgeButton(402, new String[]{"", ""}, new Integer[]{10},true, "DIRECT");
                fool.camUI.forgeButton(403, new String[]{"LUT_NONE"}, new Integer[]{10},true, "DIRECT");
            }

        } else {
            // With LUT tools open only 400 is set; the mode branches that follow are empty.
            fool.camUI.forgeButton(400, new String[]{ "LUT_LUT TOOLS"}, new Integer[]{10},true, "DIRECT");
            if (fool.camUI.lutMode.equals("BASE")){

            } else if (fool.camUI.lutMode.equals("USER")){

            } else if (fool.camUI.lutMode.equals("CAM")){

            }

        }
        // The caller decides whether to refresh, e.g. `lutsButtons(false)` can fill the slots
        // ahead of a later refresh.
        if(refresh) { fool.camUI.refreshButtons("lut buttons"); }
    }

    public static void cdlButtons(boolean refresh){

        // Both this and `lggButtons` test `cdltools`, so when it is set neither writes any slot
        // and only the optional refresh runs.
        if(!fool.camUI.cdltools){


            // Each slot pairs a CDL grading value with a second key: enable, precision, or the L/R
            // and G/B channel keys.
            fool.camUI.setButtonSingle(400, "CDL_OFFSET", "RCP_CDL_ENABLE");

            fool.camUI.setButtonSingle(401, "CDL_POWER", "CDL_PRECISION");
            fool.camUI.setButtonSingle(402, "CDL_SLOPE", "CDL_L", "CDL_R");
            fool.camUI.setButtonSingle(403, "CDL_SATURATION","CDL_G","CDL_B");


        }

        if(refresh) { fool.camUI.refreshButtons("cdl buts"); }



    }

    /**
     * Mirrors `cdlButtons` with lift, gamma and gain in place of offset, power and slope; it uses
     * the same refresh tag "cdl buts".
     */
    public static void lggButtons(boolean refresh){

        if(!fool.camUI.cdltools){


            fool.camUI.setButtonSingle(400, "LGG_LIFT", "RCP_CDL_ENABLE");

            fool.camUI.setButtonSingle(401, "LGG_GAMMA", "LGG_PRECISION");
            fool.camUI.setButtonSingle(402, "LGG_GAIN", "LGG_L", "LGG_R");
            fool.camUI.setButtonSingle(403, "LGG_SATURATION","LGG_G","LGG_B");

        }

        if(refresh) { fool.camUI.refreshButtons("cdl buts"); }



    }
    
    //OVERLAY
    public static void overlayButtons(){

        // The overlay keys are set only when `subMode` is 7036; for any other value this method
        // leaves every slot unchanged.
        if(fool.subMode == 7036) {

            fool.camUI.setButtonSingle(400, "OVERLAY_NONE", "OVERLAY_?", "OVERLAY_+");
            fool.camUI.setButtonSingle(401, "OVERLAY_25%", "OVERLAY_50%", "OVERLAY_75%", "OVERLAY_100%");

            fool.camUI.setButtonSingle(402, "APP_GYRO_OVERLAY");
            fool.camUI.setButtonSingle(403, "APP_PREVIEW_AF_ENABLE");

        }
    }

    //PAGE LAYOUT MENU
    public static void layoutMenu(){



        // Entries are added in order: reset, optional restore, save 1 to 3, the apply entries for
        // banks that hold data, then exit.
        ArrayList<dialogButton> lst = new ArrayList<>();

        dialogButton reset = new dialogButton();
        reset.makeB("☆ RESET TO DEFAULT ☆", new Runnable() { public void run() {
            // The current map is written to the bank-9 key before the layout is cleared, so the
            // restore entry below can bring it back.
            fool.saveMap("customButtonsM9", fool.customBprefs);
            fool.baseActivity.clearLayout();

            fool.camUI.warningBar("DEFAULT BUTTON LAYOUT", fool.cx.deepRed, 1.0F);
            fool.camUI.autoTop(700); fool.camUI.autoTop(701);
        }  }, fool.cx.deepRed);

        lst.add(reset);

        // "nope" is the default returned for a missing key, so the restore entry appears only when
        // bank 9 holds a stored value.
        if(!fool.preferences.getString("customButtonsM9", "nope").equals("nope")){
            dialogButton restore = new dialogButton();
            restore.makeB("RESTORE AUTO-SAVED", new Runnable() { public void run() {
                applyBank(9);
                // Bank 9 is applied first and then removed with `commit`, so the restore entry is
                // gone the next time the menu opens.
                fool.preferences.edit().remove("customButtonsM9").commit();

            }  }, fool.cx.gray);
            lst.add(restore);
        }


        for(int i=1; i<4; i++){
            // The anonymous `Runnable` cannot capture the changing loop variable `i`, so each pass
            // copies it into a final local; the three entries save banks 1, 2 and 3.
            final int fixedSlot = i;

            dialogButton save = new dialogButton();
            save.makeB("➤  SAVE CURRENT TO MEMORY "+ i, new Runnable() { public void run() {
                saveBank(fixedSlot);

            }  }, fool.cx.green);
            lst.add(save);
        }


       for(int i=1; i<4; i++){

           // An apply entry is offered only for banks whose stored value is not "nope"; e.g. if
           // only bank 2 was saved, just "APPLY LAYOUT MEMORY 2" appears.
           if(!fool.preferences.getString("customButtonsM"+ i, "nope").equals("nope")){
               final int fixedSlot = i;
               dialogButton apply = new dialogButton();
               apply.makeB("APPLY LAYOUT MEMORY "+ i +" ➤", new Runnable() { public void run() {
                   applyBank(fixedSlot);

               }  }, fool.cx.gold);
               lst.add(apply);
           }


       }


        dialogButton x = new dialogButton();
        x.makeCancel("EXIT");
        lst.add(x);


        // The array is sized to the list so `toArray` fills it with every entry in list order for
        // the dialog.
        dialogButton[] finalArray = new dialogButton[lst.size()];
        fool.dialogFragment.setupDialog("APP BUTTON LAYOUT", "", "", "", fool.cx.darkGray,  false, lst.toArray(finalArray));
        fool.baseActivity.showFragment("dia");

    }


    /**
     * Copies the `customBPrefs` string into `customButtonsM<slot>`, e.g. slot 2 writes
     * "customButtonsM2"; if `customBPrefs` is missing, "nope" is stored and the menu then treats
     * that bank as empty.
     */
    public static void saveBank(int slot){

        fool.prefs_str("customButtonsM"+ slot, fool.preferences.getString("customBPrefs", "nope"));
        // Slot 9 is the auto-save bank written without a message; slots 1 to 3 show a green
        // confirmation.
        if(slot!=9){
            fool.camUI.warningBar("SAVED CURRENT LAYOUT IN MEMORY "+ slot, fool.cx.green, 2.0F);
        }
    }

    /**
     * Copies bank `customButtonsM<slot>` back into `customBPrefs`; the string must be written
     * before `loadMap` reads it, or the old map would be reloaded; a missing bank copies "nope".
     */
    public static void applyBank(int slot){
        fool.prefs_str("customBPrefs", fool.preferences.getString("customButtonsM"+ slot, "nope"));

        // `recPageMode` is reset to 0 before the map is reloaded and slots 700 and 701 are passed
        // to `autoTop`.
        fool.prefs_int("recPageMode", 0);
        fool.customBprefs = fool.loadMap("customBPrefs");

        fool.camUI.autoTop(700); fool.camUI.autoTop(701);
        // As in `saveBank`, slot 9 is applied without a message while slots 1 to 3 show a gold
        // confirmation.
        if(slot!=9){
            fool.camUI.warningBar("APPLIED LAYOUT MEMORY "+ slot, fool.cx.gold, 2.0F);
        }

    }


}
