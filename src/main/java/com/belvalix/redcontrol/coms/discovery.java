/*
 * Probes camera addresses over WebSockets and publishes the ones that answer to fool.discoArray.
 * scan and manualIP both feed probeAll, which runs on the executor and opens one probe per entry.
 * It waits on a shared latch until every probe has ended or 2.5 s have passed, then closes the
 * sockets and posts the collected cameras to the main loop. There, a generation check drops the
 * results of any scan that stopScan has since cancelled. checkStream is a separate one-off TCP
 * reachability test.
 */
package com.belvalix.redcontrol.coms;

import com.belvalix.redcontrol.tools.fool;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * Finds cameras. The only source is the cameras the user added (pref string set "knownCams",
 * entries "host[:ctrl[:video]]"); there is no subnet sweep. Each entry is probed on its control
 * WebSocket: {"type":"rcp_get","id":ID} for the four ids below, replies rcp_cur_str/int/uint with
 * "str" (and "val" for CAMERA_TYPE). A probe never touches fool.parser or the connected camera.
 */
public class discovery {
    private static final String[] ids = {"CAMERA_ID", "CAMERA_PIN", "CAMERA_TYPE", "CAMERA_FIRMWARE_VERSION"};
    /**
     * Sockets of probes still running: stopScan cancels them, and probeAll removes each as it
     * collects it. The list is synchronized because probes are added on the executor while
     * stopScan may run on another thread.
     */
    private final List<WebSocket> live = Collections.synchronizedList(new ArrayList<WebSocket>());
    private int gen = 0;   // bumped by stopScan: results of older probes are dropped

    public void scan() {
        probeAll(fool.preferences.getStringSet("knownCams", new HashSet<String>()), true);
    }

    public void stopScan() {
        // Bumped before cancelling, so a probeAll already waiting finds a newer generation when
        // its results reach the main loop.
        gen++;
        synchronized (live) {for (WebSocket w : live) w.cancel(); live.clear();}
    }

    public void manualIP(String input) {
        Set<String> known = new HashSet<>(fool.preferences.getStringSet("knownCams", new HashSet<String>()));
        // The preference set is copied first, since the set SharedPreferences returns must not be
        // modified. The entry is stored trimmed, and a duplicate string adds nothing.
        known.add(input.trim());
        fool.preferences.edit().putStringSet("knownCams", known).commit();
        // With replace false, only this camera's row is refreshed and other listed cameras stay.
        probeAll(Collections.singleton(input.trim()), false);
    }

