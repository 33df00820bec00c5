package com.belvalix.redcontrol.coms;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.belvalix.redcontrol.tools.fool;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Camera audio monitoring. Wire format (this app's choice): the app opens a TCP connection to
 * ip:fool.camUI.lastAudioPort (9292) and sends nothing; the camera then streams raw PCM, signed
 * 16-bit little-endian, 48000 Hz, mono (2 bytes a sample, no header), until either side closes.
 * Playback volume is pref "audioLevel" (default 0.25), re-read for every buffer.
 */
public class audioStream {
    static final int RATE = 48000;
    private Socket sock;
    private String openIP = "";

    /** Idempotent: does nothing while a stream from the same ip is open. */
    public synchronized void openAudioPort(final String ip) {
        // A different ip closes the old stream before opening the new one.
        if (sock != null && ip.equals(openIP)) return;
        closeAudio();
        final Socket s = new Socket();
        final int port = fool.intfromStr(fool.camUI.lastAudioPort, 9292);
        // sock is set before the thread starts, so closeAudio can close a connect still pending.
        // That makes connect or read throw and ends the thread.
        sock = s;
        openIP = ip;
        new Thread(() -> play(s, ip, port)).start();
    }

    public synchronized void closeAudio() {
        if (sock == null) return;
        try {sock.close();} catch (Exception e) {}
        sock = null;
    }

    private void play(Socket s, String ip, int port) {
        AudioTrack track = null;
        try {
            s.connect(new InetSocketAddress(ip, port), 3000);
            int min = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack.Builder()
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(RATE)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                    .setBufferSizeInBytes(Math.max(min, 8192)).setTransferMode(AudioTrack.MODE_STREAM).build();
            track.play();
            fool.l("AUDIO STREAM OPEN " + ip + ":" + port);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            int n, odd = 0;
            // samples are 2 bytes: an odd trailing byte is kept for the next read
            while ((n = in.read(buf, odd, buf.length - odd)) > 0) {
                n += odd;
                // Reading 4095 bytes writes 4094 and carries one byte into the next read.
                odd = n & 1;
                track.setVolume(fool.preferences.getFloat("audioLevel", 0.25f));
                track.write(buf, 0, n - odd);
                // The carried byte moves to the front, and the next read fills from offset 1.
                if (odd == 1) buf[0] = buf[n - 1];
            }
        } catch (Exception e) {fool.l("AUDIO STREAM " + e.getMessage());}
        if (track != null) track.release();
        try {s.close();} catch (Exception e) {}
        // Clears sock only if it is still this socket. A stream opened meanwhile keeps its own.
        synchronized (this) {if (sock == s) sock = null;}
    }
}
