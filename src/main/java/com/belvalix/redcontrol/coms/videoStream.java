/*
 * Receives a camera's live video as an HTTP multipart JPEG stream on a background thread, splits
 * it into frames, and shows each frame, scaled and optionally mirrored, in the live view.
 * openStream builds two runnables, the reader videoR and the watchdog rCheck, and begin starts
 * them. rCheck runs on the main-looper Handler checker and restarts the reader when no new frames
 * arrive, while reader failures schedule their own retries with a growing delay. The flags
 * isStreaming and isTrying, the counters fcount and errors, and the full-size frame lastBMP are
 * shared by the reader thread and the main thread. Frames can also go to ML Kit face detection,
 * which sends the chosen face's center as an autofocus point.
 */
package com.belvalix.redcontrol.coms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class videoStream  {

    /**
     * Set true on the main thread when the first decoded frame is shown, and cleared by
     * closeStream and whenever the reader ends or fails.
     */
    public  boolean isStreaming = false;
    /**
     * Stops begin from starting a second reader. It is set when a reader starts, and cleared when
     * the reader reads its first bytes, when it fails, or by a timer 4 seconds later.
     */
    private boolean isTrying = false;
    /**
     * Counts consecutive reader failures; each one lengthens the retry delay by a second, and any
     * successful read resets it to 0.
     */
    private int errors = 0;
    /**
     * Holds fcount as seen at the watchdog's last check; if fcount has not moved since then, the
     * stream counts as stalled.
     */
    private int checkedFrames = -1;

    /**
     * An empty value means no stream is wanted: closeStream clears it, and rCheck only reopens
     * while it is set.
     */
    private String streamUrl = "";

    private Runnable videoR;
    private Runnable rCheck;

    private HttpURLConnection connection;
    private InputStream input = null;
    private Handler checker = new Handler(Looper.getMainLooper());


    /**
     * lastBMP is the full-resolution decoded frame used for snapshots, sharing and face detection;
     * smallBMP is the copy that gets scaled and mirrored for display.
     */
    Bitmap smallBMP, lastBMP ;
    /**
     * Counts frames decoded so far; rCheck only compares it with checkedFrames to spot a stalled
     * stream.
     */
    int fcount = 0;

    /**
     * src is not used here. Resetting isTrying lets begin start at once, even if an earlier
     * attempt's 4-second window is still open.
     */
    public void openStream(String IP, int port, String src) {
        options.inScaled = false;
        options.inMutable = true;
        isTrying = false;
        errors = 0;

        prepRunnable(IP, port);
        begin("OPEN STREAM");
     }

    /**
     * reason is not used. closeStream("try") drops every pending callback on checker, including an
     * older watchdog and isTrying reset, without closing the current input. If the camera UI
     * reports no connection, nothing is started, so the watchdog also stops.
     */
    private void begin(String reason) {
        if (!isTrying) {
            closeStream("try");

            if (fool.camUI.isConnected) {
                checker.postDelayed(rCheck, 1500);
                new Thread(videoR).start();
                isTrying = true;

                checker.postDelayed(new Runnable() { @Override public void run() { isTrying = false; } } , 4000);

            }
        }
    }

    /**
     * Any reason other than "try", while a stream URL is set, also clears streamUrl and closes the
     * input the reader reads from, which keeps rCheck from reopening. The outer catch covers input
     * still being null before any connection.
     */
    public void closeStream(String reason) {
        try {
            checker.removeCallbacksAndMessages(null);
            isStreaming = false;

            if (!reason.equals("try") && !streamUrl.equals("")){
                streamUrl = "";
                try {
                    input.close();
                } catch (IOException e) {
                    fool.l ("close stream error " + e.getMessage() );
                }
                isStreaming = false;
            }


        } catch (Exception e){
            fool.l("VIDEOSTREAM CLOSE " + e.getMessage());
        }

    }

    private void prepRunnable(String IP, int port) {
        streamUrl = "http://" + IP + ":" + port;

        // The watchdog reschedules itself every 2.5 seconds while frames keep arriving or a
        // connection attempt is still open. When frames have not advanced and no attempt is open,
        // it drops the connection and calls begin, but only if LIVESTREAM_ENABLE is 1 and the URL
        // is still set. Otherwise it stops, because only begin schedules it again.
        rCheck = new Runnable() { @Override  public void run() {
                if (isStreaming && fcount != checkedFrames) {
                    checkedFrames = fcount;
                    checker.postDelayed(rCheck, 2500);
                } else if (isTrying) {
                    checker.postDelayed(rCheck, 2500);
                } else {
                    if (fool.camUI.getCache("LIVESTREAM_ENABLE").val == 1 && !streamUrl.equals("")) {
                        fool.l("REOPEN AUTO");
                        if (connection != null) { connection.disconnect(); }
                       begin("AUTO RETRY");
                    }
                }
            }
        };

        // Reads the stream in chunks of up to 64 KB and collects each frame's bytes in ab until
        // the next part header appears, so a frame reaches processData only once the following
        // header arrives.
        videoR = new Runnable() { @Override 
        public void run() {
            try {
                URL url = new URL(streamUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                input = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(input);
                int bytesRead = -1, headerSize = 0, imageSize = 0;
                byte[] buffer = new byte[1024 * 64];
                ByteArrayOutputStream ab = new ByteArrayOutputStream();
                while ((bytesRead = bis.read(buffer)) != -1) {
                    isTrying = false;
                    errors = 0;

                    // Each read is searched for a part header; bytes before its boundary line end
                    // the previous frame, and the header is parsed from that line.
                    String ts = new String(buffer, 0, bytesRead, "ISO-8859-1");
                    // The ISO-8859-1 decode maps each byte to exactly one char, so the indexes
                    // found in ts are also byte offsets into buffer.
                    int headerStart = ts.indexOf("image/jpeg");
                    if (headerStart >= 0) {
                        // The boundary line is taken to start at the last "--" before the content
                        // type; if this chunk has none, the header starts at offset 0.
                        headerStart = Math.max(0, ts.lastIndexOf("--", headerStart));
                        ab.write(buffer, 0, headerStart);
                        // process last image if it's time
                        if (imageSize != 0) {
                            // imageSize only acts as a flag here: it becomes nonzero once a header
                            // has been parsed, so the bytes before the first header are never
                            // decoded as a frame.
                            try {
                                byte[] data = ab.toByteArray();
                                processData(data);
                            } catch ( Exception e) {
                                fool.l("STREAM ERR " + e.getMessage());
                            }
                        }

                        // find data size
                        int countHS = headerStart;
                        // Scans at most 80 chars from the boundary, split on "\n". Each line adds
                        // its length plus the newline to countHS, so after the blank line countHS
                        // is the offset of the first JPEG byte. For example, headerStart 100 with
                        // "--b\r" (4), "Content-Type: image/jpeg\r" (25), "Content-Length: 5000\r"
                        // (21) and "\r" (1) gives 100+5+26+22+2 = 155, and imageSize becomes 5000.
                        for (String line: ts.substring(headerStart, Math.min(ts.length(), headerStart + 80)).split("\n", -1)) {
                            countHS += line.length() + 1;
                            if (line.startsWith("Content-Length: ")) {
                                // Starting at 16 skips "Content-Length: ", and the last char is
                                // dropped, on the expectation that it is the "\r" of a CRLF line.
                                imageSize = fool.intfromStr(line.substring(16, line.length() - 1));
                            }
                            // A line of length 1 is the lone "\r" of the blank line that ends the
                            // part header.
                            if (line.length() == 1) { break; }
                        }

                        // begin new buffer
                        try {
                            headerSize = countHS;
                            ab.reset();
                            // The new frame begins with the bytes that follow the header in this
                            // same chunk.
                            ab.write(buffer, headerSize, bytesRead - headerSize);
                        } catch (Exception e) {
                            fool.l("VIDEO STREAM W ERR " + e.getMessage());
                        }
                    } else {
                        try {
                            ab.write(buffer, 0, bytesRead);
                        } catch (Exception e) {
                            fool.l("VIDEO STREAM W2 ERR " + e.getMessage());
                        }
                    }
                }
                // The read loop ends when the server closes the stream, and a new attempt is then
                // scheduled 1.5 seconds later.
                fool.mainLoop.postDelayed(new Runnable() { @Override  public void run() { begin("AUTO RETRY"); }  }, 1500);
                isStreaming = false;
            } catch (Exception e) {
                // errors wraps from 61 back to 1, so the retry delay grows by a second per
                // consecutive failure up to 60 seconds and then restarts at 1 second. A null
                // message becomes " " so the check below cannot throw, and a message containing
                // "closed" schedules no retry.
                errors++;

                isStreaming = false;
                isTrying = false;

                if (errors > 60) { errors = 1; }

                String err = e.getMessage();
                if (err == null) {err = " " ;};

                if (!err.contains("closed")) {
                    fool.mainLoop.postDelayed(new Runnable() { @Override  public void run() {

                            begin("AUTO RETRY");

                        }
                    }, errors * 1000);
                }
            }
        } };
    }

    Long last = 0L;
    /**
     * Runs on the reader thread for each complete JPEG. Decoding, scaling and mirroring happen
     * here, and only the display update is posted to the main thread; any exception drops the
     * frame without further action.
     */
    private void processData(byte[] data) {
        fcount += 1;
        try {
                smallBMP = lastBMP = BitmapFactory.decodeByteArray(data, 0, data.length);

                // shrink to fit if too big
                float maxSize = fool.livefragment.liveImage.getWidth();

                // A frame wider than liveImage is scaled to its width with the aspect ratio kept:
                // a 1920x1080 frame in a 960-wide view gives ratio 1.777 and height 540.
                if (smallBMP.getWidth() > maxSize) {
                    float bmRatio = (float) lastBMP.getWidth() / lastBMP.getHeight();
                    int newHeight = (int) (maxSize / bmRatio);
                    smallBMP = Bitmap.createScaledBitmap(lastBMP, (int) maxSize, newHeight, false);
                }

            // Mirroring applies only when LIVESTREAM_MIRROR_SOURCE is 3. The signs of the DSI 1
            // rect's width and height choose the horizontal and vertical flips, and a zero width
            // skips mirroring.
            int feed = fool.camUI.getCache("LIVESTREAM_MIRROR_SOURCE").val.intValue();
            if (feed == 3) {
                Rect mir = fool.camUI.getCache("RECORD_FORMAT_RECT_DSI_" + 1).rect;
                if (mir.width() != 0) {
                    Boolean flipV = mir.height() < 0, flipH = mir.width() < 0;
                    if (flipV || flipH) {
                        Matrix matrix = new Matrix();

                        if (flipV && flipH) {
                            // Scaling by -1 moves the image into negative coordinates, and
                            // translating by the width and/or height brings it back onto the
                            // bitmap.
                            matrix.setScale(-1, -1);
                            matrix.postTranslate(smallBMP.getWidth(), smallBMP.getHeight());
                        } else {
                            if (flipH) { matrix.setScale(-1, 1); matrix.postTranslate(smallBMP.getWidth(), 0);
                            } else { matrix.setScale(1, -1); matrix.postTranslate(0, smallBMP.getHeight());
                            }
                        }

                        smallBMP = Bitmap.createBitmap(smallBMP, 0, 0, smallBMP.getWidth(), smallBMP.getHeight(), matrix, true);
                    }
                }
            }
            final Bitmap bitmap = smallBMP;

                fool.mainLoop.post(new Runnable() {
                    @Override public void run() {
                        try {
                            bitmap.prepareToDraw();
                            fool.livefragment.setImageBM(bitmap);

                            // The first frame shown while the camera is connected marks the stream
                            // live and refreshes the overlays; later frames skip this step.
                            if (!isStreaming && fool.camUI.connectedCam.isConnected ) {
                                isStreaming = true;
                                fool.livefragment.refreshAllOverlays();
                            }
                        } catch (Exception e) {
                            fool.l("bitmap handler error");
                        }
                    }
                });

                // Runs only when tracking[0] is 1 and tracking[2] is 0. facetrackframe counts
                // qualifying frames, so detection runs on every second one.
                int[] tracking = fool.camUI.faceTracking();
                if (tracking[0] == 1 && tracking[2] == 0) {
                    facetrackframe += 1;
                    if (facetrackframe > 1) {
                        detectFace();
                        facetrackframe = 0;
                    }
                }
        }
        catch (Exception e) { }
    }

    /**
     * snapshotSave and shareStill both use lastBMP, the full-size frame before scaling or
     * mirroring, and do nothing before the first frame.
     */
    public void snapshotSave() {
        if (lastBMP != null) {
            fileSystem.saveMediaToStorage(lastBMP);
        }
    }
    public void shareStill() {
        if (lastBMP != null) {
            fileSystem.shareStill(lastBMP);
        }
    }

    BitmapFactory.Options options = new BitmapFactory.Options() ;


    /**
     * Uses fast mode, accepts faces down to 0.08 of the image width, and turns tracking on so each
     * face keeps a tracking ID across frames, which lastID relies on.
     */
    FaceDetectorOptions foolDetect = new FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setMinFaceSize(0.08f)
            .enableTracking()
            .build();
    FaceDetector detector = FaceDetection.getClient(foolDetect);
    int facetrackframe = 0;
    /**
     * Holds the tracking ID of the face last acted on; a change sets AF_STATE to 2.
     */
    int lastID = 99;


    public void detectFace() {
        // Detection runs asynchronously on the full-size lastBMP with no rotation. Results arrive
        // in the listeners below, and failures are ignored.
        InputImage image = InputImage.fromBitmap(lastBMP, 0);
                detector.process(image)
                        .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                // This is the only index the loop acts on; every other face is
                                // skipped.
                                int targetFace = 0;

                                if (faces.size() > 0) {
                                    // The "faceDetectMode" setting (FIRST/LAST) may pick the last detected face instead
                                    // of the first.
                                    if (fool.preferences.getInt("faceDetectMode", fool.f.faceDetectMode_first) == fool.f.faceDetectMode_last) {
                                        targetFace = faces.size() - 1;
                                    }

                                    for (int i = 0; i < faces.size(); i++) {
                                        if (i == targetFace) {
                                            Face face = faces.get(i);

                                            Rect rect = face.getBoundingBox();

                                            // A face without a tracking ID gets -1.
                                            int mFaceId = -1;
                                            if (face.getTrackingId() != null) {
                                                mFaceId = face.getTrackingId();
                                            }

                                            Rect sensor = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;

                                            // map the face box from preview pixels to sensor pixels
                                            Rect scaled = new Rect();
                                            // Scales the box from image pixels to the sensor
                                            // rect's size: left 480 in a 1920-wide image with an
                                            // 8192-wide sensor rect gives 0.25 x 8192 = 2048. The
                                            // box center is then sent as AF_POINT.
                                            scaled.left = (int) ((float) rect.left / image.getWidth() * sensor.width());
                                            scaled.top = (int) ((float) rect.top / image.getHeight() * sensor.height());
                                            scaled.right = (int) ((float) rect.right / image.getWidth() * sensor.width());
                                            scaled.bottom = (int) ((float) rect.bottom / image.getHeight() * sensor.height());

                                            fool.camUI.connectedCam.sendJS(fool.jsonMake("type","rcp_set","id", "AF_POINT",
                                                    "x", scaled.centerX(), "y", scaled.centerY()));

                                            // AF_STATE 2 is sent only when the tracked face
                                            // changes, not on every frame.
                                            if (lastID != mFaceId) {
                                                lastID = mFaceId;
                                                fool.camUI.setRCP("AF_STATE", 2);
                                            }
                                        }
                                    }
                                } else {
                                    // With no faces, AF_STATE goes to 0 and lastID becomes 99999,
                                    // so the next face found counts as new unless its ID is 99999.
                                    fool.camUI.setRCP("AF_STATE", 0);
                                    lastID = 99999;
                                }
                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                });
    }

}
