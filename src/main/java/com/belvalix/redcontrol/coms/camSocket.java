package com.belvalix.redcontrol.coms;

import com.belvalix.redcontrol.mains.camera;
import com.belvalix.redcontrol.tools.fool;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The control link of one camera: JSON text frames over ws://ip:port/. Callbacks come on OkHttp's
 * threads; camera posts its UI work to the main loop itself.
 */
public class camSocket {
    /**
     * Shared with discovery's probes. Only the connect step is limited to 3 s.
     */
    static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).build();

    public camera cam;
    public WebSocket ws;
    /**
     * One camSocket per connection, so each socket reports its drop at most once.
     */
    private boolean done = false;

    // video, audio, src and the flag are not needed by the control link (the only caller passes false).
    public void connectWS(final String ip, final String port, String video, String audio, boolean flag, String src) {
        // ip and port go into the URL as given, with no checks.
        Request req = new Request.Builder().url("ws://" + ip + ":" + port + "/").build();
        client.newWebSocket(req, new WebSocketListener() {
            @Override public void onOpen(WebSocket w, Response r) {
                // This is the only place ws is set, so ws == null in gone means the socket never
                // opened.
                ws = w;   // set before connectedFromWSL: refreshAll sends through it at once
                cam.connectedFromWSL(ip + ":" + port);
            }
            @Override public void onMessage(WebSocket w, String text) {
                // a late message of a dead camera would re-arm its watchdog and feed the parser
                if (cam.isConnected) cam.camReceive(text);
            }
            @Override public void onClosing(WebSocket w, int code, String reason) {
                // Answering the close handshake leads to onClosed. gone runs again there, but done
                // makes it report once.
                w.close(1000, null);
                gone("CLOSING " + code);
            }
            @Override public void onClosed(WebSocket w, int code, String reason) {gone("CLOSED " + code);}
            @Override public void onFailure(WebSocket w, Throwable t, Response r) {gone("FAILURE " + t.getMessage());}
        });
    }

    /**
     * Reports the drop once, and only while this camera is still connected, so a late callback of
     * an old socket never tears down a newer connection. A failure before open is reported only
     * while this is still the camera being connected, to bring the UI back to the connect page.
     */
    private synchronized void gone(String why) {
        fool.l("WS " + cam.ipAddress + " " + why);
        if (done) return;
        done = true;
        if (cam.isConnected || (ws == null && !cam.camUI.isConnected && cam.ipAddress.equals(cam.camUI.lastIP))) {
            cam.websocketDidDisconnect();
        }
    }
}
