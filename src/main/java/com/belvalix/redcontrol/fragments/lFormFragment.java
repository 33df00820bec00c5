/*
 * Collects a name, email and free-text description for a downloaded camera log and hands a packed
 * report to the upload code. Each time the form is unhidden, the file label is refreshed from
 * logpath and the description is cleared. Send writes the log and a text report into a zip on the
 * shared executor, then posts zippedLogWaiting to the main loop. A packing failure instead deletes
 * the partial zip and shows a red warning. Either button closes the form, hiding the keyboard
 * first.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Log report form, shown by camUI.logSaved after a camera log download. Send packs the log file
 * and the form text into one zip in the base log folder, which s3fool_aws then uploads.
 */
public class lFormFragment extends Fragment {

    /**
     * Path of the log to report. It must be set before the form is unhidden, because
     * onHiddenChanged and sendLog both read it.
     */
    public String logpath = "";
    private ViewGroup mRootView;
    private TextView lform_file;
    private EditText lform_name, lform_email, lform_desc;
    private Button lform_cancelB, lform_sendB;
    /**
     * Button bounds in parent coordinates, captured on ACTION_DOWN and read on MOVE and UP to tell
     * whether the finger is still over the button.
     */
    private Rect rect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen once, by the orientation at creation time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_logform_land, container, false);
        else
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_logform, container, false);
        lform_file = mRootView.findViewById(R.id.lform_file);
        lform_name = mRootView.findViewById(R.id.lform_name);
        lform_email = mRootView.findViewById(R.id.lform_email);
        lform_desc = mRootView.findViewById(R.id.lform_desc);
        lform_cancelB = mRootView.findViewById(R.id.lform_cancelB);
        lform_sendB = mRootView.findViewById(R.id.lform_sendB);
        // Both buttons get the same font and the same touch handling; buttonAction tells them
        // apart.
        for (Button b : new Button[]{lform_cancelB, lform_sendB}) {
            fool.setFont(b);
            buttonTouchSetup(b);
        }
        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // A new log starts with an empty description.
            lform_file.setText(new File(logpath).getName());
            lform_desc.setText("");
            lform_desc.setHintTextColor(fool.cx.gray);
        } else if (fool.notifFragment.isVisible()) {
            fool.baseActivity.reorder("notif");
        }
    }

    private void buttonTouchSetup(Button btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are view-local, so the view's left and top are added
                        // to compare them with rect in parent coordinates. Sliding off only
                        // restores the alpha, and the gesture stays with this button.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                            return true;
                        }
                        // While the finger is still inside, the break leads to returning false.
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        // A release outside the bounds cancels the tap: no action runs and no tick
                        // sounds.
                        if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            buttonAction(btn);
                            fool.tick();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private void buttonAction(Button b) {
        // Cancel falls straight through to closeMe.
        if (b.equals(lform_sendB)) {
            // Nothing is sent without a description; the empty field's hint turns red instead.
            if (lform_desc.getText().toString().trim().equals("")) {
                lform_desc.setHintTextColor(fool.cx.brightRed);
                return;
            }
            // The report lists name, email and the log's file name, each on its own line, above
            // the description.
            sendLog("NAME: " + lform_name.getText() + "\nEMAIL: " + lform_email.getText()
                    + "\nLOG: " + new File(logpath).getName() + "\n\nDESCRIPTION:\n" + lform_desc.getText() + "\n");
        }
        // After a valid Send the form closes at once, while the zip is written afterwards in the
        // background.
        closeMe();
    }

    private void sendLog(final String report) {
        final File log = new File(logpath);
        fool.executor.execute(new Runnable() {
            @Override
            public void run() {
                // FileOutputStream truncates any earlier file of this name, so resending the same
                // log replaces its report zip.
                File zip = new File(fileSystem.getBaseLogDir(""), fool.dropLast(log.getName(), 4) + "_report.zip");
                try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
                    zos.putNextEntry(new ZipEntry(log.getName()));
                    // The log bytes are copied into the first entry; a missing or unreadable log
                    // throws here and takes the failure path.
                    Files.copy(log.toPath(), zos);
                    zos.putNextEntry(new ZipEntry("report.txt"));
                    zos.write(report.getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    fool.l("LOG ZIP ERROR " + e.getMessage());
                    // The partly written zip is removed so no broken archive stays in the base log
                    // folder.
                    zip.delete();
                    fool.mainLoop.post(() -> fool.camUI.warningBar("LOG FILE COULD NOT BE PACKED", fool.cx.brightRed, 3f));
                    return;
                }
                // Upload is triggered only after try-with-resources has closed the stream, so the
                // zip is complete by then.
                fool.mainLoop.post(() -> fool.aws_fool_s3.zippedLogWaiting(true));
            }
        });
    }

    public void closeMe() {
        // Focus is cleared and the soft keyboard hidden before the fragment is hidden, so the
        // keyboard does not stay up over the next screen.
        View view = fool.baseActivity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            fool.inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        fool.baseActivity.hideFragment("logform");
    }
}
