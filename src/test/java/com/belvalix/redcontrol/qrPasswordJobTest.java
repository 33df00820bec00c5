/*
 * Checks that a scanned QR code can supply the camera's FTPS password: starting a camera update
 * opens the password dialog, and its scan entry opens the scanner, marked by a set of
 * QR_CODE_MODAL to 2. Cancel closes it with a set of 0. A second scan decodes a generated code
 * holding the camera's password, saves it, and the dialog then reports access OK.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belvalix.redcontrol.tools.fool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.livotov.labs.android.camview.ScannerLiveView;

/** QR password: SCAN QR CODE... in the password dialog opens the scanner (QR_CODE_MODAL 2); cancel closes it; a scanned
 *  code becomes the camera's password and the install resumes. */
@RunWith(RobolectricTestRunner.class)
public class qrPasswordJobTest {
    /**
     * Counts every set of QR_CODE_MODAL to v since connecting; the count adds up, so the second
     * open expects 2 and not 1.
     */
    static int modal(int v) {
        return java.util.Collections.frequency(hostRun.intSets("QR_CODE_MODAL"), v);
    }

    /**
     * Substring match on the joined texts of the shown "dia" dialog.
     */
    static boolean dialogShows(String text) {
        return hostRun.shownTags().contains("dia") && hostRun.texts(fool.dialogFragment.getView()).toString().contains(text);
    }

    @Test
    public void scannedCodeBecomesThePassword() throws Exception {
        hostRun.connect();
        hostRun.tap(fool.topfragment.topButs.get(700));
        hostRun.tapButton("APP_FW_UPDATECAM");
        assertTrue(hostRun.waitFor(() -> dialogShows("CAMERA FTPS PASSWORD"), 15000));
        hostRun.tapDialog("SCAN QR CODE...");
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("qr") && modal(2) == 1, 10000));
        hostRun.grantAsked();                               // camera access, asked once
        hostRun.tap(hostRun.act.findViewById(R.id.qr_cancel));
        // Cancel must hide the scanner and send QR_CODE_MODAL 0 once.
        assertTrue(hostRun.waitFor(() -> !hostRun.shownTags().contains("qr") && modal(0) == 1, 10000));

        assertTrue(hostRun.waitFor(() -> dialogShows("CAMERA FTPS PASSWORD"), 15000));
        hostRun.tapDialog("SCAN QR CODE...");
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("qr") && modal(2) == 2, 10000));
        // Encodes the camera's password as a 240x240 QR matrix.
        BitMatrix m = new QRCodeWriter().encode(hostRun.cam.password, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFFFFFFFF);
        // Dark modules are drawn black on a white 320x320 frame, offset by 40 px so a white margin
        // surrounds the code.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) if (m.get(x, y)) frame.setPixel(x + 40, y + 40, 0xFF000000);
        // Feeding the frame to the scanner view returns the decoded text, which must be the
        // password.
        assertEquals(hostRun.cam.password, ((ScannerLiveView) hostRun.act.findViewById(R.id.qr_camview)).scanFrame(frame));
        assertTrue(hostRun.waitFor(() -> !hostRun.shownTags().contains("qr") && modal(0) == 2, 10000));
        // The scanned password is saved under the preference key psw_10203040.
        assertEquals(hostRun.cam.password, fool.preferences.getString("psw_10203040", ""));
        assertTrue(hostRun.waitFor(() -> dialogShows("FTPS ACCESS AND PASSWORD : OK"), 15000));
        assertFalse(hostRun.shownTags().contains("qr"));
    }
}
