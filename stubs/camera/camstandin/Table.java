// Part of the stand-in for the networked cinema camera (see CameraStandIn): its parameter table and menu tree.
package camstandin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Table {
    /**
     * One parameter. kind: E enum (nums 0..n-1), L list (explicit nums), B off/on, C command enum (a set is a
     * request, so no "send":"int"), R range, S editable text, T read-only text, X rect, P point, I IPv4 address
     * (an int, first octet in the lowest byte).
     */
    static final class P {
        final String id;
        final char kind;
        String label, str = "", defStr = "", pre = "", suf = "";
        int val, def, min, max, step = 1, div = 1, x, y, w, h;
        int[] nums = {};
        String[] strs = {};
        final TreeSet<Integer> custom = new TreeSet<>();   // custom list selection; empty = the whole list

        P(String id, char kind) {this.id = id; this.kind = kind; label = label(id);}

        boolean isList() {return "ELBC".indexOf(kind) >= 0;}
        boolean isInt() {return isList() || kind == 'R' || kind == 'I';}

        int idx(int v) {
            for (int i = 0; i < nums.length; i++) if (nums[i] == v) return i;
            return -1;
        }

        /** The list's names, or a new list of names keeping the current one chosen (else the first). */
        List<String> names() {return new ArrayList<>(List.of(strs));}
        void names(List<String> n) {
            String cur = text();
            list(n.toArray(new String[0]));
            val = Math.max(0, n.indexOf(cur));
        }

        String text() {
            if (isList()) return idx(val) >= 0 ? strs[idx(val)] : div > 1 ? BigDecimal.valueOf(val, (int) Math.round(Math.log10(div))).stripTrailingZeros().toPlainString() : "" + val;
            if (kind == 'I') return (val & 255) + "." + (val >> 8 & 255) + "." + (val >> 16 & 255) + "." + (val >>> 24);
            if (kind != 'R') return str;
            if (div == 1) return pre + val + suf;
            int digits = (int) Math.round(Math.log10(div));
            return pre + String.format("%." + digits + "f", val / (double) div) + suf;
        }

        void list(String... names) {
            strs = names;
            nums = new int[names.length];
            for (int i = 0; i < names.length; i++) nums[i] = i;
        }
    }

    private static final String ACRONYMS = " ISO ID PIN LUT CDL SDI LCD AF ND R3D IRE DSI DC VU ";

    static String label(String id) {
        StringBuilder b = new StringBuilder();
        for (String w : id.split("_")) {
            if (b.length() > 0) b.append(' ');
            b.append(ACRONYMS.contains(" " + w + " ") || w.matches(".*\\d.*") ? w : w.charAt(0) + w.substring(1).toLowerCase());
        }
        return b.toString();
    }

    // ID|kind|value|spec|label. spec: E names; L num=name (or num); R min,max,step,divider,prefix,suffix; X/P x,y,w,h.
    private static final String TABLE = """
            CAMERA_ID|S|A
            CAMERA_PIN|T|10203040
            CAMERA_TYPE|L|50|50=6K S35,51=8K VV,52=8K VV XL,53=6K S35 [X]
            CAMERA_FIRMWARE_VERSION|T|1.6.9||Firmware Version
            PLAYBACK_STATE|E|0|Record,Playback
            RECORD_STATE|C|0|Idle,Recording,Finalizing,Pre-recording,Encoding
            PROJECT_FRAME_RATE|L|24000|23976=23.98,24000=24,25000=25,29970=29.97,30000=30,50000=50,59940=59.94,60000=60
            SENSOR_FRAME_RATE|L|24000|23976=23.98,24000=24,25000=25,29970=29.97,30000=30,48000=48,50000=50,59940=59.94,60000=60,120000=120
            CALIBRATE_STATE|E|0|Idle,Calibrating
            CLIP_NAME|T|
            COLOR_TEMPERATURE|R|5600|1700,10000,10,1,,K
            FAN_MANUAL_SPEED|R|50|0,100,1,1,,%
            FAN_MODE|E|0|Adaptive,Adaptive Preview,Manual
            RECORD_FORMAT|E|0|6K 17:9,6K 2.4:1,5K 17:9,4K 16:9,2K 17:9
            SLATE_CAMERA_ID|S|A
            SLATE_CAMERA_POS|E|0|A,B,C,D
            TINT|R|0|-100,100,1,1
            SENSOR_CALIBRATION|E|0|Factory,User 1,User 2
            SYNC_STATE|E|0|Not Synced,Synced
            DATE|S|
            TIME|S|
            TIMEZONE|E|0|UTC,UTC+1,UTC+2,UTC-5,UTC-8
            TALLY_LED_ENABLE|B|1
            BEEP_RECORD_START|B|0
            BEEP_RECORD_STOP|B|0
            IETF_LANGUAGE_TAG|T|en-US
            CAMERA_RUNTIME|R|1234|0,1000000,1,1,, h
            RECORD_FORMAT_RECT_PIXELS|X|0,0,6144,3240
            POWER_IN_ACTIVE|L|1|0=DC,1=Battery 1,2=Battery 2
            LANGUAGE|E|0|English
            SHUTTER_DISPLAY_MODE|E|0|Angle,Speed
            POWER_OUT_ENABLE|B|1
            TIMECODE_SOURCE|E|0|Time of Day,Free Run,External
            TIMECODE_STATE|E|0|Normal,Jammed
            TIMECODE|T|
            TIMECODE_DISPLAY_MODE|E|0|Timecode,Edgecode
            MEDIA_FIRMWARE_VERSION|T|2.1
            MEDIA_MODEL_NUMBER|T|CFX-512
            MEDIA_NAME|T|MEDIA 1
            MEDIA_PERCENTAGE_REMAINING|R|87|0,100,1,1,,%
            MEDIA_SERIAL_NUMBER|T|SN0001
            MEDIA_STATUS|E|2|No Media,Mounting,Ready,Full
            MEDIA_TIME_REMAINING|R|118|0,10000,1,1,, min
            FORMAT_ARG_CAMERA_ID|S|A
            FORMAT_ARG_CAMERA_POS|E|0|A,B,C,D
            FORMAT_ARG_REEL_NO|R|1|1,999
            FORMAT_ARG_EDGECODE|T|01:00:00:00
            CLIP_DURATION|T|00:00:00:00
            PLAYBACK_LENGTH|R|0|0,10000000
            PLAYBACK_LOAD|R|0|0,999
            PLAYBACK_PLAY_PAUSE|L|1|0=Play,1=Pause,2=Playing,4=Reverse
            PLAYBACK_POS|R|0|0,10000000
            MEDIA_CLIP_COUNT|R|0|0,999
            MEDIA_CAPACITY|T|512 GB
            MEDIA_APPROVED_STATUS|E|1|Not Approved,Approved
            PLAYBACK_LOOP|B|0
            PLAYBACK_RATE|E|0|Project,Sensor
            PRORES_QUALITY|E|0|422 HQ,422,422 LT
            RECORD_CODEC|E|0|R3D,ProRes
            R3D_QUALITY|E|0|HQ,MQ,LQ
            PRORES_RESOLUTION|E|0|6K,4K,2K
            PRE_RECORD_DURATION|L|10|2=2 sec,5=5 sec,10=10 sec,20=20 sec,30=30 sec
            PRE_RECORD_FRAMES|R|0|0,100000
            RECORD_MODE|E|0|Normal,Timelapse
            RECORD_TIMELAPSE_INTERVAL|T|1 sec
            ISO|L|800|250,320,400,500,640,800,1000,1280,1600,2000,2500,3200,4000,5000,6400,12800
            EXPOSURE_ADJUST|R|0|-30,30,1,10
            EXPOSURE_ANGLE|L|180000|45000=45,90000=90,120000=120,172800=172.8,180000=180,270000=270,360000=360
            EXPOSURE_DISPLAY|T|
            EXPOSURE_INTEGRATION_TIME|R|0|1,1000000,1,1,,us
            OUTPUT_TONE_MAP|E|1|Low Contrast,Medium Contrast,High Contrast
            ROLL_OFF|E|2|None,Hard,Default,Medium,Soft
            COLOR_SPACE|E|0|Wide Gamut,Rec.709,P3,Rec.2020
            TEMPERATURE_SB|R|42|0,120,1,1,,degC
            TEMPERATURE_PS|R|47|0,120,1,1,,degC
            TEMPERATURE_PL|R|51|0,120,1,1,,degC
            TEMPERATURE_PCM|R|44|0,120,1,1,,degC
            TEMPERATURE_IOB|R|39|0,120,1,1,,degC
            TEMPERATURE_LEVEL|E|0|Normal,Warm,Hot
            CALIBRATION_STATUS_TEMPERATURE|E|0|Good,Check,Recalibrate
            CURRENT_CALIBRATION_TEMPERATURE|R|45|0,120,1,1,,degC
            CALIBRATION_STATUS_INTEGRATION_TIME|E|0|Good,Check,Recalibrate
            CURRENT_CALIBRATION_INTEGRATION_TIME|R|20833|1,1000000,1,1,,us
            GENLOCK_STATE|E|0|Off,Locked
            CAMERA_PRESET_LIST|E|0|
            MEDIA_PRESET_LIST|E|0|Media Preset 1.xml
            LIVESTREAM_RECT_PIXELS|X|0,0,640,360
            RECORD_FORMAT_RECT_DSI_1|X|0,0,1920,1080
            RECORD_FORMAT_RECT_SDI_1|X|0,0,1920,1080
            RECORD_FORMAT_RECT_SDI_2|X|0,0,1920,1080
            GUIDES_ENABLE_SDI_1|B|1
            LIVESTREAM_MIRROR_SOURCE|E|0|LCD,SDI 1,SDI 2,DSI 1
            DISPLAY_PRESET_SDI_1|E|1|Log,Rec.709,HDR PQ
            TOP_LCD_BRIGHTNESS|R|80|0,100,1,1,,%
            SDI_COLOR_SETTING|E|1|Log,Rec.709
            TOP_LCD_COLOR_SETTING|E|1|Log,Rec.709
            MONITOR_FREQUENCY_SDI_1|E|0|Auto,23.98,24,25,29.97
            MONITOR_RESOLUTION_SDI_1|E|0|1080p,720p
            LIVESTREAM_ENABLE|B|1
            LIVESTREAM_QUALITY|E|1|Low,Medium,High
            MAGNIFY_ENABLE_SDI_1|B|0
            MAGNIFY_ENABLE_TOP_LCD|B|0
            MAGNIFY_POINT_SDI_1|P|3072,1620
            MAGNIFY_POINT_TOP_LCD|P|3072,1620
            OVERLAY_MODE_ENABLE_SDI_1|B|1
            OVERLAY_MODE_SDI_1|E|0|Clean,Overlay,Full
            TOP_LCD_PRISM_FINDER_MODE|B|0
            EXTERNAL_TALLY_STATE|B|0
            EXTERNAL_TALLY_1_COLOR|E|0|Red,Green,Blue
            EXTERNAL_TALLY_2_COLOR|E|1|Red,Green,Blue
            EXTERNAL_TALLY_3_COLOR|E|2|Red,Green,Blue
            EXTERNAL_TALLY_OPACITY|R|100|0,100,1,1,,%
            EXTERNAL_TALLY_STYLE|E|0|Border,Corners
            EXTERNAL_TALLY_THICKNESS|R|4|1,10
            ZEBRA_1_HIGH_IRE|R|100|0,109,1,1,,IRE
            ZEBRA_1_LOW_IRE|R|95|0,109,1,1,,IRE
            ZEBRA_2_HIGH_IRE|R|50|0,109,1,1,,IRE
            ZEBRA_2_LOW_IRE|R|40|0,109,1,1,,IRE
            FALSE_COLOR_MODE|E|0|Exposure,Video,Gio Scope
            PEAKING_COLOR|E|0|Red,Green,Blue,White
            PEAKING_LEVEL|E|1|Low,Medium,High
            PEAKING_MODE|E|0|Normal,Edge
            APERTURE|L|56|14=f/1.4,20=f/2.0,28=f/2.8,40=f/4.0,56=f/5.6,80=f/8.0,110=f/11,160=f/16
            APERTURE_CONTROL|B|1
            AF_MODE|E|0|Manual,Continuous,Face
            AF_STATE|E|0|Off,Focusing,Tracking,Single
            AF_SIZE|E|1|Small,Medium,Large
            AF_SENSITIVITY|R|3|1,5
            AF_SPEED|R|3|1,5
            AF_POINT|P|3072,1620
            AF_RECT|X|2772,1320,600,600
            LENS_FOCAL_LENGTH|T|50 mm
            LENS_FOCUS_DISTANCE|T|3.2 m
            HAND_CONTROLLER_FOCUS_POS|R|32768|0,65535
            LENS_META_NAME|T|Prime 50
            LENS_IS_STATUS|E|0|Off,On
            AF_ENABLE|B|1
            HAND_CONTROLLER_IRIS_POS|R|32768|0,65535
            HAND_CONTROLLER_ZOOM_POS|R|0|0,65535
            LENS_POWER_ZOOM_SUPPORT|B|1
            LENS_POWER_ZOOM_CONTROL|R|0|-12,12
            FOCUS_DIST_DISPLAY_MODE|E|0|Metric,Imperial
            AUDIO_INTERNAL_LIMITER|B|0
            AUDIO_EXTERNAL_LIMITER|B|0
            AUDIO_HEADPHONE_MUTE|B|0
            AUDIO_SOURCE|L|1|1=Internal,2=External
            HEADPHONE_VOLUME|R|50|0,100,1,1,,%
            AUDIO_INTERNAL_LINK_GAIN|B|1
            AUDIO_EXTERNAL_LINK_GAIN|B|1
            AUDIO_HEADPHONE_SOURCE|L|1|0=Off,1=Internal,2=External
            WIFI_MODE|E|1|Off,Access Point,Client
            WIFI_STATUS|T|Ready
            WIFI_ADHOC_SSID|S|CAM-A
            WIFI_ADHOC_BAND|E|0|2.4 GHz,5 GHz
            WIFI_ADHOC_CHANNEL|R|6|1,11
            WIFI_IP_ADDRESS|I|192.168.1.20
            CENTER_GUIDE_COLOR|L|16777215|16777215=White,16711680=Red,65280=Green
            CENTER_GUIDE_OPACITY|R|100|0,100,1,1,,%
            CENTER_GUIDE_TYPE|E|0|Cross,Dot
            CAMERA_LUT_LIST|E|0|Film Look,Night,Soft 709
            CAMERA_LUT|E|1|[NONE],Film Look,Night,Soft 709
            MEDIA_LUT_LIST|E|0|Media LUT 1
            APPLIED_CAMERA_LUT|T|Film Look
            PRORES_BAKED_IN_SETTINGS|B|0
            CAMERA_CDL_LIST|E|0|Neutral,Warm
            MEDIA_CDL_LIST|E|0|Media CDL 1
            CDL_SATURATION|R|100000|0,400000,1,100000
            PRESETTABLE_ITEMS|E|0|ISO,EXPOSURE_ANGLE,COLOR_TEMPERATURE,TINT,CDL_SATURATION,CAMERA_LUT,RECORD_FORMAT
            SAVE_LOG_INTERNAL|C|1|Save,Idle
            UPGRADE_CAMERA_FIRMWARE|C|1|Upgrade,Idle
            QR_CODE_MODAL|C|0|Hidden,Shown,Password
            SHUTDOWN|B|0
            MEDIA_MOUNT|B|1
            """;

    static Map<String, P> load() {
        Map<String, P> t = new LinkedHashMap<>();
        List<String> lines = new ArrayList<>(List.of(TABLE.split("\n")));
        for (int i = 0; i < 3; i++) {   // power inputs: 0 is DC in, 1 and 2 are batteries
            String n = "_" + i;
            lines.add("POWER_IN_PRESENT" + n + "|B|" + (i < 2 ? 1 : 0));
            lines.add("POWER_IN_VALID" + n + "|B|" + (i < 2 ? 1 : 0));
            lines.add("POWER_IN_LOW_POWER" + n + "|B|0");
            lines.add("POWER_IN_CURRENT" + n + "|R|" + (i == 1 ? 310 : 0) + "|0,2000,1,100,,A");
            lines.add("POWER_IN_VOLTAGE" + n + "|R|" + (i == 1 ? 148 : 0) + "|0,340,1,10,,V");
            if (i > 0) lines.add("POWER_IN_PERCENT" + n + "|R|" + (i == 1 ? 76 : 0) + "|0,100,1,1,,%");
            if (i > 0) lines.add("POWER_IN_RUNTIME" + n + "|R|" + (i == 1 ? 95 : 0) + "|0,1000,1,1,, min");
        }
        for (String c : new String[]{"RED", "GREEN", "BLUE"}) {
            lines.add("CDL_SLOPE_" + c + "|R|100000|0,400000,1,100000");
            lines.add("CDL_OFFSET_" + c + "|R|0|-100000,100000,1,100000");
            lines.add("CDL_POWER_" + c + "|R|100000|0,400000,1,100000");
        }
        for (int i = 1; i <= 3; i++) {   // frame guides; the rectangle follows mode and scale (CameraStandIn.refresh)
            String g = "FRAME_GUIDE_" + i + "_";
            lines.add(g + "MODE|E|0|2.39:1,1.85:1,16:9,4:3");
            lines.add(g + "LINE_STYLE|E|0|Solid,Dashed,Corners");
            lines.add(g + "COLOR|L|16777215|16777215=White,16711680=Red,65280=Green");
            lines.add(g + "OPACITY|R|100|0,100,1,1,,%");
            lines.add(g + "SCALE|R|100|50,100,1,1,,%");
            lines.add(g + "RECT_PIXELS|X|0,0,6144,3240");
        }
        for (String g : new String[]{"INTERNAL_LEFT", "INTERNAL_RIGHT", "EXTERNAL_LEFT", "EXTERNAL_RIGHT"}) {
            StringBuilder s = new StringBuilder();   // gain lists in 1/1000 dB: microphone -20..+40 dB, line in -20..0 dB
            for (int db = -20; db <= (g.startsWith("IN") ? 40 : 0); db++) s.append(s.length() > 0 ? "," : "").append(db * 1000).append("=").append(db).append(" dB");
            lines.add("AUDIO_" + g + "_GAIN|L|0|" + s);
        }
        for (String line : lines) {
            String[] f = (line.trim() + "| | ").split("\\|");
            P p = new P(f[0], f[1].charAt(0));
            String v = f[2], spec = f[3].trim();
            if (f[4].trim().length() > 0) p.label = f[4].trim();
            String[] s = spec.isEmpty() ? new String[0] : spec.split(",", -1);
            switch (p.kind) {
                case 'E': case 'C': p.list(s); break;
                case 'B': p.list("Off", "On"); break;
                case 'L':
                    p.nums = new int[s.length];
                    p.strs = new String[s.length];
                    for (int i = 0; i < s.length; i++) {
                        String[] kv = s[i].split("=");
                        p.nums[i] = Integer.parseInt(kv[0]);
                        p.strs[i] = kv.length > 1 ? kv[1] : kv[0];
                    }
                    break;
                case 'R':
                    p.min = Integer.parseInt(s[0]);
                    p.max = Integer.parseInt(s[1]);
                    if (s.length > 2) {p.step = Integer.parseInt(s[2]); p.div = Integer.parseInt(s[3]);}
                    if (s.length > 4) {p.pre = s[4]; p.suf = s[5];}
                    break;
                case 'X': case 'P':
                    String[] r = (v + ",0,0").split(",");
                    p.x = Integer.parseInt(r[0]); p.y = Integer.parseInt(r[1]);
                    p.w = Integer.parseInt(r[2]); p.h = Integer.parseInt(r[3]);
                    break;
            }
            if (p.kind == 'I') for (String o : v.trim().split("\\.")) p.val = p.def = (p.val >>> 8) + (Integer.parseInt(o) << 24);
            else if (p.isInt()) p.val = p.def = Integer.parseInt(v.trim());
            else p.str = p.defStr = v.trim();
            t.put(p.id, p);
        }
        P a = t.get("EXPOSURE_ANGLE");   // the usual angles listed; any other from 1° to 360° in steps of 0.1° is taken too
        a.min = 1000; a.max = 360000; a.step = 100; a.div = 1000;
        return t;
    }

    // The menu tree: one branch a line ("Title: ids"). +CREATE_PRESET is the preset node, *_PRESET_LIST a
    // multi-action list, ACTIONS plain actions, TIMECODE/DATE/TIME their editors; others take their kind's type.
    static final String MENU = """
            Recording: RECORD_FORMAT SENSOR_FRAME_RATE PROJECT_FRAME_RATE RECORD_CODEC R3D_QUALITY PRORES_QUALITY PRE_RECORD_ENABLE PRE_RECORD_DURATION
            Exposure: ISO EXPOSURE_ANGLE SHUTTER_DISPLAY_MODE APERTURE AF_ENABLE AF_MODE
            Color: COLOR_TEMPERATURE TINT COLOR_SPACE OUTPUT_TONE_MAP ROLL_OFF CAMERA_LUT CAMERA_LUT_ENABLE CDL_ENABLE
            Monitoring: LIVESTREAM_ENABLE LIVESTREAM_QUALITY FALSE_COLOR_ENABLE PEAKING_ENABLE LOG_VIEW_ENABLE MAGNIFY_ENABLE_SDI_1 MAGNIFY_ENABLE_TOP_LCD
            Playback: PLAYBACK_STATE PLAYBACK_LOOP PLAYBACK_RATE
            Audio: AUDIO_SOURCE AUDIO_INTERNAL_LEFT_GAIN AUDIO_INTERNAL_RIGHT_GAIN HEADPHONE_VOLUME
            Presets: +CREATE_PRESET CAMERA_PRESET_LIST
            Media: MEDIA_FORMAT MEDIA_EJECT
            System: CAMERA_ID SLATE_CAMERA_ID TIMECODE TIMECODE_JAM DATE TIME TALLY_LED_ENABLE FAN_MODE CLOUD_UPLOAD_ENABLE WIFI_IP_ADDRESS SAVE_LOG_INTERNAL
            """;
    static final Map<String, String> ACTIONS = Map.of("MEDIA_FORMAT", "Format", "MEDIA_EJECT", "Eject", "TIMECODE_JAM", "Jam", "SAVE_LOG_INTERNAL", "Save");
}
