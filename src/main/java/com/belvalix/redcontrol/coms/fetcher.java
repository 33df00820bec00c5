/*
 * Moves thumbnail and log files from the connected camera over HTTP into app-private storage and
 * reads thumbnails back as bitmaps. fetchfile starts a background DownloadTask that saves the
 * response into the "thumbnails" directory and, when it finishes without an error string, asks the
 * camera UI to show a new thumbnail. rtnToImage later reads such a file, checks its header and
 * length, and decodes the image after an 18-byte header, or returns a bundled gray logo.
 * houseClean prunes the same directory by age. getLogFile runs DownloadLogTask, which names the
 * saved log from the Content-Disposition header and hands the saved path to the camera UI.
 */
package com.belvalix.redcontrol.coms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class fetcher {

    /**
     * Returns the cached thumbnail named filename, or the gray logo when the file is absent,
     * unreadable or fails the header or length check.
     */
    public Bitmap rtnToImage(String filename) {
        String fp = fool.context.getDir("thumbnails",Context.MODE_PRIVATE).toString() + "/" + filename;
        if (new File(fp).exists()) {
            try {
                byte[] data = Files.readAllBytes(Paths.get(fp));
                // ISO-8859-1 maps each byte to one char of value 0 to 255, so codePointAt gives
                // raw byte values; copyOfRange pads files shorter than 20 bytes with zero bytes.
                String hdr = new String(Arrays.copyOfRange(data, 0, 20),"ISO-8859-1");
                if (hdr.substring(0,12).equals("REDTHUMBNAIL") && hdr.codePointAt(12)==4) {
                    // Bytes 14 to 17 hold the payload length, low byte first; for example 0x10,
                    // 0x02, 0x00, 0x00 gives 16 + 512 = 528, plus 18 header bytes = 546, which
                    // must equal the whole file size.
                    int ln = hdr.codePointAt(14) + 256*hdr.codePointAt(15) + 65536*hdr.codePointAt(16) + 16777216*hdr.codePointAt(17) + 18;
                    if (ln == data.length) {
                        // The image data starts right after the 18-byte header, so the header is
                        // skipped by offset.
                        return BitmapFactory.decodeByteArray(data,18,data.length-18);
                    } else {
                        // FILE CONTENT SIZE DOES NOT MATCH EXPECT SIZE
                    }
                } else {
                    // FILE CONTENT TYPE DOES NOT MATCH EXPECTED TYPE
                }
            } catch (Exception e) {
                fool.l("ERROR READING THUMBNAIL FILE " + e);
            }
        }
        return BitmapFactory.decodeResource(fool.context.getResources(),R.drawable.gray_logo);
    }

    public void fetchfile(String fn) {
        // fn is appended to the query as given, with no URL encoding.
        String sURL = "http://" + fool.camUI.connectedCam.ipAddress + "/cgi-bin/fetch?thumbnail=" + fn;
        new fetcher.DownloadTask(fool.baseActivity).execute(sURL);
    }

    /**
     * maxAge is in milliseconds, since it is added to lastModified and compared with
     * currentTimeMillis; the result is the number of files whose delete was attempted.
     */
    public int houseClean (long maxAge) {
        int filesDeleted = 0;
        try {
            File dir = fool.context.getDir("thumbnails",Context.MODE_PRIVATE);
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be listed; the loop then throws,
            // the catch swallows it, and 0 is returned.
            for (File file : files) {
                if ((file.lastModified()+maxAge < System.currentTimeMillis())) {
                    file.delete();
                    filesDeleted++;
                }
            }
        } catch (Exception ex) { }    // DON'T THINK ANYTHING NEEDS TO HAPPEN HERE
        return filesDeleted;
    }

    public void getLogFile(String camIP) {
        // An empty camera IP skips the request; a null IP would throw here.
        if (!camIP.equals("")) {
            String logURL = "http://" + camIP + "/log";
            new fetcher.DownloadLogTask(fool.baseActivity).execute(logURL);
        }
    }


    /**
     * Downloads one URL into the thumbnails directory while holding a partial wake lock; a null
     * result means success to onPostExecute, and any other value is an error text.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sURL) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sURL[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Null here also reaches onPostExecute as a success, so newThumb still runs
                    // after a non-200 reply.
                    return null;
                }

                String[] n = url.toString().split("/");
                File dir = fool.context.getDir("thumbnails",Context.MODE_PRIVATE);
                // The file name is whatever follows the last slash of the URL; for a fetchfile URL
                // with fn "a.jpg" that is "fetch?thumbnail=a.jpg".
                File file = new File(dir.toString() + "/" + n[n.length-1]);
                // An existing file is kept and not downloaded again, and the task still ends with
                // null, so newThumb runs as for a fresh download.
                if (!file.exists()) {

                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream(dir.toString() + "/" + n[n.length - 1]);

                    byte data[] = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop when the task is cancelled
                        if (isCancelled()) {
                            input.close();
                            // AsyncTask does not call onPostExecute for a cancelled task, so
                            // neither newThumb nor the wake-lock release there runs, and any
                            // partial file stays on disk.
                            return null;
                        }
                        output.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                // The exception text becomes the result, which onPostExecute logs instead of
                // refreshing the UI.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                // If this fails, the exception is swallowed and mWakeLock stays null, so release
                // in onPostExecute throws, the catch logs it, and the UI callback is skipped.
                mWakeLock.acquire();
            } catch (Exception ex) { }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                super.onProgressUpdate(progress);
                for (int pg : progress) {
                }
            } catch (Exception ex) { }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mWakeLock.release();
                if (result != null) {
                    fool.l("POST EXECUTE      Download error: " + result);
                } else {
                    fool.camUI.newThumb();
                }
            } catch (Exception ex) {
                fool.l("FC7        " + ex.getMessage());
            }
        }
    }


    /**
     * Downloads the camera log, naming the local file from the response header; fName and destURL
     * are set on the background thread and read in onPostExecute.
     */
    private static class DownloadLogTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private String fName = "";
        private String destURL = "";

        public DownloadLogTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sURL) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sURL[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Only the last path component of the header remainder is kept, so directory
                    // parts sent by the camera cannot move the file out of the log directory.
                    fName = new File(fool.dropFirst(connection.getHeaderField("Content-Disposition"), 9)).getName();
                    if (!fName.equals("") && !fName.equals(".") && !fName.equals("..")) {
                        // The sub-directory comes from the file name without its last four
                        // characters, and destURL is set before any bytes arrive.
                        destURL = fileSystem.getBaseLogDir(fool.dropLast(fName,4)) + "/" + fName;
                        File file = new File(destURL);
                        if (file.exists()) {
                            // An older copy at the same path is removed first, so the new download
                            // replaces it.
                            fileSystem.deleteRecursive(file);
                        }
                            // download the file
                            input = connection.getInputStream();
                            output = new FileOutputStream(destURL);

                            byte data[] = new byte[4096];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                // stop when the task is cancelled
                                if (isCancelled()) {
                                    input.close();
                                    return null;
                                }
                                output.write(data, 0, count);
                            }
                    }
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                mWakeLock.acquire();
            } catch (Exception ex) { }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mWakeLock.release();
                if (result != null) {
                    fool.l("POST EXECUTE      Download error: " + result);
                } else if (!destURL.equals("")) {
                    fool.camUI.logSaved(destURL);
                }
            } catch (Exception ex) {
                fool.l("FC7        " + ex.getMessage());
            }
        }
    }
}
