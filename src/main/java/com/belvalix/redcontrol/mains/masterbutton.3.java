package com.belvalix.redcontrol.mains;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.UIblocks.focusMark;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("rawtypes")
public class masterbutton extends Fragment implements updateInterface{
	private canvasImageMaker mbCanvas;
	private Integer backCol;
	private int overrideColor;
	private Integer valCol;
	private Integer labelCol;
	private String labelText;
	private String valText;
	private int longColor;
	private Boolean noAction;

	private Drawable image;
	private Boolean useSmallImage;
	private int sizeMax;
	private int sizeOverride;
	private Boolean longInstant;

	private Float longDur;

	public String id;
	private ViewGroup mRootView;

	public int mode;
	public int isSDQ;
	public int tintColor;
	int paddingDp;

	private Runnable actionHandler;
	private Runnable longHandler;

	paramCache cached;

	CopyOnWriteArrayList<String> knownParams;

	/**
	 * Sets text, colours, image, size and handlers for this button from its id. The prefix blocks
	 * are separate ifs, not an else chain, so one id can pass through several checks. The whole
	 * body is in one try: any exception is logged, and the rest of the setup is skipped, so fields
	 * keep whatever was set before the failure.
	 */
	void particulars(){

		try{
			if(id.startsWith("LUT_")){
				int textCol = fool.cx.whit;
				valText = id.substring(4);
				// The USER and CAM tabs show gray unless their own name is the active lutMode.
				if(Arrays.asList("USER","CAM").contains(valText) && !valText.equals(fool.camUI.lutMode)){
					textCol = fool.cx.gray;
				}

				boolean canDo;
				boolean hasMultiple;
				// canDo means a LUT is selected. CAM and MEDIA use the camera LUT string, where
				// empty means none. USER and BASE use lastLut, where "zx" means none. hasMultiple
				// needs more than one LUT in the list for the current mode.
				if(Arrays.asList("CAM","MEDIA").contains(fool.camUI.lutMode)){
					canDo = (!fool.lutFragment.lastSelectedCamLutStr.equals(""));
					hasMultiple = (fool.camUI.lutMode.equals("CAM") && fool.lutFragment.sortedCLuts.size() > 1)
							|| (fool.camUI.lutMode.equals("MEDIA") && fool.lutFragment.sortedMLuts.size() > 1);
				}else{
					canDo = (!fool.lutFragment.lastLut.equals("zx"));
					hasMultiple = (fool.camUI.lutMode.equals("USER") && fool.lutFragment.sortedULuts.size() > 1)
							|| (fool.camUI.lutMode.equals("BASE") && fool.lutFragment.sortedBLuts.size() > 1);
				}

				// While the LUT fragment is busy, every button that depends on canDo or
				// hasMultiple is dimmed and gets no handler.
				if(fool.lutFragment.isBusy){
					hasMultiple = false;
					canDo = false;
				}
				sizeMax = 22;

				float alphaDif = 0.2f;
				// The USER tab also stands for BASE, and the CAM tab also stands for MEDIA. When
				// the active mode belongs to the tab, the tab shows that mode's name at full alpha
				// in the mode colour.
				if(valText.equals("USER")){
					backCol = fool.cx.darkfoolGray005;
					if(Arrays.asList("USER","BASE").contains(fool.camUI.lutMode))	{
						alphaDif = 1;
						valText = fool.camUI.lutMode;
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
					}
				}

				if(valText.equals("CAM")){
					backCol = fool.cx.darkfoolGray005;
					if(Arrays.asList("CAM","MEDIA").contains(fool.camUI.lutMode))	{
						alphaDif = 1;
						valText = fool.camUI.lutMode;
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
					}
				}


				if(valText.contains("TOOLS")){
					valText = "TOOLS";
					sizeMax = 22;
					alphaDif = 0.75f;
					textCol = fool.cx.gray;
					if(fool.camUI.lutsTools){
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
						valText = "< < <\n" +fool.camUI.lutMode+ " LUTS";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.camUI.lutsTools = !fool.camUI.lutsTools;
							bLayouts.lutsButtons(true);
							fool.camUI.refreshButtons("lut tools toggle");
						}
					};

				}else if(valText.equals("NONE")){
					alphaDif = 1;
					valText = "[NONE]";
					textCol = fool.cx.gray;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.lutFragment.applyNone();
						}
					};
				}else if(valText.equals("APPLY")){
					if(canDo){
						alphaDif = 1;
						textCol = (Integer) fool.lutCol().get(fool.camUI.lutMode);
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.applyLUT();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("COPY")){
					// COPY is enabled if either a LUT is selected or there are several to copy.
					if(canDo || hasMultiple){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.copyMenu();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("COPY_CAM")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.copyCam();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
					if(fool.camUI.lutMode.equals("CAM")){
						valText = "EXPORT TO MEDIA";
					}else if(fool.camUI.lutMode.equals("MEDIA")){
						valText = "IMPORT TO CAM";
					}
				}else if(valText.equals("COPY_ALL")){
					if(hasMultiple){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.copyAll();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
					if(fool.camUI.lutMode.equals("CAM")){
						valText = "EXPORT ALL";
					}else if(fool.camUI.lutMode.equals("MEDIA")){
						valText = "IMPORT ALL";
					}
				}else if(valText.equals("MODIFY")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.lutTammerMenu();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("DELETE")){
					if(canDo){
						alphaDif = 1;
						// Delete fires once the long press completes (longInstant), using a deep
						// blue long-press colour.
						longColor = fool.cx.deepblue;
						longInstant = true;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.delete();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("RENAME")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.rename();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
				}else if(valText.equals("IMPORT")){
					alphaDif = 1;
					mode = 1;
					tintColor = fool.cx.lightblue;
					useSmallImage = true;
					image = ContextCompat.getDrawable(fool.context,R.drawable.inabox);
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.lutFragment.importLut();
						}
					};
				}else if(valText.equals("EXPORT")){
					if(canDo){
						alphaDif = 1;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.lutFragment.export();
							}
						};
					}else{
						alphaDif = 0.25f;
					}
					mode = 1;
					// The tint uses alphaDif as set just above, so EXPORT is faded when nothing is
					// selected.
					tintColor = fool.c_alpha(fool.cx.lightblue,alphaDif);
					image = ContextCompat.getDrawable(fool.context,R.drawable.outabox);
					useSmallImage = true;
				}
				// This runs after every LUT branch so it picks up the final alphaDif. pinkclear is
				// swapped for white already faded by alphaDif, and then alphaDif is applied again
				// on top of that.
				overrideColor = fool.c_alpha((textCol == fool.cx.pinkclear ? fool.c_alpha( fool.cx.whit, alphaDif) : textCol),alphaDif);
			}
			if(id.startsWith("LENS_")){
				valText = id.substring(5);
				if(valText.contains("TOOLS")){
					sizeMax = 22;
					if(fool.camUI.lensTools){
						overrideColor = fool.cx.orange;
						valText = "< < <";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							if(fool.camUI.lensScreen == 1){
								fool.topfragment.screenON(true);
								fool.camUI.lensScreen = -1;
							}
							fool.camUI.lensTools = !fool.camUI.lensTools;
							if(fool.subMode == 7033){
								bLayouts.lensButtons();
							}else{
								bLayouts.npzButtons();
							}
							fool.camUI.refreshButtons("LENS TOOLZ");
						}
					};
				}else if(valText.contains("RACKSPEED")){
					// The lens rack controls only apply when AF is enabled, aperture control is 1,
					// or controlMode is 2. Otherwise the button is blanked and marked noAction.
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){
						sizeMax = 22;
						valText = "RACK : " + String.format("%.1f", fool.squareLens.getRackSpeed(fool.squareLens.controlMode))+" S";
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.camUI.openEditor("RACK_SPEED");
							}
						};
					}else{
						valText = "";
						noAction = true;
					}

				}else if(valText.contains("RACK_CURVE")){

					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){
						sizeMax = 22;
						// ud is captured at setup time. Each tap moves to the next curve and wraps
						// to 0 after the last one: with 4 curves, 3 goes to 0. setup() then
						// rebuilds the button with the new value.
						final int ud = fool.squareLens.getCurve(fool.squareLens.controlMode);
						fool.rackS s = (fool.rackS) fool.rackCurves().get(ud);
						if(s != null){
							valText = s.name;
						}
						// The curve is drawn in a later pass on the main loop instead of inline
						// during setup.
						fool.mainLoop.post(new Runnable() {
							@Override
							public void run() {
								fool.squareLens.drawCurve(3);
							}
						});
						actionHandler = new Runnable() {
							@Override
							public void run() {
								int d = ud +1;
								d = (d >  (fool.rackCurves().size()-1)) ? 0 : d;
								fool.squareLens.setCurve(d,fool.squareLens.controlMode);
								setup("draw rack curve");
							}
						};
					}else{
						valText = "";
						noAction = true;
					}
				}else if(Arrays.asList("M0","M1","M2","M3","M4","M5","M6").contains(valText)){
					// These params are registered so changes to them cause this button to refresh.
					knownParams.addIfAbsent("AF_MODE");
					knownParams.addIfAbsent("APERTURE_CONTROL");
					knownParams.addIfAbsent("EXPOSURE_ANGLE");
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){

						// The digit after "M" picks a slot, for example "M3" gives 3. sortMarks()
						// maps that slot to the marker index ms.
						int f = fool.intfromStr(valText.substring(1, 2));
						final int ms = fool.squareLens.sortMarks()[f];
						final focusMark marker = (focusMark) fool.squareLens.getmarkers("mb m0 m1").get(ms);
						overrideColor = marker.col;
						if(marker.isSet){
							sizeOverride = 26;
							valText = "▼";
							longColor = marker.col;
							longHandler = new Runnable() {
								@Override
								public void run() {
									if(marker.isSet){
										marker.isSet = false;
										// A cleared marker goes back to its default value 2 +
										// 10·ms, for example 32 for ms 3.
										marker.val = (float) (2 + (10 * ms));
										marker.dist = "";
										fool.camUI.paramUpdateManual("AF_MODE");
										fool.squareLens.traceWhite();
									}
								}
							};

							// A set marker that lies outside the lens's current min and max is
							// shown faded. A tap on it does nothing (see the range check in the
							// handler).
							if(!(marker.val >= fool.squareLens.getMin())|| !(marker.val <= fool.squareLens.getMax())){
								overrideColor = fool.c_alpha(marker.col,0.2f);
							}

						}else{
							valText = "▽";
							sizeOverride = 14;
						}
						actionHandler = new Runnable() {
							@Override
							public void run() {
								if(marker.isSet){
									if(marker.val >= fool.squareLens.getMin() && marker.val <= fool.squareLens.getMax()){
										fool.squareLens.markerDown(ms);
									}
								}else{

									// Refreshes lens01value when the square lens view is hidden,
									// so the new marker takes the current value.
									if(!fool.squareLens.isVisible()){
										fool.squareLens.refresh01Val();
									}

									//reset existing
									for(int b = 0;b<fool.squareLens.getmarkers("marker B action").size();b++){
										focusMark mark = (focusMark) fool.squareLens.getmarkers("get marker b action").get(b);
										if(mark.isSet && String.format("%.2f",mark.val).equals(String.format("%.2f",fool.squareLens.lens01value) )){
											mark.isSet = false;
											mark.val = (2 + (10 * b));
											mark.dist = "";
										}
									}

									marker.isSet = true;
									marker.val = fool.squareLens.lens01value;

									if(fool.squareLens.controlMode == 0){
										String d = fool.camUI.getCache("LENS_FOCUS_DISTANCE").decorated_str();
										// Only the first space-separated token of the focus
										// distance is kept, which drops what follows it.
										if(d.contains(" ")){
											String[] e = d.split(" ");
											marker.dist = e[0];
										}else{
											marker.dist = d;
										}
									}
									if(fool.squareLens.controlMode == 1){
										String d = fool.camUI.getCache("APERTURE").decorated_str();
										// Drops the first two characters of the decorated aperture
										// string.
										marker.dist = d.substring(2, d.length());
									}else if(fool.squareLens.controlMode == 2){
										String d = fool.camUI.getCache("EXPOSURE_ANGLE").decorated_str();
										marker.dist = d;
									}
									fool.camUI.paramUpdateManual("AF_MODE");
									fool.squareLens.traceWhite();
								}
							}
						};
					}else{
						valText = "";
						noAction = true;
					}
				}

				// This is a separate check that runs after the M-slot branch. The "MX" button
				// clears all markers.
				if(valText.equals("MX")){
					knownParams.addIfAbsent("AF_MODE");
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val.intValue() == 1 || fool.squareLens.controlMode == 2){
						mode = 1;
						tintColor = fool.cx.darkGray;
						image = ContextCompat.getDrawable(fool.context,R.drawable.xmark_top);
						paddingDp = 12;
						// The tint turns white as soon as any marker is set, showing there is
						// something to clear.
						for(int b = 0;b<fool.squareLens.getmarkers("marker clear B").size();b++){
							if(((focusMark) fool.squareLens.getmarkers("marker clear B").get(b)).isSet){
								tintColor = fool.cx.whit;
								break;
							}
						}
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.squareLens.resetMarks("reset B");
								fool.camUI.paramUpdateManual("AF_MODE");
							}
						};
					}else{
						valText = "";
						noAction = true;
					}
				}
			}

			if(id.startsWith("GUIDE_")){
				// These four arrays are parallel: index i refers to the same guide in each one.
				String[] ids = {"GUIDE_CENTER","GUIDE_FRAME_GUIDE_1","GUIDE_FRAME_GUIDE_2","GUIDE_FRAME_GUIDE_3"};
				String[] ns = {"CENTER","GUIDE 1","GUIDE 2","GUIDE 3"};
				String[] ens = {"CENTER_GUIDE_ENABLE","FRAME_GUIDE_1_ENABLE","FRAME_GUIDE_2_ENABLE","FRAME_GUIDE_3_ENABLE"};
				String[] csc = {"CENTER_GUIDE_COLOR","FRAME_GUIDE_1_COLOR","FRAME_GUIDE_2_COLOR","FRAME_GUIDE_3_COLOR"};
				for(int i = 0;i<ids.length;i++){
					if(ids[i].equals(id)){
						valText = ns[i];
						final int ni = i;
						actionHandler = new Runnable() {
							@Override
							public void run() {
								fool.camUI.guideMode = ni;
								bLayouts.guidesButtons();
								fool.camUI.refreshButtons("open guide");
							}
						};
						knownParams.addIfAbsent(csc[i]);
						int col = fool.cx.lightGray;
						if(fool.camUI.getCache(ens[i]).val.intValue() == 1){
							paramCache c = fool.camUI.getCache(csc[i]);
							// An enabled guide shows its own colour, at half alpha when the colour
							// param is not enabled.
							col = fool.c_alpha(fool.colFromValAdjusted(c.val),(c.is_enabled) ? 1 : 0.5f);
						}else{
							valText += "\nOFF";
							sizeMax = 20;
						}
						// The selected guide is shown at full colour; the others are faded to
						// 0.25.
						if(i == fool.camUI.guideMode){
							overrideColor = col;
							backCol = fool.c_alpha(fool.cx.darkGray,0.3f);
						}else{
							backCol = fool.c_alpha(fool.cx.blak,0.3f);
							overrideColor = fool.c_alpha(col,0.25f);
						}
						break;
					}
				}
			}

			if(id.equals("APP_PREVIEW_GUIDE_ENABLE")){

				// v is read once at setup. The handler writes !v and then calls setup() so the
				// label reads the new value.
				final boolean v = fool.preferences.getBoolean("previewGuide",false);
				sizeMax = 24;
				if(v){
					valText = "SHOWING\nGUIDES";
					valCol = fool.cx.gold;
				}else{
					valText = "GUIDES\nOVERLAY";
					valCol = fool.cx.darkGray;
					backCol = fool.cx.darkfoolGray005;
				}

				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.prefs_bool("previewGuide",!v);
						fool.livefragment.guideOverlay();
						setup("guide overlay toggle");
					}
				};
			}
			if(id.equals("APP_PREVIEW_AF_ENABLE")){

				final boolean v = fool.preferences.getBoolean("previewAF",false);
				sizeMax = 24;
				if(v){
					valText = "SHOWING\nAF BOX";
					valCol = fool.c_alpha(fool.cx.orange,0.9f);
				}else{
					valText = "AF\nOVERLAY";
					valCol = fool.cx.darkGray;
					backCol = fool.cx.darkfoolGray005;
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.prefs_bool("previewAF",!v);
						fool.livefragment.afOverlay();
						setup("af overlay toggle");
					}
				};
			}

			if(id.equals("APP_GYRO_OVERLAY")){

				if(fool.camUI.connectedCam.camGyro.hasGyroData){
					final String k = fool.camUI.connectedCam.gyroDefS();
					final int v = fool.camUI.connectedCam.getGyroE();
					if(v == 1){
						valText = "COLOR\nHORIZON";
						valCol = fool.cx.green;
					}else if(v == 2){
						valText = "GRAYSCALE\nHORIZON";
						valCol = fool.cx.whit;
					}else {
						valText = "HORIZON\nOFF";
						valCol = fool.cx.darkfool12p;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							// Cycles the gyro setting through 0, 1, 2 and back to 0.
							int h = v + 1;
							h = (h>2) ? 0 : h;
							fool.prefs_int(k, h);
							setup("gyro button");

						}
					};
				}else{
					valText = "HORIZON\nOVERLAY";
					valCol = fool.cx.darkGray;
					backCol = fool.cx.darkfoolGray002;
				}

			}

			if(id.equals("APP_GPS")){
				int gstatus = fool.baseActivity.locManager.camAccess();
				// camAccess(): 1 means on, 0 means denied, 2 means off, 9 means no slate. Any
				// other value is shown as off.
				if(gstatus == 1){
					valText = "GPS\nON";
					valCol = fool.cx.green;
				}else if(gstatus == 0){
					valText = "GPS ACCESS DENIED";
					valCol = fool.darkfool(0.4f);
				}else if(gstatus == 2){
					valText = "GPS\nOFF";
					valCol = fool.cx.gray;
				}else if(gstatus == 9){
					valText = "GPS OFF\nNO SLATE";
					valCol = fool.darkfool(0.4f);
				}else{
					valText = "GPS\nOFF";
					valCol = fool.darkfool(0.4f);
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.baseActivity.locManager.GPSactionButton();
						setup("gps button");
					}
				};
			}


			if(id.equals("FOCUS_DRAG")){
				knownParams.addIfAbsent("HAND_CONTROLLER_FOCUS_POS");
				knownParams.addIfAbsent("LENS_FOCUS_DISTANCE");
				mode = 6;
				paddingDp = 4;
				// The canvas fills the root view minus the padding on both sides, in pixels. For
				// example, 4 dp at density 2.75 removes 22 px from each dimension. The root view
				// must already be laid out, otherwise the width and height are 0 and the result is
				// negative.
				mbCanvas.w = mRootView.getWidth() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.h = mRootView.getHeight() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.Mode = "createHCFOCUS";
				labelText = cached.decorated(fool.camUI.getCache("LENS_FOCUS_DISTANCE").str);
				labelCol = fool.cx.whit;
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.camUI.setRCP("AF_STATE", 3);
					}
				};
			}
			if(id.equals("IRIS_DRAG")){

				knownParams.addIfAbsent("HAND_CONTROLLER_IRIS_POS");
				knownParams.addIfAbsent("APERTURE");

				mode = 6;
				paddingDp = 4;
				mbCanvas.w = mRootView.getWidth() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.h = mRootView.getHeight() - (int) (paddingDp*2*fool.displayDensity);
				mbCanvas.Mode = "createHCIRIS";
				labelText = cached.decorated(fool.camUI.getCache("APERTURE").str);
				labelCol = fool.cx.whit;
				actionHandler = new Runnable() {
					@Override
					public void run() {
						// The iris editor opens only when the app is not locked. Otherwise the
						// lock indicator flashes.
						if (!fool.prefs_getBool("locked")){
							fool.camUI.openEditor("APERTURE");
						}else{
							fool.topfragment.flashLock();
						}
					}
				};
			}

			if(id.equals("SNAPSHOT")){
				mode = 1;
				image = ContextCompat.getDrawable(fool.context,R.drawable.snap_centered);
				// When isSDQ is 1 the button switches to a labelled image mode with a different
				// drawable.
				if(isSDQ == 1){
					mode = 2;
					labelText = "SNAPSHOT";
					image = ContextCompat.getDrawable(fool.context,R.drawable.snapshot);
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						fool.camStream.snapshotSave();
						fool.camUI.warningBar("IMAGE SAVED TO GALLERY",fool.cx.deepPurple,2f);
					}
				};
				// A short tap saves a still. A long press held for 2 units of longDur shares it.
				longDur = 2f;
				longColor = fool.cx.deepPurple;
				longInstant = true;
				longHandler = new Runnable() {
					@Override
					public void run() {
						fool.camStream.shareStill();
					}
				};
			}else if(id.equals("FRAME_OVERLAY")){
				knownParams.addIfAbsent("LIVESTREAM_ENABLE");
				sizeMax = 24;
				valText = "STREAM\nOVERLAY";
				overrideColor = fool.cx.blak;
				backCol = fool.c_alpha(fool.cx.darkGray,0.8f);
				// Background states: darkest when livestream is off, dimmer when no user overlay
				// is chosen, green when an overlay is set.
				if(fool.camUI.getCache("LIVESTREAM_ENABLE").val.intValue() == 0){
					backCol = fool.cx.darkfoolGray015;
				}else if(fool.preferences.getString("userOverlay","").equals("")){
					backCol = fool.cx.darkfoolGray025;
				}else{
					backCol = fool.luminosityColor(fool.cx.green,0.35f);
				}
				actionHandler = new Runnable() {
					@Override
					public void run() {
						// Tapping only opens the overlay screen while livestream is enabled.
						if(fool.camUI.getCache("LIVESTREAM_ENABLE").val.intValue() == 1){
							fool.subMode = 7036;
							fool.camUI.openOverlay();
						}
					}
				};

			}else if(id.startsWith("OVERLAY_")){
				valText =  fool.dropFirst(id,8);
				sizeMax = 24;
				overrideColor = fool.cx.whit;
				if(id.equals("OVERLAY_NONE")){
					if(fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							// Choosing none also resets opacity to 1 for the next overlay.
							fool.prefs_float("overlayOpacity",1f);
							fool.prefs_str("userOverlay","");
							fool.livefragment.refreshUserOverlay();
							fool.overlayFragment.refreshList();
						}
					};
				}else if(id.equals("OVERLAY_25%")){
					// Each opacity button is dimmed unless its value is the stored opacity and an
					// overlay is chosen. The exact float compare works because only these same
					// literals are stored.
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 0.25f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",0.25f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_50%")){
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 0.5f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",0.5f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_75%")){
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 0.75f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",0.75f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_100%")){
					if( (fool.preferences.getFloat("overlayOpacity",1f) != 1f) || fool.preferences.getString("userOverlay","").equals("")){
						overrideColor = fool.cx.darkGray;
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.prefs_float("overlayOpacity",1f);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_?")){
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.camUI.showOverlayHelp();
						}
					};
					longHandler = new Runnable() {
						@Override
						public void run() {
							fool.overlayFragment.refreshList(true,true);
							fool.livefragment.refreshUserOverlay();
						}
					};
				}else if(id.equals("OVERLAY_+")){
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.camUI.importMode(3);
						}
					};
				}
			}

			if(id.startsWith("CDL_")){
				float alpha = 0.25f;
				valText =  fool.dropFirst(id,4);
				// Full alpha goes to the active slider, the precision button, and the active CDL
				// mode, except while the slider is on SATURATION.
				if(valText.equals(fool.camUI.cdlSliderMode) || valText.contains("PRECISION")){
					alpha = 1;
				}
				if(valText.equals(fool.camUI.cdlMode) && !fool.camUI.cdlSliderMode.equals("SATURATION")){
					alpha = 1;
				}

				// The folder button shows the folder mode name in that mode's LUT colour.
				if("FOLDER MODE".equals(valText)){
					sizeMax = 22;
					backCol = fool.cx.darkfoolGray005;
					valText = fool.camUI.cdlFolderMode+" CDL";
					alpha = 1;
					overrideColor = (Integer) fool.lutCol().get(fool.camUI.cdlFolderMode);
				}

				if(valText.equals("IN / OUT")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.exportCDLmenu();
						}
					};
					alpha = 1;
				}else if(valText.equals("SAVE CDL")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.newFile();
						}
					};
					alpha = 1;
				}else if(valText.equals("MIX CDLs")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.mix();
						}
					};
					alpha = 1;
				}else if(valText.equals("DELETE")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.deleteCDL();
						}
					};
					alpha = 1;
				}else if(valText.equals("RENAME...")){
					sizeMax = 22;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							fool.cdlFragment.rename();
						}
					};
					alpha = 1;
				}

				if(valText.contains("TOOLS")){
					valText = "TOOLS";
					sizeMax = 22;
					if(fool.camUI.cdltools){
						valText = (fool.cdlFragment.mixMode) ? "EXIT" : "< < <";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							// Leaving mix mode returns early, without toggling the tools or LGG.
							if(fool.cdlFragment.mixMode){
								fool.cdlFragment.mixMode = false;
								fool.cdlFragment.refreshCDLfolder("exit mix");
								bLayouts.cdlButtons(true);
								return;
							}
							if(fool.camUI.lggtools){
								fool.camUI.openLGG();
							}else{
								// The folder is refreshed only when the tools are being opened,
								// not when they are closed.
								if(!fool.camUI.cdltools){
									fool.cdlFragment.refreshCDLfolder("open tools");
								}
								fool.camUI.cdltools = !fool.camUI.cdltools;
								fool.cdlFragment.displayBrowser(fool.camUI.cdltools);
								bLayouts.cdlButtons(true);
							}
						}
					};
				}else if(valText.equals(fool.camUI.cdlSliderMode)){
					if(valText.equals("R")){
						valText = "RED";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.deepRed;
					}else if(valText.equals("G")){
						valText = "GREEN";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.green;
					}else if(valText.equals("B")){
						valText = "BLUE";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.lightblue;
					}else if(valText.equals("L")){
						valText = "LUM";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.darkGray;
					}else if(valText.equals("SATURATION")){
						overrideColor = fool.cx.whit;
						backCol =  fool.cx.darkGold;
					}
				}else if(overrideColor == fool.cx.pinkclear){
					overrideColor = fool.darkfool(1,alpha);
				}
				if(valText.equals("PRECISION")){
					sizeMax = 22;
					// A stored precision index outside the array is logged, and the label stays
					// "PRECISION".
					try{
						valText = ""+fool.precision[fool.preferences.getInt("precision",1)];
					}catch(Exception e){
						fool.l("precision int error"+e.getMessage());
					}

					overrideColor = fool.cx.gray;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							int g = fool.preferences.getInt("precision",1) + 1;
							// Steps the precision index and wraps to 0 past the last entry.
							fool.prefs_int("precision",(g>fool.precision.length-1) ? 0 : g);
							fool.cdlFragment.refreshCDL("precision button");
							setup("cdl precision");
						}
					};
				}
			}//end cdl

			if(id.startsWith("LGG_")){
				float alpha = 0.25f;
				valText =  fool.dropFirst(id,4);
				if(valText.equals(fool.camUI.lggSliderMode) || valText.contains("PRECISION")){
					alpha = 1;
				}
				if(valText.equals(fool.camUI.lggMode) && !fool.camUI.lggSliderMode.equals("SATURATION")){
					alpha = 1;
				}
				if(valText.contains("TOOLS")){
					valText = "TOOLS";
					sizeMax = 22;
					if(fool.camUI.lggtools){
						overrideColor = fool.cx.green;
						valText = "< < <";
					}
					actionHandler = new Runnable() {
						@Override
						public void run() {
							// This handler only opens the tools (CDL with its browser). It never
							// closes them from here.
							if(!fool.camUI.lggtools){
								fool.camUI.lggtools = !fool.camUI.lggtools;
								fool.camUI.openCDL(true);
								fool.cdlFragment.displayBrowser(true);
							}
						}
					};
				}else if(valText.equals(fool.camUI.lggSliderMode)){
					if(valText.equals("R")){
						valText = "RED";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.deepRed;
					}else if(valText.equals("G")){
						valText = "GREEN";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.green;
					}else if(valText.equals("B")){
						valText = "BLUE";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.lightblue;
					}else if(valText.equals("L")){
						valText = "LUM";
						overrideColor = fool.cx.whit;
						backCol = fool.cx.darkGray;
					}else if(valText.equals("SATURATION")){
						overrideColor = fool.cx.whit;
						backCol =  fool.cx.darkGold;
					}
				}else{
					overrideColor = fool.darkfool(1,alpha);
				}
				if(valText.equals("PRECISION")){
					sizeMax = 22;
					// This lookup has no local try. An index out of range goes to the outer catch
					// and skips the rest of the setup.
					valText = ""+fool.precision[fool.preferences.getInt("precision",1)];
					overrideColor = fool.cx.gray;
					actionHandler = new Runnable() {
						@Override
						public void run() {
							int g = fool.preferences.getInt("precision",1) + 1;
							g = (g>fool.precision.length-1) ? 0 : g;
							try{
								fool.prefs_int("precision",g);
								fool.lggFragment.refreshLGG("precision button");
								setup("lgg precision");
							}catch(Exception e){
								fool.l("PRECISION BUTTON ERR"+e.getMessage());
							}
						}
					};
				}
			}
		}catch(Exception e){
			fool.l("BUTTON M ERROR PARTICULAR "+e.getMessage());
		}
	}

}
