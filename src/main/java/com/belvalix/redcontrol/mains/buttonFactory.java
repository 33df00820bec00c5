/*
 * Builds the library of assignable control buttons and renders a preview bitmap for each.
 * createAllUIButs makes one buttonFactory per entry with a name, command strings and mode values.
 * addToLib then derives search tags from these and registers the entry in the static tmpAllButs
 * map, and camera presets, capability checks and the camera's menu nodes add further entries. The
 * map is categorized through getCat and published to fool.appButtonsAll, and the build repeats
 * until the entry count is stable. createBitmaps then feeds the names to four reference multiB
 * views via getNext, and next captures each view, all four sharing the cursor lastB.
 */
package com.belvalix.redcontrol.mains;

import android.graphics.Bitmap;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvalix.redcontrol.UIblocks.multiB;
import com.belvalix.redcontrol.caches.cat;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.tools.buttonSpec;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance describes one library entry. The instance on which createAllUIButs or
 * createBitmaps is called also acts as builder and renderer: it owns allB, lastB, refButton1 to
 * refButton4 and buttonsBitmaps, while built entries use only the descriptive fields.
 */
public class buttonFactory  {


    /**
     * Preview image for this entry. next() sets it on the instance stored in fool.appButtonsAll
     * under the rendered name, and it is null until then.
     */
    public Bitmap bitmap;

    /**
     * Key under which addToLib registers the entry. init overwrites this default, so it survives
     * only on an instance that is never initialized, such as the builder itself.
     */
    public String name="BNAME";
    /**
     * Command strings of the entry, in order. getNext copies them into buttonSpec.IDs, and their
     * count is what prepMulti and setupMultiBMode receive.
     */
    public String[] coms;
    /**
     * Mode values copied into buttonSpec.bmodes. The array need not match coms in length:
     * CAMERA_ID+SLATE passes two commands with the single mode 10. init replaces an empty array
     * with {20}.
     */
    public Integer[] modes;

    /**
     * Search tags built by addToLib and scanned by getCat: the caller's words as given, followed
     * by upper-cased tokens taken from the commands.
     */
    public String[] sort;
    /**
     * Reference parameter of the entry. addToLib fills it only while it is still empty and the
     * entry has exactly one command containing "RCP_". A value assigned before addToLib, as for
     * UPDATE_FW, is therefore kept.
     */
    public String refParam = "";
    public String autoSort = "";
    /**
     * Category id set by getCat; it stays "" when no category keyword matches the entry.
     */
    public String cat = "";
    public float catHue = 0f;
    /**
     * catHue and catOrder come from the matched category. catOrder keeps 30 and catHue keeps 0
     * when getCat finds no match or is never run.
     */
    public int catOrder = 30;
    /**
     * Cleared for entries registered through addToLibPriv. Those entries still enter tmpAllButs
     * like any other; only this flag differs.
     */
    public boolean userSelectable = true;
    /**
     * Four reusable specs, one per reference view mbRef1 to mbRef4. createBitmaps copies each
     * view's b_tag_local into masterTag, and getNext overwrites IDs, bmodes, unikId and assignName
     * for every button it renders.
     */
    private buttonSpec refButton1 = new buttonSpec();
    private buttonSpec refButton2 = new buttonSpec();
    private buttonSpec refButton3 = new buttonSpec();
    private buttonSpec refButton4 = new buttonSpec();
    /**
     * Rendered previews keyed by button name. getNext compares its size with allB to decide that a
     * pass is complete. createBitmaps does not clear it, so names rendered in an earlier pass
     * still count.
     */
    public ConcurrentHashMap<String, Bitmap> buttonsBitmaps = new ConcurrentHashMap<String, Bitmap>();

    /**
     * Static map shared by every instance. createAllUIButs replaces it with a new map at the start
     * of each run and addToLib writes into it, so addToLib cannot run before the first
     * createAllUIButs has created it. Putting the same name twice keeps only the later entry.
     */
    private static HashMap<String, buttonFactory> tmpAllButs;

    /**
     * Snapshot of the names in fool.appButtonsAll, taken by createBitmaps. getNext renders the
     * name at the index it is given.
     */
    private ArrayList<String> allB = new ArrayList<>();

    /**
     * Cursor shared by the four reference views. Each capture in next() increments it, and the
     * view that just finished renders the name at the new index, so the views divide the list
     * among themselves.
     */
    private int lastB = 0;

    private Long stime = 0L;

    /**
     * The two-argument form gives the entry the single mode value 20.
     */
    public void init(String name_, String[] coms_) {
        init(name_, coms_, new Integer[]{20});
    }

    /**
     * Stores the arrays as passed. Only an empty modes array is changed, to {20}; a null modes_
     * throws on the length check before any field is set.
     */
    public void init(String name_, String[] coms_, Integer[] modes_) {

        if (modes_.length == 0) modes_ = new Integer[]{20};

        name = name_;

        coms = coms_;
        modes = modes_;

    }



    /**
     * Same registration as addToLib, but userSelectable is cleared first. The map stores this very
     * object, so the flag is seen by every reader of the map.
     */
    public void addToLibPriv(String[] sorty) {

        userSelectable = false;
        addToLib(sorty);

    }

    public String getName() {

        return name;

    }


    /**
     * Builds sort from the given words plus every "_" token of every command. Listed fragments are
     * skipped, and new tokens are upper-cased and not repeated; the given words keep their case
     * and any duplicates. Example: SHUTTER_ANGLE+DISPLAY with SHUTTER, INTEGRATION, TIME and
     * commands APP_ANGLE, RCP_EXPOSURE_DISPLAY ends as SHUTTER, INTEGRATION, TIME, ANGLE,
     * EXPOSURE, DISPLAY, because APP and RCP are skipped.
     */
    public void addToLib(String[] sorty) {

        // Tokens never used as tags: command prefixes plus digits, X and separators. With this
        // list POW_1 adds nothing, while RCP_POWER_IN_PERCENT_1 adds POWER and PERCENT.
        ArrayList<String> susppars = new ArrayList<String>(Arrays.asList("RCP", "APP", "MX", "1", "2", "0", "POW", "IN", "X", "_", "%", "/"));

        ArrayList<String> preSorty = new ArrayList<String>(Arrays.asList(sorty));

        for (String com : coms) {
            String[] st = com.split("_");
            for (String ss : st) {
                if (!susppars.contains(ss)) {
                    // POWER is dropped only when the same command also has a CDL token. A command
                    // splitting into RCP, CDL, POWER adds CDL but not POWER, while
                    // RCP_POWER_OUT_ENABLE adds POWER, OUT and ENABLE.
                    if ((!ss.equals("POWER")) || ((!(new ArrayList<>(Arrays.asList(st)).contains("CDL"))))) {
                        preSorty = addUppercasedifAbsent(ss, preSorty);
                    }
                }
            }
            // Rebuilt after each command, so after the loop it holds the tags from all commands.
            // With an empty coms the loop never runs and sort keeps its previous value.
            sort = preSorty.toArray(new String[preSorty.size()]);

        }

        // Example: EXPOSURE_ANGLE has only RCP_EXPOSURE_ANGLE, so refParam becomes that string. A
        // two-command entry such as AUDIO_LINK_GAINS keeps an empty refParam, and so does a
        // one-command entry like MEDIA_EJECT whose command lacks "RCP_".
        if (refParam.equals("")) if (coms.length == 1) if (coms[0].contains("RCP_")) refParam = coms[0];

        // Registration by name in the map of the current build. A later put under the same name
        // replaces this instance.
        tmpAllButs.put(name, this);



    }

     /**
      * Rebuild without forcing a bitmap pass when the entry count turns out unchanged.
      */
     public void createAllUIButs() {
         createAllUIButs(false);
     }

