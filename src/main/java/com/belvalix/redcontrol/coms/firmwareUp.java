/*
 * Keeps a private CAM_FW folder in step with a remote JSON index of camera firmware, then uploads
 * a chosen build to a connected camera over FTP or FTPS. checkFWonline fetches the index
 * asynchronously and stores the newest release per camera model in FWremote, plus a newer beta
 * when betas are enabled. It then calls checkFWonlineOK, which deletes stale local files and
 * starts one DownloadFWTask per missing zip. The menus read the folder through getLocalFW and
 * getFWsInfo. Upload starts at checkFTPConnection, which probes for TLS support, logs in and
 * leaves the shared ftpClient open; upload only works while that session is connected.
 */
package com.belvalix.redcontrol.coms;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.webkit.MimeTypeMap;

import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.mains.camera;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class firmwareUp {

    /**
     * Maps a model name, or that name plus "-beta", to the download URL chosen from the index. It
     * is replaced with a fresh map at the start of each online check and filled from the HTTP
     * callback thread.
     */
    public HashMap<String, String>FWremote = new HashMap<String, String>();
    /**
     * Re-entry guard for the FTP probe. It is set in checkFTPConnection and cleared only by
     * connCheckEnd, so a second request while a probe is pending returns at once.
     */
    boolean isCheckingFTP = false;
    /**
     * Session shared between checkFTPConnectionNext, which connects and logs in, and upload and
     * ftpDisconnect. Each probe replaces it, so an upload goes through the session of the latest
     * login.
     */
    FTPClient ftpClient = new FTPClient();
    /**
     * One downloaded zip as listed in the menus. The model flags come from substrings of the file
     * name, and shortn is the version label shown on buttons.
     */
    public class fwItem{
        /**
         * Absolute path of the local zip, later handed to unzipAndUpload.
         */
        String filePath;
        public String name, shortn;
        public boolean isBeta, isKomodo, isKomodoX, isRaptor;
        public long size;
    }
    public firmwareUp() {}

    //checkFWonline: if the last check is old enough (or forced) then check FW online and get version links
    public boolean checkFWonline(){
        return checkFWonline(false);
    }

    /**
     * Returns true when no request is started, either because checking is disabled or because the
     * last check is recent. Returns false when a fetch was queued or the preference read threw.
     * The fetched data arrives later through checkFWonlineOK, not through this return value.
     */
    public boolean checkFWonline(boolean override){

        boolean checkDisabled;
        try {
            checkDisabled = fool.preferences.getBoolean("FW_check_disabled",false);
        } catch (Exception e) {
            fool.l("FW CHECK EXCEPTION" + e.getMessage());
            return false;
        }
        if (checkDisabled == true) { return true; }

        // Example with override false: LAST_FW_CHECK = 100000 and now = 200000 gives 205000 <
        // 200000, which is false, so the method returns true without fetching. At now = 210000 it
        // fetches.
        if ((fool.preferences.getLong("LAST_FW_CHECK", 0) + 105000) < System.currentTimeMillis() || override) { // last check older than 105 seconds

            boolean FW_allowbeta = fool.preferences.getBoolean("FW_showBeta",false);
            createFWFolder();
            FWremote = new  HashMap<String, String>();
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(fool.preferences.getString("fwIndexUrl", "https://www.firmware-vendor.example/data-exports/control-camera-firmware.json"))
                    .build();
            // On failure, on a non-success reply or on a parse error LAST_FW_CHECK is not updated,
            // so the next non-forced call retries at once.
            client.newCall(request).enqueue(new Callback() { // Response returns asynchronously, no need to wrap in a new thread
                @Override
                public void onFailure(Call call, IOException e) {
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        try {
                            JSONArray reader = new JSONArray(responseStr); // get json array
                            // Shared scan index. It is reset to 0 after each full pass, so every
                            // camera and release-type pair scans the whole array.
                            int s = 0;
                            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                            String[] FWversionNames = {"Raptor","Komodo","Komodo-X"};
                            // Release type "" is processed before "beta". The beta test below
                            // compares against release_date, which is only filled while releases
                            // are scanned.
                            String[] releaseTypes = (FW_allowbeta) ? new String[] {"", "beta"} : new String[] {""};

                            for (String cameraName0 : FWversionNames) {
                                // Starts near the epoch, so when a model has no release at all,
                                // any dated beta counts as newer.
                                Date release_date =  new Date(1000); // 1 sec; newest release date found for this camera
                                for (String type: releaseTypes){
                                    JSONObject  releaseObject = null;
                                    String url ="";
                                    Date latest_date = null, curDate;
                                    while( s < reader.length() ){
                                        JSONObject FW_version_object = reader.getJSONObject(s);
                                        String versionUrl = FW_version_object.getString("versionUrl");
                                        // The trailing slash keeps a model name from matching a
                                        // longer name that only starts with it, because in the
                                        // longer name a hyphen follows rather than a slash.
                                        if ( versionUrl.toLowerCase().contains(cameraName0.toLowerCase() + "/") ) {
                                            Boolean isBeta = FW_version_object.getBoolean("versionIsBeta");
                                            if ((isBeta && type.equals("beta")) || (!isBeta && type.equals(""))) {
                                                String verDate = FW_version_object.getString("versionDate");
                                                // A date not in MM/dd/yyyy form, or a missing key,
                                                // throws and abandons the whole index. FWremote is
                                                // then left partly filled and LAST_FW_CHECK
                                                // unchanged.
                                                curDate = format.parse(verDate);
                                                // Only a strictly newer date wins, so among entries
                                                // with the same date the first one in the array is
                                                // kept.
                                                if (latest_date == null || curDate.compareTo(latest_date) > 0) {
                                                    latest_date = curDate;
                                                    if (!isBeta) { release_date = curDate; }
                                                    releaseObject = FW_version_object;
                                                    url = versionUrl;
                                                }
                                            }
                                        }
                                        s++;
                                    }
                                    s = 0;
                                    if (releaseObject!=null) {
                                        // a beta is only listed when it is newer than the latest release
                                        if (type.equals("") || (type.equals("beta") && latest_date.compareTo(release_date) > 0)) {
                                            String key = cameraName0 + (type.equals("beta") ? "-beta" : "");
                                            FWremote.put(key, url);
                                        }
                                    }
                                }// types of release
                            } //camera

                            // The timestamp is stored only after the whole index parsed, and
                            // before the download step starts.
                            fool.prefs_long("LAST_FW_CHECK", System.currentTimeMillis());
                            checkFWonlineOK(); // go to next step


                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return false;
        } else { return true; }
    }

    //checkFWonlineOK: go through FW remote lists and find if already installed,
    // if not fetchFW kicks off DownloadFW Task Async
    private void checkFWonlineOK(){
        // Keyed by file name, so two index entries pointing at the same file name collapse into
        // one download.
        HashMap<String, String> allRemoteNames = new HashMap<String, String>();
        for (String url : FWremote.values()) {
            if (!url.equals("")) { allRemoteNames.put(fool.getLastPathComponent(url), url); }
        }
        ArrayList<String> allremoteList = new ArrayList<String>(allRemoteNames.keySet());
        // Pruning runs first, against the remote file names, so local zips that are no longer
        // listed are deleted even when nothing new is fetched.
        cleanFW(allremoteList);

        for (String fileName : allremoteList) {
            // A zero-length file counts as absent and is fetched again.
            long fileExist = checkExistsFW(fileName); // 0 if not or other non zero lenght
            if (fileExist > 0) continue;
            String url = allRemoteNames.get(fileName);
            fetchFW(url);

            if (url!=null) {
                String camid = "";
                // The hyphenated name is tested first because it also contains the plain one. Any
                // URL matching neither maps to R.
                if (url.toLowerCase().contains("komodo-x")) { camid = "X"; }
                else if (url.toLowerCase().contains("komodo")) { camid = "K"; }
                else { camid = "R"; }
                // Each file whose download is started resets that model's <id>_warnFW counter to
                // 0.
                fool.prefs_int(camid+"_warnFW", 0);
            }
        }
    }

    //checkExistsFW: if file already exists in FW folder, returns file length. otherwise 0
    long checkExistsFW(String fileName) {
        // getDir with mode 0 (MODE_PRIVATE) returns the app's private directory for this name and
        // creates it if needed.
        File localDir = fool.context.getDir("CAM_FW", 0);
        // Only the last path component is used, so a URL or a full path works as well as a bare
        // file name.
        String filename = localDir + "/" + fool.getLastPathComponent(fileName);
        File outputFile = new File(filename);
        if (outputFile.exists()) return outputFile.length();
        else return 0;
    }

    // execute DownloadFWTask, Async
    void fetchFW(String url) {
        // Each URL gets its own task, so one check may queue several downloads.
        DownloadFWTask firmwareDownload = new DownloadFWTask(fool.baseActivity);
        String[] args = new String[1];
        args[0] = url;
        firmwareDownload.execute(args);
    }

    //cleanFW: remove all files from CAM_FW folder that are NOT on the list
    int cleanFW(ArrayList<String> remoteFW){
        // Subdirectories, such as the tmp_ folders made by manualFile, are deleted whatever the
        // list holds. Only removed plain files are counted. Leftover .part files are removed too,
        // because their names never match a remote name.
        File localDir = fool.context.getDir("CAM_FW", 0);
        int numOfFilesRemoved = 0;
        if (localDir.exists()) {
            File[] files = localDir.listFiles();
            if (files != null) {
                for (File file: files) {
                    if (file.isDirectory()) {
                        fileSystem.deleteRecursive(file);
                    } else {
                        String fileName = fool.getLastPathComponent(file.getAbsolutePath());
                        if (!remoteFW.contains(fileName)) {
                            fileSystem.deleteRecursive(file); numOfFilesRemoved++;
                        }
                    }
                }
            } }
        return numOfFilesRemoved;
    }

    //getLocalFW : return hashmap of local files in FW folder
    HashMap<String, String> getLocalFW() {
        createFWFolder();
        HashMap<String, String> localFW = new HashMap<>();

        File localDir = fool.context.getDir("CAM_FW", 0);
        if (localDir.exists()) {
            File[] files = localDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String fileName = file.getAbsolutePath();
                        if (fileName.endsWith(".zip")) {
                            localFW.put(fool.getLastPathComponent(fileName), fileName);
                        }
                    }
                }
            }
        }
        return localFW;
    }

    public ArrayList<fwItem> getFWsInfo() {
        return getFWsInfo(null);
    }

        //getFWsInfo: returns array of fwItems of downloaded local files. Matches for camera model (if cam isnt null)
    public ArrayList<fwItem> getFWsInfo(camera cam) {
        ArrayList<fwItem> allLocalFW = new ArrayList<fwItem>();
        if (fool.preferences.getBoolean("FW_check_disabled",false) ) { return allLocalFW; }

        boolean komodoSel = false, raptorSel = false, xSel = false;
        String cam_brand_name = "";
        if (cam!=null) {
            komodoSel = cam.isKomodo();
            raptorSel = cam.isARaptor();
            xSel = cam.isKomodoX();
            cam_brand_name = cam.version;
        }
        HashMap<String, String> localFW = getLocalFW();

        for (Map.Entry<String, String> entry : localFW.entrySet()) {
            String key = entry.getKey();
            String url = entry.getValue();
            long size = new File(url).length();

            // Beta detection is case-sensitive, while the model tests lowercase the name first.
            boolean isBeta = key.contains("beta");
            boolean isRaptor = key.toLowerCase().contains("raptor");
            boolean isX = key.toLowerCase().contains("komodo-x");
            // A hyphenated model name also contains the plain one, so the plain flag excludes it
            // explicitly.
            boolean isKomodo = key.toLowerCase().contains("komodo") && !isX;

            String fwVersion = fool.deletePathExtension(key);
            // Example: if fool.deletePathExtension leaves "model_1.2.3", the split gives ["model",
            // "1.2.3"] and fwVersion becomes "1.2.3". With no underscore, the whole stripped name
            // is kept. Parts after the second are ignored.
            String[] shnparts = fwVersion.split("_");
            String shortn = fwVersion;
            boolean matchesCurrentCam = true;
            if (shnparts.length > 1) {
                fwVersion = shnparts[1];
                shortn = fwVersion;
                // For beta builds the button label is shortened with fool.dropLast and a count of
                // 4; fwVersion itself keeps its full text.
                if (isBeta) { shortn = fool.dropLast(fwVersion,4); }
            }
            if (cam!=null) {
                // fool.FWvalid decides whether this version suits the camera type, and a false
                // result hides the item.
                matchesCurrentCam = fool.FWvalid(cam.type, fwVersion);
            }

            // The filters apply in order. The last one hides a build whose version already appears
            // in the camera's version string.
            if (komodoSel && !isKomodo) continue;
            else if (raptorSel && !isRaptor) continue;
            else if (xSel && !isX) continue;
            else if (!matchesCurrentCam) continue;
            else if (cam!=null && cam_brand_name.contains(fwVersion)) continue;

            fwItem fw = new fwItem();
            fw.name = key;
            fw.shortn = shortn;
            fw.isBeta = isBeta;
            fw.isKomodo = isKomodo;
            fw.isKomodoX = isX;
            fw.isRaptor = isRaptor;
            fw.filePath = url;//filePath contains zip path
            fw.size = size;
            allLocalFW.add(fw);
        }
        return allLocalFW;
    }

    //fwMenu : on camera menu : check other FW menu
    public void fwMenu(){
        // Each button's Runnable captures the values read here, so a toggle flips the state that
        // was shown when the menu opened.
        boolean disabled = fool.preferences.getBoolean("FW_check_disabled",false);
        boolean showBeta = fool.preferences.getBoolean("FW_showBeta",false);
        ArrayList<dialogButton> menuItems = new ArrayList<>();
        Runnable runTask;

        // Re-enabling forces an immediate check. Disabling resets LAST_FW_CHECK to 0 and calls
        // cleanFW with a one-name list, which removes every downloaded file and folder unless a
        // file has exactly that name.
        runTask = ()->{
            fool.prefs_bool("FW_check_disabled", !disabled);
            if (disabled){ checkFWonline(true); }
            else { fool.prefs_long("LAST_FW_CHECK", 0); cleanFW(new ArrayList<String> (Arrays.asList("nada"))); } // clear existing
            fool.camUI.refreshButtons("FW_U");
            fool.camUI.scanCameras();
        };
        dialogButton FW_chk = new dialogButton();
        String disabled_sym = (disabled)?"\u2610":"\u2612";
        FW_chk.makeB(disabled_sym+" AUTO FW CHECK", runTask, (disabled)?fool.cx.deepRed:fool.cx.releasecol);
        menuItems.add(FW_chk);

        if (!disabled) {
            // include beta builds
            runTask = ()->{
                fool.prefs_bool("FW_showBeta", !showBeta);
                checkFWonline(true);
                fool.camUI.scanCameras();
            };
            dialogButton check_beta = new dialogButton();
            String FW_chk_lbl = (showBeta)?"\u2612":"\u2610";
            check_beta.makeB(FW_chk_lbl+" INCLUDE BETA BUILDS", runTask, (showBeta)?fool.cx.betacol:fool.cx.gray);
            menuItems.add(check_beta);

            long lastUpdate = fool.preferences.getLong("LAST_FW_CHECK", 0);
            // The version list appears only after at least one successful check has stored a
            // timestamp.
            if (lastUpdate!=0) {
                String date_str = new SimpleDateFormat("MM/dd HH:mm").format( new java.util.Date(lastUpdate));
                dialogButton latest = new dialogButton();
                latest.makeB( "LATEST VERSIONS ("+date_str+")", fool.darkfool(0.3f), fool.darkfool(0.1f));
                menuItems.add(latest);

                // No camera is passed, so every local zip is listed.
                ArrayList<fwItem> allLocalFW = getFWsInfo();
                Collections.sort(allLocalFW, (a,b)->a.name.compareTo(b.name));

                for (fwItem item : allLocalFW) {

                    // The button does not upload this item. When its model matches the connected
                    // camera it opens the FTP flow, and the file is picked again in that flow's
                    // menu.
                    Runnable doTheinstallFW =()->{
                        if ((item.isKomodo && fool.camUI.connectedCam.isKomodo()) ||
                            (item.isRaptor && fool.camUI.connectedCam.isARaptor()) ||
                            (item.isKomodoX && fool.camUI.connectedCam.isKomodoX())  )  {
                            beginFWonConnectedCam();
                        }
                    };
                    String cam_brand = (item.isKomodo)?"KOMODO":(item.isKomodoX)?"KOMODO-X":(item.isRaptor)?"RAPTOR":"";
                    String btxt = cam_brand +" "+item.shortn + ((item.isBeta)?" [beta]":" [release]");
                    dialogButton azi = new dialogButton();
                    azi.makeB( btxt, doTheinstallFW, fool.cx.whit, fool.c_alpha((item.isBeta)?fool.cx.betacol:fool.cx.releasecol,0.7f));
                    menuItems.add(azi);
                }
            }

            // Forced check, bypassing the 105-second throttle.
            runTask = ()->checkFWonline(true);
            dialogButton toplicense = new dialogButton();
            toplicense.makeB("CHECK NOW FOR NEWER BUILDS", runTask, fool.darkfool(0.7f), fool.darkfool(0.05f));
            menuItems.add(toplicense);
        }

        dialogButton rret = new dialogButton();
        rret.makeB("EXIT", fool.darkfool(0.5f), fool.darkfool(0.1f));
        menuItems.add(rret);
        dialogButton[] diaLog_items = menuItems.toArray(new dialogButton[0]);
        fool.dialogFragment.setupDialog("FIRMWARE UPGRADE OPTIONS","","", "", fool.cx.whit, false, diaLog_items);
        fool.baseActivity.showFragment("dia");
    }

    //beginFWUpgrade: reference to camera UICamera "show other fw" button -> existing or found cam
    public void beginFWUpgrade(discoCam cam) { beginFWUpgrade(cam, 0); }
    /**
     * Waits for the given camera to become the connected one, checking once a second. Calls with i
     * from 0 to 10 each schedule another call, so it gives up after 11 retries, about 11 seconds.
     */
    void beginFWUpgrade(discoCam cam, int i){
        if ( !cam.pin.equals(fool.camUI.connectedCam.pin) ){
            if ( i > 10) return;
            fool.mainLoop.postDelayed(new Runnable() { @Override public void run() { beginFWUpgrade(cam, i+1); }}, 1000);
            return;
        }
        beginFWonConnectedCam();
    }

    //beginFWonConnectedCam: camera on top of preview ..
    public void beginFWonConnectedCam(){
        // Does nothing unless the connected camera reports isConnected.
        if (fool.camUI.connectedCam.isConnected) checkFTPConnection(fool.camUI.connectedCam); //user has to enter pass anyway
    }

    /**
     * Opens a throwaway plain FTP session on port 21 with a 4-second connect timeout. Returns 1
     * when the server lists the PROT feature, 0 when it does not, and 2 when any step throws,
     * including the logout after the feature query.
     */
    int checkProt(camera cam) {
        // 0: no / 1: yes / 2: no connection
        FTPClient tmpFTP  = new FTPClient();
        tmpFTP.setConnectTimeout(4000);
        int isProt = -1;
        try {
            tmpFTP.connect(cam.ipAddress,21);
            tmpFTP.enterLocalPassiveMode();
            isProt =  ((tmpFTP.hasFeature("PROT"))?1:0);
            tmpFTP.logout();
            tmpFTP.disconnect();
        }  catch (Exception e) {
            try {
                tmpFTP.logout();
                tmpFTP.disconnect();
            } catch (IOException ex) { }
            isProt =  2; //no connection
        }
        return isProt;
    }

    void connCheckEnd(){
        // A visible warning is hidden after 5 ms, otherwise after 500 ms.
        int timer = (fool.baseActivity.fragmentIsVisible("warn"))?5:500;
        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                fool.baseActivity.hideWarning();
            }
        }, timer);
        // The guard is released here, before login is attempted, so it covers only the probe.
        isCheckingFTP = false;
    }

    void checkFTPConnection(camera cam){
        if (isCheckingFTP) return;
        isCheckingFTP = true;
        fool.camUI.warningBar("CHECKING FTP ACCESS...", fool.cx.purple, 6);
        // checkFTPConnectionNext runs 700 ms later through fool.mainLoop, after the warning bar
        // has been requested.
        fool.mainLoop.postDelayed(new Runnable() { @Override public void run() { checkFTPConnectionNext(cam); }}, 700);
    }

    void checkFTPConnectionNext(camera cam){
        int isProtected = checkProt(cam);
        // Value 2 means the probe could not connect at all.
        if ( isProtected > 1 ) { // conn problem
            connCheckEnd();
            FW_FTP_noSettingsAccess();
            return;
        }
        connCheckEnd();

        String password = null;
        ftpClient  = new FTPClient();
        // When PROT is advertised, an explicit TLS client (isImplicit false) replaces the plain
        // one, still on port 21.
        if (isProtected == 1) { ftpClient = new FTPSClient("TLS", false);   }

        String server = cam.ipAddress;
        password = cam.password();
        ftpClient.setConnectTimeout(5000); //milliseconds

        try {

            ftpClient.connect(server,21);
            ftpClient.enterLocalPassiveMode();
            // Uses the fixed user name "ftp1" with the password stored on the camera object.
            boolean loginOK = ftpClient.login("ftp1",password);
            if (loginOK){
                // PBSZ 0 followed by PROT P is the standard FTPS sequence for encrypting the data
                // channel. It must come after login and before any listing or transfer.
                if (isProtected == 1) {
                    ((FTPSClient) ftpClient).execPBSZ(0);
                    ((FTPSClient) ftpClient).execPROT("P");
                }

                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                FTPFile files[] = ftpClient.listFiles();
                boolean foundPresetsFolder =false;

                for (FTPFile f : files) {
                    String fn = f.getName();
                    // hasPermission(0,1) means USER_ACCESS with WRITE_PERMISSION. The presets
                    // entry must be writable by the logged-in user, and that is taken as proof
                    // that settings access is enabled.
                    if ( fn.equals("presets") && f.hasPermission(0,1) ) {
                        foundPresetsFolder=true;
                    }
                }
                if (foundPresetsFolder)  {
                    // The session stays open here, because upload relies on it.
                    FW_OKpasswordShowMenu(cam);
                } else { FW_FTP_noSettingsAccess(); }

            } else { enterPasswordMenu(cam);  ftpClient.disconnect(); }

        } catch (Exception e) {
            // Errors here are only logged, and no dialog follows.
            fool.l("ftp error at connect" + e.getMessage());
            return;
        }
    }

    void ftpDisconnect(){
        try {
            if(ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (Exception e) {
            fool.l("ftp error disconnect" + e.getMessage());
            return;
        }
    }

    /**
     * Shows only the zips that pass getFWsInfo's filters for this camera. Each button unzips and
     * uploads over the session opened by checkFTPConnectionNext, and CANCEL closes that session.
     */
    void FW_OKpasswordShowMenu(camera cam){
        ArrayList<dialogButton> menuItems = new ArrayList<>();

        ArrayList<fwItem> allLocalFW = getFWsInfo(cam);
        Collections.sort(allLocalFW, (a,b)->a.name.compareTo(b.name));
        for (fwItem item : allLocalFW) {
            Runnable doTheinstallFW =()->{
                unzipAndUpload(item.filePath);
            };
            String btxt = "UPLOAD AND INSTALL " +item.shortn + ((item.isBeta)?" [BETA]":" [RELEASE]");
            dialogButton download = new dialogButton();
            download.makeB(btxt, doTheinstallFW, fool.cx.whit, fool.c_alpha((item.isBeta)?fool.cx.betacol:fool.cx.releasecol,0.7f));
            menuItems.add(download);
        }

        Runnable runFile =()->{  fool.camUI.importMode(4); };
        dialogButton select = new dialogButton();
        select.makeB("SELECT LOCAL FW FILE...", runFile, fool.cx.whit, fool.darkfool(0.2f));
        menuItems.add(select);

        Runnable runExit =()->{ ftpDisconnect(); };
        dialogButton exit = new dialogButton();
        exit.makeB("CANCEL", runExit, fool.darkfool(0.5f), fool.darkfool(0.1f));
        menuItems.add(exit);

        dialogButton[] diaLog_items = menuItems.toArray(new dialogButton[menuItems.size()]);
        fool.dialogFragment.setupDialog(cam.pin+ " FIRMWARE UPGRADE","FTPS ACCESS AND PASSWORD : OK","", "", fool.luminosityColor(fool.cx.releasecol, 1.5f), false, diaLog_items);
        fool.baseActivity.showFragment("dia");
    }

    /**
     * Copies a user-picked document into CAM_FW/tmp_<0..9999>/upgrade.<ext> on a background
     * executor. It then posts back to fool.mainLoop: a zip is extracted first, and anything else
     * is searched for a .bin directly. An unknown MIME type gives a null extension, so the name
     * ends in "null" and the non-zip branch runs. The tmp_ folder goes at the next cleanFW.
     */
    public void manualFile(Uri uri){
        fool.camUI.warningBar("PREPARING FW FILE...", fool.cx.purple, 25);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(()->{
        ContentResolver content = fool.context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getExtensionFromMimeType(content.getType(uri));

        File localDir = fool.context.getDir("CAM_FW", 0);

        int tmp = new Random().nextInt(10000);
        String androidPath = localDir.toString() + "/tmp_" + tmp+ "/upgrade."+type;
        File targetFile = new File(androidPath);
        File p =targetFile.getParentFile(); p.mkdirs();
        Uri fileUri = Uri.fromFile(targetFile);

        try {
            InputStream inps = fool.baseActivity.getContentResolver().openInputStream(uri);
            OutputStream oups = fool.baseActivity.getContentResolver().openOutputStream(fileUri);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KiB chunks until read returns 0 or -1.
            while ((read = inps.read(buffer)) > 0) {
                oups.write(buffer, 0, read);
            }
        }  catch (Exception e) {
            // A failed copy is only logged. Dispatch still runs on whatever was written.
            fool.l("ERROR COPING FILE" + e.getMessage());
        }

        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                fool.baseActivity.hideWarning();
                if ("zip".equals(type)) {
                    unzipAndUpload(androidPath);
                } else {
                    searchBinAndUpload(androidPath);
                }
            }
        },10);
        });
    }

    public void unzipAndUpload(String androidPath) {
        fool.camUI.warningBar("UNZIPPING FW FILE...", fool.cx.purple, 45);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Extraction runs on the new executor thread, and searchBinAndUpload, including the
        // upload, continues on that same thread.
        executor.execute(()->{
            String unzippedPath = fileSystem.unzip(androidPath, true);

            fool.baseActivity.hideWarning();
            searchBinAndUpload(unzippedPath);
        });
    }

    /**
     * Does nothing when no .bin is found under the path, or when the FTP session from
     * checkFTPConnectionNext is no longer connected.
     */
    public void searchBinAndUpload(String androidPath) {
        File binFile = fileSystem.findFileWithSuffix(new File(androidPath),".bin");
        if (binFile == null) return;
        if (ftpClient.isConnected()) upload(binFile);
    }



    void upload(File f){ //uploadFW
        // Streams the file to uploads/upgrade/<name> on the camera over the open ftpClient
        // session, reporting percent progress after each chunk.
        long totalSize = f.length();

        // An empty file is skipped, which also keeps the percent division below from dividing by
        // zero.
        if (totalSize<1) return;

        fool.baseActivity.runOnUiThread(() -> {
            fool.camUI.warningBar("UPLOADING TO CAMERA. PLEASE WAIT...", fool.cx.purple, 20);
        });

        String fileKOSname = "uploads/upgrade/"+f.getName();
        try {

            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            InputStream inputStream = new FileInputStream(f);
            OutputStream outputStream = ftpClient.storeFileStream(fileKOSname);

            // Uses 4 MiB chunks. A 6 MiB file reports 4194304*100/6291456 = 66, then 100.
            byte[] bytesIn = new byte[4096 * 1024];
            int read = 0;

            long bytes_sent = 0;
            int perc = 0;
            while((read = inputStream.read(bytesIn)) != -1){
                outputStream.write(bytesIn, 0, read);
                bytes_sent += read;
                perc = (int) (bytes_sent*100/totalSize);
                fool.topfragment.updateUpload(perc);
            }
            inputStream.close();
            outputStream.close();

            // storeFileStream leaves the STOR command pending. completePendingCommand reads the
            // server's final reply and must come after the stream is closed, or the transfer is
            // not confirmed.
            boolean success = ftpClient.completePendingCommand();
            if (success) {
                fool.baseActivity.hideWarning();
                // The upgrade command is sent over RCP only to cameras that do not support
                // FORMAT_DIMENSIONS_PIXELS. Other cameras only receive the uploaded file.
                if (!(fool.camUI.checkPARAMisSUP("FORMAT_DIMENSIONS_PIXELS"))) {
                    fool.camUI.setRCP("UPGRADE_CAMERA_FIRMWARE",0, true);
                }
                fool.topfragment.setTopConButtonNetwork();
            }

        } catch (Exception e) {
            fool.baseActivity.hideWarning();
            fool.l("ERROR UPLOADING FW FILE" + e.getMessage() );
        }

    }


    void enterPasswordMenu(camera cam){
        // Shown after a failed login. The entered text is read from
        // fool.dialogFragment.lastUserInput when OK is pressed.
        boolean CLOUD_upload_supported = (fool.camUI.checkPARAMisSUP("CLOUD_UPLOAD_ENABLE"));
        boolean QR_support = cam.isKomodo() && CLOUD_upload_supported;
        // This groups as (isARaptor && OVERLAY_OPACITY_SDI_1 supported) || isKomodoX, so the QR
        // option appears for isKomodoX cameras whatever parameters they support.
        QR_support = QR_support || (cam.isARaptor() && fool.camUI.checkPARAMisSUP("OVERLAY_OPACITY_SDI_1") || (cam.isKomodoX() ) );
        // The menu-path hint gains an extra step when CLOUD_UPLOAD_ENABLE is supported.
        String  clients_str = (CLOUD_upload_supported)?"> CLIENTS AND SERVICES ":"";
        ArrayList<dialogButton> menuItems = new ArrayList<>();

        Runnable runTask;
        runTask = ()->{
            String resp = fool.dialogFragment.lastUserInput;
            // An empty entry leaves the password unchanged and starts no retry. Otherwise the
            // probe reruns 500 ms later with the new password.
            if ( ! resp.equals("") ) {
                cam.setPassword(resp);
                fool.mainLoop.postDelayed(new Runnable() { @Override public void run() { checkFTPConnection(cam); }}, 500);
            }
        };
        dialogButton save = new dialogButton();
        save.makeB("OK, TRY AGAIN", runTask, fool.cx.whit, fool.c_alpha(fool.cx.releasecol,0.12f));
        menuItems.add(save);

        if (QR_support) {

            runTask = ()->{
                fool.camUI.setRCP("QR_CODE_MODAL", 2, true);
                fool.camUI.showQRfrag();
            };
            dialogButton print_qr = new dialogButton();
            print_qr.makeB("SCAN QR CODE...", runTask, fool.cx.whit,  fool.c_alpha(fool.cx.betacol, 0.12f));
            menuItems.add(print_qr);
        }

        dialogButton cancel = new dialogButton();
        cancel.makeB("CANCEL", fool.darkfool(0.5f), fool.darkfool(0.1f));
        menuItems.add(cancel);

        dialogButton[] diaLog_items = menuItems.toArray(new dialogButton[menuItems.size()]);
        fool.dialogFragment.setupDialog("CAMERA FTPS PASSWORD","NAVIGATE TO 'MENU > COMMUNICATION "+clients_str+"> FTPS'\n" +
                        "TO SET YOUR PASSWORD AND ENTER IT BELOW.", cam.password(), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789",
                        fool.cx.releasecol, false, diaLog_items);

        fool.baseActivity.showFragment("dia");
    }

    /**
     * Shown when the probe cannot connect or the presets folder is not writable. Retry restarts
     * the whole flow through beginFWonConnectedCam.
     */
    void FW_FTP_noSettingsAccess(){

        String clients_str = (fool.camUI.checkPARAMisSUP("CLOUD_UPLOAD_ENABLE"))?"> CLIENTS AND SERVICES ":"";
        ArrayList<dialogButton> menuItems = new ArrayList<>();
        Runnable runTask;

        runTask = ()->{ beginFWonConnectedCam(); };
        dialogButton save = new dialogButton();
        save.makeB("OK, TRY AGAIN NOW", runTask, fool.cx.whit, fool.c_alpha(fool.cx.releasecol,0.5f));
        menuItems.add(save);

        dialogButton cancel = new dialogButton();
        cancel.makeB("CANCEL", fool.darkfool(0.5f), fool.darkfool(0.1f));
        menuItems.add(cancel);

        dialogButton[] diaLog_items = menuItems.toArray(new dialogButton[menuItems.size()]);
        fool.dialogFragment.setupDialog("FTPS ACCESS DENIED","'MENU > COMMUNICATION "+clients_str+"> FTPS > SETTINGS ACCESS'\n" +
                "SHOULD BE ENABLED ON CAMERA.", "", "", fool.cx.releasecol, false, diaLog_items);
        fool.baseActivity.showFragment("dia");
    }


    void createFWFolder(){
        File localDir = fool.context.getDir("CAM_FW", 0);
        // mkdirs does nothing when the directory already exists.
        localDir.mkdirs();
    }

    void localFWFile(String filepath){


    }

    //DownloadFWTask: stores fw files in private folder.
    private static class DownloadFWTask extends AsyncTask<String, Integer, String> {
        /**
         * Acquired in onPreExecute and released in onPostExecute, so it is held only while the
         * download runs.
         */
        private PowerManager.WakeLock mWakeLock;
        private Context context;

        /**
         * Last progress percent reported. It is tracked here but not displayed.
         */
        Integer prog = 0;
        public DownloadFWTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sURL) { // Params String...
            InputStream inputStream = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sURL[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                fool.topfragment.setTopConButtonArrows();
                long fileLength = 0;
                try {
                    // A missing or non-numeric Content-Length leaves 0, which turns off progress
                    // reports.
                    fileLength = Long.parseLong(connection.getHeaderField("Content-Length"));
                } catch (Exception ignored) { }

                //check if file exists
                File localDir = fool.context.getDir("CAM_FW", 0);
                String filename = url.toString();
                filename = fool.getLastPathComponent(filename);
                filename = localDir + "/" + filename;
                File outputFile = new File(filename);

                if (outputFile.exists()) return null;
                File partFile = new File(filename + ".part");

                inputStream = connection.getInputStream();
                output = new FileOutputStream(partFile);

                byte data[] = new byte[64 * 1024];
                long total = 0;
                int count;

                while ((count = inputStream.read(data)) != -1) {
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;
                    // Example: 3276800 of 6553600 bytes publishes 50.
                    if (fileLength != 0) publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                output.close();
                output = null;
                // A failed rename leaves the .part file behind, and the next cleanFW removes it.
                if (!partFile.renameTo(outputFile)) return "could not store " + filename;

            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)  output.close();
                    if (inputStream != null) inputStream.close();
                }
                catch (IOException ignored) { }

                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                mWakeLock.acquire();
            } catch (Exception ignored) {};
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            try {
                super.onProgressUpdate(progress);
                if (progress.length > 0) {
                    if (prog!=progress[0]) { prog = progress[0]; }
                    fool.topfragment.setConButtonRandomAlpha();
                }
            } catch(Exception e) {};
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mWakeLock.release();
                if (result != null) fool.l("POST EXECUTE   FW   Download error: " + result);
                else {
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (fool.discoArray.size() != 0) {
                                fool.camUI.scanCameras();
                            }
                        }
                    }, 5);
                }
            }
            catch (Exception e) {
                fool.l("RC FW 7  ERR  " + e.getMessage()); }
            // The top button is restored after every download outcome, including errors.
            fool.topfragment.setTopConButtonNetwork();
        }
    }
}
