// Stand-in for the networked cinema camera the app remote-controls, for tests and the README start. One small
// program listening on one loopback address only (127.0.0.1 unless -Dstandin.host says another): control WebSocket (JSON text frames), live video (HTTP multipart JPEG), audio
// (raw PCM over TCP), HTTP (clip thumbnails in .rtn form, the camera log, and the firmware index with its zips,
// standing in for the outside firmware server as well) and FTP (firmware upload, presets). Every reply is worked
// out from the parameter table (Table.java) and the camera's state; Servers.java holds the streams and files.
package camstandin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraStandIn {
    public final int controlPort, videoPort, audioPort, httpPort, ftpPort;
    /** Password of the FTP user ftp1 (what the app calls the camera password); set it before start(). */
    public String password = "standin";
    /** The camera's own preset: it can be applied and exported, not deleted. */
    static final String FACTORY = "Factory.xml";
    /** The loopback address it listens on (property standin.host, default 127.0.0.1), so that runs side by side don't collide. */
    public static final String HOST = System.getProperty("standin.host", "127.0.0.1");

    final Map<String, Table.P> params = new ConcurrentHashMap<>(Table.load());
    final long t0 = System.currentTimeMillis();
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> clips = new ArrayList<>();
    private final Map<String, JSONObject> notifs = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> presets = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> nodes = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> children = new LinkedHashMap<>();
    private long clockOffset, tcOffset, recStart;
    private boolean faceBoxActive;
    private int tick;
    public volatile String logName, logText;
    private Control control;
    private Servers media;
    private ScheduledExecutorService ticker;

    static {System.setProperty("java.awt.headless", "true");}

    public CameraStandIn(int controlPort, int videoPort, int audioPort, int httpPort, int ftpPort) {
        this.controlPort = controlPort;
        this.videoPort = videoPort;
        this.audioPort = audioPort;
        this.httpPort = httpPort;
        this.ftpPort = ftpPort;
    }

    /** Default ports; arguments "control video audio http ftp" override them. */
    public static void main(String[] a) throws Exception {
        int[] p = {9998, 9090, 9292, 80, 21};
        for (int i = 0; i < a.length && i < 5; i++) p[i] = Integer.parseInt(a[i]);
        CameraStandIn cam = new CameraStandIn(p[0], p[1], p[2], p[3], p[4]);
        cam.start();
        System.out.println("Camera stand-in on " + HOST + ": control " + p[0] + ", video " + p[1] + ", audio " + p[2]
                + ", http " + p[3] + ", ftp " + p[4] + " (user ftp1, password " + cam.password + ")");
        System.out.println("Firmware index: " + cam.fwIndexUrl());
        Thread.currentThread().join();
    }

    /** A camera model without a slate (no SLATE_* parameters); set it before start(). */
    public boolean slate = true;

    public synchronized void start() throws Exception {
        if (!slate) params.keySet().removeIf(k -> k.startsWith("SLATE_"));
        for (int i = 1; i <= 3; i++) addClip(4000L * i + 1500);
        presets.put("Default.xml", snapshot(List.of("ISO", "COLOR_TEMPERATURE", "TINT", "EXPOSURE_ANGLE")));
        presets.put(FACTORY, snapshot(List.of("ISO", "COLOR_TEMPERATURE", "TINT", "EXPOSURE_ANGLE")));
        buildMenu();
        media = new Servers(this);
        media.start();
        control = new Control();
        control.start();
        control.up.await(5, TimeUnit.SECONDS);
        if (control.err != null) throw control.err;
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {Thread t = new Thread(r, "camstandin-tick"); t.setDaemon(true); return t;});
        ticker.scheduleWithFixedDelay(this::tick, 100, 100, TimeUnit.MILLISECONDS);   // a slow frame must not starve the one-off tasks (clip finish, notification timeouts)
    }

    public void stop() throws Exception {
        if (ticker != null) ticker.shutdownNow();
        if (control != null) control.stop(1000);
        if (media != null) media.stop();
    }

    // ---------------------------------------------------------------- for tests
    /** Sets a parameter as the camera does by itself (a number, a text, or int[]{x,y[,w,h]}) and pushes it. */
    public synchronized void setParam(String id, Object value) {
        Table.P p = param(id);
        if (p == null) throw new IllegalArgumentException("unknown parameter " + id);
        int old = p.val;
        if (value instanceof int[] r) {p.x = r[0]; p.y = r[1]; if (r.length > 3) {p.w = r[2]; p.h = r[3];}}
        else if (p.isInt()) p.val = value instanceof Number n ? n.intValue() : Integer.parseInt(value.toString());
        else if (id.equals("DATE") || id.equals("TIME")) setClock(id, value);
        else p.str = value.toString();
        pushChange(p, old);
    }

    /** A hung camera: while set, it keeps its connections open but sends nothing. */
    public volatile boolean hung;

    public synchronized int intValue(String id) {Table.P p = param(id); refresh(p); return p.val;}
    public synchronized String strValue(String id) {Table.P p = param(id); refresh(p); return p.isInt() ? p.text() : p.str;}

    /** Raises a notification: choices become its answer buttons, timeout > 0 makes it a timed message. */
    public synchronized void raiseNotification(String id, String title, String message, int timeout, String... choices) {
        JSONArray data = new JSONArray();
        for (int i = 0; i < choices.length; i++) data.put(J("num", i, "str", choices[i]));
        JSONObject n = J("type", "rcp_notification", "id", id, "title", title, "message", message, "action", 0,
                "timeout", timeout, "notification_type", 0, "notification_severity", 0, "notification_style", 0,
                "progress_type", 0, "progress_percent", 0, "data", data);
        notifs.put(id, n);
        all(n);
        if (timeout > 0 && ticker != null) ticker.schedule(() -> removeNotification(id), timeout, TimeUnit.SECONDS);
    }

    /** Reports progress on a raised notification (a bar at percent), as the camera does while it works. */
    public synchronized void notificationProgress(String id, int percent) {
        JSONObject n = notifs.get(id);
        if (n != null) all(put(put(n, "progress_type", 1), "progress_percent", percent));
    }

    /** A banner (notification_type 77): one line of text that asks for no answer. */
    public synchronized void raiseBanner(String id, String message) {
        all(J("type", "rcp_notification", "id", id, "title", "", "message", message, "action", 0, "timeout", 0, "notification_type", 77));
    }

    public synchronized void removeNotification(String id) {
        if (notifs.remove(id) != null) all(J("type", "rcp_notification", "id", id, "action", 2));
    }

    /** The messages received on the control channel with this "type" (all of them for null), oldest first. */
    public List<JSONObject> received(String type) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (received) {for (JSONObject j : received) if (type == null || type.equals(j.optString("type"))) out.add(j);}
        return out;
    }

    /** Cuts the live video connections (the app has to reopen the stream). */
    public void dropVideo() {media.dropVideo();}

    public File ftpRoot() {return media.ftpRoot;}
    public String fwIndexUrl() {return "http://" + HOST + ":" + httpPort + "/fw/index.json";}

    // ---------------------------------------------------------------- control channel
    private class Control extends WebSocketServer {
        final CountDownLatch up = new CountDownLatch(1);
        volatile Exception err;

        Control() {super(new InetSocketAddress(HOST, controlPort)); setReuseAddr(true); setDaemon(true);}
        @Override public void onOpen(WebSocket c, ClientHandshake h) {c.setAttachment(ConcurrentHashMap.newKeySet());}
        @Override public void onClose(WebSocket c, int code, String reason, boolean remote) {}
        @Override public void onMessage(WebSocket c, String text) {handle(c, text);}
        @Override public void onError(WebSocket c, Exception e) {if (c == null) {err = e; up.countDown();}}
        @Override public void onStart() {up.countDown();}
    }

    private synchronized void handle(WebSocket c, String text) {
        JSONObject m;
        try {m = new JSONObject(text);} catch (JSONException e) {return;}
        received.add(m);
        String id = m.optString("id").replaceFirst("^RCP_PARAM_", "");
        Table.P p = id.isEmpty() ? null : param(id);
        switch (m.optString("type")) {
            case "rcp_get": case "rcp_get_label": case "rcp_get_list": case "rcp_get_status": case "rcp_get_default":
                if (!id.isEmpty()) send(c, reply(m.optString("type"), id));
                break;
            case "rcp_set": set(id, m); break;
            case "rcp_subscribe":
                if (m.optBoolean("on_off")) subs(c).add(id); else subs(c).remove(id);
                break;
            case "rcp_get_menu": send(c, menu(m.optInt("node_id"))); break;
            case "rcp_get_menu_status":
                send(c, J("type", "rcp_menu_status", "node_id", m.optInt("node_id"), "is_enabled", 1, "is_supported", 1));
                break;
            case "rcp_get_clip_list": send(c, clipList()); break;
            case "rcp_get_types": send(c, types()); break;
            case "rcp_get_focus_boxes": send(c, boxes()); break;
            case "rcp_set_focus_box":
                faceBoxActive = id.equals("FACE_1") && m.optBoolean("active");
                all(boxes());
                break;
            case "rcp_get_imu_data": subs(c).add("IMU"); send(c, imu()); break;
            case "rcp_notification_get": for (JSONObject n : notifs.values()) send(c, n); break;
            case "rcp_notification_response": removeNotification(id); break;
            case "rcp_notification_timeout": notifs.remove(id); break;
            case "rcp_get_custom_list": if (p != null && p.isList()) send(c, customList(p)); break;
            case "rcp_set_custom_list":
                if (p == null || !p.isList()) break;
                p.custom.clear();
                try {
                    Object l = m.opt("list");
                    JSONArray d = (l instanceof JSONObject o ? o : new JSONObject(String.valueOf(l))).optJSONArray("data");
                    for (int i = 0; d != null && i < d.length(); i++) {
                        int n = d.getJSONObject(i).optInt("num", Integer.MIN_VALUE);
                        if (p.idx(n) >= 0) p.custom.add(n);
                    }
                } catch (JSONException e) {p.custom.clear();}
                all(customList(p));
                all(list(p));
                break;
            case "rcp_create_preset":
                List<String> ids = new ArrayList<>();
                JSONArray a = m.optJSONArray("ids");
                for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optString(i).replaceFirst("^RCP_PARAM_", ""));
                presets.put(m.optString("name", "Preset " + (presets.size() + 1)) + ".xml", snapshot(ids));
                pushPresets();
                break;
        }
    }

    private JSONObject reply(String type, String id) {
        Table.P p = param(id);
        if (p == null) {
            return type.equals("rcp_get_status")
                    ? J("type", "rcp_cur_status", "id", id, "status", "DISABLED", "is_enabled", 0, "is_supported", 0) : null;
        }
        refresh(p);
        switch (type) {
            case "rcp_get": return value(p);
            case "rcp_get_label":
                JSONArray words = new JSONArray();
                for (String w : p.label.split(" ")) words.put(w);
                return J("type", "rcp_label", "id", id, "label_full", p.label,
                        "label_abbr", p.label.length() <= 12 ? p.label : p.label.substring(0, 12).trim(), "label_components", words);
            case "rcp_get_status":
                int rs = get("RECORD_STATE");
                String st = id.equals("RECORD_STATE") && rs == 1 ? "RECORDING" : id.equals("RECORD_STATE") && rs == 2 ? "FINALIZING" : "NORMAL";
                return J("type", "rcp_cur_status", "id", id, "status", st, "is_enabled", 1, "is_supported", 1,
                        "has_custom_list", p.isList() && p.strs.length > 2);
            case "rcp_get_default":
                if (p.isInt()) return p.kind == 'I' ? null : J("type", "rcp_cur_default_int", "id", id, "default_val", p.def);   // an address has no default
                return p.kind == 'S' || p.kind == 'T' ? J("type", "rcp_cur_default_str", "id", id, "default_val", p.defStr) : null;
            default: return list(p);
        }
    }

    private JSONObject value(Table.P p) {
        refresh(p);
        switch (p.kind) {
            case 'X': return J("type", "rcp_cur_rect", "id", p.id, "x", p.x, "y", p.y, "width", p.w, "height", p.h);
            case 'P': return J("type", "rcp_cur_point", "id", p.id, "x", p.x, "y", p.y);
            case 'S': case 'T': return J("type", "rcp_cur_str", "id", p.id, "str", p.str, "abbr", p.str);
            default:
                JSONObject j = J("type", "rcp_cur_int", "id", p.id, "val", p.val, "str", p.text(), "abbr", p.text());
                return p.kind == 'C' ? j : put(j, "send", "int");
        }
    }

    private JSONObject list(Table.P p) {
        if (p.isList()) {
            JSONArray d = new JSONArray();
            int cur = 0;
            for (int i = 0; i < p.nums.length; i++) {
                if (!p.custom.isEmpty() && !p.custom.contains(p.nums[i])) continue;
                if (p.nums[i] == p.val) cur = d.length();
                d.put(J("num", p.nums[i], "str", p.strs[i]));
            }
            return J("type", "rcp_cur_list", "id", p.id, "list", J("data", d, "cur", cur, "min_val", 0, "max_val", Math.max(0, d.length() - 1)));
        }
        if (p.kind == 'R') {
            return J("type", "rcp_cur_int_edit_info", "id", p.id, "min", p.min, "max", p.max, "step", p.step, "divider", p.div,
                    "digits", (int) Math.round(Math.log10(p.div)), "prefix", p.pre, "suffix", p.suf, "cur", p.val);
        }
        return p.kind != 'S' ? null : J("type", "rcp_cur_str_edit_info", "id", p.id, "min_len", 0, "max_len", 32,
                "allowed_characters", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 -_.:", "cur", p.str);
    }

    private JSONObject customList(Table.P p) {
        JSONArray d = new JSONArray();
        for (int i = 0; i < p.nums.length; i++) {
            d.put(J("num", p.nums[i], "str", p.strs[i], "selected", p.custom.isEmpty() || p.custom.contains(p.nums[i])));
        }
        return J("type", "rcp_cur_custom_list", "id", p.id, "min_val", 0, "max_val", p.nums.length - 1,
                "list", J("data", d, "cur", Math.max(0, p.idx(p.val))));
    }

    private void set(String id, JSONObject m) {
        Object v = m.opt("value");
        switch (id) {   // requests that are no parameter of their own
            case "RECORD_STATE": record(m.optInt("value", -1)); return;
            case "CAMERA_PRESET_APPLY":
                Map<String, Object> ps = presets.get(String.valueOf(v));
                if (ps != null) for (Map.Entry<String, Object> e : ps.entrySet()) setParam(e.getKey(), e.getValue());
                return;
            case "CAMERA_PRESET_DELETE": if (!FACTORY.equals(v)) presets.remove(String.valueOf(v)); pushPresets(); return;
            case "TIMECODE":   // "HHMMSS": the timecode runs on from there
                String d = String.valueOf(v);
                if (d.matches("([01]\\d|2[0-3])[0-5]\\d[0-5]\\d")) tcOffset = (Integer.parseInt(d.substring(0, 2)) * 3600
                        + Integer.parseInt(d.substring(2, 4)) * 60 + Integer.parseInt(d.substring(4))) * 1000L - clock().toLocalTime().toNanoOfDay() / 1000000;
                push("TIMECODE");
                return;
            case "CAMERA_PRESET_EXPORT_TO_MEDIA": case "CAMERA_PRESET_EXPORT_ALL_TO_MEDIA":
                copy(id.contains("_ALL_") ? new ArrayList<>(presets.keySet()) : List.of(String.valueOf(v)), new ArrayList<>(presets.keySet()), "MEDIA_PRESET_LIST");
                return;
            case "CAMERA_LUT_EXPORT_TO_MEDIA": case "CAMERA_LUT_EXPORT_ALL_TO_MEDIA": case "MEDIA_LUT_IMPORT_TO_CAMERA": case "MEDIA_LUT_IMPORT_ALL_TO_CAMERA":
                boolean toMedia = id.startsWith("CAMERA");
                List<String> from = param(toMedia ? "CAMERA_LUT_LIST" : "MEDIA_LUT_LIST").names();
                copy(id.contains("_ALL_") ? from : List.of(String.valueOf(v)), from, toMedia ? "MEDIA_LUT_LIST" : "CAMERA_LUT_LIST");
                return;
            case "CAMERA_LUT_DELETE":
                List<String> luts = param("CAMERA_LUT_LIST").names();
                if (luts.remove(String.valueOf(v))) relist("CAMERA_LUT_LIST", luts);
                return;
            case "MEDIA_FORMAT":
                clips.clear();
                all(clipList());
                push("MEDIA_CLIP_COUNT");
                push("CLIP_NAME");
                return;
        }
        Table.P p = param(id);
        if (p == null || p.kind == 'X' || p.kind == 'T') {if (p != null) all(value(p)); return;}
        refresh(p);
        int old = p.val;
        if (p.kind == 'P') {
            p.x = m.optInt("x", p.x);
            p.y = m.optInt("y", p.y);
        } else if (id.equals("DATE") || id.equals("TIME")) {
            setClock(id, v);
        } else if (p.kind == 'S') {
            String s = String.valueOf(v);
            if (v != null && s.length() <= 32) p.str = s;
        } else if (v != null) {
            int n = m.optInt("value", Integer.MIN_VALUE);
            if (p.kind == 'R' && n != Integer.MIN_VALUE) p.val = Math.max(p.min, Math.min(p.max, n - n % p.step));
            else if (p.kind == 'I' && n != Integer.MIN_VALUE) p.val = n;
            else if (p.idx(n) >= 0) p.val = n;
            else if (p.max > p.min && n >= p.min && n <= p.max) p.val = n - n % p.step;   // a list that takes any value in its range
            else if (p.isList() && p.names().contains(String.valueOf(v))) p.val = p.nums[p.names().indexOf(String.valueOf(v))];   // chosen by name
        }
        if (id.equals("SAVE_LOG_INTERNAL") && p.val == 0) makeLog();   // the log exists before 0 (ready) is reported
        pushChange(p, old);
        switch (id) {   // what a set does beyond its own value
            case "SAVE_LOG_INTERNAL":
                p.val = 1;   // reported 0 (log ready), then idle again
                break;
            case "UPGRADE_CAMERA_FIRMWARE":
                if (p.val == 0) {
                    File[] bins = new File(media.ftpRoot, "uploads/upgrade").listFiles((d, n) -> n.endsWith(".bin"));
                    raiseNotification("FW_UPGRADE", "Firmware Upgrade", bins != null && bins.length > 0
                            ? "Installing " + bins[0].getName() + "||The camera restarts when done" : "No firmware file in uploads/upgrade", 5);
                    p.val = 1;
                }
                break;
            case "SENSOR_FRAME_RATE": case "EXPOSURE_ANGLE": push("EXPOSURE_DISPLAY"); push("EXPOSURE_INTEGRATION_TIME"); break;
            case "PLAYBACK_STATE": if (p.val == 1) loadClip(get("PLAYBACK_LOAD")); break;
            case "PLAYBACK_LOAD": loadClip(p.val); break;
            case "AF_POINT":   // the AF area follows its point
                Table.P r = params.get("AF_RECT");
                r.x = p.x - r.w / 2;
                r.y = p.y - r.h / 2;
                all(value(r));
                all(boxes());
                break;
            case "FORMAT_ARG_CAMERA_ID": case "FORMAT_ARG_REEL_NO": push("CLIP_NAME"); break;
        }
        if (id.matches("FRAME_GUIDE_\\d_(MODE|SCALE)")) push(id.substring(0, 14) + "RECT_PIXELS");
    }

    /** RECORD_STATE: 2 starts (or pre-records) and stops, 3 ends a pre-record. */
    private void record(int v) {
        Table.P p = params.get("RECORD_STATE");
        int s = p.val;
        if (v == 2 && s == 0 && get("PRE_RECORD_ENABLE") == 1) s = 3;
        else if (v == 2 && (s == 0 || s == 3)) {s = 1; recStart = System.currentTimeMillis();}
        else if (v == 2 && s == 1) {s = 2; ticker.schedule(this::finishClip, 600, TimeUnit.MILLISECONDS);}
        else if (v == 3 && s == 3) s = 0;
        p.val = s;
        all(value(p));
        all(reply("rcp_get_status", "RECORD_STATE"));
    }

    private synchronized void finishClip() {
        long ms = System.currentTimeMillis() - recStart;
        addClip(ms);
        params.get("CLIP_DURATION").str = tc(ms);
        params.get("RECORD_STATE").val = 0;
        for (String id : new String[]{"RECORD_STATE", "MEDIA_CLIP_COUNT", "CLIP_NAME", "CLIP_DURATION"}) push(id);
        all(reply("rcp_get_status", "RECORD_STATE"));
        all(clipList());
    }

    private void addClip(long ms) {
        String name = clipName(clips.size() + 1);
        LocalDateTime t = clock();
        clips.add(J("index", clips.size(), "clip_name", name, "display_clip_name", name,
                "clip_date", t.toLocalDate().toString(), "clip_time", t.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                "duration", tc(ms), "num_frames", "" + frames(ms), "thumbnail_path", "/media/" + name.substring(0, 4) + "/" + name + ".rtn",
                "has_r3d", true, "has_qt", false, "has_mxf", false, "can_playback", true,
                "sensor_fps", (int) Math.round(get("SENSOR_FRAME_RATE") / 1000.0), "project_fps", param("PROJECT_FRAME_RATE").text(),
                "iso", param("ISO").text(), "kelvin", "" + get("COLOR_TEMPERATURE")));
    }

    private void loadClip(int i) {
        if (i < 0 || i >= clips.size()) return;
        params.get("PLAYBACK_LOAD").val = i;
        params.get("PLAYBACK_LENGTH").val = Integer.parseInt(clips.get(i).optString("num_frames"));
        params.get("PLAYBACK_POS").val = 0;
        params.get("PLAYBACK_PLAY_PAUSE").val = 1;
        for (String id : new String[]{"PLAYBACK_LOAD", "PLAYBACK_LENGTH", "PLAYBACK_POS", "PLAYBACK_PLAY_PAUSE"}) push(id);
    }

    private void playback() {
        int pp = get("PLAYBACK_PLAY_PAUSE"), len = get("PLAYBACK_LENGTH");
        if (get("PLAYBACK_STATE") != 1 || pp == 1 || len == 0) return;
        if (pp == 0) {params.get("PLAYBACK_PLAY_PAUSE").val = 2; push("PLAYBACK_PLAY_PAUSE");}   // play asked: now playing
        Table.P pos = params.get("PLAYBACK_POS");
        pos.val += (pp == 4 ? -1 : 1) * frames(300);
        if (pos.val <= 0 || pos.val >= len - 1) {
            pos.val = Math.max(0, Math.min(len - 1, pos.val));
            params.get("PLAYBACK_PLAY_PAUSE").val = 1;
            push("PLAYBACK_PLAY_PAUSE");
        }
        push("PLAYBACK_POS");
    }

    private void makeLog() {
        String name = param("CAMERA_ID").str + "_" + param("CAMERA_PIN").str + "_" + clock().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
        StringBuilder b = new StringBuilder("Camera log " + name + "\n" + param("CAMERA_TYPE").text() + " firmware "
                + param("CAMERA_FIRMWARE_VERSION").str + ", up " + (System.currentTimeMillis() - t0) / 1000 + " s\n\nSettings received:\n");
        for (JSONObject j : received("rcp_set")) b.append(j).append('\n');
        logText = b.toString();
        logName = name + ".txt";
    }

    private Map<String, Object> snapshot(List<String> ids) {
        Map<String, Object> s = new LinkedHashMap<>();
        for (String id : ids) {
            Table.P p = param(id);
            if (p != null && (p.isInt() || p.kind == 'S')) s.put(id, p.isInt() ? (Object) p.val : p.str);
        }
        return s;
    }

    /** Copies the names that exist in from into the list to (a LUT or preset export/import). */
    private void copy(List<String> names, List<String> from, String to) {
        List<String> l = param(to).names();
        for (String n : names) if (from.contains(n) && !l.contains(n)) l.add(n);
        relist(to, l);
    }

    /** A new list of names for a list parameter, pushed; the camera's LUT choice follows its LUT list. */
    private void relist(String id, List<String> names) {
        Table.P p = param(id);
        p.names(names);
        all(list(p));
        all(value(p));
        if (id.equals("CAMERA_LUT_LIST")) {
            names.add(0, "[NONE]");
            relist("CAMERA_LUT", names);
        }
    }

    private void pushPresets() {
        Table.P p = params.get("CAMERA_PRESET_LIST");
        refresh(p);
        all(list(p));
        all(value(p));
    }

    /** Values that follow the clock or the camera's state. */
    private void refresh(Table.P p) {
        LocalDateTime now = clock();
        switch (p.id) {
            case "DATE": p.str = now.toLocalDate().toString(); break;
            case "TIME": p.str = now.format(DateTimeFormatter.ofPattern("HH:mm:ss")); break;
            case "TIMECODE": p.str = tc(Math.floorMod(now.toLocalTime().toNanoOfDay() / 1000000 + tcOffset, 86400000L)); break;
            case "EXPOSURE_DISPLAY": p.str = "1/" + Math.round(fps() * 360000.0 / get("EXPOSURE_ANGLE")); break;
            case "EXPOSURE_INTEGRATION_TIME": p.val = (int) Math.round(1e6 * get("EXPOSURE_ANGLE") / 360000.0 / fps()); break;
            case "MEDIA_CLIP_COUNT": p.val = clips.size(); break;
            case "CLIP_NAME": p.str = clipName(clips.size() + 1); break;
            case "CLIP_DURATION": p.str = get("RECORD_STATE") == 1 ? tc(System.currentTimeMillis() - recStart) : p.str; break;
            case "PLAYBACK_LOAD": p.max = Math.max(0, clips.size() - 1); break;
            case "CAMERA_PRESET_LIST":   // an entry's number holds the actions it allows: apply 8, delete 4, export 1
                p.list(presets.keySet().toArray(new String[0]));
                for (int i = 0; i < p.nums.length; i++) p.nums[i] = FACTORY.equals(p.strs[i]) ? 9 : 13;
                break;
            case "FRAME_GUIDE_1_RECT_PIXELS": case "FRAME_GUIDE_2_RECT_PIXELS": case "FRAME_GUIDE_3_RECT_PIXELS":
                String g = p.id.substring(0, 14);   // the guide's mode (an aspect ratio) and scale, centred in the recorded frame
                Table.P r = params.get("RECORD_FORMAT_RECT_PIXELS");
                String[] ar = param(g + "MODE").text().split(":");
                double s = get(g + "SCALE") / 100.0, a = Double.parseDouble(ar[0]) / Double.parseDouble(ar[1]);
                p.w = (int) Math.round(s * Math.min(r.w, r.h * a));
                p.h = (int) Math.round(s * Math.min(r.h, r.w / a));
                p.x = r.x + (r.w - p.w) / 2;
                p.y = r.y + (r.h - p.h) / 2;
                break;
        }
    }

    private JSONObject clipList() {
        JSONArray a = new JSONArray();
        for (JSONObject c : clips) a.put(c);
        return J("type", "rcp_cur_clip_list", "clip_list_status", 1, "clip_list", a);
    }

    synchronized byte[] thumbnail(String path) {
        for (JSONObject c : clips) {
            if (c.optString("thumbnail_path").equals(path)) return Servers.rtn(Servers.jpeg(Servers.draw(97L * c.optInt("index") + 13, 160, 90, false)));
        }
        return null;
    }

    private JSONObject types() {
        JSONObject t = J("type", "rcp_cur_types");
        for (Table.P p : params.values()) {
            if ((p.kind != 'E' && p.kind != 'C') || p.nums.length == 0) continue;
            JSONObject e = new JSONObject();
            for (int i = 0; i < p.nums.length; i++) put(e, p.id + "_" + p.strs[i].toUpperCase().replaceAll("[^A-Z0-9]+", "_"), p.nums[i]);
            put(t, p.id, e);
        }
        return t;
    }

    /** One focus box: the face the camera sees in its own picture, in RECORD_FORMAT_RECT_PIXELS units. */
    private JSONObject boxes() {
        Table.P r = params.get("RECORD_FORMAT_RECT_PIXELS");
        java.awt.Rectangle f = media.face();
        JSONObject rect = J("x", f.x * r.w / Servers.W, "y", f.y * r.h / Servers.H, "width", f.width * r.w / Servers.W, "height", f.height * r.h / Servers.H);
        return J("type", "rcp_cur_focus_boxes", "boxes", new JSONArray().put(J("id", "FACE_1", "active", faceBoxActive, "type", 1,
                "af_state_status", get("AF_STATE"), "rect", rect)));
    }

    private JSONObject imu() {
        double t = (System.currentTimeMillis() - t0) / 1000.0;
        return J("type", "rcp_cur_imu_data2", "roll", Math.round(200 * Math.sin(t / 3)) / 100.0, "pitch", Math.round(150 * Math.cos(t / 4)) / 100.0);
    }

    private JSONObject vu() {
        int db = (int) Math.round(20 * Math.log10(Servers.level((System.currentTimeMillis() - t0) / 1000.0)));
        return J("type", "rcp_cur_audio_vu", "input_db", ints(db, db - 3), "input_state", ints(1, 1), "headphone", ints(db, db - 3),
                "show_audio_vu_meters", 1);
    }

    private void buildMenu() {
        nodes.put(0, node(0, 0, "Menu", ""));
        List<Integer> top = new ArrayList<>();
        int b = 1, leaf = 100;
        for (String line : Table.MENU.split("\n")) {
            String[] f = line.split(":");
            nodes.put(b, node(b, 0, f[0].trim(), ""));
            top.add(b);
            List<Integer> kids = new ArrayList<>();
            for (String id : f[1].trim().split(" ")) {
                if (id.startsWith("SLATE_") && !slate) continue;
                nodes.put(leaf, leaf(leaf, id)); kids.add(leaf++);
            }
            children.put(b++, kids);
        }
        children.put(0, top);
    }

    private JSONObject leaf(int n, String id) {
        if (id.equals("+CREATE_PRESET")) return node(n, 19, "Create Preset", "");
        if (Table.ACTIONS.containsKey(id)) {   // the value sent: the parameter's entry of that name (SAVE_LOG_INTERNAL: Save, 0), else 1
            Table.P p = param(id);
            int i = p == null ? -1 : p.names().indexOf(Table.ACTIONS.get(id));
            return put(put(node(n, 1, Table.label(id), id), "action_label", Table.ACTIONS.get(id)), "action_value", i >= 0 ? p.nums[i] : 1);
        }
        if (id.equals("CAMERA_PRESET_LIST")) {
            JSONArray acts = new JSONArray();
            String[][] a = {{"Apply", "APPLY", "8"}, {"Delete", "DELETE", "4"}, {"Export", "EXPORT_TO_MEDIA", "1"}};
            for (String[] x : a) acts.put(J("label", x[0], "id", "RCP_PARAM_CAMERA_PRESET_" + x[1], "enable_mask", Integer.parseInt(x[2]),
                    "property_mask", 0, "has_set_str", true, "has_set_int", false));
            return put(node(n, 12, "In Camera Presets", id), "actions", acts);
        }
        Table.P p = param(id);
        int type = switch (id) {
            case "TIMECODE" -> 10;
            case "DATE" -> 17;
            case "TIME" -> 18;
            default -> p.kind == 'B' ? 3 : p.isList() ? 5 : p.kind == 'R' ? 6 : p.kind == 'I' ? 4 : 7;
        };
        return node(n, type, p.label, id);
    }

    private static JSONObject node(int n, int type, String title, String id) {
        return J("node_id", n, "node_type", type, "title", title, "is_enabled", 1, "is_supported", 1, "id", id);
    }

    private JSONObject menu(int n) {
        JSONArray kids = new JSONArray(), anc = new JSONArray();
        for (int k : children.getOrDefault(n, List.of())) kids.put(nodes.get(k));
        if (nodes.containsKey(n)) anc.put(nodes.get(n));
        if (n != 0) anc.put(nodes.get(0));
        return J("type", "rcp_menu", "node_id", n, "is_enabled", 1, "is_supported", 1, "children_list", kids, "ancestor_list", anc);
    }

    private void tick() {
        try {
            media.frame();
            JSONObject hist = ++tick % 5 == 0 ? media.histogram() : null;
            synchronized (this) {
                if (hist != null) {
                    JSONObject vu = vu(), imu = imu();
                    for (WebSocket c : control.getConnections()) {
                        if (subs(c).contains("HISTOGRAM")) send(c, hist);
                        if (subs(c).contains("AUDIO_VU_DATA")) send(c, vu);
                        if (subs(c).contains("IMU")) send(c, imu);
                    }
                }
                if (tick % 3 == 0) playback();
                if (tick % 10 == 0 && get("RECORD_STATE") == 1) push("CLIP_DURATION");
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    // ---------------------------------------------------------------- helpers
    Table.P param(String id) {
        Table.P p = params.get(id);
        if (p == null && id.endsWith("_ENABLE")) {   // any other on/off switch the app asks about
            p = new Table.P(id, 'B');
            p.list("Off", "On");
            params.put(id, p);
        }
        return p;
    }

    int get(String id) {Table.P p = param(id); return p == null ? 0 : p.val;}
    private void push(String id) {all(value(param(id)));}
    /** Pushes the value; a changed choice of a list (not a command) moves the list's cur too. */
    private void pushChange(Table.P p, int old) {all(value(p)); if (p.isList() && p.kind != 'C' && p.val != old) all(list(p));}
    private double fps() {return get("SENSOR_FRAME_RATE") / 1000.0;}
    private int frames(long ms) {return (int) (ms * get("PROJECT_FRAME_RATE") / 1000000);}
    private LocalDateTime clock() {return LocalDateTime.now().plus(Duration.ofMillis(clockOffset));}

    /** DATE and TIME are the clock's: setting one moves the clock. */
    private void setClock(String id, Object v) {
        LocalDateTime now = clock();
        try {
            LocalDateTime t = id.equals("DATE") ? LocalDate.parse(String.valueOf(v)).atTime(now.toLocalTime())
                    : now.toLocalDate().atTime(LocalTime.parse(String.valueOf(v)));
            clockOffset += Duration.between(now, t).toMillis();
        } catch (Exception e) {/* not a date or time: the clock stays */}
    }

    private String clipName(int n) {
        return param("FORMAT_ARG_CAMERA_ID").str + String.format("%03d_C%03d", get("FORMAT_ARG_REEL_NO"), n);
    }

    private String tc(long ms) {
        int f = (int) Math.round(get("PROJECT_FRAME_RATE") / 1000.0);
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60, ms % 1000 * f / 1000);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> subs(WebSocket c) {Set<String> s = c.getAttachment(); return s != null ? s : new HashSet<>();}

    private void send(WebSocket c, JSONObject j) {
        try {if (j != null && c.isOpen() && !hung) c.send(j.toString());} catch (Exception e) {/* the client just went */}
    }

    private void all(JSONObject j) {if (control != null) for (WebSocket c : control.getConnections()) send(c, j);}

    static JSONObject J(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject put(JSONObject j, String k, Object v) {
        try {j.put(k, v);} catch (JSONException e) {throw new IllegalArgumentException(e);}
        return j;
    }

    static JSONArray ints(int... a) {
        JSONArray r = new JSONArray();
        for (int v : a) r.put(v);
        return r;
    }
}