    /**
     * Rebuilds the library in a fixed order: built-in entries, then capability-dependent ones,
     * then one per supported camera menu node, so hand-made entries win name clashes with menu
     * nodes. It then assigns categories and publishes the map only when the count differs, posting
     * another rebuild plus bitmap pass 400 ms later. With an equal count it renders bitmaps only
     * when onlyBitmap is true. Each camera-dependent group has its own try, so a failure such as a
     * null camUI skips just that group.
     */
    public void createAllUIButs(boolean onlyBitmap) {


        // A new map rather than a cleared one. The previous map may already be fool.appButtonsAll,
        // and that published map must stay intact while this run fills the new one.
        tmpAllButs = new HashMap<String, buttonFactory>();


        buttonFactory bi = new buttonFactory();
        bi.init("APP_ASSIGN", new String[]{"APP_ASSIGN"}, new Integer[]{10});
        // Private entry whose only given tag is "_". The command adds ASSIGN, since APP is in the
        // skip list.
        bi.addToLibPriv(new String[]{"_"});


        // Preset entries need camUI. loadPresets is called before the CAMERA_PRESET_LIST cache is
        // read, and each item yields one entry.
        if (fool.camUI != null) {
            fool.presetsFragment.loadPresets();

            for (listItem lii : fool.camUI.getCache("CAMERA_PRESET_LIST").listDict) {
                bi = new buttonFactory();
                // Name and command are both APPLY_PRESET_ plus the item string. The tags are
                // PRESET and the item string as returned by fool.deletePathExtension, followed by
                // APPLY and PRESET from the command.
                bi.init("APPLY_PRESET_" + lii.str, new String[]{"APPLY_PRESET_" + lii.str}, new Integer[]{20});
                bi.addToLib(new String[]{"PRESET", fool.deletePathExtension(lii.str)});
            }

        }


        bi = new buttonFactory();
        // Two commands with one mode each, 1 and 10, in command order. refParam stays empty
        // because there is more than one command.
        bi.init("SHUTTER_ANGLE+DISPLAY", new String[]{"APP_ANGLE", "RCP_EXPOSURE_DISPLAY"}, new Integer[]{1, 10});
        bi.addToLib(new String[]{"SHUTTER", "INTEGRATION", "TIME"});

        bi = new buttonFactory();
        // The two-argument init gives mode 20.
        bi.init("EXPOSURE_ANGLE", new String[]{"RCP_EXPOSURE_ANGLE"});
        bi.addToLib(new String[]{"SHUTTER"});

        bi = new buttonFactory();
        bi.init("EXPOSURE_INTEGRATION_TIME", new String[]{"RCP_EXPOSURE_INTEGRATION_TIME"});
        bi.addToLib(new String[]{"SHUTTER"});


        bi = new buttonFactory();
        bi.init("EXPOSURE_DISPLAY", new String[]{"RCP_EXPOSURE_DISPLAY"});
        bi.addToLib(new String[]{"SHUTTER", "INTEGRATION", "TIME", "ANGLE"});

        bi = new buttonFactory();
        bi.init("SHUTTER_DISPLAY_MODE", new String[]{"RCP_SHUTTER_DISPLAY_MODE"});
        bi.addToLib(new String[]{"EXPOSURE", "ANGLE", "INTEGRATION", "TIME"});

        bi = new buttonFactory();
        bi.init("APP_AUDIOVU", new String[]{"APP_AUDIOVU"}, new Integer[]{1});
        bi.addToLib(new String[]{"AUDIO", "TOOLS", "VU"});


        bi = new buttonFactory();
        bi.init("CAM_HISTO", new String[]{"CAM_HISTO"}, new Integer[]{1});
        bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS"});


        bi = new buttonFactory();
        bi.init("HISTO_TRAFFIC", new String[]{"CAM_HISTO", "APP_TRAFFIC"}, new Integer[]{1});
        bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS"});


        // Forced histogram variants, registered only when GIO_SCOPE_ZONE_0 is supported. The empty
        // catch means a null camUI or a failing check leaves out just these eight entries.
        try {
            if (fool.camUI.checkPARAMisSUP("GIO_SCOPE_ZONE_0")) {

                bi = new buttonFactory();
                bi.init("CAM_HISTO_GIO_FORCED", new String[]{"CAM_HISTO_GIO_FORCED"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS", "GIO", "SCOPE"});

                bi = new buttonFactory();
                bi.init("CAM_HISTO_FORCED", new String[]{"CAM_HISTO_FORCED"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS"});

                bi = new buttonFactory();
                bi.init("HISTO_TRAFFIC_FORCED", new String[]{"CAM_HISTO_FORCED", "APP_TRAFFIC"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS"});


                bi = new buttonFactory();
                bi.init("HISTO_TRAFFIC_GIO_FORCED", new String[]{"CAM_HISTO_GIO_FORCED", "APP_TRAFFIC"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS", "GIO", "SCOPE"});

                bi = new buttonFactory();
                // Two forced histogram commands share one mode. A "+" in a name has no meaning
                // here; the name is only the map key.
                bi.init("CAM_HISTO+GIO_FORCED", new String[]{"CAM_HISTO_FORCED", "CAM_HISTO_GIO_FORCED"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS", "GIO", "SCOPE"});


                bi = new buttonFactory();
                bi.init("CAM_HISTO+GIO_FORCED_FULLCOLOR", new String[]{"CAM_HISTO_FORCED", "CAM_HISTO_GIO_FORCED_FULLCOLOR"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS", "GIO", "SCOPE"});


                bi = new buttonFactory();
                bi.init("CAM_HISTO_GIO_FORCED_FULLCOLOR", new String[]{"CAM_HISTO_GIO_FORCED_FULLCOLOR"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS", "GIO", "SCOPE"});

                bi = new buttonFactory();
                bi.init("HISTO_TRAFFIC_GIO_FORCED_FULLCOLOR", new String[]{"CAM_HISTO_GIO_FORCED_FULLCOLOR", "APP_TRAFFIC"}, new Integer[]{1});
                bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS", "GIO", "SCOPE"});


            }
        } catch (Exception ex) {
        }


        bi = new buttonFactory();
        bi.init("APP_RECBUTTON", new String[]{"APP_RECBUTTON"});
        bi.addToLib(new String[]{"RECORD", "REC"});


        bi = new buttonFactory();
        bi.init("APP_TRAFFIC", new String[]{"APP_TRAFFIC"}, new Integer[]{1});
        bi.addToLib(new String[]{"EXPOSURE", "HISTOGRAM", "TOOLS"});


        bi = new buttonFactory();
        // Resulting tags are LOOK, COLOR, SAT, CDL and SATURATION: RCP is skipped, and the two
        // remaining tokens are new, so both are added.
        bi.init("CDL_SATURATION", new String[]{"RCP_CDL_SATURATION"});
        bi.addToLib(new String[]{"LOOK", "COLOR", "SAT"});

        bi = new buttonFactory();
        bi.init("AUDIO_EXTERNAL_LEFT_GAIN", new String[]{"RCP_AUDIO_EXTERNAL_LEFT_GAIN"});
        // The given words LEVEL and EXT come first; the command adds AUDIO, EXTERNAL, LEFT and
        // GAIN.
        bi.addToLib(new String[]{"LEVEL", "EXT"});


        bi = new buttonFactory();
        bi.init("AUDIO_EXTERNAL_RIGHT_GAIN", new String[]{"RCP_AUDIO_EXTERNAL_RIGHT_GAIN"});
        bi.addToLib(new String[]{"LEVEL", "EXT"});

        bi = new buttonFactory();
        // Modes follow command order: 1 for the mute command and 20 for the volume command.
        bi.init("AUDIO_HEADPHONE_MUTE+VOLUME", new String[]{"RCP_AUDIO_HEADPHONE_MUTE", "RCP_HEADPHONE_VOLUME"}, new Integer[]{1, 20});
        bi.addToLib(new String[]{"LEVEL", "MUTE"});

        bi = new buttonFactory();
        bi.init("AUDIO_HEADPHONE_VOLUME+SOURCE", new String[]{"RCP_HEADPHONE_VOLUME", "RCP_AUDIO_HEADPHONE_SOURCE"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"LEVEL"});

        bi = new buttonFactory();
        bi.init("AUDIO_HEADPHONE_MUTE+SOURCE", new String[]{"RCP_AUDIO_HEADPHONE_MUTE", "RCP_AUDIO_HEADPHONE_SOURCE"}, new Integer[]{1, 20});
        bi.addToLib(new String[]{"LEVEL", "MUTE"});


        bi = new buttonFactory();
        bi.init("AUDIO_HEADPHONE_SOURCE+VOLUME_S", new String[]{"RCP_AUDIO_HEADPHONE_SOURCE", "RCP_HEADPHONE_VOLUME"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"LEVEL"});

        bi = new buttonFactory();
        // Three commands paired with three modes: 10, 1 and 10.
        bi.init("AUDIO_HEADPHONE_TRI+VOLUME", new String[]{"RCP_AUDIO_HEADPHONE_SOURCE", "RCP_AUDIO_HEADPHONE_MUTE", "RCP_HEADPHONE_VOLUME"}, new Integer[]{10, 1, 10});
        bi.addToLib(new String[]{"LEVEL"});


        bi = new buttonFactory();
        bi.init("AUDIO_INTERNAL_LEFT_GAIN", new String[]{"RCP_AUDIO_INTERNAL_LEFT_GAIN"});
        bi.addToLib(new String[]{"LEVEL", "INT"});


        bi = new buttonFactory();
        bi.init("AUDIO_INTERNAL_RIGHT_GAIN", new String[]{"RCP_AUDIO_INTERNAL_RIGHT_GAIN"});
        bi.addToLib(new String[]{"LEVEL", "INT"});

        bi = new buttonFactory();
        bi.init("AUDIO_SOURCE", new String[]{"RCP_AUDIO_SOURCE"});
        bi.addToLib(new String[]{"AUDIO"});

        bi = new buttonFactory();
        bi.init("AUDIO_INTERNAL_LINK_GAIN", new String[]{"RCP_AUDIO_INTERNAL_LINK_GAIN"});
        bi.addToLib(new String[]{"INT"});

        bi = new buttonFactory();
        bi.init("AUDIO_EXTERNAL_LINK_GAIN", new String[]{"RCP_AUDIO_EXTERNAL_LINK_GAIN"});
        bi.addToLib(new String[]{"EXT"});

        bi = new buttonFactory();
        bi.init("AUDIO_LINK_GAINS", new String[]{"RCP_AUDIO_INTERNAL_LINK_GAIN", "RCP_AUDIO_EXTERNAL_LINK_GAIN"});
        bi.addToLib(new String[]{"INT", "EXT"});


        bi = new buttonFactory();
        // Two commands but only one mode value. init keeps the shorter array unchanged.
        bi.init("CAMERA_ID+SLATE", new String[]{"RCP_CAMERA_ID", "RCP_SLATE_CAMERA_ID"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "NAME", "LETTER"});

        bi = new buttonFactory();
        bi.init("CLIP_NAME+PLAYBACK_STATE", new String[]{"RCP_CLIP_NAME", "RCP_PLAYBACK_STATE"});
        bi.addToLib(new String[]{"MEDIA"});

        bi = new buttonFactory();
        bi.init("PLAYBACK_STATE", new String[]{"RCP_PLAYBACK_STATE"}, new Integer[]{1});
        bi.addToLib(new String[]{"MEDIA"});

        bi = new buttonFactory();
        // Names may contain spaces. Tags come only from the given words and the commands, never
        // from the name.
        bi.init("MEDIA PERCENT+PLAYBACK_STATE", new String[]{"RCP_MEDIA_PERCENTAGE_REMAINING", "RCP_PLAYBACK_STATE"});
        bi.addToLib(new String[]{"MEDIA"});


        bi = new buttonFactory();
        bi.init("MEDIA TIME+PLAYBACK_STATE", new String[]{"RCP_MEDIA_TIME_REMAINING", "RCP_PLAYBACK_STATE"});
        bi.addToLib(new String[]{"MEDIA"});

        bi = new buttonFactory();
        bi.init("PLAYBACK + MEDIA TIME", new String[]{"RCP_PLAYBACK_STATE", "RCP_MEDIA_TIME_REMAINING"}, new Integer[]{1, 10});
        bi.addToLib(new String[]{"SYSTEM", "CFAST", "REMAIN", "STATUS"});

        bi = new buttonFactory();
        bi.init("CLIP_NAME", new String[]{"RCP_CLIP_NAME"});
        bi.addToLib(new String[]{"MEDIA"});

        bi = new buttonFactory();
        bi.init("CLIP_DURATION", new String[]{"RCP_CLIP_DURATION"}, new Integer[]{20});
        bi.addToLib(new String[]{"MEDIA"});

        bi = new buttonFactory();
        // MEDIA_EJECT lacks "RCP_", so refParam stays empty. The tags become SYSTEM, ACTION, MEDIA
        // and EJECT.
        bi.init("MEDIA_EJECT", new String[]{"MEDIA_EJECT"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "ACTION"});

        bi = new buttonFactory();
        bi.init("MEDIA_STATUS", new String[]{"RCP_MEDIA_STATUS"});
        bi.addToLib(new String[]{"SYSTEM"});

        bi = new buttonFactory();
        bi.init("MEDIA_FORMAT_SECURE", new String[]{"MEDIA_FORMAT_SECURE"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "ACTION"});

        bi = new buttonFactory();
        bi.init("MEDIA_CAPACITY", new String[]{"RCP_MEDIA_CAPACITY"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM"});

        bi = new buttonFactory();
        bi.init("MEDIA_SERIAL_NUMBER", new String[]{"RCP_MEDIA_SERIAL_NUMBER"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM"});


        bi = new buttonFactory();
        bi.init("MEDIA_CLIP_COUNT", new String[]{"RCP_MEDIA_CLIP_COUNT"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM"});


        bi = new buttonFactory();
        bi.init("MEDIA_MODEL_NUMBER", new String[]{"RCP_MEDIA_MODEL_NUMBER"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM"});


        bi = new buttonFactory();
        bi.init("SAVE_LOG", new String[]{"SAVE_LOG"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "ACTION"});


        bi = new buttonFactory();
        bi.init("START_CALIB", new String[]{"START_CALIB"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "CALIBRATION", "SENSOR", "ACTION"});


        bi = new buttonFactory();
        bi.init("UPDATE_FW", new String[]{"UPDATE_FW"}, new Integer[]{10});
        // refParam is set before addToLib, so the automatic fill-in, which only runs on an empty
        // refParam, leaves it alone. Without this line the entry would have no refParam, because
        // its command does not contain "RCP_".
        bi.refParam = "RCP_UPGRADE_CAMERA_FIRMWARE";
        bi.addToLib(new String[]{"SYSTEM", "FIRMWARE", "UPGRADE", "CAMERA", "ACTION"});


        bi = new buttonFactory();
        bi.init("RESET_DEFAULTS", new String[]{"RESET_DEFAULTS"}, new Integer[]{10});
        // Same pattern as UPDATE_FW: the reference parameter differs from the command, so it is
        // assigned by hand before registration.
        bi.refParam = "RCP_RESET_FACTORY_DEFAULTS";
        bi.addToLib(new String[]{"SYSTEM", "ACTION"});


        bi = new buttonFactory();
        bi.init("COLOR_SPACE+DISPLAY_PRESET_SDI_1", new String[]{"RCP_COLOR_SPACE", "RCP_DISPLAY_PRESET_SDI_1"}, new Integer[]{10});
        bi.addToLib(new String[]{"LOOK", "OUTPUT", "MONITOR", "LOG", "709", "HDR"});

        bi = new buttonFactory();
        // Same commands as the previous entry; only the mode (20 instead of 10) and the name
        // differ. The distinct name lets both exist in the map.
        bi.init("COLOR_SPACE+DISPLAY_PRESET_SDI_1_D", new String[]{"RCP_COLOR_SPACE", "RCP_DISPLAY_PRESET_SDI_1"}, new Integer[]{20});
        bi.addToLib(new String[]{"LOOK", "OUTPUT", "MONITOR", "LOG", "709", "HDR"});


        bi = new buttonFactory();
        bi.init("COLOR_SPACE", new String[]{"RCP_COLOR_SPACE"});
        bi.addToLib(new String[]{"LOOK", "MONITOR"});


        bi = new buttonFactory();
        bi.init("COLOR_TEMPERATURE+TINT", new String[]{"RCP_COLOR_TEMPERATURE", "RCP_TINT"}, new Integer[]{10, 20});
        bi.addToLib(new String[]{"LOOK", "WB", "WHITE", "BALANCE", "DAYLIGHT"});

        bi = new buttonFactory();
        bi.init("DISPLAY_PRESET_SDI_1", new String[]{"RCP_DISPLAY_PRESET_SDI_1"});
        bi.addToLib(new String[]{"LOOK", "OUTPUT", "MONITOR", "LOG", "709", "HDR"});


        bi = new buttonFactory();
        // Resulting tags: LOOK, WB, WHITE, BALANCE, DAYLIGHT, EXPOSURE, ISO, COLOR, TEMPERATURE,
        // TINT. Three commands take the modes 20, 10 and 10 in order.
        bi.init("ISO+COLOR_TEMPERATURE+TINT", new String[]{"RCP_ISO", "RCP_COLOR_TEMPERATURE", "RCP_TINT"}, new Integer[]{20, 10, 10});
        bi.addToLib(new String[]{"LOOK", "WB", "WHITE", "BALANCE", "DAYLIGHT", "EXPOSURE"});


        bi = new buttonFactory();
        bi.init("ISO", new String[]{"RCP_ISO"});
        bi.addToLib(new String[]{"EXPOSURE"});


        bi = new buttonFactory();
        // Same command as ISO with mode 10. Entries are told apart by name, so one parameter can
        // have several button forms.
        bi.init("ISO_S", new String[]{"RCP_ISO"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE"});


        bi = new buttonFactory();
        bi.init("OUTPUT_TONE_MAP+ROLL_OFF", new String[]{"RCP_OUTPUT_TONE_MAP", "RCP_ROLL_OFF"}, new Integer[]{10});
        bi.addToLib(new String[]{"LOOK", "HIGHLIGHT", "MONITOR"});

        bi = new buttonFactory();
        bi.init("OUTPUT_TONE_MAP+ROLL_OFF_D", new String[]{"RCP_OUTPUT_TONE_MAP", "RCP_ROLL_OFF"}, new Integer[]{20});
        bi.addToLib(new String[]{"LOOK", "HIGHLIGHT", "MONITOR"});


        bi = new buttonFactory();
        bi.init("OUTPUT_TONE_MAP", new String[]{"RCP_OUTPUT_TONE_MAP"});
        bi.addToLib(new String[]{"LOOK", "MONITOR"});


        bi = new buttonFactory();
        bi.init("PRORES_QUALITY", new String[]{"RCP_PRORES_QUALITY"});
        bi.addToLib(new String[]{"RECORD", "CODEC", "422", "REC"});


        bi = new buttonFactory();
        bi.init("PRORES_RESOLUTION", new String[]{"RCP_PRORES_RESOLUTION"});
        bi.addToLib(new String[]{"RECORD", "CODEC", "422", "REC"});


        bi = new buttonFactory();
        bi.init("PRORES_BAKED-IN", new String[]{"RCP_PRORES_BAKED_IN_SETTINGS"});
        bi.addToLib(new String[]{"RECORD", "CODEC", "422", "REC"});


        bi = new buttonFactory();
        bi.init("R3D_QUALITY", new String[]{"RCP_R3D_QUALITY"});
        bi.addToLib(new String[]{"RECORD", "CODEC", "REDCODE", "REC"});


        bi = new buttonFactory();
        bi.init("RECORD_CODEC", new String[]{"RCP_RECORD_CODEC"});
        // The given words 422 and R3D stay as tags. RCP_RECORD_CODEC adds RECORD and CODEC, while
        // REC is already present.
        bi.addToLib(new String[]{"REDCODE", "PRORES", "QUALITY", "422", "R3D", "REC"});

        bi = new buttonFactory();
        bi.init("RECORD_FORMAT+SENSOR_FPS", new String[]{"RCP_RECORD_FORMAT", "RCP_SENSOR_FRAME_RATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"REC", "RESOLUTION", "FPS"});


        bi = new buttonFactory();
        bi.init("RECORD_FORMAT+SENSOR_FPS_SD", new String[]{"RCP_RECORD_FORMAT", "RCP_SENSOR_FRAME_RATE"}, new Integer[]{10, 20});
        bi.addToLib(new String[]{"REC", "RESOLUTION", "FPS"});

        bi = new buttonFactory();
        bi.init("RECORD_FORMAT+SENSOR_FPS_DUO", new String[]{"RCP_RECORD_FORMAT", "RCP_SENSOR_FRAME_RATE"});
        // No modes argument means mode 20. This sets it apart from the _SD form (10, 20) and the
        // plain form (10) with the same commands.
        bi.addToLib(new String[]{"REC", "RESOLUTION", "FPS"});

        bi = new buttonFactory();
        bi.init("ROLL_OFF", new String[]{"RCP_ROLL_OFF"});
        bi.addToLib(new String[]{"LOOK", "HIGHLIGHT", "MONITOR"});


        bi = new buttonFactory();
        bi.init("SENSOR_CALIBRATION", new String[]{"RCP_SENSOR_CALIBRATION"});
        bi.addToLib(new String[]{"SYSTEM"});


        bi = new buttonFactory();
        bi.init("TALLY_LED_ENABLE", new String[]{"RCP_TALLY_LED_ENABLE"});
        bi.addToLib(new String[]{"SYSTEM", "RECORD", "REC", "INDICATOR"});


        bi = new buttonFactory();
        bi.init("TIMECODE_SOURCE", new String[]{"RCP_TIMECODE_SOURCE"});
        bi.addToLib(new String[]{"AUDIO", "TC"});


        bi = new buttonFactory();
        bi.init("TIMECODE+STATE+SYNC", new String[]{"RCP_TIMECODE", "RCP_TIMECODE_STATE", "RCP_SYNC_STATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO", "TC"});


        bi = new buttonFactory();
        bi.init("TIMECODE+STATE+DM", new String[]{"RCP_TIMECODE", "RCP_TIMECODE_STATE", "RCP_TIMECODE_DISPLAY_MODE"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO", "TC"});

        bi = new buttonFactory();
        bi.init("TC_DISPLAY MODE", new String[]{"RCP_TIMECODE_DISPLAY_MODE"});
        bi.addToLib(new String[]{"AUDIO", "TC"});

        bi = new buttonFactory();
        bi.init("TC_SYNC_STATE", new String[]{"RCP_SYNC_STATE", "RCP_TIMECODE_STATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO"});

        bi = new buttonFactory();
        bi.init("TC_JAM", new String[]{"TC_JAM"}, new Integer[]{10});
        // Like UPDATE_FW, the reference parameter is set by hand. TC_JAM has no "RCP_" and would
        // otherwise leave refParam empty.
        bi.refParam = "RCP_TIMECODE_JAM";
        bi.addToLib(new String[]{"AUDIO", "TC", "TIMECODE"});

        bi = new buttonFactory();
        // No refParam is assigned, so this entry keeps an empty one.
        bi.init("OSTIME_JAM_TC", new String[]{"OSTIME_JAM_TC"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO", "TC", "TIMECODE"});

        bi = new buttonFactory();
        bi.init("GENLOCK_STATE", new String[]{"RCP_GENLOCK_STATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO", "TC", "TIMECODE"});

        bi = new buttonFactory();
        bi.init("TC_SYNC_GENLOCK", new String[]{"RCP_TIMECODE_STATE", "RCP_GENLOCK_STATE", "RCP_SYNC_STATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO", "TC"});

        bi = new buttonFactory();
        bi.init("SYNC_GENLOCK", new String[]{"RCP_GENLOCK_STATE", "RCP_SYNC_STATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO", "TC", "TIMECODE"});


        bi = new buttonFactory();
        bi.init("RECORD_FORMAT D", new String[]{"RCP_RECORD_FORMAT"});
        bi.addToLib(new String[]{"REC", "RESOLUTION", "SENSOR", "SYSTEM"});


        bi = new buttonFactory();
        bi.init("RECORD_FORMAT S", new String[]{"RCP_RECORD_FORMAT"}, new Integer[]{10});
        bi.addToLib(new String[]{"REC", "RESOLUTION", "SENSOR", "SYSTEM"});


        bi = new buttonFactory();
        bi.init("SENSOR_FRAME_RATE D", new String[]{"RCP_SENSOR_FRAME_RATE"}, new Integer[]{20});
        bi.addToLib(new String[]{"RECORD", "EXPOSURE", "REC"});


        bi = new buttonFactory();
        bi.init("SENSOR_FRAME_RATE S", new String[]{"RCP_SENSOR_FRAME_RATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"RECORD", "EXPOSURE", "REC"});

        bi = new buttonFactory();
        bi.init("SLATE_CAMERA_ID_S", new String[]{"RCP_SLATE_CAMERA_ID"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "LETTER"});


        bi = new buttonFactory();
        bi.init("S_SLATE_CAMERA_POS", new String[]{"RCP_SLATE_CAMERA_POS"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "POSITION", "3D", "STEREO"});

        bi = new buttonFactory();
        bi.init("ID_POSITION", new String[]{"RCP_SLATE_CAMERA_ID", "RCP_SLATE_CAMERA_POS"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "NAME", "LETTER", "POSITION", "3D", "STEREO"});


        bi = new buttonFactory();
        bi.init("S_TIMECODE", new String[]{"RCP_TIMECODE"}, new Integer[]{10});
        bi.addToLib(new String[]{"AUDIO", "TC"});


        bi = new buttonFactory();
        bi.init("LUT ENABLE", new String[]{"RCP_CAMERA_LUT_ENABLE"}, new Integer[]{20});
        bi.addToLib(new String[]{"MONITOR", "LUT"});


        bi = new buttonFactory();
        bi.init("CDL ENABLE", new String[]{"RCP_CDL_ENABLE"}, new Integer[]{20});
        bi.addToLib(new String[]{"MONITOR", "CDL"});

        bi = new buttonFactory();
        // The second command is an empty string. Splitting "" on "_" yields one empty token, which
        // is not in the skip list, so sort also gets an empty tag.
        bi.init("CDL ENABLE HALF", new String[]{"RCP_CDL_ENABLE", ""}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"MONITOR", "CDL"});

        bi = new buttonFactory();
        // Two commands sharing the single mode 20.
        bi.init("CDL+LUT ENABLE", new String[]{"RCP_CDL_ENABLE", "RCP_CAMERA_LUT_ENABLE"}, new Integer[]{20});
        bi.addToLib(new String[]{"MONITOR", "CDL", "LUT"});


        bi = new buttonFactory();
        bi.init("LUT + ENABLE", new String[]{"RCP_CAMERA_LUT", "RCP_CAMERA_LUT_ENABLE"}, new Integer[]{10, 10});
        bi.addToLib(new String[]{"MONITOR", "LUT"});


        bi = new buttonFactory();
        // Same two commands as LUT + ENABLE in the opposite order, with modes 20 and 10. The order
        // of coms is the order getNext passes on.
        bi.init("ENABLE + LUT", new String[]{"RCP_CAMERA_LUT_ENABLE", "RCP_CAMERA_LUT"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"MONITOR", "LUT"});


        bi = new buttonFactory();
        bi.init("LUT", new String[]{"RCP_CAMERA_LUT"}, new Integer[]{10});
        bi.addToLib(new String[]{"MONITOR", "LUT"});


        bi = new buttonFactory();
        bi.init("CALIBRATION_STATUS_INTEGRATION_TIME", new String[]{"RCP_CALIBRATION_STATUS_INTEGRATION_TIME"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("CALIBRATION_STATUS_TEMPERATURE", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("CALIBRATION_STATUS_INTEGRATION_TIME D", new String[]{"RCP_CALIBRATION_STATUS_INTEGRATION_TIME"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("CALIBRATION_STATUS_TEMPERATURE D", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("T/E", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE", "RCP_CALIBRATION_STATUS_INTEGRATION_TIME"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("E+", new String[]{"RCP_CALIBRATION_STATUS_INTEGRATION_TIME", "RCP_CURRENT_CALIBRATION_INTEGRATION_TIME"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("T+", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE", "RCP_CURRENT_CALIBRATION_TEMPERATURE"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        // Four commands with one mode. They add CALIBRATION, STATUS, CURRENT, INTEGRATION and TIME
        // once each; TEMPERATURE is already a given word.
        bi.init("T+E+", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE", "RCP_CURRENT_CALIBRATION_TEMPERATURE", "RCP_CALIBRATION_STATUS_INTEGRATION_TIME", "RCP_CURRENT_CALIBRATION_INTEGRATION_TIME"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("TE++", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE", "RCP_CALIBRATION_STATUS_INTEGRATION_TIME", "RCP_CURRENT_CALIBRATION_TEMPERATURE", "RCP_CURRENT_CALIBRATION_INTEGRATION_TIME"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("T++", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE", "RCP_CURRENT_CALIBRATION_TEMPERATURE", "RCP_TEMPERATURE_SB"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("T+SENSOR", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE", "RCP_TEMPERATURE_SB"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("TE+++", new String[]{"RCP_CALIBRATION_STATUS_TEMPERATURE", "RCP_CALIBRATION_STATUS_INTEGRATION_TIME", "RCP_CURRENT_CALIBRATION_TEMPERATURE", "RCP_TEMPERATURE_SB"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("CURRENT_CALIBRATION_INTEGRATION_TIME", new String[]{"RCP_CURRENT_CALIBRATION_INTEGRATION_TIME"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        bi.init("CURRENT_CALIBRATION_TEMPERATURE", new String[]{"RCP_CURRENT_CALIBRATION_TEMPERATURE"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("TEMPERATURE_PCM", new String[]{"RCP_TEMPERATURE_PCM"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("TEMPERATURE_LEVEL", new String[]{"RCP_TEMPERATURE_LEVEL"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});

        bi = new buttonFactory();
        // The name itself starts with RCP_, but refParam is still taken from the single command,
        // which is the same string.
        bi.init("RCP_TEMPERATURE_IOB", new String[]{"RCP_TEMPERATURE_IOB"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("RCP_TEMPERATURE_PL", new String[]{"RCP_TEMPERATURE_PL"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("RCP_TEMPERATURE_PS", new String[]{"RCP_TEMPERATURE_PS"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("RCP_TEMPERATURE_SB", new String[]{"RCP_TEMPERATURE_SB"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE", "SENSOR"});


        bi = new buttonFactory();
        // Four temperature commands share mode 10. The tags add TEMPERATURE only once, since it is
        // already given.
        bi.init("TEMPERATURE_PCM_IOB_PL_PS", new String[]{"RCP_TEMPERATURE_PCM", "RCP_TEMPERATURE_IOB", "RCP_TEMPERATURE_PL", "RCP_TEMPERATURE_PS"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "TEMPERATURE"});


        bi = new buttonFactory();
        bi.init("CAMERA_PIN", new String[]{"RCP_CAMERA_PIN"});
        bi.addToLib(new String[]{"SYSTEM"});

        bi = new buttonFactory();
        bi.init("CAMERA_ID", new String[]{"RCP_CAMERA_ID"});
        bi.addToLib(new String[]{"SYSTEM", "NAME"});


        bi = new buttonFactory();
        bi.init("CAMERA_TYPE", new String[]{"RCP_CAMERA_TYPE"});
        bi.addToLib(new String[]{"SYSTEM"});

        bi = new buttonFactory();
        bi.init("CAMERA_FIRMWARE_VERSION", new String[]{"RCP_CAMERA_FIRMWARE_VERSION"});
        bi.addToLib(new String[]{"SYSTEM", "FW"});

        bi = new buttonFactory();
        bi.init("SYS_TIME", new String[]{"RCP_TIME"});
        bi.addToLib(new String[]{"SYSTEM", "DATE"});

        bi = new buttonFactory();
        bi.init("SYS_TIMEZONE", new String[]{"RCP_TIMEZONE"});
        bi.addToLib(new String[]{"SYSTEM", "TIME", "DATE"});

        bi = new buttonFactory();
        bi.init("SYS_DATE", new String[]{"RCP_DATE"});
        bi.addToLib(new String[]{"SYSTEM", "TIME"});


        bi = new buttonFactory();
        // Single app-side command with mode 1. APP is skipped, so ANGLE is the only tag taken from
        // the command.
        bi.init("ANGLE_ONLY", new String[]{"APP_ANGLE"}, new Integer[]{1});
        bi.addToLib(new String[]{"EXPOSURE", "SHUTTER"});


        bi = new buttonFactory();
        bi.init("AUDIO_HEADPHONE_MUTE S", new String[]{"RCP_AUDIO_HEADPHONE_MUTE"}, new Integer[]{1});
        bi.addToLib(new String[]{"LEVEL"});


        bi = new buttonFactory();
        bi.init("AUDIO_VOLUME HEADPHONE", new String[]{"RCP_HEADPHONE_VOLUME"});
        bi.addToLib(new String[]{"AUDIO", "LEVEL"});


        bi = new buttonFactory();
        bi.init("PROJ_FPS", new String[]{"RCP_PROJECT_FRAME_RATE"}, new Integer[]{20});
        bi.addToLib(new String[]{"RECORD", "SENSOR", "FPS", "REC"});


        bi = new buttonFactory();
        bi.init("PROJ_FPS_S", new String[]{"RCP_PROJECT_FRAME_RATE"}, new Integer[]{10});
        bi.addToLib(new String[]{"RECORD", "SENSOR", "FPS", "REC"});

        bi = new buttonFactory();
        bi.init("MEDIA_PERCENTAGE", new String[]{"RCP_MEDIA_PERCENTAGE_REMAINING"});
        bi.addToLib(new String[]{"SYSTEM", "CFAST", "REMAIN", "STATUS"});


        bi = new buttonFactory();
        bi.init("MEDIA_PERCENTAGE_TIME", new String[]{"RCP_MEDIA_PERCENTAGE_REMAINING", "RCP_MEDIA_TIME_REMAINING"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"SYSTEM", "CFAST", "REMAIN", "STATUS"});

        bi = new buttonFactory();
        bi.init("MEDIA_PERCENTAGE_TIME_S", new String[]{"RCP_MEDIA_PERCENTAGE_REMAINING", "RCP_MEDIA_TIME_REMAINING"}, new Integer[]{10});
        bi.addToLib(new String[]{"SYSTEM", "CFAST", "REMAIN", "STATUS"});


        bi = new buttonFactory();
        bi.init("MEDIA_TIME", new String[]{"RCP_MEDIA_TIME_REMAINING"});
        bi.addToLib(new String[]{"SYSTEM", "CFAST", "STATUS"});


        bi = new buttonFactory();
        bi.init("COLOR_TEMPERATURE", new String[]{"RCP_COLOR_TEMPERATURE"});
        bi.addToLib(new String[]{"LOOK", "COLOR", "WB", "WHITE", "BALANCE", "DAYLIGHT"});


        bi = new buttonFactory();
        bi.init("TINT", new String[]{"RCP_TINT"});
        bi.addToLib(new String[]{"LOOK", "COLOR", "TEMPERATURE", "WB", "WHITE", "BALANCE"});


        bi = new buttonFactory();
        bi.init("FORMAT_ARG_EDGECODE", new String[]{"RCP_FORMAT_ARG_EDGECODE"});
        bi.addToLib(new String[]{"MEDIA", "SYSTEM"});

        bi = new buttonFactory();
        bi.init("FORMAT_ARG_CAMERA_ID", new String[]{"RCP_FORMAT_ARG_CAMERA_ID"});
        bi.addToLib(new String[]{"MEDIA", "SYSTEM"});

        bi = new buttonFactory();
        bi.init("FORMAT_ARG_CAMERA_POS", new String[]{"RCP_FORMAT_ARG_CAMERA_POS"});
        bi.addToLib(new String[]{"MEDIA", "SYSTEM"});


        bi = new buttonFactory();
        bi.init("FORMAT_ARG_REEL_NO", new String[]{"RCP_FORMAT_ARG_REEL_NO"});
        bi.addToLib(new String[]{"MEDIA", "SYSTEM"});

        bi = new buttonFactory();
        bi.init("AF_ENABLE", new String[]{"RCP_AF_ENABLE"}, new Integer[]{20});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("AF_MODE", new String[]{"RCP_AF_MODE"});
        bi.addToLib(new String[]{"LENS", "FOCUS"});

        bi = new buttonFactory();
        bi.init("AF_ENABLE+MODE", new String[]{"RCP_AF_ENABLE", "RCP_AF_MODE"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("AF_POSITION+SIZE", new String[]{"RCP_AF_POSITION", "RCP_AF_SIZE"}, new Integer[]{10, 10});
        bi.addToLib(new String[]{"LENS", "FOCUS"});

        bi = new buttonFactory();
        bi.init("AF_POSITION", new String[]{"RCP_AF_POSITION"});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("AF_SIZE", new String[]{"RCP_AF_SIZE"});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("AF_START", new String[]{"AF_START"}, new Integer[]{10});
        bi.addToLib(new String[]{"LENS", "FOCUS", "ACTION"});


        bi = new buttonFactory();
        bi.init("AF_STOP", new String[]{"AF_STOP"}, new Integer[]{10});
        bi.addToLib(new String[]{"LENS", "FOCUS", "ACTION"});


        bi = new buttonFactory();
        bi.init("APP_FACE_TRACKING", new String[]{"APP_FACE_TRACKING"}, new Integer[]{10});
        bi.addToLib(new String[]{"AF", "FOCUS", "FACE", "TRACKING"});


        bi = new buttonFactory();
        bi.init("RF_RING", new String[]{"RCP_RF_RING_ENABLE", "RCP_RF_RING_CONTROL"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"LENS", "EXPOSURE", "TOOLS"});


        bi = new buttonFactory();
        bi.init("AF_START_STOP", new String[]{"AF_START", "AF_STOP"}, new Integer[]{10});
        bi.addToLib(new String[]{"LENS", "FOCUS", "ACTION"});


        bi = new buttonFactory();
        bi.init("FOCUS_DIST_DISPLAY_MODE", new String[]{"RCP_FOCUS_DIST_DISPLAY_MODE"}, new Integer[]{20});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("LENS_FOCAL_LENGTH", new String[]{"RCP_LENS_FOCAL_LENGTH"}, new Integer[]{20});
        bi.addToLib(new String[]{"LENS", "FOCUS"});

        bi = new buttonFactory();
        bi.init("LENS_FOCUS_DISTANCE", new String[]{"RCP_LENS_FOCUS_DISTANCE"}, new Integer[]{20});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("LENS_FOCUS_DISTANCE_S", new String[]{"RCP_LENS_FOCUS_DISTANCE"}, new Integer[]{10});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("LENS_FOCAL_FOCUS_DISTANCE", new String[]{"RCP_LENS_FOCAL_LENGTH", "RCP_LENS_FOCUS_DISTANCE"}, new Integer[]{20});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("LENS_IS_STATUS", new String[]{"RCP_LENS_IS_STATUS"}, new Integer[]{20});
        bi.addToLib(new String[]{"LENS", "FOCUS"});


        bi = new buttonFactory();
        bi.init("FOCUS_DRAG", new String[]{"FOCUS_DRAG"});
        bi.addToLib(new String[]{"LENS", "FOCUS", "DISTANCE"});


        bi = new buttonFactory();
        bi.init("IRIS_DRAG", new String[]{"IRIS_DRAG"});
        bi.addToLib(new String[]{"LENS", "IRIS", "APERTURE"});


        bi = new buttonFactory();
        bi.init("APERTURE_VALUE", new String[]{"RCP_APERTURE"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "LENS", "IRIS"});


        bi = new buttonFactory();
        bi.init("APERTURE", new String[]{"RCP_APERTURE"});
        bi.addToLib(new String[]{"EXPOSURE", "LENS", "IRIS"});


        bi = new buttonFactory();
        bi.init("APERTURE_LIST_MODE", new String[]{"RCP_APERTURE_LIST_MODE"});
        bi.addToLib(new String[]{"EXPOSURE", "LENS", "IRIS"});


        bi = new buttonFactory();
        bi.init("LENS_MARKS_1", new String[]{"LENS_M0", "LENS_M1", "LENS_M2", "LENS_M3"}, new Integer[]{10});
        bi.addToLib(new String[]{"FOCUS", "LENS", "MARK", "IRIS", "APERTURE"});


        bi = new buttonFactory();
        bi.init("LENS_MARKS_2", new String[]{"LENS_M4", "LENS_M5", "LENS_M6", "LENS_MX"}, new Integer[]{10});
        bi.addToLib(new String[]{"FOCUS", "LENS", "MARK", "IRIS", "APERTURE"});


        bi = new buttonFactory();
        bi.init("FOCUS_RACK", new String[]{"LENS_RACKSPEED", "LENS_RACK_CURVE"}, new Integer[]{10});
        bi.addToLib(new String[]{"FOCUS", "LENS", "MARK", "IRIS", "APERTURE"});


        bi = new buttonFactory();
        bi.init("FALSE_COLOR ENABLE", new String[]{"RCP_FALSE_COLOR_ENABLE"});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "VIDEO", "CHECK"});


        bi = new buttonFactory();
        bi.init("FALSE_COLOR_MODE", new String[]{"RCP_FALSE_COLOR_MODE"});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "VIDEO", "CHECK"});


        bi = new buttonFactory();
        bi.init("FALSE_COLOR + MODE", new String[]{"RCP_FALSE_COLOR_ENABLE", "RCP_FALSE_COLOR_MODE"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "VIDEO"});


        bi = new buttonFactory();
        bi.init("PEAKING_COLOR", new String[]{"RCP_PEAKING_COLOR"});
        bi.addToLib(new String[]{"FOCUS", "TOOLS"});


        bi = new buttonFactory();
        bi.init("LOG VIEW", new String[]{"LOG_VIEW"});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS"});


        bi = new buttonFactory();
        bi.init("FALSE COLOR", new String[]{"FALSE_COLOR"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "VIDEO", "CHECK"});


        bi = new buttonFactory();
        bi.init("PEAK", new String[]{"PEAK"});
        bi.addToLib(new String[]{"TOOLS", "PEAKING", "FOCUS", "CHECK"});


        bi = new buttonFactory();
        bi.init("LOG VIEW_ENABLE", new String[]{"RCP_LOG_VIEW_ENABLE"});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS"});


        bi = new buttonFactory();
        bi.init("PEAKING + MODE + LVL", new String[]{"RCP_PEAKING_ENABLE", "RCP_PEAKING_MODE", "RCP_PEAKING_LEVEL"}, new Integer[]{20, 10, 10});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "CHECK"});


        bi = new buttonFactory();
        bi.init("PEAKING", new String[]{"RCP_PEAKING_ENABLE"});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "CHECK"});


        bi = new buttonFactory();
        bi.init("PEAKING_ENABLE + MODE", new String[]{"RCP_PEAKING_ENABLE", "RCP_PEAKING_MODE"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "CHECK"});


        bi = new buttonFactory();
        bi.init("PEAKING LEVEL", new String[]{"RCP_PEAKING_LEVEL"});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "CHECK"});


        bi = new buttonFactory();
        bi.init("PEAKING ENABLE + LEVEL", new String[]{"RCP_PEAKING_ENABLE", "RCP_PEAKING_LEVEL"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "CHECK"});


        bi = new buttonFactory();
        bi.init("PEAKING_MODE", new String[]{"RCP_PEAKING_MODE"});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "CHECK"});


        bi = new buttonFactory();
        bi.init("PEAKING_LEVEL + COLOR", new String[]{"RCP_PEAKING_LEVEL", "RCP_PEAKING_COLOR"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "CHECK"});


        bi = new buttonFactory();
        bi.init("WIFI_MODE", new String[]{"RCP_WIFI_MODE"});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_STATUS", new String[]{"RCP_WIFI_STATUS"});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});


        bi = new buttonFactory();
        bi.init("WIFI_MODE+STATUS", new String[]{"RCP_WIFI_MODE", "RCP_WIFI_STATUS"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_BAND", new String[]{"RCP_WIFI_ADHOC_BAND"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_CHANNEL", new String[]{"RCP_WIFI_ADHOC_CHANNEL"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_BAND+CHANNEL", new String[]{"RCP_WIFI_ADHOC_BAND", "RCP_WIFI_ADHOC_CHANNEL"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_ADHOC_PASSWORD", new String[]{"RCP_WIFI_ADHOC_PASSWORD"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_ADHOC_SSID", new String[]{"RCP_WIFI_ADHOC_SSID"}, new Integer[]{20});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_ADHOC_SSID+PSW", new String[]{"RCP_WIFI_ADHOC_SSID", "RCP_WIFI_ADHOC_PASSWORD"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});

        bi = new buttonFactory();
        bi.init("WIFI_ADHOC_SSID+CHANNEL", new String[]{"RCP_WIFI_ADHOC_SSID", "RCP_WIFI_ADHOC_CHANNEL"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"SYSTEM", "COMMUNICATION", "NETWORK"});


        bi = new buttonFactory();
        bi.init("LIVESTREAM_ENABLE", new String[]{"RCP_LIVESTREAM_ENABLE"});
        bi.addToLib(new String[]{"SYSTEM", "LIVE", "STREAM", "MONITORING", "PREVIEW", "VIDEO"});


        bi = new buttonFactory();
        bi.init("LIVESTREAM_QUALITY", new String[]{"RCP_LIVESTREAM_QUALITY"});
        bi.addToLib(new String[]{"SYSTEM", "LIVE", "STREAM", "MONITORING", "PREVIEW", "VIDEO"});

        bi = new buttonFactory();
        // Enable and quality commands with modes 20 and 10. Tags gain LIVESTREAM, ENABLE and
        // QUALITY.
        bi.init("LIVESTREAM_ENABLE+QUALITY", new String[]{"RCP_LIVESTREAM_ENABLE", "RCP_LIVESTREAM_QUALITY"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"SYSTEM", "LIVE", "STREAM", "MONITORING", "PREVIEW", "VIDEO"});


        bi = new buttonFactory();
        bi.init("ZEBRA_1_ENABLE", new String[]{"RCP_ZEBRA_1_ENABLE"});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});


        bi = new buttonFactory();
        bi.init("ZEBRA_1_HIGH_IRE", new String[]{"RCP_ZEBRA_1_HIGH_IRE"});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});


        bi = new buttonFactory();
        bi.init("ZEBRA_1_LOW_IRE", new String[]{"RCP_ZEBRA_1_LOW_IRE"});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});


        bi = new buttonFactory();
        // Enable, low and high commands with modes 20, 10 and 10. ZEBRA, 1, IRE and so on come
        // from the commands; the token 1 is skipped.
        bi.init("ZEBRA_1", new String[]{"RCP_ZEBRA_1_ENABLE", "RCP_ZEBRA_1_LOW_IRE", "RCP_ZEBRA_1_HIGH_IRE"}, new Integer[]{20, 10, 10});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});

        bi = new buttonFactory();
        bi.init("ZEBRA_2_ENABLE", new String[]{"RCP_ZEBRA_2_ENABLE"});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});

        bi = new buttonFactory();
        bi.init("ZEBRA_2_HIGH_IRE", new String[]{"RCP_ZEBRA_2_HIGH_IRE"});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});

        bi = new buttonFactory();
        bi.init("ZEBRA_2_LOW_IRE", new String[]{"RCP_ZEBRA_2_LOW_IRE"});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});

        bi = new buttonFactory();
        // No modes argument, so both enable commands share the default mode 20.
        bi.init("ZEBRA_1+2", new String[]{"RCP_ZEBRA_1_ENABLE", "RCP_ZEBRA_2_ENABLE"});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});

        bi = new buttonFactory();
        bi.init("ZEBRA_2", new String[]{"RCP_ZEBRA_2_ENABLE", "RCP_ZEBRA_2_LOW_IRE", "RCP_ZEBRA_2_HIGH_IRE"}, new Integer[]{20, 10, 10});
        bi.addToLib(new String[]{"TOOLS", "EXPOSURE"});


        bi = new buttonFactory();
        bi.init("FRAME_GUIDE_1_ENABLE", new String[]{"RCP_FRAME_GUIDE_1_ENABLE"});
        bi.addToLib(new String[]{"GUIDE", "MONITORING"});


        bi = new buttonFactory();
        bi.init("FRAME_GUIDE_2_ENABLE", new String[]{"RCP_FRAME_GUIDE_2_ENABLE"});
        bi.addToLib(new String[]{"GUIDE", "MONITORING"});


        bi = new buttonFactory();
        bi.init("FRAME_GUIDE_3_ENABLE", new String[]{"RCP_FRAME_GUIDE_3_ENABLE"});
        bi.addToLib(new String[]{"GUIDE", "MONITORING"});

        bi = new buttonFactory();
        bi.init("CENTER_GUIDE_ENABLE", new String[]{"RCP_CENTER_GUIDE_ENABLE"});
        bi.addToLib(new String[]{"GUIDE", "MONITORING"});


        // These power entries depend on connectedCam.isKomodo(). If camUI or connectedCam is null,
        // or the check throws, both branches are skipped and none of them exists. Both branches
        // register DC + BATT and DEVICE + CAM BATTERIES with different commands, so those names
        // exist whichever branch runs.
        try {

            if (fool.camUI.connectedCam.isKomodo()) {

                bi = new buttonFactory();
                // Tags end as BATTERY, POWER and PERCENT. POW_1 and POW_2 add nothing because POW,
                // 1 and 2 are skipped, and IN is skipped too.
                bi.init("BATTERY 1 / 2", new String[]{"POW_1", "POW_2", "RCP_POWER_IN_PERCENT_1", "RCP_POWER_IN_PERCENT_2"}, new Integer[]{10});
                bi.addToLib(new String[]{"BATTERY"});

                bi = new buttonFactory();
                bi.init("BATTERY 1 / 2 CURRENT", new String[]{"POW_1", "POW_2", "RCP_POWER_IN_VOLTAGE_1", "RCP_POWER_IN_VOLTAGE_2"}, new Integer[]{10});
                bi.addToLib(new String[]{"BATTERY"});

                bi = new buttonFactory();
                // POW_VOLT adds VOLT, and POW_0 adds nothing because 0 is skipped, giving BATTERY,
                // POWER, VOLTAGE, DC, VOLT.
                bi.init("DC + BATTERY 1 / 2 + CURRENT", new String[]{"POW_0", "POW_VOLT", "POW_1", "POW_2"}, new Integer[]{10});
                bi.addToLib(new String[]{"BATTERY", "POWER", "VOLTAGE", "DC"});

                bi = new buttonFactory();
                bi.init("DC + BATT", new String[]{"POW_0", "POW_PERC", "POW_1", "POW_2"}, new Integer[]{10});
                bi.addToLib(new String[]{"BATTERY", "POWER", "VOLTAGE", "DC"});

                bi = new buttonFactory();
                bi.init("DEVICE + CAM BATTERIES", new String[]{"DEVICE_BATTERY", "POW_1", "POW_2"});
                bi.addToLib(new String[]{"BATTERY", "POWER", "PHONE"});

            } else {

                bi = new buttonFactory();
                bi.init("DC + BATT", new String[]{"POW_0", "POW_PERC", "POW_1", "POW_AMP"}, new Integer[]{10});
                bi.addToLib(new String[]{"BATTERY", "POWER", "VOLTAGE", "DC"});

                bi = new buttonFactory();
                bi.init("DEVICE + CAM BATTERIES", new String[]{"DEVICE_BATTERY", "POW_0", "POW_1"});
                bi.addToLib(new String[]{"BATTERY", "POWER", "PHONE"});

            }
        } catch (Exception ex) {
        }


        bi = new buttonFactory();
        // POW_X adds nothing, X being skipped, while POW_AMP and POW_PERC add AMP and PERC. The
        // mode 10 is shared by all three commands.
        bi.init("SMART POWER 3", new String[]{"POW_X", "POW_AMP", "POW_PERC"}, new Integer[]{10});
        bi.addToLib(new String[]{"BATTERY", "POWER", "VOLTAGE", "DC"});


        bi = new buttonFactory();
        bi.init("SMART POWER LARGE", new String[]{"POW_X"});
        bi.addToLib(new String[]{"BATTERY", "POWER", "DC"});


        bi = new buttonFactory();
        bi.init("POWER_OUT", new String[]{"RCP_POWER_OUT_ENABLE"}, new Integer[]{20});
        bi.addToLib(new String[]{"POWER"});


        bi = new buttonFactory();
        // DEVICE_BATTERY adds DEVICE and BATTERY to POWER and PHONE, with mode 1.
        bi.init("DEVICE_BATTERY", new String[]{"DEVICE_BATTERY"}, new Integer[]{1});
        bi.addToLib(new String[]{"POWER", "PHONE"});

        bi = new buttonFactory();
        bi.init("DEVICE + SMART POWER", new String[]{"DEVICE_BATTERY", "POW_X", "POW_PERC"}, new Integer[]{10});
        bi.addToLib(new String[]{"BATTERY", "POWER", "PHONE"});


        bi = new buttonFactory();
        // Named REBOOT while its command is RCP_SHUTDOWN. The name is only the map key; refParam
        // becomes RCP_SHUTDOWN.
        bi.init("REBOOT", new String[]{"RCP_SHUTDOWN"}, new Integer[]{10});
        bi.addToLib(new String[]{"POWER", "FOOL"});


        bi = new buttonFactory();
        bi.init("SNAPSHOT", new String[]{"SNAPSHOT"}, new Integer[]{10});
        bi.addToLib(new String[]{"FRAME", "CAPTURE", "STORE", "REF", "SNAPSHOT", "PHOTO"});


        bi = new buttonFactory();
        bi.init("FRAME_OVERLAY", new String[]{"FRAME_OVERLAY"}, new Integer[]{10});
        // Registered as private, so userSelectable is false. Its tags still include FRAME and
        // OVERLAY twice over: once given and once from the command.
        bi.addToLibPriv(new String[]{"FRAME", "OVERLAY", "STREAM", "CUSTOM", "LINES", "KUBRICK"});


        bi = new buttonFactory();
        bi.init("EXPOSURE_ADJUST", new String[]{"RCP_EXPOSURE_ADJUST"});
        bi.addToLib(new String[]{"ISO"});


        bi = new buttonFactory();
        // ISO and exposure adjust with modes 20 and 10. Tags: ISO, EXPOSURE, ADJUST.
        bi.init("ISO+EXPOSURE_ADJUST", new String[]{"RCP_ISO", "RCP_EXPOSURE_ADJUST"}, new Integer[]{20, 10});
        bi.addToLib(new String[]{"ISO"});


        bi = new buttonFactory();
        bi.init("MAG_SDI", new String[]{"MAG_SDI"}, new Integer[]{10});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR", "MAGNIFY"});


        bi = new buttonFactory();
        bi.init("MAG_LCD", new String[]{"MAG_LCD"}, new Integer[]{10});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR", "MAGNIFY"});


        bi = new buttonFactory();
        // Only "_" splits commands, so this command yields the tags MAG and LCD+SDI.
        bi.init("MAG_LCD+SDI", new String[]{"MAG_LCD+SDI"}, new Integer[]{10});
        bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR", "MAGNIFY"});


        bi = new buttonFactory();
        // Four commands with one mode. LOG_VIEW, FALSE_COLOR, PEAK and MAG_LCD add LOG, VIEW,
        // FALSE, COLOR, PEAK, MAG and LCD; PEAK differs from the given PEAKING, so both stay.
        bi.init("CHECK TOOLS", new String[]{"LOG_VIEW", "FALSE_COLOR", "PEAK", "MAG_LCD"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "PEAKING", "FOCUS", "CHECK", "MAGNIFY"});


        bi = new buttonFactory();
        bi.init("SDI_COLOR_SETTING", new String[]{"RCP_SDI_COLOR_SETTING"}, new Integer[]{20});
        bi.addToLib(new String[]{"MONITOR", "LOG", "LUT"});


        bi = new buttonFactory();
        // Same set as CHECK TOOLS except that the last command is MAG_SDI, which adds SDI instead
        // of LCD.
        bi.init("CHECK TOOLS SDI", new String[]{"LOG_VIEW", "FALSE_COLOR", "PEAK", "MAG_SDI"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "PEAKING", "FOCUS", "CHECK", "MAGNIFY"});


        bi = new buttonFactory();
        bi.init("CHECK TOOLS LCD + SDI", new String[]{"LOG_VIEW", "FALSE_COLOR", "PEAK", "MAG_LCD+SDI"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "PEAKING", "FOCUS", "CHECK", "MAGNIFY"});

        bi = new buttonFactory();
        // TOOLENAB_LCD adds TOOLENAB and LCD as separate tags. Unlike its two siblings, this entry
        // is not given MAGNIFY.
        bi.init("CHECK TOOLS ENABLER", new String[]{"PEAK", "FALSE_COLOR", "TOOLENAB_LCD", "MAG_LCD"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "PEAKING", "FOCUS", "CHECK"});


        bi = new buttonFactory();
        bi.init("CHECK TOOLS ENABLER SDI", new String[]{"PEAK", "FALSE_COLOR", "TOOLENAB_SDI", "MAG_SDI"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "PEAKING", "FOCUS", "CHECK", "MAGNIFY"});


        bi = new buttonFactory();
        bi.init("CHECK TOOLS ENABLER LCD + SDI", new String[]{"PEAK", "FALSE_COLOR", "TOOLENAB_LCD+SDI", "MAG_LCD+SDI"}, new Integer[]{10});
        bi.addToLib(new String[]{"EXPOSURE", "TOOLS", "PEAKING", "FOCUS", "CHECK", "MAGNIFY"});


        // RAPTROR STUFF

        try {

            // Defaults for the isKomodo() branch and for any camera matching none of the three
            // checks: one display, TOP_LCD, and one SDI output, "1". The other branches replace
            // them before the per-output loops run.
            String[] camLCDS = new String[]{"TOP_LCD"};
            String[] camSDIS = new String[]{"1"};

            if (fool.camUI.connectedCam.isKomodo()) {

                bi = new buttonFactory();
                bi.init("D_TOP_LCD_BRIGHTNESS", new String[]{"RCP_TOP_LCD_BRIGHTNESS"}, new Integer[]{20});
                bi.addToLib(new String[]{"MONITOR"});


                bi = new buttonFactory();
                bi.init("D_MONITOR_FREQUENCY_SDI", new String[]{"RCP_MONITOR_FREQUENCY_SDI_1"});
                bi.addToLib(new String[]{"COLOR", "SDI", "OUTPUT", "DISPLAY"});

                // With TOP_LCD, guidesLCD gives RCP_TOP_LCD_GUIDES_ENABLE, and the second command
                // becomes RCP_TOP_LCD_TOOLS_ENABLE.
                String tlc = camLCDS[0];


                bi = new buttonFactory();
                bi.init("TOP_LCD_GUIDES+TOOLS_ENABLE", new String[]{guidesLCD(tlc), "RCP_" + tlc + "_TOOLS_ENABLE"});
                bi.addToLib(new String[]{"GUIDE", "TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("LCD_COLOR_SETTING", new String[]{"RCP_" + tlc + "_COLOR_SETTING"}, new Integer[]{20});
                bi.addToLib(new String[]{"MONITOR", "LOG", "LUT"});


            } else if (fool.camUI.connectedCam.isKomodoX()) {

                // Two displays, BUILT_IN_LCD and DSI_1. monID adds _RMI only for DSI_1, so the
                // loop yields TOP_LCD_GUIDES+TOOLS_ENABLE and TOP_LCD_GUIDES+TOOLS_ENABLE_RMI.
                camLCDS = new String[]{"BUILT_IN_LCD", "DSI_1"};

                bi = new buttonFactory();
                bi.init("D_TOP_LCD_BRIGHTNESS", new String[]{"RCP_TOP_LCD_BRIGHTNESS"}, new Integer[]{20});
                bi.addToLib(new String[]{"MONITOR"});


                bi = new buttonFactory();
                // Same entry name as in the isKomodo() branch, but the command is
                // RCP_MONITOR_FREQUENCY_SDI, without the _1 suffix.
                bi.init("D_MONITOR_FREQUENCY_SDI", new String[]{"RCP_MONITOR_FREQUENCY_SDI"});
                bi.addToLib(new String[]{"COLOR", "SDI", "OUTPUT", "DISPLAY"});

                String tlc = "";
                for (int k = 0; k < camLCDS.length; k++) {
                    tlc = camLCDS[k];

                    bi = new buttonFactory();
                    bi.init("TOP_LCD_GUIDES+TOOLS_ENABLE" + monID(tlc), new String[]{guidesLCD(tlc), "RCP_" + tlc + "_TOOLS_ENABLE"});
                    bi.addToLib(new String[]{"GUIDE", "TOOLS", "MONITOR"});


                    bi = new buttonFactory();
                    bi.init("LCD_COLOR_SETTING+ monID(topLCD)", new String[]{"RCP_" + tlc + "_COLOR_SETTING"}, new Integer[]{20});
                    bi.addToLib(new String[]{"MONITOR", "LOG", "LUT"});
                }


            } else if (fool.camUI.connectedCam.isARaptor()) {


                // One display, DSI_1, and two SDI outputs, or three when isXLRaptor() is true.
                // These arrays drive the loops after the branch.
                camLCDS = new String[]{"DSI_1"};
                camSDIS = new String[]{"1", "2"};
                if (fool.camUI.connectedCam.isXLRaptor()) {
                    camSDIS = new String[]{"1", "2", "3"};
                }

                bi = new buttonFactory();
                bi.init("D_MONITOR_FREQUENCY_SDI", new String[]{"RCP_MONITOR_FREQUENCY_SDI"});
                bi.addToLib(new String[]{"COLOR", "SDI", "OUTPUT", "DISPLAY"});


                bi = new buttonFactory();
                bi.init("SDI_1+SDI_2_GUIDES_ENABLE", new String[]{"RCP_GUIDES_ENABLE_SDI_1", "RCP_GUIDES_ENABLE_SDI_2"});
                bi.addToLib(new String[]{"GUIDE", "MONITOR"});

                String tlc = camLCDS[0];

                bi = new buttonFactory();
                bi.init("TOP_LCD_GUIDES+TOOLS_ENABLE", new String[]{guidesLCD(tlc), "RCP_" + tlc + "_TOOLS_ENABLE"});
                bi.addToLib(new String[]{"GUIDE", "TOOLS", "MONITOR"});


                bi = new buttonFactory();
                // This branch uses RCP_SDI_COLOR_SETTING_DSI_1, unlike the
                // RCP_<display>_COLOR_SETTING form the other branches build.
                bi.init("LCD_COLOR_SETTING", new String[]{"RCP_SDI_COLOR_SETTING_" + tlc}, new Integer[]{20});
                bi.addToLib(new String[]{"MONITOR", "LOG", "LUT"});


            }


            // For each SDI output this makes ten entries with the output number in both name and
            // commands (output 2 gives GUIDES_ENABLE_SDI_2 with RCP_GUIDES_ENABLE_SDI_2). It then
            // makes three combined entries per display.
            for (String csdi : camSDIS) {


                bi = new buttonFactory();
                bi.init("GUIDES_ENABLE_SDI_" + csdi, new String[]{"RCP_GUIDES_ENABLE_SDI_" + csdi});
                bi.addToLib(new String[]{"GUIDE", "MONITOR"});


                bi = new buttonFactory();
                bi.init("SDI_" + csdi + "_TOOLS_ENABLE", new String[]{"RCP_SDI_" + csdi + "_TOOLS_ENABLE"});
                bi.addToLib(new String[]{"TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("GUIDES+TOOLS_ENABLE_SDI_" + csdi, new String[]{"RCP_GUIDES_ENABLE_SDI_" + csdi, "RCP_SDI_" + csdi + "_TOOLS_ENABLE"});
                bi.addToLib(new String[]{"GUIDE", "TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("MAGNIFY+TOOLS_ENABLE_SDI_" + csdi, new String[]{"RCP_MAGNIFY_ENABLE_SDI_" + csdi, "RCP_SDI_" + csdi + "_TOOLS_ENABLE"});
                bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR"});


                bi = new buttonFactory();
                // Uses the MAG_SDI command rather than RCP_MAGNIFY_ENABLE_SDI_, with modes 10 and
                // 20. The trailing "+" keeps its name apart from the entry before it.
                bi.init("MAGNIFY+TOOLS_ENABLE_SDI_" + csdi + "+", new String[]{"MAG_SDI", "RCP_SDI_" + csdi + "_TOOLS_ENABLE"}, new Integer[]{10, 20});
                bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("OVERLAY_MODE_ENABLE_SDI_" + csdi, new String[]{"RCP_OVERLAY_MODE_ENABLE_SDI_" + csdi});
                bi.addToLib(new String[]{"TOOLS", "MONITOR"});

                bi = new buttonFactory();
                bi.init("OVERLAY_MODE_SDI_" + csdi, new String[]{"RCP_OVERLAY_MODE_SDI_" + csdi});
                bi.addToLib(new String[]{"TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("OVERLAY SDI_" + csdi, new String[]{"RCP_OVERLAY_MODE_ENABLE_SDI_" + csdi, "RCP_OVERLAY_MODE_SDI_" + csdi}, new Integer[]{20, 10});
                bi.addToLib(new String[]{"TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("D_MONITOR_RESOLUTION_SDI_" + csdi, new String[]{"RCP_MONITOR_RESOLUTION_SDI_" + csdi});
                bi.addToLib(new String[]{"COLOR", "SDI", "OUTPUT", "DISPLAY"});


                bi = new buttonFactory();
                bi.init("MAGNIFY_ENABLE_SDI_" + csdi, new String[]{"RCP_MAGNIFY_ENABLE_SDI_" + csdi});
                bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR"});


                // MAGNIFY_DUO_ENABLE carries the display suffix but not the SDI number. With
                // several outputs, each pass replaces the previous entry under that name, and the
                // entry for the last output in camSDIS is the one kept.
                for (String ats : camLCDS) {

                    bi = new buttonFactory();
                    bi.init("MAGNIFY_DUO_ENABLE" + monID(ats), new String[]{"RCP_MAGNIFY_ENABLE_" + ats, "RCP_MAGNIFY_ENABLE_SDI_" + csdi}, new Integer[]{20, 20});
                    bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR"});


                    bi = new buttonFactory();
                    bi.init("SDI_" + csdi + "+TOP_TOOLS_ENABLE" + monID(ats), new String[]{"RCP_SDI_" + csdi + "_TOOLS_ENABLE", "RCP_" + ats + "_TOOLS_ENABLE"});
                    bi.addToLib(new String[]{"TOOLS", "MONITOR"});


                    bi = new buttonFactory();
                    // guidesLCD picks the command form for the display: DSI_1 gives
                    // RCP_GUIDES_ENABLE_DSI_1, TOP_LCD gives RCP_TOP_LCD_GUIDES_ENABLE.
                    bi.init("SDI_" + csdi + "+TOP_LCD_GUIDES_ENABLE" + monID(ats), new String[]{"RCP_GUIDES_ENABLE_SDI_" + csdi, guidesLCD(ats)});
                    bi.addToLib(new String[]{"GUIDE", "MONITOR"});


                }
            }

            // Per-display entries. Every display keeps the TOP_LCD wording in the name, and only
            // the monID suffix tells them apart.
            for (String ts : camLCDS) {


                bi = new buttonFactory();
                bi.init("TOP_LCD_GUIDES_ENABLE" + monID(ts), new String[]{guidesLCD(ts)});
                bi.addToLib(new String[]{"GUIDE", "MONITOR"});


                bi = new buttonFactory();
                bi.init("MAGNIFY_ENABLE_TOP_LCD" + monID(ts), new String[]{"RCP_MAGNIFY_ENABLE_" + ts});
                bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("TOP_LCD_TOOLS_ENABLE" + monID(ts), new String[]{"RCP_" + ts + "_TOOLS_ENABLE"});
                bi.addToLib(new String[]{"TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("MAGNIFY+TOOLS_ENABLE_TOP_LCD" + monID(ts), new String[]{"RCP_MAGNIFY_ENABLE_" + ts, "RCP_" + ts + "_TOOLS_ENABLE"});
                bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR"});


                bi = new buttonFactory();
                bi.init("TOP_LCD_COLOR_SETTING" + monID(ts), new String[]{"RCP_" + ts + "_COLOR_SETTING"}, new Integer[]{20});
                bi.addToLib(new String[]{"MONITOR", "LOG", "LUT"});

                bi = new buttonFactory();
                // The "+" before the suffix separates this name from MAGNIFY+TOOLS_ENABLE_TOP_LCD;
                // for DSI_1 the name ends in +_RMI.
                bi.init("MAGNIFY+TOOLS_ENABLE_TOP_LCD+" + monID(ts), new String[]{"MAG_LCD", "RCP_" + ts + "_TOOLS_ENABLE"}, new Integer[]{10, 20});
                bi.addToLib(new String[]{"FOCUS", "TOOLS", "MONITOR"});


            }


            // makeActionB builds one command from the action kind, the number and the name, e.g.
            // ACT_KEYACTION*11*IRIS OPEN. These share the try with the display entries, so an
            // exception earlier in this block leaves them out.
            makeActionB("IRIS OPEN", "KEYACTION", 11, new String[]{"EXPOSURE", "IRIS", "LENS"});
            makeActionB("IRIS CLOSE", "KEYACTION", 10, new String[]{"EXPOSURE", "IRIS", "LENS"});
            makeActionB("SHUTTER -", "KEYACTION", 13, new String[]{"EXPOSURE", "SHUTTER", "DECREASE"});
            makeActionB("SHUTTER +", "KEYACTION", 12, new String[]{"EXPOSURE", "SHUTTER", "INCREASE"});
            makeActionB("ISO -", "KEYACTION", 15, new String[]{"EXPOSURE", "ISO", "DECREASE"});
            makeActionB("ISO +", "KEYACTION", 14, new String[]{"EXPOSURE", "ISO", "INCREASE"});
            makeActionB("WB -", "KEYACTION", 17, new String[]{"WHITE BALANCE", "KELVIN", "WB"});
            makeActionB("WB +", "KEYACTION", 16, new String[]{"WHITE BALANCE", "KELVIN", "WB"});


            // Sensor shift actions are added only when SENSOR_SYNC_OFFSET_PIXELS is supported.
            if (fool.camUI.checkPARAMisSUP("SENSOR_SYNC_OFFSET_PIXELS")) {
                makeActionB("SENSOR SHIFT -1", "KEYACTION", 67, new String[]{"SYSTEM", "SENSOR", "SHIFT", "SYNC"});
                makeActionB("SENSOR SHIFT -100", "KEYACTION", 69, new String[]{"SYSTEM", "SENSOR", "SHIFT", "SYNC"});
                makeActionB("SENSOR SHIFT -1000", "KEYACTION", 71, new String[]{"SYSTEM", "SENSOR", "SHIFT", "SYNC"});

                makeActionB("SENSOR SHIFT +1", "KEYACTION", 66, new String[]{"SYSTEM", "SENSOR", "SHIFT", "SYNC"});
                makeActionB("SENSOR SHIFT +100", "KEYACTION", 68, new String[]{"SYSTEM", "SENSOR", "SHIFT", "SYNC"});
                makeActionB("SENSOR SHIFT +1000", "KEYACTION", 70, new String[]{"SYSTEM", "SENSOR", "SHIFT", "SYNC"});

            }


            bi = new buttonFactory();
            // Registered for every camera that reaches this point. Both modes are 20.
            bi.init("PRE_RECORD DURATION + FRAMES", new String[]{"RCP_PRE_RECORD_DURATION", "RCP_PRE_RECORD_FRAMES"}, new Integer[]{20, 20});
            bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});


            // Both branches register STOP PRE_RECORD, REC + STOP PRE_RECORD and PRE_RECORD ENABLER
            // + DURATION, with commands chosen by support for PRE_RECORD_START_ON_RECORD. Only the
            // else branch adds PRE_RECORD ENABLER and PRE_RECORD FRAMES.
            if (fool.camUI.checkPARAMisSUP("PRE_RECORD_START_ON_RECORD")) {

                bi = new buttonFactory();
                bi.init("STOP PRE_RECORD", new String[]{"PRE_RECORD"}, new Integer[]{10});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});


                bi = new buttonFactory();
                bi.init("REC + STOP PRE_RECORD", new String[]{"APP_RECBUTTON", "PRE_RECORD"}, new Integer[]{10});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});

                bi = new buttonFactory();
                bi.init("PRE_RECORD ENABLER + DURATION", new String[]{"PRE_RECORD", "RCP_PRE_RECORD_DURATION"}, new Integer[]{20});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});

            } else {

                bi = new buttonFactory();
                bi.init("STOP PRE_RECORD", new String[]{"STOP_PRE_RECORD"}, new Integer[]{10});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});


                bi = new buttonFactory();
                bi.init("REC + STOP PRE_RECORD", new String[]{"APP_RECBUTTON", "STOP_PRE_RECORD"}, new Integer[]{10});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});


                bi = new buttonFactory();
                bi.init("PRE_RECORD ENABLER", new String[]{"RCP_PRE_RECORD_ENABLE"}, new Integer[]{20});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});

                bi = new buttonFactory();
                bi.init("PRE_RECORD ENABLER + DURATION", new String[]{"RCP_PRE_RECORD_ENABLE", "RCP_PRE_RECORD_DURATION"}, new Integer[]{20});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});


                bi = new buttonFactory();
                bi.init("PRE_RECORD FRAMES", new String[]{"RCP_PRE_RECORD_FRAMES"}, new Integer[]{20});
                bi.addToLib(new String[]{"RECORD", "REC", "PREREC"});


            }


            // ND entries need ND support, and ND MODES is private. The fixed-stop actions use the
            // action kind ND with the numbers 2000 to 7000, giving commands like ACT_ND*2000*ND 2
            // STOPS.
            if (fool.camUI.checkPARAMisSUP("ND")) {
                makeActionB("ND +", "KEYACTION", 56, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});
                makeActionB("ND -", "KEYACTION", 57, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});

                bi = new buttonFactory();
                bi.init("ND MODES", new String[]{"RCP_ND_UNITS_MODE", "RCP_ND_LIST_MODE"}, new Integer[]{20});
                bi.addToLibPriv(new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});

                makeActionB("ND 2 STOPS", "ND", 2000, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});
                makeActionB("ND 3 STOPS", "ND", 3000, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});
                makeActionB("ND 4 STOPS", "ND", 4000, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});
                makeActionB("ND 5 STOPS", "ND", 5000, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});
                makeActionB("ND 6 STOPS", "ND", 6000, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});
                makeActionB("ND 7 STOPS", "ND", 7000, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});
                // Position entries, added only when isXLRaptor() is true. ND CLEAR uses the action
                // kind ND_POSITION with 0, and both filter entries are private.
                if (fool.camUI.connectedCam.isXLRaptor()) {
                    makeActionB("ND CLEAR", "ND_POSITION", 0, new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});

                    bi = new buttonFactory();
                    bi.init("ND FILTER", new String[]{"RCP_ND_POSITION"}, new Integer[]{10});
                    bi.addToLibPriv(new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});

                    bi = new buttonFactory();
                    bi.init("ND FILTER + VALUE", new String[]{"RCP_ND_POSITION", "RCP_ND"}, new Integer[]{20});
                    bi.addToLibPriv(new String[]{"EXPOSURE", "ND", "NEUTRAL", "DENSITY", "FILTER"});

                }


            }


            if (fool.camUI.checkPARAMisSUP("EXTENDED_HIGHLIGHTS_ENABLE")) {
                makeActionB("EXTENDED HIGHLIGHT", "KEYACTION", 120, new String[]{"SYSTEM", "EXPOSURE", "ISO"});

            }


            // This check uses checkPARAMisVALID, not checkPARAMisSUP, for MEDIA_MOUNT.
            if (fool.camUI.checkPARAMisVALID("MEDIA_MOUNT")) {
                makeActionB("MEDIA REMOUNT", "KEYACTION", 107, new String[]{"MEDIA", "MOUNT"});
            }

        } catch (Exception ex) {

        }


        bi = new buttonFactory();
        bi.init("APP_GPS", new String[]{"APP_GPS"}, new Integer[]{10});
        // From here to the menu nodes, every entry goes through addToLibPriv, so each enters the
        // map with userSelectable false.
        bi.addToLibPriv(new String[]{"GPS", "LOCATION", "SLATE"});


        bi = new buttonFactory();
        bi.init("APP_DISCONNECT", new String[]{"APP_DISCONNECT"}, new Integer[]{10});
        // The given words "_" and "_" stay as two tags, since the given list is not deduplicated;
        // the command adds DISCONNECT.
        bi.addToLibPriv(new String[]{"_", "_"});

        bi = new buttonFactory();
        bi.init("APP_GET_LOG", new String[]{"APP_GET_LOG"}, new Integer[]{10});
        bi.addToLibPriv(new String[]{"_", "_"});


        bi = new buttonFactory();
        // Enable and CDL list commands with modes 20 and 10. The POWER rule in addToLib does not
        // apply, because neither command has a POWER token.
        bi.init("CDL + ENABLE", new String[]{"RCP_CDL_ENABLE", "RCP_CAMERA_CDL_LIST"}, new Integer[]{20, 10});
        bi.addToLibPriv(new String[]{"MONITOR", "CDL", "FOOL"});


        bi = new buttonFactory();
        bi.init("AF_STATE", new String[]{"RCP_AF_STATE"});
        bi.addToLibPriv(new String[]{"LENS", "FOCUS", "FOOL"});

        bi = new buttonFactory();
        bi.init("MEDIA_FIRMWARE_VERSION", new String[]{"RCP_MEDIA_FIRMWARE_VERSION"}, new Integer[]{10});
        bi.addToLibPriv(new String[]{"SYSTEM", "FOOL"});


        bi = new buttonFactory();
        bi.init("FORMAT_ARG_FILE_SYSTEM", new String[]{"RCP_FORMAT_ARG_FILE_SYSTEM"});
        bi.addToLibPriv(new String[]{"SYSTEM", "EXFAT", "FOOL"});


        bi = new buttonFactory();
        bi.init("AUDIO_INTERNAL_LIMITER", new String[]{"RCP_AUDIO_INTERNAL_LIMITER"});
        bi.addToLibPriv(new String[]{"INT", "FOOL"});


        bi = new buttonFactory();
        bi.init("AUDIO_EXTERNAL_LIMITER", new String[]{"RCP_AUDIO_EXTERNAL_LIMITER"});
        bi.addToLibPriv(new String[]{"EXT", "FOOL"});

        bi = new buttonFactory();
        bi.init("AUDIO_LIMITERS", new String[]{"RCP_AUDIO_INTERNAL_LIMITER", "RCP_AUDIO_EXTERNAL_LIMITER"});
        bi.addToLibPriv(new String[]{"INT", "EXT", "FOOL"});

        bi = new buttonFactory();
        bi.init("MEDIA_NAME", new String[]{"RCP_MEDIA_NAME"});
        bi.addToLibPriv(new String[]{"SYSTEM", "FOOL"});


        bi = new buttonFactory();
        // Shutter mode and project frame rate with modes 20 and 10. Tags add SENSOR, SHUTTER,
        // MODE, PROJECT, FRAME and RATE.
        bi.init("SENSOR_SHUTTER_MODE+PROJ_FPS", new String[]{"RCP_SENSOR_SHUTTER_MODE", "RCP_PROJECT_FRAME_RATE"}, new Integer[]{20, 10});
        bi.addToLibPriv(new String[]{"RECORD", "REC", "GLOBAL", "ROLLING", "FPS", "FOOL"});


        bi = new buttonFactory();
        bi.init("SENSOR_SHUTTER_MODE", new String[]{"RCP_SENSOR_SHUTTER_MODE"});
        bi.addToLibPriv(new String[]{"RECORD", "REC", "GLOBAL", "ROLLING", "FOOL"});


        bi = new buttonFactory();
        bi.init("BEEP_ENABLE", new String[]{"RCP_BEEP_ENABLE"});
        bi.addToLibPriv(new String[]{"RECORD", "REC", "INDICATOR", "SOUND", "SYSTEM", "FOOL"});


        bi = new buttonFactory();
        bi.init("BEEP_RECORD_START", new String[]{"RCP_BEEP_RECORD_START"});
        bi.addToLibPriv(new String[]{"REC", "INDICATOR", "SOUND", "SYSTEM", "FOOL"});


        bi = new buttonFactory();
        bi.init("BEEP_RECORD_STOP", new String[]{"RCP_BEEP_RECORD_STOP"});
        bi.addToLibPriv(new String[]{"REC", "INDICATOR", "SOUND", "SYSTEM", "FOOL"});


        bi = new buttonFactory();
        bi.init("BEEPS", new String[]{"RCP_BEEP_RECORD_START", "RCP_BEEP_RECORD_STOP"});
        bi.addToLibPriv(new String[]{"REC", "INDICATOR", "SOUND", "SYSTEM", "FOOL"});


        bi = new buttonFactory();
        bi.init("UART PROTOCOL", new String[]{"RCP_UART_EXT_PROTOCOL"});
        bi.addToLibPriv(new String[]{"FOOL"});


        // One entry per menu node the camera reports. This comes after all hand-made entries, so
        // an existing name always wins. The try wraps the whole loop: on any exception a new
        // createAllUIButs is posted 1500 ms later, while this run goes on with what it has
        // collected.
        if (fool.camUI != null) {

            try {
                for (Integer l : fool.camUI.connectedCam.menuNodeCollect.keySet()) {


                    // Nodes are read through the key set of menuNodeCollect, so they are visited
                    // in that map's iteration order.
                    menuNode nn = fool.camUI.connectedCam.menuNodeCollect.get(l);

                    String name_adv = "";
                    // Used as the single mode value: 30 for type-0 nodes and 20 for all others.
                    Integer order = 30;
                    // suffix appended to the node id to form the button name
                    String name_adv_unique = "";

                    ArrayList<String> preSorty = new ArrayList<String>();


                    // Type 0 gives the command XMENU_ plus ninod(), the name suffix MENU_ plus the
                    // upper-cased title, and the tag MENU. For example, id 12 with title Audio
                    // would be named 12MENU_AUDIO unless an action label replaces the suffix.
                    if (nn.node_type == 0) {

                        name_adv = "XMENU_" + nn.ninod();

                        name_adv_unique = "MENU_" + nn.title.toUpperCase();
                        preSorty.add("MENU");
                    } else {
                        order = 20;
                        // Type 5 maps to RCP_ plus the node id, and the types listed in supp map
                        // to MX_ plus node_id. Any other type reaches continue and gets no entry.
                        if (nn.node_type == 5) {
                            name_adv = "RCP_" + nn.id;
                        } else {
                            int[] supp = new int[]{1, 3, 7, 11, 6, 17, 18, 12};
                            boolean suppon = false;
                            for (int ss = 0; ss < supp.length; ss++) {
                                if (supp[ss] == nn.node_type) {
                                    name_adv = "MX_" + nn.node_id;
                                    suppon = true;
                                    break;
                                }
                            }
                            if (!suppon) continue;
                        }
                    }


                    // Every path reaching this test has set a non-empty prefix, so the test passes
                    // for each node not skipped above.
                    if (!name_adv.equals("")) {

                        // Tags gather in order from the cached label of the command, the title
                        // words, the id parts split on "_" and the decorated label of the id's
                        // cache. All are upper-cased and not repeated, and empty pieces from
                        // double spaces are skipped. addToLib later appends the command's own
                        // tokens as usual.
                        for (String ss : fool.camUI.getCache(name_adv).label_full.split(" ")) {
                            if (!ss.equals(""))
                                preSorty = addUppercasedifAbsent(ss, preSorty);
                        }

                        for (String ss : nn.title.split(" ")) {
                            if (!ss.equals(""))
                                preSorty = addUppercasedifAbsent(ss, preSorty);

                        }
                        for (String ss : nn.id.split("_")) {
                            if (!ss.equals(""))
                                preSorty = addUppercasedifAbsent(ss, preSorty);
                        }


                        for (String ss : fool.camUI.getCache(nn.id).decorated_lab().split(" ")) {
                            if (!ss.equals(""))
                                preSorty = addUppercasedifAbsent(ss, preSorty);
                        }

                        // A non-empty action label replaces the suffix with "_" plus the label,
                        // including the MENU_ suffix of type-0 nodes.
                        if (nn.action_label.length() > 0) {
                            name_adv_unique = "_" + nn.action_label;
                        }

                        boolean alreadyPRESs =false;

                        // Name clash test against entries already built in this run. A type-5 node
                        // with id ISO and no action label would be named ISO, and it is skipped
                        // because the hand-made ISO entry exists.
                        if (tmpAllButs.get(nn.id + name_adv_unique) != null)
                        {                                  alreadyPRESs =true;                        }


                    if(!alreadyPRESs)
                    {
                        buttonFactory bii = new buttonFactory();
                        bii.init(nn.id + name_adv_unique, new String[]{name_adv}, new Integer[]{order});
                        String[] sorts = preSorty.toArray(new String[preSorty.size()]);

                        // Unsupported nodes are built but never registered, so they do not appear
                        // in the library.
                        if (nn.is_supported) bii.addToLib(sorts);
                    }




                    }


                }

            } catch (Exception ex) {
                // Retries by a full rebuild. This run still goes on to categorize and publish the
                // entries collected before the exception.
                fool.mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createAllUIButs();
                    }
                }, 1500);
            }


        }


        // Categories are assigned only when customFragment exists. Otherwise each entry keeps cat
        // "", catOrder 30 and catHue 0.
        try {
            if (fool.customFragment != null) {
                ArrayList<cat> cat = fool.customFragment.makeCatsButtons();

                for (buttonFactory b : tmpAllButs.values()) {
                    b.getCat(cat);
                }


            }


            // Publication compares counts only, so equal sizes leave fool.appButtonsAll untouched
            // even if names changed. When sizes differ, the new map is published and a rebuild
            // plus bitmap pass follows 400 ms later, repeating until a run finds the same size.
            // Example: 240 published entries and 250 new ones cause a swap, then the next run
            // finds 250 = 250 and stops.
            if (fool.appButtonsAll.size() != tmpAllButs.size()) {

                fool.appButtonsAll = tmpAllButs;
                fool.mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createAllUIButs();
                        createBitmaps();
                    }
                }, 400);
            } else {
                // createAllUIButs(true) renders bitmaps here only when nothing was republished.
                // Otherwise the posted runnable already calls createBitmaps after its rebuild.
                if (onlyBitmap) createBitmaps();
            }


        } catch (Exception ex) {
            // Failures in categorizing or publishing are passed to fool.l as text and not
            // rethrown, so publication may not have happened.
            fool.l("ERROR BUTTON FACTORY " + ex.getMessage());
        }


    }

    /**
     * Name suffix that keeps entries for the DSI_1 display apart. It returns "_RMI" for any string
     * containing DSI_1 and "" otherwise, so TOP_LCD and BUILT_IN_LCD entries keep plain names.
     */
    private String monID(String s) {
        String rr = "";
        if (s.contains("DSI_1")) rr = "_RMI";
        return rr;
    }

    /**
     * Two naming forms for the guides command. Displays containing BUILT_IN_LCD or TOP_LCD put the
     * display name in the middle (RCP_TOP_LCD_GUIDES_ENABLE); any other, such as DSI_1, goes at
     * the end (RCP_GUIDES_ENABLE_DSI_1).
     */
    private String guidesLCD(String ts) {
        String rr = "";
        if (!(ts.contains("BUILT_IN_LCD") || (ts.contains("TOP_LCD"))))
            rr = "RCP_GUIDES_ENABLE_" + ts;

        else
            rr = "RCP_" + ts + "_GUIDES_ENABLE";

        return rr;
    }

    // takes the first category whose keywords appear in the commands or sort tags
    private void getCat(ArrayList<cat> cats) {
        // Matching is substring containment, so a key TEMP would match RCP_TEMPERATURE_PCM as well
        // as a TEMPERATURE tag. Commands are tested before tags for each key. The found flag ends
        // the scan once the current category is done, so list order of cats decides, not key
        // order. sort must already be set by addToLib.
        boolean found = false;
        for (cat c : cats) {
            for (String key : c.keyw) {
                for (String com : coms) {
                    if (com.contains(key)) {
                        cat = c.id;
                        catOrder = c.order;
                        catHue = c.hue();
                        found = true;
                        break;
                    }
                }
                for (String tag : sort) {
                    if (tag.contains(key)) {
                        cat = c.id;
                        catOrder = c.order;
                        catHue = c.hue();
                        found = true;
                        break;
                    }
                }
            }
            if (found) break;
        }
    }


    /**
     * Actions get one synthetic command, ACT_ + action + * + mode + * + name, and the default mode
     * 20. addToLib splits ACT_KEYACTION*11*IRIS OPEN into the tags ACT and KEYACTION*11*IRIS OPEN.
     */
    private void makeActionB(String name, String action, int mode, String[] sorty) {

        buttonFactory bi = new buttonFactory();
        bi.init(name, new String[]{"ACT_" + action + "*" + mode + "*" + name});
        bi.addToLib(sorty);

    }


    /**
     * Upper-cases before checking, so Audio and AUDIO collapse into one tag. It returns the same
     * list it was given, so reassigning the result at call sites keeps the same object.
     */
    private ArrayList<String> addUppercasedifAbsent(String ss, ArrayList<String> preSorty) {
        ss = ss.toUpperCase();
        if (!preSorty.contains(ss)) {
            preSorty.add(ss);
        }
        return preSorty;
    }

    /**
     * Starts a bitmap pass over every published name, provided the activity and its first
     * reference view exist. The four views' tags are copied and the name list snapshotted, then
     * after 5000 ms each view starts on one of the first four names, and next() chains the rest.
     * An exception such as a missing mbRef2 abandons the pass silently.
     */
    public void createBitmaps() {

        try {
            if ((fool.baseActivity != null) && (fool.baseActivity.mbRef1 != null)) {
                stime = System.currentTimeMillis();
                allB.clear();
                refButton1.masterTag = fool.baseActivity.mbRef1.b_tag_local;
                refButton2.masterTag = fool.baseActivity.mbRef2.b_tag_local;
                refButton3.masterTag = fool.baseActivity.mbRef3.b_tag_local;
                refButton4.masterTag = fool.baseActivity.mbRef4.b_tag_local;
                allB.addAll(fool.appButtonsAll.keySet());
                fool.mainLoop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each start sets lastB to the index it hands out, so after this block
                        // lastB is 3 and the first capture in next() moves it to 4. With fewer
                        // than four names, getNext gets indexes past allB and goes to its
                        // completion check instead of rendering.
                        lastB = 0;
                        getNext(refButton1.masterTag, 0);
                        lastB = 1;
                        getNext(refButton2.masterTag, 1);
                        lastB = 2;
                        getNext(refButton3.masterTag, 2);
                        lastB = 3;
                        getNext(refButton4.masterTag, 3);
                    }
                }, 5000);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Captures the view showing a rendered button. idtbm minus 45000 selects slot 2, 3 or 4; any
     * other value, 45001 included, uses slot 1 with invisibMulti1. The bitmap is stored under
     * assignName, then lastB advances and, while camUI reports a connection, the same slot renders
     * the next name. When disconnected, the chain stops here.
     */
    public void next(int idtbm) {


        try {

            buttonSpec buttonbn = refButton1;
            ConstraintLayout bPlaceForM = fool.baseActivity.invisibMulti1;


            switch (idtbm - 45000) {

                case 1:
                    buttonbn = refButton1;
                    bPlaceForM = fool.baseActivity.invisibMulti1;
                    break;

                case 2:
                    buttonbn = refButton2;
                    bPlaceForM = fool.baseActivity.invisibMulti2;
                    break;
                case 3:
                    buttonbn = refButton3;
                    bPlaceForM = fool.baseActivity.invisibMulti3;
                    break;
                case 4:
                    buttonbn = refButton4;
                    bPlaceForM = fool.baseActivity.invisibMulti4;
                    break;

            }


            // The capture is taken from the invisibMulti layout paired with the slot, not from the
            // multiB view itself.
            Bitmap b = fool.getBitmapFromView(bPlaceForM);

            String anam = buttonbn.assignName;
            buttonsBitmaps.put(anam, b);
            // Throws if assignName is no longer a key of fool.appButtonsAll. The catch then ends
            // this slot's chain after the bitmap was stored but before lastB advances.
            fool.appButtonsAll.get(anam).bitmap = b;
            lastB++;
            if (fool.camUI.isConnected)
                getNext(idtbm, lastB);

        } catch (Exception ex) {

        }

    }


    /**
     * Loads the name at index alreadyDone of allB into the slot chosen by idtbm, using the same
     * mapping as next(), and has the view lay out and redraw it. Past the end of allB it checks
     * whether every name has a bitmap. If so and customFragment is visible, it calls
     * checkBMcomplete.
     */
    public void getNext(int idtbm, int alreadyDone) {

        try {


            buttonSpec buttonbn = refButton1;
            multiB mm = fool.baseActivity.mbRef1;


            switch (idtbm - 45000) {

                case 1:
                    buttonbn = refButton1;
                    mm = fool.baseActivity.mbRef1;
                    break;

                case 2:
                    buttonbn = refButton2;
                    mm = fool.baseActivity.mbRef2;
                    break;
                case 3:
                    buttonbn = refButton3;
                    mm = fool.baseActivity.mbRef3;
                    break;
                case 4:
                    buttonbn = refButton4;
                    mm = fool.baseActivity.mbRef4;
                    break;

            }


            if (alreadyDone < allB.size()) {

                // IDs and bmodes are built from the published entry, so that name must still be in
                // fool.appButtonsAll.
                buttonbn.IDs = fool.sList(fool.appButtonsAll.get(allB.get(alreadyDone)).coms);

                buttonbn.bmodes = fool.iList(fool.appButtonsAll.get(allB.get(alreadyDone)).modes);


                // unikId is the custom mode for the slot's tag plus 0 to 79: if getCustomMode
                // returned 500, unikId would fall between 500 and 579.
                int randomOffset = new Random().nextInt(80);
                buttonbn.unikId = fool.camUI.getCustomMode(buttonbn.masterTag) + randomOffset;
                buttonbn.assignName = allB.get(alreadyDone);

                // Spec and name are handed to the view before prepMulti, setupMultiBMode and
                // refresh run with the command count, e.g. 3 for ZEBRA_1.
                mm.manButtonSpec = buttonbn;
                mm.assignName = allB.get(alreadyDone);
                mm.prepMulti(buttonbn.IDs.size());
                mm.setupMultiBMode(buttonbn.IDs.size());
                mm.refresh();


            } else {
                // Completion is judged by count. buttonsBitmaps is keyed by name and is not
                // cleared between passes, so equal sizes mean as many stored names as names in the
                // snapshot.
                if (allB.size() == buttonsBitmaps.size()) {
                    if (fool.customFragment.isVisible())
                        fool.customFragment.checkBMcomplete();
                }

            }


        } catch (Exception ex) {

        }

    }


}
