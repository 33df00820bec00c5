/*
 * Lists the discovered cameras from fool.discoArray in a two-column grid and connects to the one
 * tapped. discoUIprep hides the grid and shows the progress image when a scan starts.
 * refreshDiscoCollection then shows the grid, or rescans if the list is empty and shows the logo
 * after repeated empty results. checkAutoCon connects without a tap when discovery found a single
 * camera. The views exist only after onCreateView, so discoUIprep and refreshDiscoCollection do
 * nothing before it runs.
 */
package com.belvalix.redcontrol.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.adapters.connect_adapter;
import com.belvalix.redcontrol.coms.discoCam;
import com.belvalix.redcontrol.tools.fool;

public class connectFragment extends Fragment implements connect_adapter.ItemClickListener {

    private connect_adapter adapter;
    private ViewGroup mRootView;
    private RecyclerView connectCollect;
    private ImageView connectProgress, redlogoscan;
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.square_connect, container, false);
        mRootView = root;

        redlogoscan = mRootView.findViewById(R.id.redlogoscan);
        redlogoscan.setVisibility(View.INVISIBLE);

        connectProgress = mRootView.findViewById(R.id.connectProgress);
        connectProgress.setVisibility(View.INVISIBLE);

        connectCollect = mRootView.findViewById(R.id.conCollecView);
        connectCollect.setLayoutManager(new GridLayoutManager(fool.context, 2));

        adapter = new connect_adapter(fool.context, fool.discoArray);
        adapter.setClickListener(this);

        connectCollect.setAdapter(adapter);
        connectCollect.setVisibility(View.INVISIBLE);


        // A list left from an earlier scan is shown at once when the view is recreated.
        if (fool.discoArray.size() > 0 ) refreshDiscoCollection();
        return root;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A position out of range does not connect. Either way the grid is redrawn now, and 5
        // seconds later selectedIDX is reset to -1 and the grid is redrawn again.
        if (position >= 0 && position < fool.discoArray.size()) {
            discoCam dc = fool.discoArray.get(position);
            fool.camUI.connectCam(dc.ipAddress, dc.port, dc.video, dc.audio, dc.src);
        } else {
            fool.l("Camera number ERROR " + position );
        }
        adapter.notifyDataSetChanged();

        fool.mainLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.selectedIDX = -1;
                adapter.notifyDataSetChanged();

            }
        }, 5000);
    }

    // disco collection is refreshing. clean the UI and show progress
    public void discoUIprep() {
        if (connectCollect != null) {
            redlogoscan.setVisibility(View.INVISIBLE);

            connectCollect.setVisibility(View.INVISIBLE);
            adapter.selectedIDX = -1;
            fool.showProgress(connectProgress);
        }
    }

    // only one camera found. should we autoconnect?
    public void checkAutoCon() {

        // Two entries with the same pin also count as one camera, and the first entry is the one
        // used. Nothing happens if a camera is already connected.
        if ( fool.discoArray.size() == 1 ||  (fool.discoArray.size() == 2 && fool.discoArray.get(0).pin.equals(fool.discoArray.get(1).pin))) {
            // autoconnect only when the stored license version matches the app's
            if (!fool.camUI.isConnected && fool.preferences.getString("licenseV", "").equals(fool.baseActivity.licenseVersion)) {
                fool.camUI.connectCam(fool.discoArray.get(0).ipAddress, fool.discoArray.get(0).port,
                        fool.discoArray.get(0).video, fool.discoArray.get(0).audio, fool.discoArray.get(0).src);
            }
        }
    }

    public void refreshDiscoCollection() {
        if (adapter != null) {
            // Points the adapter at the current fool.discoArray; the grid stays hidden until the
            // list is known to be non-empty.
            adapter.mData = fool.discoArray;
            redlogoscan.setVisibility(View.INVISIBLE);

            connectCollect.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();

            if (fool.discoArray.size() > 0) {
                connectCollect.setVisibility(View.VISIBLE);
                fool.hideProgress(connectProgress);
                fool.checkscan = 0;
            } else {
                // While fool.checkscan is below 3, an empty list schedules scanCameras 50 ms
                // later, and that runnable bumps the counter. Once the counter reaches 3, the
                // progress image is hidden and the logo is shown. A non-empty list resets the
                // counter to 0.
                if (fool.checkscan < 3) {
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override public void run() {
                            fool.camUI.scanCameras();
                            fool.checkscan++;
                        }
                    }, 50);
                } else {
                    fool.hideProgress(connectProgress);
                    redlogoscan.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // When the fragment is shown, the progress drawable is tinted by multiplying it with a
            // color from fool.luminosityColor; when it is hidden, the filter is removed.
            Drawable wc = connectProgress.getDrawable();
            wc.setColorFilter(fool.luminosityColor(Color.parseColor("#796B99"), 2), PorterDuff.Mode.MULTIPLY);
            connectProgress.setImageDrawable(wc);
            adapter.notifyDataSetChanged();
        } else {
            connectProgress.getDrawable().setColorFilter(null);
        }
    }

}
