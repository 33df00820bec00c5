// Part of the stand-in for the networked cinema camera (see CameraStandIn): its live video, audio, HTTP and FTP
// servers, and the pictures it draws (live frames, clip thumbnails).
package camstandin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Servers {
    static final int W = 640, H = 360;
    // firmware index: {path part, file prefix} per camera family, {version, date, beta} per release
    private static final String[][] FAMILIES = {{"raptor", "RAPTOR"}, {"komodo", "KOMODO"}, {"komodo-x", "KOMODO-X"}};
    private static final String[][] RELEASES = {{"1.6.9", "11/20/2024", "false"}, {"1.7.3", "03/14/2025", "false"}, {"1.8.0beta", "06/02/2025", "true"}};
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final CameraStandIn cam;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet(), videoClients = ConcurrentHashMap.newKeySet();
    private final AtomicInteger viewers = new AtomicInteger();
    private final Object frameLock = new Object();
    private volatile BufferedImage image;
    private byte[] jpeg;
    private long seq, frameNo;
    private FtpServer ftp;
    File ftpRoot;

    interface Handler {void serve(Socket s) throws Exception;}

    Servers(CameraStandIn cam) {this.cam = cam;}

    void start() throws Exception {
        listen(cam.videoPort, this::video);
        listen(cam.audioPort, this::audio);
        listen(cam.httpPort, this::http);
        ftpRoot = Files.createTempDirectory("camstandin-ftp").toFile();
        new File(ftpRoot, "presets").mkdirs();
        new File(ftpRoot, "uploads/upgrade").mkdirs();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress(CameraStandIn.HOST);
        lf.setPort(cam.ftpPort);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        dc.setPassiveAddress(CameraStandIn.HOST);
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
        uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager um = uf.createUserManager();
        BaseUser u = new BaseUser();
        u.setName("ftp1");
        u.setPassword(cam.password);
        u.setHomeDirectory(ftpRoot.getAbsolutePath());
        u.setAuthorities(List.of(new WritePermission()));
        um.save(u);
        sf.setUserManager(um);
        ftp = sf.createServer();
        ftp.start();
    }

    void stop() {
        for (ServerSocket s : servers) try {s.close();} catch (IOException e) {/* closing anyway */}
        for (Socket s : clients) try {s.close();} catch (IOException e) {/* closing anyway */}
        if (ftp != null) ftp.stop();
    }

    /** Accepts on HOST:port, one thread a connection; a client may connect and drop at any moment. */
    private void listen(int port, Handler h) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(CameraStandIn.HOST), port));
        servers.add(ss);
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    clients.add(s);
                    daemon(() -> {
                        try (s) {h.serve(s);} catch (Exception e) {/* the client went */} finally {clients.remove(s);}
                    });
                } catch (IOException e) {/* closed */}
            }
        });
    }

    private static void daemon(Runnable r) {Thread t = new Thread(r); t.setDaemon(true); t.start();}

    /** The request head, or null when the client closed without sending one (a port check). */
    private static String head(Socket s) throws IOException {
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && b.length() < 8192) {
            b.append((char) c);
            if (b.length() >= 4 && b.substring(b.length() - 4).equals("\r\n\r\n")) break;
        }
        s.setSoTimeout(0);
        return c < 0 ? null : b.toString();
    }

    // ---------------------------------------------------------------- live video: multipart JPEG, one part a write
    private void video(Socket s) throws Exception {
        if (head(s) == null) return;
        OutputStream out = s.getOutputStream();
        if (cam.get("LIVESTREAM_ENABLE") != 1) {
            out.write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\nCache-Control: no-cache\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        viewers.incrementAndGet();
        videoClients.add(s);
        try {
            long last = -1;
            while (cam.get("LIVESTREAM_ENABLE") == 1 && !s.isClosed()) {
                byte[] j;
                synchronized (frameLock) {
                    if (seq == last || jpeg == null) {frameLock.wait(1000); continue;}
                    j = jpeg;
                    last = seq;
                }
                ByteArrayOutputStream part = new ByteArrayOutputStream(j.length + 100);
                part.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + j.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                part.write(j);
                part.write(new byte[]{'\r', '\n'});
                out.write(part.toByteArray());
                out.flush();
            }
        } finally {
            viewers.decrementAndGet();
            videoClients.remove(s);
        }
    }

    /** Cuts every live video connection, as a dropped link does. */
    void dropVideo() {for (Socket s : videoClients) try {s.close();} catch (IOException e) {/* gone anyway */}}

    /** Draws the next frame (every 100 ms); encodes it only while someone watches. */
    void frame() throws IOException {
        BufferedImage img = draw(frameNo++, W, H, cam.get("RECORD_STATE") == 1);
        image = img;
        if (viewers.get() == 0) return;
        byte[] j = jpeg(img);
        synchronized (frameLock) {jpeg = j; seq++; frameLock.notifyAll();}
    }

    Rectangle face() {return face(frameNo, W, H);}

    private static Rectangle face(long n, int w, int h) {
        int fw = w * 9 / 64, fh = h * 11 / 36, cx = w / 2 + (int) (w / 4 * Math.sin(n / 40.0));
        return new Rectangle(cx - fw / 2, h / 3 - fh / 2, fw, fh);
    }

    /** Colour bars that move, a grey ramp, a skin-toned oval (a "face") and the frame number; a red dot while recording. */
    static BufferedImage draw(long n, int w, int h, boolean rec) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color[] bars = {new Color(192, 192, 192), new Color(192, 192, 0), new Color(0, 192, 192), new Color(0, 192, 0),
                new Color(192, 0, 192), new Color(192, 0, 0), new Color(0, 0, 192)};
        int bw = w / bars.length + 1, off = (int) (n * w / 120 % w), top = h * 2 / 3;
        for (int i = 0; i < bars.length; i++) {
            g.setColor(bars[i]);
            int x = (i * bw + off) % w;
            g.fillRect(x, 0, bw, top);
            g.fillRect(x - w, 0, bw, top);
        }
        for (int x = 0; x < w; x += 4) {g.setColor(new Color(x * 255 / w, x * 255 / w, x * 255 / w)); g.fillRect(x, top, 4, h - top);}
        Rectangle f = face(n, w, h);
        g.setColor(new Color(224, 172, 140));
        g.fillOval(f.x, f.y, f.width, f.height);
        String digits = Long.toString(n);
        int dw = Math.max(4, w / 40), dh = dw * 2, t = Math.max(1, dw / 5);
        g.setColor(Color.BLACK);
        g.fillRect(4, 4, digits.length() * (dw + 2 * t) + 2 * t + 4, dh + 4 * t);
        g.setColor(Color.WHITE);
        int x = 4 + 2 * t;
        for (char ch : digits.toCharArray()) {   // seven-segment digits: no fonts needed
            int m = SEGMENTS[ch - '0'];
            int[][] r = {{0, 0, dw, t}, {dw - t, 0, t, dh / 2}, {dw - t, dh / 2, t, dh / 2}, {0, dh - t, dw, t},
                    {0, dh / 2, t, dh / 2}, {0, 0, t, dh / 2}, {0, dh / 2 - t / 2, dw, t}};
            for (int i = 0; i < 7; i++) if ((m >> i & 1) == 1) g.fillRect(x + r[i][0], 4 + 2 * t + r[i][1], r[i][2], r[i][3]);
            x += dw + 2 * t;
        }
        if (rec) {g.setColor(Color.RED); g.fillOval(w - w / 10, h / 40, w / 16, w / 16);}
        g.dispose();
        return img;
    }

    static byte[] jpeg(BufferedImage img) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {ImageIO.write(img, "jpg", b);} catch (IOException e) {throw new IllegalStateException(e);}
        return b.toByteArray();
    }

    /** The .rtn thumbnail form: "REDTHUMBNAIL", 4, one spare byte, the image length (little-endian), the image. */
    static byte[] rtn(byte[] img) {
        byte[] r = new byte[18 + img.length];
        System.arraycopy("REDTHUMBNAIL".getBytes(StandardCharsets.ISO_8859_1), 0, r, 0, 12);
        r[12] = 4;
        for (int i = 0; i < 4; i++) r[14 + i] = (byte) (img.length >> (8 * i));
        System.arraycopy(img, 0, r, 18, img.length);
        return r;
    }

    /** RGB and luma histogram of the current frame, 64 columns scaled to 100. */
    JSONObject histogram() {
        BufferedImage img = image;
        if (img == null) return null;
        int cols = 64, all = 0;
        int[][] c = new int[4][cols];
        int[] low = new int[4], high = new int[4];   // clipped pixels per channel: r, g, b, luma
        for (int y = 0; y < img.getHeight(); y += 4) {
            for (int x = 0; x < img.getWidth(); x += 4) {
                int p = img.getRGB(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255, l = (r * 299 + g * 587 + b * 114) / 1000;
                c[0][r * cols / 256]++; c[1][g * cols / 256]++; c[2][b * cols / 256]++; c[3][l * cols / 256]++;
                all++;
                int[] v = {r, g, b, l};
                for (int i = 0; i < 4; i++) {if (v[i] < 4) low[i]++; if (v[i] > 251) high[i]++;}
            }
        }
        int max = 1;
        for (int[] ch : c) for (int v : ch) max = Math.max(max, v);
        JSONArray[] a = new JSONArray[4];
        for (int i = 0; i < 4; i++) {a[i] = new JSONArray(); for (int v : c[i]) a[i].put(v * 100 / max);}
        return CameraStandIn.J("type", "rcp_cur_hist", "num_cols", cols, "max_val_per_col", 100, "red", a[0], "green", a[1],
                "blue", a[2], "luma", a[3], "bottom_clip", low[3] * 100 / all, "top_clip", high[3] * 100 / all,
                "bottom_clip_r", low[0] * 100 / all, "top_clip_r", high[0] * 100 / all, "bottom_clip_g", low[1] * 100 / all,
                "top_clip_g", high[1] * 100 / all, "bottom_clip_b", low[2] * 100 / all, "top_clip_b", high[2] * 100 / all);
    }

    // ---------------------------------------------------------------- audio: raw PCM s16le, 48 kHz, mono, no header
    static double level(double t) {return 0.05 + 0.45 * (0.5 + 0.5 * Math.sin(2 * Math.PI * 0.25 * t));}

    private void audio(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        byte[] buf = new byte[1920];   // 20 ms
        long start = System.nanoTime(), i = (System.currentTimeMillis() - cam.t0) * 48;
        for (long k = 0; ; k++) {
            for (int j = 0; j < 960; j++, i++) {
                double t = i / 48000.0;
                int v = (int) (32767 * level(t) * Math.sin(2 * Math.PI * 440 * t));
                buf[2 * j] = (byte) v;
                buf[2 * j + 1] = (byte) (v >> 8);
            }
            out.write(buf);
            out.flush();
            long wait = start + (k - 4) * 20_000_000L - System.nanoTime();   // the first 100 ms go at once
            if (wait > 0) LockSupport.parkNanos(wait);
        }
    }

    // ---------------------------------------------------------------- HTTP: thumbnails, log, firmware index and zips
    private void http(Socket s) throws Exception {
        String h = head(s);
        if (h == null) return;
        String[] line = h.split("\r\n")[0].split(" ");
        String target = line.length > 1 ? line[1] : "/", host = CameraStandIn.HOST + ":" + cam.httpPort;
        for (String l : h.split("\r\n")) if (l.toLowerCase().startsWith("host:")) host = l.substring(5).trim();
        String path = target.split("\\?")[0], query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        byte[] body = null;
        String type = "application/octet-stream", extra = "";
        if (path.equals("/cgi-bin/fetch") && query.startsWith("thumbnail=")) {
            body = cam.thumbnail(URLDecoder.decode(query.substring(10), StandardCharsets.UTF_8));
        } else if (path.equals("/log") && cam.logName != null) {
            body = cam.logText.getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
            extra = "Content-Disposition: filename=" + cam.logName + "\r\n";
        } else if (path.equals("/fw/index.json")) {
            JSONArray a = new JSONArray();
            for (String[] f : FAMILIES) {
                for (String[] r : RELEASES) {
                    a.put(CameraStandIn.J("versionUrl", "http://" + host + "/fw/" + f[0] + "/" + f[1] + "_" + r[0] + ".zip",
                            "versionIsBeta", Boolean.parseBoolean(r[2]), "versionDate", r[1]));
                }
            }
            body = a.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith("/fw/")) {
            body = firmwareZip(path);
            type = "application/zip";
        }
        boolean found = body != null;
        if (!found) {body = "not found\n".getBytes(StandardCharsets.UTF_8); type = "text/plain";}
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\n" + extra + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** /fw/<family>/<PREFIX>_<version>.zip of the index: a zip holding <PREFIX>_<version>.bin. */
    private static byte[] firmwareZip(String path) throws IOException {
        String[] p = path.split("/");
        if (p.length != 4) return null;
        for (String[] f : FAMILIES) {
            for (String[] r : RELEASES) {
                String name = f[1] + "_" + r[0];
                if (!p[2].equals(f[0]) || !p[3].equals(name + ".zip")) continue;
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    z.putNextEntry(new ZipEntry(name + ".bin"));
                    z.write(("FIRMWARE " + name + "\n").getBytes(StandardCharsets.ISO_8859_1));
                    byte[] fill = new byte[65536];
                    for (int i = 0; i < fill.length; i++) fill[i] = (byte) (i * 31 ^ i >> 8);
                    z.write(fill);
                    z.closeEntry();
                }
                return b.toByteArray();
            }
        }
        return null;
    }
}