    /** TCP connect to the live-video port; on success the UI learns the camera has a stream. */
    public void checkStream(final String ip, final int port, boolean flag) {
        fool.executor.execute(() -> {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(ip, port), 1500);
            } catch (Exception e) {fool.l("NO STREAM PORT " + ip + ":" + port); return;}
            // Posted to the main loop and ignored if the UI has moved on to another ip in the
            // meantime.
            fool.mainLoop.post(() -> {if (ip.equals(fool.camUI.lastIP)) fool.camUI.streamPortDetected();});
        });
    }

    // Probes all entries in parallel for at most 2.5 s; replace: the answers become the whole list,
    // otherwise they replace entries with the same ip and port.
    private void probeAll(Set<String> entries, final boolean replace) {
        final ArrayList<String> list = new ArrayList<>(entries);
        // Generation captured on the calling thread so the post-back can tell whether stopScan ran
        // in between.
        final int g = gen;
        fool.executor.execute(() -> {
            // One count per entry. An entry whose probe constructor throws counts down at once, so
            // the wait is not held up by it.
            CountDownLatch latch = new CountDownLatch(list.size());
            ArrayList<probe> probes = new ArrayList<>();
            for (String e : list) {
                try {probes.add(new probe(e, latch));}
                catch (Exception x) {latch.countDown(); fool.l("PROBE " + e + " " + x.getMessage());}
            }
            // A timeout or interruption carries on with whatever answered; a probe with only some
            // replies still lists as found.
            try {latch.await(2500, TimeUnit.MILLISECONDS);} catch (InterruptedException e) {}
            final ArrayList<discoCam> found = new ArrayList<>();
            for (probe p : probes) {
                live.remove(p.ws);
                synchronized (p) {
                    // Locked on the probe because its listener thread writes dc and got under the
                    // same monitor. A probe with all four answers is closed normally; any other is
                    // cancelled outright.
                    if (p.got.size() == ids.length) p.ws.close(1000, "probe"); else p.ws.cancel();
                    if (!p.got.isEmpty()) found.add(p.dc);
                }
            }
            fool.l("DISCOVERY " + found.size() + " OF " + list.size());
            fool.mainLoop.post(() -> {
                if (g != gen) return;
                // Example with replace false: the list holds A and B on port 9998, and B's probe
                // answers. B's old row is removed and the fresh one is appended at the end.
                ArrayList<discoCam> out = replace ? new ArrayList<discoCam>() : new ArrayList<>(fool.discoArray);
                for (discoCam d : found) {
                    for (int i = out.size() - 1; i >= 0; i--) {
                        if (out.get(i).ipAddress.equals(d.ipAddress) && out.get(i).port.equals(d.port)) out.remove(i);
                    }
                    out.add(d);
                }
                fool.discoArray = out;   // a new list: the adapter keeps the old one until refreshed
                fool.camUI.scanCamUpdate();
            });
        });
    }

    private class probe extends WebSocketListener {
        final discoCam dc = new discoCam();
        final HashSet<String> got = new HashSet<>();
        final CountDownLatch latch;
        final WebSocket ws;
        private boolean ended = false;

        probe(String entry, CountDownLatch latch) {
            this.latch = latch;
            // Entries take the form host[:ctrl[:video]]; an empty field keeps the discoCam
            // default. For example, "host::9091" keeps port 9998 and sets video 9091.
            String[] p = entry.split(":");
            dc.ipAddress = p[0];
            if (p.length > 1 && !p[1].equals("")) dc.port = p[1];
            if (p.length > 2 && !p[2].equals("")) dc.video = p[2];
            dc.src = "net";
            ws = camSocket.client.newWebSocket(new Request.Builder().url("ws://" + dc.ipAddress + ":" + dc.port + "/").build(), this);
            live.add(ws);
        }

        @Override public void onOpen(WebSocket w, Response r) {
            for (String id : ids) w.send(fool.jsonGetRCP(id).toString());
        }

        @Override public void onMessage(WebSocket w, String text) {
            try {
                JSONObject j = new JSONObject(text);
                // Only current-value replies count; any other message type is ignored.
                if (!j.optString("type").matches("rcp_cur_(int|uint|str)")) return;
                String id = j.optString("id"), s = j.optString("str", "");
                synchronized (this) {
                    switch (id) {
                        case "CAMERA_ID": dc.cameraID = s; break;
                        case "CAMERA_PIN": dc.pin = s; break;
                        case "CAMERA_TYPE": dc.type = s; dc.typeNum = j.optInt("val", 0); break;
                        case "CAMERA_FIRMWARE_VERSION":
                            dc.version = s;
                            int[] v = new int[4];
                            // Leading non-digits are dropped, then the rest is split on runs of
                            // non-digits. For example, "v1.2.3-45" gives 1, 2, 3 and 45; missing
                            // parts stay 0.
                            String[] n = s.replaceFirst("^\\D+", "").split("\\D+");
                            for (int i = 0; i < n.length && i < 4; i++) v[i] = fool.intfromStr(n[i]);
                            dc.versionMajor = v[0]; dc.versionMinor = v[1]; dc.versionPatch = v[2]; dc.versionbuild = v[3];
                            break;
                        // An unknown id returns without touching got, so it cannot complete the
                        // probe.
                        default: return;
                    }
                    got.add(id);
                    // All four ids have answered, so the latch is released early.
                    if (got.size() == ids.length) end();
                }
            } catch (Exception e) {fool.l("PROBE " + dc.ipAddress + " " + e.getMessage());}
        }

        @Override public void onClosing(WebSocket w, int code, String reason) {end();}
        @Override public void onFailure(WebSocket w, Throwable t, Response r) {end();}

        /**
         * ended makes the count-down happen once per probe, whether it is reached by full answers,
         * by closing or by failure.
         */
        synchronized void end() {
            if (!ended) {ended = true; latch.countDown();}
        }
    }
}
