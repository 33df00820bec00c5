/*
 * Shows a live camera scanner that reads a QR code and passes its decoded text as the password of
 * the connected camera. It then hides itself and, 50 ms later, calls beginFWonConnectedCam on
 * fool.fw_up. Each time the fragment is shown it checks camera and vibrate permissions, and either
 * starts scanning or requests them. Hiding it stops the scanner, sets QR_CODE_MODAL to 0, and
 * reorders the notification fragment if that fragment is visible. The cancel button uses a custom
 * touch handler that only fires when the finger is lifted inside it.
 */
package com.belvalix.redcontrol.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

import eu.livotov.labs.android.camview.ScannerLiveView;
import eu.livotov.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

public class qrFragment extends Fragment {
    private ViewGroup mRootView;
    private ScannerLiveView camera;
    private Button qr_cancel;
    /**
     * Button bounds in parent coordinates, captured on ACTION_DOWN and tested on later UP and MOVE
     * events.
     */
    private Rect rect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_qr, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_qr, container, false);
        }
        qr_cancel = mRootView.findViewById(R.id.qr_cancel);
        camera = mRootView.findViewById(R.id.qr_camview);

        fool.setFont(qr_cancel);

        buttonTouchSetup(qr_cancel);
        camera.setScannerViewEventListener(new ScannerLiveView.ScannerViewEventListener() {
            @Override
            public void onScannerStarted(ScannerLiveView scanner) {

            }

            @Override
            public void onScannerStopped(ScannerLiveView scanner) {

            }

            @Override
            public void onScannerError(Throwable err) {

            }

            @Override
            public void onCodeScanned(String data) {
                // The scanned text is used unchanged as the password.
                fool.camUI.connectedCam.setPassword(data);
                closeMe("GOT QR CODE");
            }
        });



        return mRootView;
    }

    private boolean checkPermission(){
        int camPermission = ContextCompat.checkSelfPermission(fool.context, Manifest.permission.CAMERA);
        int vibPermission = ContextCompat.checkSelfPermission(fool.context, Manifest.permission.VIBRATE);
        // Scanning starts only when both permissions are granted.
        return (camPermission == PackageManager.PERMISSION_GRANTED) && (vibPermission == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        // Requests both permissions together with request code 207.
        ActivityCompat.requestPermissions(fool.baseActivity, new String[]{Manifest.permission.CAMERA,Manifest.permission.VIBRATE},207);
    }

    public void closeMe(String reason){
        // Schedules the firmware step before hiding; the 50 ms delay lets the hide run first on
        // the main loop.
        fool.mainLoop.postDelayed(new Runnable(){
            public void run(){
                fool.fw_up.beginFWonConnectedCam();
            }
        }, 50);
        fool.baseActivity.hideFragment(getTag());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buttonTouchSetup(Button button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        // event.getX and getY are relative to the view, so the later checks add
                        // the view's left and top before testing against these parent-based
                        // bounds.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                        } else {
                            v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            v.setAlpha(1f);
                            buttonAction(button);
                            fool.tick();
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Moving outside only restores full opacity; lifting outside afterwards
                        // still triggers no action.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                            return true;
                        }
                }
                // Returns false for a move that stays inside and for other actions such as cancel.
                return false;
            }
        });
    }

    private void buttonAction(Button button) {
        fool.tick();
        if (button.equals(qr_cancel)) {
            closeMe("QR CLOSE");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            if(checkPermission()) {
                startScanner();
            }else{
                requestPermission();
            }
        }else{
            // The third argument to setRCP is passed as true here.
            fool.camUI.setRCP("QR_CODE_MODAL",0,true);
            camera.stopScanner();
            if(fool.notifFragment.isVisible()){
                fool.baseActivity.reorder("notif");
            }
        }
    }

    public void startScanner(){
        ZXDecoder decoder = new ZXDecoder();
        // Sets the decoder's scan area to 0.8 through setScanAreaPercent and turns off the scan
        // sound before starting.
        decoder.setScanAreaPercent(0.8);
        camera.setPlaySound(false);
        camera.setDecoder(decoder);
        camera.startScanner();
    }
}
