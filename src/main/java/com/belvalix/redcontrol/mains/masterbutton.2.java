package com.belvalix.redcontrol.mains;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.UIblocks.clip_in_out;
import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.caches.histoCache;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class masterbutton extends Fragment implements updateInterface {
	public int isSDQ, menuNodeID, menuType, menuNode, mode, tintColor;
	int overrideColor;
	private float imageAlpha;
	private int sizeMax, longColor;
	private Integer labelCol, valCol, backCol;
	public String invisibID, id;
	private String labelText, valText;
	public boolean isSquare;
	private Boolean useSmallImage, isInNotify, longInstant, noAction;
	private ViewGroup mRootView;
	public Long butID;
	Boolean hasParams;
	paramCache cached;
	private Drawable image;
	CopyOnWriteArrayList <String> knownParams;
	private Runnable actionHandler; private Runnable longHandler;
	int sizeOverride;
	private Float longDur;
	private canvasImageMaker mbCanvas;
	menuNode menuNodeRef;
	int paddingDp;
	float masterBbaseAlpha;
	
	Runnable threadedSetup;
	void setupRunnable() {threadedSetup = new Runnable() {
		@Override
		public void run() {
			try {
				prep();
				// POW_ aliases resolve against the currently active power input. When
				// POWER_IN_ACTIVE is negative, the alias stays unresolved and is matched by the
				// switch below.
				if(id.startsWith("POW_")) {
					int POW = fool.camUI.getCache("POWER_IN_ACTIVE").val;
					if(POW>=0) {
						if(id.equals("POW_VOLT")) 
							id="RCP_POWER_IN_VOLTAGE_"+POW;
							else if(id.equals("POW_AMP")) 
							id="RCP_POWER_IN_CURRENT_"+POW;
							else if(id.equals("POW_PERC")) {
								// Input 0 has no percent or runtime reading, so those aliases fall
								// back to its voltage. For example, POW_PERC with active input 0
								// becomes RCP_POWER_IN_VOLTAGE_0.
								if(POW>0) id="RCP_POWER_IN_PERCENT_"+POW;
							else id="RCP_POWER_IN_VOLTAGE_"+POW;}
							else if(id.equals("POW_RUN")) {
								if(POW>0) id="RCP_POWER_IN_RUNTIME_"+POW;
							else id="RCP_POWER_IN_VOLTAGE_"+POW;}
							else if(id.equals("POW_X")) id="POW_"+POW;
					}}
				valText=id;
				if(id.startsWith("APP_")) valText=id.substring(4);
				// An RCP_ ID names a camera parameter directly. The prefix is dropped and the name
				// is subscribed, which makes it the parameter that drives the button.
				if(id.startsWith("RCP_")) {valText=id.substring(4);
				hasParams=true; knownParams.addIfAbsent(valText);}
				if(id.startsWith("ACT_")) {
					hasParams=false; overrideColor=fool.cx.lightblue; mode=10; 
						// An ACT_ ID carries three '*'-separated fields: a parameter after the
						// four-character prefix, the value to send, and the display text. IDs with
						// any other field count get styling but no action.
						final String[] n=id.split("\\*");
						if(n.length==3) {
							valText=fool.smartCut(n[2]," ");
							final String paract=fool.dropFirst(n[0],4);
							actionHandler=new Runnable() {@Override public void run() {
								fool.camUI.setRCP(paract,n[1]);}};}
				}
				if(id.startsWith("PRESET_")) {
					sizeMax=24;
					overrideColor=fool.presetsFragment.buttonColor(id);
					backCol=fool.presetsFragment.backColor(id);
					valText=fool.presetsFragment.buttonText(id);
					if(id.endsWith("_NEW PRESET")) {mode=2; image = ContextCompat.getDrawable(fool.context, R.drawable.star_s);
					image.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fool.cx.lightblue, BlendModeCompat.SRC_IN)); useSmallImage=true;
					labelText=valText; labelCol=fool.cx.whit;}
					if(fool.presetsFragment.hideButton(id)) noAction=true;
					else {actionHandler = new Runnable() {@Override public void run() {fool.presetsFragment.buttonAction(id);}};}
				}
				if(id.startsWith("APPLY_PRESET_")) {
					// Thirteen characters is the length of "APPLY_PRESET_", so the preset file
					// name remains. Its extension is dropped only for display; the full name is
					// still what gets applied.
					final String btext=fool.deletePathExtension(fool.dropFirst(id,13));
					labelText="APPLY PRESET"; overrideColor=fool.cx.orange; backCol=fool.cx.darkfoolGray004; valText=btext; labelCol=fool.cx.gray;
					if(valText.length()>12) {valText=fool.smartCut(valText," ");
					if(!valText.contains("\n")) valText=fool.smartCut(valText,"_");}
					// If the name already says "PRESET", the separate label is dropped by
					// switching to single-value mode 10.
					mode=20; if(!valText.toUpperCase().contains("PRESET")) labelText="PRESET"; else {mode=10;}
					actionHandler=new Runnable() {@Override public void run() {
						// Applying a preset is blocked while the app is locked; the top bar
						// flashes the lock instead.
						if(!fool.prefs_getBool("locked")) fool.camUI.setRCP("CAMERA_PRESET_APPLY",fool.dropFirst(id,13));
						else {fool.topfragment.flashLock();}}};
					longColor=fool.cx.orange;
					longHandler=new Runnable() {@Override public void run() {
						fool.camUI.openPresets();}};
				}
				if(id.startsWith("MENU_")) { try {
					// The menu node index follows "MENU_". A missing node gives a null node, which
					// fails on n.title and is logged by the catch below, so the button stays
					// unstyled.
					menuNode n = fool.camUI.connectedCam.menuNodeCollect.get(Integer.valueOf(id.substring(5,id.length())));
					menuNodeRef=n; valText = n.title; String[] os=valText.split(" / "); if(os.length==2) valText=os[0]+" /\n"+os[1];
					menuNode=n.ninod(); menuNodeID=n.node_id;  menuType=n.node_type;
					// Mode 31 is the compact menu style. The entry for the current menu is drawn
					// inverted.
					if(mode==31) {sizeMax=28; overrideColor=fool.c_alpha(fool.cx.lightblue,0.75f); backCol=fool.c_alpha(fool.cx.deepblue,0.3f); if(menuNodeID==fool.camUI.curMenu) {overrideColor=fool.cx.darkfool90p; backCol=fool.c_alpha(fool.cx.deepblue,0.5f);}}
					else { sizeMax=24; if(900000000L<butID && 909000000L>butID) {sizeMax+=10;}
						image=ContextCompat.getDrawable(fool.context, R.drawable.asr); image.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fool.luminosityColor(fool.cx.lightblue,2), BlendModeCompat.SRC_IN));
						valCol=fool.cx.whit; 
						backCol = fool.c_alpha(fool.cx.deeperBlue,0.7f);
						if(invisibID.startsWith("XMENU_")) {backCol = fool.cx.pinkclear; valCol = Color.parseColor("#A8D3FF");}
						if(!n.is_enabled || !n.is_supported) {valCol=fool.cx.darkGray; imageAlpha=0.3f; backCol = fool.c_alpha(fool.cx.deeperBlue,0.4f); }}
				} catch(Exception me) {fool.l("MASTER B Exception MENU " + me.getMessage());}
				} else if(id.startsWith("MX_") && fool.camUI.isConnected) {
					menuNode n = fool.camUI.connectedCam.menuNodeCollect.get(fool.intfromStr(id.substring(3,id.length()),0));
					if(n!=null) {
						menuNode=n.ninod(); menuNodeID=n.node_id; menuType=n.node_type; menuNodeRef=n; mode=10;
						valText="MENU "+menuType+"\n"+n.title;
						if(menuType==1) {valText=n.action_label.toUpperCase(); labelCol=fool.cx.deepblue; overrideColor=fool.cx.lightblue;
							if(!n.is_enabled || !n.is_supported) {labelCol=fool.cx.darkfoolGray020; overrideColor=fool.cx.darkfoolGray020;}}
						else if(menuType==17 || menuType==18) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToDateTime();}};}
						else if(menuType==4) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);
							final String nodeId=n.id;
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToIP(nodeId);}};}
						else if(menuType==10) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);
							final String nodeId=n.id;
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToTC(nodeId);}};}
						else if(menuType==19) {mode=10; valText="CREATE PRESET"; hasParams=false;
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.openPresets(true);}};}
						else if(menuType==12) {mode=10; id="RCP_"+n.id; valText=n.title; knownParams.addIfAbsent(n.id);
							if(n.is_enabled && n.is_supported) {overrideColor=fool.cx.lightblue;
								if(valText.contains("CDL")) overrideColor=fool.cx.green;
								if(valText.toUpperCase().contains("PRESETS")) overrideColor=fool.cx.orange;
								sizeMax=20;
								final String nodeId=n.id;
								actionHandler=new Runnable() {@Override public void run() {fool.camUI.curEditor=nodeId; fool.camUI.segueToMulti();}};}
							else overrideColor=fool.cx.darkGray;}
						else if(!n.id.equals("")) {mode=20; id="RCP_"+n.id; valText=n.id; hasParams=true; knownParams.addIfAbsent(valText);}
					}
				}
				// particulars() runs before the switch, and the switch may replace what it set.
				// Canvas cases size the image from the root view, so they need a laid-out view; a
				// width of 0 gives a negative canvas width.
				particulars(); switch(id) {
				case "POW_0": {String[] as=new String[] {"POWER_IN_ACTIVE","POWER_IN_VALID_0","POWER_IN_PRESENT_0","POWER_IN_CURRENT_0","POWER_IN_VOLTAGE_0",};
				// The canvas width is the view width minus the padding on both sides in pixels.
				// For example, 3 dp at density 2 on a 200 px view gives 200 - 12 = 188.
				for(String s:as) knownParams.addIfAbsent(s); paddingDp=3; mode=5; mbCanvas.Mode="createACImage"; mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;}
				case "POW_1": {String[] as=new String[] {"POWER_IN_ACTIVE","POWER_IN_VALID_1","POWER_IN_PRESENT_1","POWER_IN_CURRENT_1","POWER_IN_PERCENT_1","POWER_IN_RUNTIME_1","POWER_IN_VOLTAGE_1",};
				for(String s:as) knownParams.addIfAbsent(s); paddingDp=3; mode=5; mbCanvas.Mode="createBatImage"; mbCanvas.mode=1; mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;}
				case "POW_2": {paddingDp=5;String[] as=new String[] {"POWER_IN_ACTIVE","POWER_IN_VALID_2","POWER_IN_PRESENT_2","POWER_IN_CURRENT_2","POWER_IN_PERCENT_2","POWER_IN_RUNTIME_2","POWER_IN_VOLTAGE_2",};
				for(String s:as) knownParams.addIfAbsent(s); mode=5; mbCanvas.Mode="createBatImage"; mbCanvas.mode=2; mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;}
				case "TOOLENAB_LCD": knownParams.addIfAbsent(fool.livefragment.getTools());
				if(isSDQ>1) sizeMax=20;
				final paramCache toolsCache = fool.camUI.getCache(fool.livefragment.getTools());
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP(fool.livefragment.getTools());}};
				if(toolsCache.val > 0) {overrideColor=fool.cx.green; valText="TOOLS";}
				else {overrideColor=fool.cx.darkGray; valText="TOOLS";} break;
				case "TOOLENAB_SDI": knownParams.addIfAbsent("SDI_1_TOOLS_ENABLE");
				if(isSDQ>1) sizeMax=20;
				final paramCache toolSDICache = fool.camUI.getCache("SDI_1_TOOLS_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("SDI_1_TOOLS_ENABLE");}};
				if(toolSDICache.val > 0) {overrideColor=fool.cx.green; valText="TOOLS";}
				else {overrideColor=fool.cx.darkGray; valText="TOOLS";} break;
				case "TOOLENAB_LCD+SDI": knownParams.addIfAbsent(fool.livefragment.getTools());
				knownParams.addIfAbsent("SDI_1_TOOLS_ENABLE");
				if(isSDQ>1) sizeMax=20;
				final paramCache toolsCache1=fool.camUI.getCache(fool.livefragment.getTools());
				actionHandler=new Runnable() {@Override public void run() {
					// Both outputs get the inverse of the LCD tools value, so a mixed state syncs
					// to the opposite of the LCD.
					fool.camUI.setRCP("SDI_1_TOOLS_ENABLE", 1-toolsCache1.val);
					fool.camUI.setRCP(fool.livefragment.getTools(), 1-toolsCache1.val);}};
				if(toolsCache1.val>0) {overrideColor=fool.cx.green; valText="1:1";}
				else {overrideColor=fool.cx.darkGray;valText="LCD +\nSDI";} break;
				case "FALSE_COLOR": knownParams.addIfAbsent("FALSE_COLOR_ENABLE");
				knownParams.addIfAbsent("FALSE_COLOR_MODE");
				final paramCache falseColor=fool.camUI.getCache("FALSE_COLOR_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("FALSE_COLOR_ENABLE");}};
				if(falseColor.val>0) {overrideColor=fool.cx.lightblue;valText=fool.camUI.getCache("FALSE_COLOR_MODE").decorated_str();}
				else {overrideColor = fool.cx.darkGray; valText="FALSE\nCOLOR";} break;
				case "PEAK": knownParams.addIfAbsent("PEAKING_ENABLE");
				knownParams.addIfAbsent("PEAKING_MODE");
				final paramCache peaking = fool.camUI.getCache("PEAKING_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("PEAKING_ENABLE");}};
				if(peaking.val>0) {overrideColor=fool.cx.orange;valText=fool.camUI.getCache("PEAKING_MODE").decorated_str();}
				else {overrideColor=fool.cx.darkGray;valText="PEAKING";} break;
				case "LOG_VIEW": knownParams.addIfAbsent("LOG_VIEW_ENABLE");
				if(isSDQ>1) sizeMax=20;
				final paramCache logview = fool.camUI.getCache("LOG_VIEW_ENABLE");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("LOG_VIEW_ENABLE");}};
				if(logview.val>0) {overrideColor=fool.cx.green; valText="LOG\nVIEW";}else {overrideColor=fool.cx.darkGray; valText="LOG";} break;
				case "MAG_LCD": knownParams.addIfAbsent(fool.livefragment.getMag());
				if(isSDQ>1) sizeMax=20;
				final paramCache magCache = fool.camUI.getCache(fool.livefragment.getMag());
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP(fool.livefragment.getMag());}};
				if(magCache.val>0) {overrideColor=fool.cx.green; valText="1:1";}
				else {overrideColor=fool.cx.darkGray; valText="1:1\nLCD";if(fool.subMode==7033) {valText="1:1";}}
				if(!isSquare) valText="1:1 LCD"; break;
				case "MAG_SDI": knownParams.addIfAbsent("MAGNIFY_ENABLE_SDI_1"); if(isSDQ>1) sizeMax=20;
				final paramCache magCacheSDI = fool.camUI.getCache("MAGNIFY_ENABLE_SDI_1");
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.toggleRCP("MAGNIFY_ENABLE_SDI_1");}};
				if(magCacheSDI.val>0) {overrideColor=fool.cx.green; valText="1:1";}
				else{overrideColor=fool.cx.darkGray;valText="1:1\nSDI";}
				if(!isSquare) valText="1:1 SDI"; break;
				case "MAG_LCD+SDI": knownParams.addIfAbsent("MAGNIFY_ENABLE_SDI_1");
				knownParams.addIfAbsent(fool.livefragment.getMag());
				if(isSDQ>1) sizeMax=20;
				final paramCache magCache1 = fool.camUI.getCache(fool.livefragment.getMag());
				actionHandler=new Runnable() {@Override public void run() {
					// As with tools, SDI and LCD magnify are both driven from the LCD value, so
					// they end up equal.
					fool.camUI.setRCP("MAGNIFY_ENABLE_SDI_1", 1-magCache1.val);
					fool.camUI.setRCP(fool.livefragment.getMag(), 1-magCache1.val);}};
				if(magCache1.val > 0) {overrideColor=fool.cx.green; valText="LCD\n1:1\nSDI";}
				else {overrideColor=fool.cx.darkGray;valText="LCD\n1:1\nSDI";}
				if(!isSquare) valText="SDI 1:1 LCD"; break;
				case "APP_CLOSE_LANDSCAPE" : image = ContextCompat.getDrawable(fool.context, R.drawable.afl); tintColor=fool.cx.lightGray; mode=1;
				actionHandler=new Runnable() {@Override public void run() {fool.camUI.closeLandscape();}}; break;
				case "APP_LOCK" :
					if(fool.prefs_getBool("locked")) image=ContextCompat.getDrawable(fool.context, R.drawable.locked_top);
					else image=ContextCompat.getDrawable(fool.context, R.drawable.unlocked_top);
					tintColor=fool.cx.purple; mode=1;
					actionHandler=new Runnable() {@Override public void run() {fool.prefs_boolToggle("locked"); fool.topfragment.highlight(fool.topMode); setup("LOCK TOGGLE");}}; break;
				case "APP_RE-SCAN" : sizeMax=24;
				overrideColor=fool.cx.purple; actionHandler=new Runnable() {@Override public void run() {fool.checkscan=0; fool.camUI.scanCameras();}}; break;
				case "APP_RED_TOOLS" : image = ContextCompat.getDrawable(fool.context, R.drawable.tools_logo); tintColor=fool.cx.lightGray; mode=1;
				actionHandler=new Runnable() {@Override public void run() {fool.baseActivity.showFragment("redtools");
				// The crop factor screen is refreshed 500 ms after showing the tools fragment,
				// which gives the fragment time to appear first.
				fool.mainLoop.postDelayed(new Runnable() {@Override public void run() {fool.redtoolsFragment.cropFactorFragment.calcResult("open");}}, 500);}}; break;
				case "APP_SUPPORT" : sizeMax=20; valText="ACME SUPPORT"; valCol=fool.cx.darkGray; longDur=5.0f; longColor=fool.cx.deepPurple;
				actionHandler=new Runnable() {@Override public void run() {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.acme.example/")));}};
				longHandler=new Runnable() {@Override public void run() {}}; break;
				case "APP_LEARN" : sizeMax=20; valText="GET STARTED"; valCol=fool.cx.deepPurple; longDur =5.0f; longColor=fool.cx.deepPurple;
				actionHandler=new Runnable() {@Override public void run() {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.acme.example/learn/get-started/")));}}; break;
				case "APP_TICK SOUND" : sizeMax=22;
				if(fool.prefs_getBool("tickSound")) valCol=Color.parseColor("#565991");
				else { valText="SOUND OFF";valCol=fool.cx.darkfool50p;
				backCol=fool.cx.darkfoolGray005;}
				actionHandler=new Runnable() {@Override public void run() {fool.prefs_boolToggle("tickSound"); fool.tick(); setup("tick sound pref");}}; break;
				case "OSTIME_JAM_TC":  sizeMax=22; // JAM TC FROM OS TIME
				valText = "JAM TC FROM OS TIME";
				valCol = Color.rgb(0.5f,1f,0.5f);
				actionHandler=new Runnable() {@Override public void run() {
					final Date osDate = new Date();
					
					// Steps go in this order: timecode source, then zone, then time plus jam, then
					// date. The jam is sent right after the time so timecode is taken from the
					// newly set clock.
					fool.camUI.setRCP("TIMECODE_SOURCE",0); // SET TIMECODE SOURCE
				
					// SET TIMEZONE THEN 
					TimeZone tz = TimeZone.getDefault();
					// The zone offset is taken at the current instant, so daylight saving time is
					// included. For example, +5:30 is 19800000 ms, which is sent as 330 minutes.
					int mso = tz.getOffset(osDate.getTime());  // ms offset
					double mins = mso / 60000.0d;
					fool.camUI.setRCP("TIMEZONE",(int)mins);  
		
					// SET TIME THEN
					final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
					String si = dfTime.format(osDate);
					final String[] as = si.split("_");
					final String[] hours = as[1].split(":");
					if(hours.length==3) {
						// Fallbacks apply only if a field fails to parse. Values are re-padded to
						// two digits, so 7 becomes "07".
						int h = fool.intfromStr(hours[0],7); int m = fool.intfromStr(hours[1],7); int s = fool.intfromStr(hours[2],7);
						String time = fool.leftPadding(""+h,2,"0")+":"+fool.leftPadding(""+m,2,"0")+":"+fool.leftPadding(""+s,2,"0");
						
						fool.camUI.setRCP("TIME",time);
						
						fool.camUI.setRCP("TIMECODE_JAM",0); // JAM TIMECODE
					}
					
					// SET DATE AFTER
					final String[] dates = as[0].split("-");
					if(dates.length==3) {
						int y = fool.intfromStr(dates[0],2020); int m = fool.intfromStr(dates[1],2); int d = fool.intfromStr(dates[2],25);
						String date = y+"-"+fool.leftPadding(""+m,2,"0")+"-"+fool.leftPadding(""+d,2,"0");
						fool.camUI.setRCP("DATE",date);
					}	
				}};
				break;
				case "APP_FACE_TRACKING" :
				knownParams.addIfAbsent("AF_ENABLE");
				knownParams.addIfAbsent("MAGNIFY_ENABLE_TOP_LCD");
				knownParams.addIfAbsent("TOP_LCD_TOOLS_ENABLE");
				knownParams.addIfAbsent("FALSE_COLOR_ENABLE");
				knownParams.addIfAbsent("PEAKING_ENABLE");
				knownParams.addIfAbsent("PEAKING_MODE");
				
				mode=20; labelText="APP FACE DETECT AF";
				int[] fd = fool.camUI.faceTracking();
				backCol = fool.luminosityColor(fool.cx.deeperBlue,0.5f);
				// fd[0]==1 means face detection is on, and fd[1] picks LAST or FIRST. A positive
				// fd[2] blocks it, and the suffix names the conflicting tool.
				if(fd[0]==1) {
					if(fd[1]==1) {valText="LAST";}else {valText="FIRST";}
					valCol = fool.cx.orange;
				}else{ valText="OFF"; valCol = fool.cx.darkGray; }
				if(fd[0]==1) if(fd[2]>0) {
					String add = "";
					if(fd[2]==1) add="\n(AF)";
					if(fd[2]==3) add="\n(MAGNIFIED)";
					if(fd[2]==4) add="\n(FALSE COLOR)";
					if(fd[2]==5) add="\n(EDGE FOCUS)";
					valText="DISABLED"+add;
					valCol = fool.cx.darkGray;
					noAction=true;
				}
				actionHandler=new Runnable() {@Override public void run() {
					int[] fd = fool.camUI.faceTracking();
					if(fd[0]==1) {  // toggle existing mode
						// Flipping the mode from 1 to 0 also turns face detection off, so from
						// LAST a tap goes to FIRST and then off.
						fool.prefs_int("faceDetectMode",1-fd[1]);
							if(fool.preferences.getInt("faceDetectMode",0)==0) {fool.prefs_int("faceDetection",0);}
					}else { // enable face detection
						fool.prefs_int("faceDetection", 1);
						if(!fool.preferences.getBoolean("previewAF",false)) {
							fool.prefs_bool("previewAF", true); fool.livefragment.afOverlay();
							fool.squareLens.setOverlay();
						}
					}
					setup("face tracking...");
				}};
				break;
				case "APP_AUTOSTART" : boolean isautos=fool.preferences.getBoolean("autostart",false);
				// Autostart shows as off without the overlay permission even if the preference is
				// set.
				if(!Settings.canDrawOverlays(fool.context)) isautos=false;
				sizeMax=22;
				if(!isautos) {backCol=fool.cx.darkfoolGray004; valText="AUTO LAUNCH\nAT BOOT : OFF";}
				else {valCol=Color.parseColor("#5E68C0"); valText="AUTO LAUNCH\nAT BOOT : ON";}
				final boolean isautos_; isautos_=isautos;
				actionHandler=new Runnable() {@Override public void run() {
					if(isautos_) fool.prefs_bool("autostart",false); else {
						if(!Settings.canDrawOverlays(fool.context)) {
							final ArrayList<dialogButton> buttons = new ArrayList<dialogButton>();
							dialogButton button1 = new dialogButton(); 
							// The preference is saved before the settings screen opens. It takes
							// effect only if the permission is actually granted, since the check
							// above treats a missing permission as off.
							button1.makeB("OK, OPEN SETTINGS...", new Runnable() {@Override public void run() {fool.prefs_bool("autostart",true);
								startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));}},
								Color.parseColor("#5E68C0")); buttons.add(button1);
							dialogButton button2 = new dialogButton(); 
							button2.makeCancel("CANCEL"); buttons.add(button2);
							dialogButton[] buttonsA = new dialogButton[buttons.size()]; buttons.toArray(buttonsA);
							fool.dialogFragment.setupDialog("'APPEAR ON TOP' PERMISSION","ENABLE OPTION TO LET ACME APP AUTO LAUNCH AT BOOT.",
								"","", fool.cx.darkGray, false, buttonsA);
							fool.baseActivity.showFragment("dia");
						} else fool.prefs_bool("autostart",true);
					} setup("CHANGED");
				}}; break;
				case "DEVICE_BATTERY": hasParams=false; knownParams.addIfAbsent("DEVICE_BATTERY"); noAction=true;
				paddingDp=5; mode=5; mbCanvas.Mode="deviceBattery"; mbCanvas.isSquare=isSquare; mbCanvas.isDQ=isSDQ; 
				mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); break;
				case "APP_ORIENTLOCK": int rotlock=fool.preferences.getInt("orientationLock",0);
				sizeMax=22;
				if(rotlock==0) {valCol=fool.cx.darkGray; backCol=fool.cx.darkfoolGray005; valText="ORIENTATION UNLOCKED";}
				else if(rotlock==1) {valCol=fool.cx.parme; valText="PORTRAIT LOCK";} else if(rotlock==2) {valCol=fool.cx.parme; valText="LANDSCAPE LOCK";}
				actionHandler=new Runnable() {@Override public void run() {fool.baseActivity.forceOrientationToggle(); setup("rotate lock");}}; break;
				case "APP_BATTERY SAVE" : sizeMax=22;
				if(!fool.prefs_getBool("batterySave")) {valCol=Color.parseColor("#5E68C0"); valText="SLEEP OFF";}
				else {valCol=fool.cx.darkfool25p;backCol=fool.cx.darkfoolGray005;}
				actionHandler=new Runnable() {@Override public void run() {
					fool.prefs_boolToggle("batterySave");
					fool.baseActivity.loadPrefs();
					setup("save bat pref");}}; break;
				case "APP_DISCONNECT" :
					overrideColor=fool.cx.deepRed; sizeMax=22;
					actionHandler=new Runnable() {@Override public void run() {
					if(fool.camUI.connectedCam.isConnected) {
						fool.camUI.lastcamIP=""; fool.camUI.lastcamPort=""; fool.camUI.lastcamStreamP="";
						fool.camUI.lastAudioPort="";
						fool.camUI.connectedCam.disconnect();
					}}}; break;
				case "APP_FW_UPDATECAM":
					valCol=fool.cx.releasecol; valText="UPGRADE FW";
					actionHandler=new Runnable() {@Override public void run() {fool.fw_up.beginFWonConnectedCam();}}; break;
				case "APP_GET_LOG": knownParams.addIfAbsent("SAVE_LOG_INTERNAL");
				valCol=fool.cx.whit; valText="GET LOG FILE";
				actionHandler=new Runnable() {@Override public void run() {fool.camUI.setRCP("SAVE_LOG_INTERNAL",0);}}; break;
				case "APP_AUDIOCAM": mode=20;
				if(!fool.prefs_getBool("audioStream")) {labelText="AUDIO STREAM"; valText="OFF"; labelCol=fool.cx.darkGray; valCol=fool.cx.darkfool3p;}
				else {sizeMax=26;valText="STREAM"; labelText="AUDIO";labelCol=fool.cx.darkGray;valCol=fool.cx.green;backCol=fool.cx.darkfoolGray005;} // ON
				actionHandler=new Runnable() {@Override public void run() {fool.prefs_boolToggle("audioStream"); fool.camUI.setCamAudioPref(fool.prefs_getBool("audioStream"));}}; break;
				case "APP_AUDIOLEVEL": sizeMax=16; mode=20; labelText="VOLUME"; labelCol=fool.cx.darkfoolGray025;
				Float volLev=fool.preferences.getFloat("audioLevel", 0.25f);
				if(volLev>0.75) {valText="MAX"; valCol=fool.cx.brightRed;}
				else if(volLev>0.5) {valText="HIGH"; valCol=fool.cx.whit;}
				else if(volLev>0.25) {valText="MEDIUM"; valCol=fool.cx.lightGray;}
				else {valText="LOW"; valCol=fool.cx.lightGray;}
				if(fool.prefs_getBool("audioStream")) {
					// Each tap raises the volume by 0.25. Going past 1.0 wraps to 0.15, for
					// example 0.9 becomes 1.15 and then 0.15.
					Float fl=volLev+0.25f; if(fl>1.0f) fl=0.15f;
					final float vv=fl;
					actionHandler=new Runnable() {@Override public void run() {fool.prefs_float("audioLevel",vv); setup("audiolev");}};
				}else {noAction=true; labelCol=fool.cx.darkfoolGray015; valCol=fool.cx.darkfoolGray025;} break;
				case "APP_PRESETS" : image = ContextCompat.getDrawable(fool.context, R.drawable.presets);
					backCol = Color.parseColor("#B76D00"); mode=1;
					actionHandler=new Runnable() {@Override public void run() {fool.camUI.openPresets();}}; break;
				case "APP_GUIDE_PAGE" : image = ContextCompat.getDrawable(fool.context, R.drawable.guides);
				imageAlpha=0.8f; backCol = Color.parseColor("#B76D00"); mode=1;
				actionHandler=new Runnable() {@Override public void run() {fool.topfragment.longEnd(); fool.subMode=7035; fool.camUI.openGuidePage();}};
				knownParams.addIfAbsent("GUIDES_ENABLE_SDI_1");
				knownParams.addIfAbsent(fool.livefragment.getGuide());
				knownParams.addIfAbsent("GUIDES_ENABLE_SDI_2");
				if(fool.camUI.getCache("GUIDES_ENABLE_SDI_1").val==1 ||
				fool.camUI.getCache("GUIDES_ENABLE_SDI_2").val==1  ||
				fool.camUI.getCache(fool.livefragment.getGuide()).val==1 ||
								fool.preferences.getBoolean("previewGuide",false)) {
									backCol = fool.luminosityColor(fool.cx.gold,0.8f);
								}
				else backCol = fool.luminosityColor(fool.cx.gold,0.6f);
				break;
				case "APP_CDL": image = ContextCompat.getDrawable(fool.context, R.drawable.cdl); imageAlpha=0.8f;
				backCol = Color.rgb(0.2f,0.8f,0.2f); mode=1;
				if(fool.camUI.getCache("CDL_ENABLE").val==0) {backCol = Color.rgb(0.05f,0.25f,0.05f);
					actionHandler=new Runnable() {@Override public void run() {
						fool.camUI.warningBar("CDL IS OFF. ENABLE IT FIRST", fool.cx.green, 2);
					}};
				}else {actionHandler=new Runnable() {@Override public void run() {
					fool.subMode = 7030; fool.camUI.openCDL(false);
				}};}
				knownParams.addIfAbsent("CDL_ENABLE"); break;
				case "APP_LGG":
				image = ContextCompat.getDrawable(fool.context, R.drawable.lgg); imageAlpha=0.8f; 
				backCol = Color.rgb(0.6f,0.9f,0.0f); mode=1;
				if(fool.camUI.getCache("CDL_ENABLE").val==0) {backCol = Color.rgb(0.15f,0.25f,0.0f);
					actionHandler=new Runnable() {@Override public void run() {
						fool.camUI.warningBar("CDL IS OFF. ENABLE IT FIRST", fool.cx.green, 2);
					}};
				}else actionHandler=new Runnable() {@Override public void run() {
					fool.subMode=7031; fool.camUI.openLGG();
				}}; knownParams.addIfAbsent("CDL_ENABLE"); break;
				case "APP_LUTS":
				image = ContextCompat.getDrawable(fool.context, R.drawable.lut3d); imageAlpha=0.8f; 
				backCol = fool.luminosityColor(fool.cx.deepblue,1f); mode=1;
				if(fool.camUI.getCache("CAMERA_LUT_ENABLE").val==0) {backCol = fool.luminosityColor(fool.cx.deepblue,0.6f);
					actionHandler=new Runnable() {@Override public void run() {
						fool.camUI.warningBar("3D LUT IS OFF. ENABLE IT FIRST", fool.cx.lightblue, 2);
					}};
				}else actionHandler=new Runnable() {@Override public void run() {
					fool.subMode=7032; fool.camUI.openLUTS();
				}}; knownParams.addIfAbsent("CAMERA_LUT"); knownParams.addIfAbsent("CAMERA_LUT_ENABLE"); break;
				case "APP_TIPS":
					valText="APP TIPS"; sizeMax=22; mode=10; overrideColor=Color.parseColor("#4B3C91");
					hasParams=false;
					actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.openTips();}}; break;
				case "APP_ABOUT": valText="ACK."; sizeMax=22; mode=10; 
					overrideColor=fool.cx.darkfoolGray010; backCol=fool.cx.blak; hasParams=false;
					actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.openAbout();}}; break;
				case "APP_LIC": valText="LIC."; sizeMax=22; mode=10; 
					overrideColor=fool.cx.darkfoolGray010; backCol=fool.cx.blak; hasParams=false;
					actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.openLic();}}; break;
				case "APP_FW": final boolean FWdisabled = fool.preferences.getBoolean("FW_check_disabled",false);
				valText="FIRMWARE"; sizeMax=22; mode=10;
				backCol=fool.cx.blak;
				if(FWdisabled) overrideColor=Color.rgb(30,30,30); else overrideColor=Color.rgb(70,50,115); hasParams=false;
				actionHandler=new Runnable() {@Override public void run() {
				fool.fw_up.fwMenu();}}; break;
				case "APP_MANUAL IP...":
				actionHandler=new Runnable() {@Override public void run() {
					final Runnable checkIP=new Runnable() {@Override public void run() {
						String lastUserInput=fool.dialogFragment.lastUserInput;
						if(!lastUserInput.equals("")) {
							fool.prefs_str("lastManIP",lastUserInput);
							// Input is kept whatever it is, but it is probed only if it has a dot,
							// does not start with a dot or end with a colon, and is longer than 3
							// characters. Discovery UI is prepared first if the list is empty.
							if(lastUserInput.contains(".") && !lastUserInput.startsWith(".") && !lastUserInput.endsWith(":") && lastUserInput.length()>3) {
								if(fool.discoArray.size()==0) fool.squareConnect.discoUIprep();
								fool.disco.manualIP(lastUserInput);
							}
						}
					}};
					dialogButton cancelButton = new dialogButton(); cancelButton.makeCancel();
					dialogButton checkButton = new dialogButton(); checkButton.makeB("CHECK", checkIP, fool.cx.purple);
					fool.dialogFragment.setupDialog("IP / HOST : OPTIONAL : PORTS","203.0.113.89 ...\nDOMAIN.NET:9998 ... EXTERNALIP:9998:9090",
						fool.preferences.getString("lastManIP",""),"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-.:",
						fool.cx.purple, false, new dialogButton[] {checkButton, cancelButton});
					fool.baseActivity.showFragment("dia");
				}};
				// Long press clears the stored cameras only when there are any; otherwise there is
				// no long action.
				if(fool.preferences.getStringSet("knownCams", new HashSet<String>()).size()!=0) {
					longColor=fool.cx.deepPurple; longDur=5.0f;
					longHandler=new Runnable() {@Override public void run() {
						fool.preferences.edit().remove("knownCams").commit();
						fool.camUI.scanCameras();
						fool.camUI.warningBar("MANUAL CAMERAS CLEARED", fool.cx.purple, 2.5f);
					}};
				}
				break;
				case "APP_x13":
				case "APP_x16":
				case "APP_x16_2":
				case "APP_x16_3":
					Drawable eyeOFF = ContextCompat.getDrawable(fool.context, R.drawable.star_g_f);
					Drawable eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_r_o);
					int eyeColor = fool.cx.deepRed;
					int recMode=0; mode=1;
					overrideColor=fool.cx.gray;
					switch(id) {
					case "APP_x16": recMode=1; eyeColor=fool.cx.green; eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_g_o); break;
					case "APP_x16_2": recMode=2; eyeColor=fool.cx.deepblue; eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_b_o); break;
					case "APP_x16_3": recMode=3; eyeColor=fool.cx.orange; eyeON = ContextCompat.getDrawable(fool.context, R.drawable.star_o_o); break;
					}
					longInstant=false;
					longDur=3f; longHandler=new Runnable() {@Override public void run() {
					bLayouts.layoutMenu();}};
					if(fool.preferences.getInt("recPageMode",0)==recMode) {
						backCol=fool.cx.blak;
						overrideColor=eyeColor;
						image=eyeON;
					} else {
						backCol=fool.cx.blak;
						overrideColor=fool.cx.darkfoolGray015;
						image=eyeOFF;
					}
					
					final int newpa=recMode; actionHandler=new Runnable() {@Override public void run() {
					fool.prefs_int("recPageMode",newpa);
					// autoTop is delayed slightly so the new recPageMode preference is saved
					// first.
					fool.mainLoop.postDelayed(new Runnable() {@Override public void run() {
						fool.camUI.autoTop(701);
					}}, 5);}};
				break;
				case "PRE_RECORD":
					knownParams.addIfAbsent("RECORD_STATE");
					valText="PRE-RECORD";
					if(fool.camUI.getCache("RECORD_STATE").val==3)
						overrideColor=fool.cx.orange;
					else
						overrideColor=fool.cx.gold;
					
					actionHandler=new Runnable() {@Override public void run() {fool.camUI.setRCP("PRE_RECORD",0);}}; break;
				case "STOP_PRE_RECORD":
					knownParams.addIfAbsent("RECORD_STATE");
					valText="STOP\nPRE-REC";
				if(fool.camUI.getCache("PRE_RECORD_ENABLE").is_supported) {
					if(fool.camUI.getCache("RECORD_STATE").val==3) {
						overrideColor=fool.cx.gold;
						actionHandler=new Runnable() {@Override public void run() {fool.camUI.setRCP("RECORD_STATE",3);}};
				} else {
					overrideColor=fool.cx.darkfoolGray025;
					noAction=true;}
				} else { noAction=true; overrideColor=fool.cx.clear; } break;
				case "LENS_TURN": 
					// Lens buttons are active only when focus or aperture is controllable, or in
					// lens control mode 2. Otherwise they are blank and inert.
					if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val==1 || fool.squareLens.controlMode==2) {
					sizeMax=18; int tu=fool.preferences.getInt("focusTurn",0); 
					overrideColor=fool.cx.lightGray; 
					if(fool.turns[tu]>1) overrideColor=fool.cx.gold;
					if(fool.turns[tu]>3) overrideColor=fool.cx.orange;
					if(fool.turns[tu]>7) overrideColor=fool.cx.brightRed;
					valText=""+fool.turns[tu]+"x"; 
					actionHandler=new Runnable() {@Override public void run() {
					int nextTurn=tu+1;
					// The turn index wraps to 0 after the last entry of fool.turns.
					fool.prefs_int("focusTurn", nextTurn>fool.turns.length-1 ? 0 : nextTurn);
					setup("focus turns"); fool.squareLens.setRotaryTurn();
				}}; longColor=fool.cx.orange; longHandler = new Runnable() {@Override public void run() {
					fool.prefs_int("focusTurn",0); setup("focus turns"); fool.squareLens.setRotaryTurn();}};
				} else {valText=""; noAction=true;} break;
				case "LENS_MIN": knownParams.addIfAbsent("AF_MODE");
				if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val==1 || fool.squareLens.controlMode==2) {
				sizeMax=18;
				if(fool.squareLens.getMin()==0.0f) {overrideColor=fool.cx.darkfoolGray020;}
				else overrideColor=fool.cx.gold; 
				actionHandler=new Runnable() {@Override public void run() {
					fool.squareLens.setNear();
					fool.camUI.paramUpdateManual("AF_MODE");
				}}; longColor=fool.cx.orange; longHandler=new Runnable() {@Override public void run() {
					fool.squareLens.resetMin(); fool.camUI.paramUpdateManual("AF_MODE");}};
				} else {valText=""; noAction=true;} break;
				case "LENS_MAX": knownParams.addIfAbsent("AF_MODE");
				if(fool.camUI.getCache("AF_MODE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val==1 || fool.squareLens.controlMode==2) {
				sizeMax=18;
				if(fool.squareLens.getMax()==1.0f) {overrideColor=fool.cx.darkfoolGray020;}
				else overrideColor=fool.cx.gold; 
				actionHandler=new Runnable() {@Override public void run() {
					fool.squareLens.setFar();
					fool.camUI.paramUpdateManual("AF_MODE");
				}}; longColor=fool.cx.orange; longHandler=new Runnable() {@Override public void run() {
					fool.squareLens.resetMax(); fool.camUI.paramUpdateManual("AF_MODE");}};
				} else {valText=""; noAction=true;} break;
				case "AF_START": valText="START AF"; overrideColor = fool.cx.orange;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",3);}}; break;
				case "AF_STOP": valText="STOP AF"; overrideColor = fool.cx.lightGray;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",0);}}; break;
				case "AF_ONESHOT": valText="ONE SHOT"; overrideColor = fool.cx.orange;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",1);}}; break;
				case "AF_CONTINUOUS": valText="CONTINUOUS"; overrideColor = fool.cx.orange;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("AF_STATE",2);}}; break;
				case "MEDIA_EJECT": knownParams.addIfAbsent("MEDIA_STATUS");
				sizeMax=20; valText = "EJECT\nMEDIA"; 
				if(fool.mediaStatus()) {
					overrideColor=fool.cx.lightblue;
					actionHandler = new Runnable() {@Override public void run() {
						fool.camUI.setRCP("MEDIA_EJECT",0);}};
				} else overrideColor=fool.cx.darkfoolGray025;
				break;
				case "TC_JAM" : valText = "JAM\nTIMECODE"; overrideColor=fool.cx.green; sizeMax=20;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("TIMECODE_JAM",0);}}; break;
				case "RCP_TIME": if(fool.time_editFragment.isHidden()) {
				fool.mainLoop.postDelayed(new Runnable() {@Override public void run() {
					fool.camUI.getRCP("TIME");}}, 1000);}; break;
				case "MEDIA_FORMAT_SECURE": knownParams.addIfAbsent("MEDIA_STATUS");
				valText = "SECURE\nFORMAT"; sizeMax=20;
				if(fool.mediaStatus()) {overrideColor=fool.cx.deepRed;
					actionHandler = new Runnable() {@Override public void run() {
						fool.camUI.setRCP("MEDIA_FORMAT",3);}};	
				} else overrideColor=fool.cx.darkfoolGray025;
				break;
				case "SAVE_LOG": knownParams.addIfAbsent("MEDIA_STATUS"); sizeMax=20; valText="SAVE\nLOG";
				if(fool.mediaStatus()) {overrideColor=fool.cx.green;
					actionHandler = new Runnable() {@Override public void run() {
						fool.camUI.setRCP("SAVE_LOG",0);}};	
				} else overrideColor=fool.cx.darkfoolGray010;
				break;
				case "START_CALIB": knownParams.addIfAbsent("MEDIA_STATUS"); sizeMax=20;
				valText="CALIBRATE"; overrideColor = fool.cx.deepRed;
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.setRCP("CALIBRATE_STATE",1);}};
				break;
				case "UPDATE_FW": knownParams.addIfAbsent("MEDIA_STATUS"); sizeMax=20; valText="FW\nUPGRADE"; overrideColor = fool.cx.deepRed;
				actionHandler = new Runnable() {@Override public void run() {fool.camUI.setRCP("UPGRADE_CAMERA_FIRMWARE",0);}};
				break;
				case "RESET_DEFAULTS": valText="RESET\nDEFAULTS"; overrideColor = fool.cx.deepRed; sizeMax=20;
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.confirm("RESET FACTORY DEFAULTS", "RESET", overrideColor, new Runnable() {@Override public void run() {
						fool.camUI.setRCP("RESET_FACTORY_DEFAULTS",1);}});
				}}; break;
				case "RCP_SHUTDOWN": overrideColor = fool.cx.deepRed; valText="REBOOT"; hasParams=false;
				actionHandler = new Runnable() {@Override public void run() {
					fool.camUI.confirm("REBOOT CAMERA","REBOOT", overrideColor, new Runnable() {@Override public void run() {
						fool.camUI.setRCP("SHUTDOWN",1);}});
				}}; break;
				case "RCP_APERTURE": if(isSDQ==4) sizeMax=20; break;
				case "RCP_PROJECT_FRAME_RATE" : labelCol=fool.cx.whit; overrideColor = fool.cx.deepRed; break;
				case "RCP_PLAYBACK_STATE":
					if(fool.camUI.isInPlayback) image=ContextCompat.getDrawable(fool.context, R.drawable.to_rec);
					else {image=ContextCompat.getDrawable(fool.context, R.drawable.to_pb); }
					mode=1; actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_STATE", 1-cached.val);}}; break;
				case "PB_PREV_FLAG":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_prevflag); imageAlpha=0.2f;
				actionHandler=null;
				break;
				case "PB_NEXT_FLAG":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_nextflag); imageAlpha=0.2f;
				actionHandler=null;
				break;
				case "PB_FIRST":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_first);
					actionHandler=new Runnable() {@Override public void run() {
						if(fool.pbFragment.curPosition!=0) {fool.camUI.setRCP("PLAYBACK_POS", 0);}
						else {if(fool.pbFragment.selectedClip.index>0) { // PLAYBACK_LOAD
							fool.camUI.setRCP("PLAYBACK_LOAD", fool.pbFragment.selectedClip.index-1);
						}}
					}}; break;
				case "PB_PREV_FRAME":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_prevframe);
				actionHandler=new Runnable() {@Override public void run() {
					// Frame stepping pauses playback first, so the position change is not
					// overridden by play.
					if(fool.camUI.getCache("PLAYBACK_PLAY_PAUSE").val!=1) {fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);}
					if(fool.pbFragment.curPosition>0) fool.camUI.setRCP("PLAYBACK_POS",fool.pbFragment.curPosition-1);
				}}; break;
				case "PB_NEXT_FRAME":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_nextframe);
				actionHandler=new Runnable() {@Override public void run() {
					if(fool.camUI.getCache("PLAYBACK_PLAY_PAUSE").val!=1) {fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);}
					if(fool.pbFragment.curPosition < fool.camUI.getCache("PLAYBACK_LENGTH").val)
						fool.camUI.setRCP("PLAYBACK_POS",fool.pbFragment.curPosition+1);
				}};
				break;
				case "PB_LAST":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_last);
				actionHandler=new Runnable() {@Override public void run() {
					// At the last frame a tap loads the next clip, if MEDIA_CLIP_COUNT has one.
					if(fool.pbFragment.curPosition != fool.camUI.getCache("PLAYBACK_LENGTH").val-1) {
						fool.camUI.setRCP("PLAYBACK_POS", fool.camUI.getCache("PLAYBACK_LENGTH").val-1);}
					else {
						if(fool.pbFragment.selectedClip.index < fool.camUI.getCache("MEDIA_CLIP_COUNT").val-1) {
							fool.camUI.setRCP("PLAYBACK_LOAD", fool.pbFragment.selectedClip.index+1);
						}
					}
				}}; break;
				case "PB_REVERSE":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_reverse);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 4);
				}};
				break;
				case "PB_PLAY": image=ContextCompat.getDrawable(fool.context, R.drawable.pb_play);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 0);
				}}; break;
				case "PB_STOP": image=ContextCompat.getDrawable(fool.context, R.drawable.pb_stop);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);
				}}; break;
				case "PB_PLAY_PAUSE":
					knownParams.addIfAbsent("PLAYBACK_PLAY_PAUSE"); int playv =fool.camUI.getCache("PLAYBACK_PLAY_PAUSE").val;
				// Value 2 means playing, so the button offers stop; every other value offers play.
				if(playv==2) {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_stop);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 1);
				}};break; }
				image=ContextCompat.getDrawable(fool.context, R.drawable.pb_play);
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setRCP("PLAYBACK_PLAY_PAUSE", 0);
				}}; break;
				case "PB_IN":
					final clip_in_out inout=fool.camUI.getInOut();
				if(inout.inpoint>=0) {
					mode=10;
					// Points are shown 1-based; an inpoint of 0 reads "IN 1". The out point counts
					// only when above 0.
					valText="IN "+(inout.inpoint+1);
				} else {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_in); mode=1; 
				}
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.setPB_IN();
				}}; break;
				case "PB_OUT":
					final clip_in_out inout1=fool.camUI.getInOut();
				if(inout1.outpoint>0) {
					mode=10; valText="OUT "+(inout1.outpoint+1);
				} else {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_out); mode=1;
				}
				actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setPB_OUT();}}; break;
				case "PB_CLEAR":
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_clear); 
					clip_in_out inout11=fool.camUI.getInOut();
					// Both points at -1 (sum -2) means nothing is set, so clear is dimmed.
					if(inout11.inpoint+inout11.outpoint!=-2) imageAlpha=1.0f; else imageAlpha=0.3f;
				actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setPB_CLEAR();}}; break;
				case "PB_LOOP":
					knownParams.addIfAbsent("PLAYBACK_LOOP");
				final int loopv = fool.camUI.getCache("PLAYBACK_LOOP").val;
				if(loopv==1) image=ContextCompat.getDrawable(fool.context, R.drawable.pb_loop);
				else {
					image=ContextCompat.getDrawable(fool.context, R.drawable.pb_no_loop);
				}
				mode=1; imageAlpha=1;
				actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setRCP("PLAYBACK_LOOP",1-loopv);}}; break;
				case "PB_RATE":
					knownParams.addIfAbsent("PLAYBACK_RATE");
				final Integer rateV = fool.camUI.getCache("PLAYBACK_RATE").val;
				final Boolean enabl = fool.camUI.getCache("PLAYBACK_RATE").is_enabled;
				labelText = "PROJ RATE"; valText = "REC RATE";
					// The active rate takes full colour and the other is dimmed. Both are halved
					// in alpha when the parameter is disabled.
					labelCol = fool.c_alpha(rateV==1 ? -1: fool.cx.darkfool50p,enabl ? 1 : 0.5f);
					overrideColor = fool.c_alpha(rateV==1 ? fool.cx.darkfool50p: -1,!enabl ? 0.5f : 1);
					mode=20; actionHandler=new Runnable() {@Override public void run() {
				fool.camUI.setRCP("PLAYBACK_RATE",1-rateV);}}; break;
				case "PB_FPS":
					knownParams.addIfAbsent("PLAYBACK_RATE");
				final Integer rateV1 = fool.camUI.getCache("PLAYBACK_RATE").val;
				labelText = fool.camUI.getCache("PROJECT_FRAME_RATE").decorated_str();
					valText = fool.camUI.getCache("SENSOR_FRAME_RATE").decorated_str();
					labelCol = rateV1==1? fool.cx.green : fool.cx.darkfool90p;
					overrideColor = rateV1==1? fool.cx.darkfool90p : fool.cx.green; 
					mode=20; noAction=true; break;
				case "PB_TOOLS": valText="INFO"; sizeMax=22; mode=10; 
				if(fool.camUI.pbtools) {overrideColor=fool.cx.green; valText="< <";}
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.pbtools=!fool.camUI.pbtools;
					bLayouts.pbButtons();
					fool.camUI.refreshButtons("pb tools");
				}}; break;
				case "APP_ASSIGN": valText="-"; overrideColor=fool.cx.darkfoolGray010; backCol=fool.cx.blak;
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.warningBar("DOUBLE TAP ON BUTTON TO ASSIGN", fool.cx.gray, 1.5f);
				}}; break;
				case "LENS_DIR" : if(!fool.camUI.getCache("AF_MODE").is_enabled && fool.camUI.getCache("APERTURE_CONTROL").val!=1 && fool.squareLens.controlMode!=2)
				{valText=""; noAction=true; break;}
				int dir=fool.preferences.getInt("focusDirectionCW",1);
				if(dir==1) {valText="\u27f3"; }
				else {
					valText="\u27f2"; overrideColor=fool.cx.orange;
				} 
				actionHandler=new Runnable() {@Override public void run() {
				fool.prefs_int("focusDirectionCW", 1-dir); setup("focus dir"); fool.squareLens.setRotaryTurn(); fool.squareLens.refreshLens(); fool.squareLens.traceWhite();}}; break;
				case "APP_ANGLE" : hasParams=true; knownParams.addIfAbsent("EXPOSURE_ANGLE");
				knownParams.addIfAbsent("SENSOR_FRAME_RATE");
				knownParams.addIfAbsent("EXPOSURE_INTEGRATION_TIME");
				knownParams.addIfAbsent("SHUTTER_DISPLAY_MODE");
				actionHandler = new Runnable() {@Override public void run() {
				fool.camUI.toggleRCP("SHUTTER_DISPLAY_MODE");}};
				mode=5; mbCanvas.Mode="createAngleShutterImage";
				mbCanvas.angle=fool.camUI.getCache("EXPOSURE_ANGLE").val;
				paddingDp=2; if(isSDQ==1) paddingDp=4;
				// Square buttons get a square canvas. Otherwise the height is the width divided by
				// 2.2, for example 220 px gives 100.
				mbCanvas.w=(int)(mRootView.getWidth()-paddingDp*2*fool.displayDensity); mbCanvas.h=(int)((mRootView.getWidth()-paddingDp*2*fool.displayDensity)/(isSquare ? 1 : 2.2f));
				break;
				case "APP_AUDIOVU":
				hasParams=false; String[] as=new String[] {"AUDIO_VU_DATA","AUDIO_INTERNAL_LEFT_GAIN","AUDIO_INTERNAL_RIGHT_GAIN","AUDIO_EXTERNAL_LEFT_GAIN","AUDIO_EXTERNAL_RIGHT_GAIN",};
				for(String s:as) knownParams.addIfAbsent(s);
				
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.autoTop(704);
				}};
				
				mode=5; mbCanvas.Mode="createAudio"; mbCanvas.w=mRootView.getWidth(); mbCanvas.h=mRootView.getHeight(); break;
				case "APP_TRAFFIC":
					hasParams=false; knownParams.addIfAbsent("HISTOGRAM");
				actionHandler=new Runnable() {@Override public void run() {
					fool.camUI.histoMenu();
				}}; mode=5; paddingDp=4;
				
				mbCanvas.w=mRootView.getWidth()-(int)(paddingDp*2*fool.displayDensity); mbCanvas.h=mRootView.getHeight()-(int)(paddingDp*2*fool.displayDensity);
				if(isSDQ==1) {
					mbCanvas.Mode="createTraficHisto";}
				else if(isSDQ==2) {mbCanvas.Mode="createTraficHistoHoriz";} break;
				case "CAM_HISTO" : case "CAM_HISTO_FORCED" : case "CAM_HISTO_GIO_FORCED" :
				case "CAM_HISTO_GIO_FORCED_FULLCOLOR":
					mbCanvas.histoforce=0;
					mbCanvas.foolcolorGio=false;
					// GIO_FORCED is checked before FORCED, since the GIO IDs contain both.
					if(id.contains("GIO_FORCED")) {mbCanvas.histoforce=2;}
					else if(id.contains("FORCED")) {mbCanvas.histoforce=1;}
					if(id.contains("FULLCOLOR")) {mbCanvas.foolcolorGio=true;}
					hasParams=false; knownParams.addIfAbsent("HISTOGRAM");
				mode=5; mbCanvas.w=mRootView.getWidth(); mbCanvas.h=mRootView.getHeight(); mbCanvas.Mode="createHistoCam";
				if(isSDQ==1) mbCanvas.mode=0; else if(isSDQ==2) mbCanvas.mode=4;
				actionHandler=new Runnable() {@Override public void run() {
					histoCache hcc = fool.camUI.connectedCam.cachedHisto;
					boolean go_histo=false;
					// Force 1 always goes to the plain histogram menu. Otherwise, a two-type
					// histogram, or any GIO data under force 2, opens the false-colour or GIO
					// scope menu.
					if(mbCanvas.histoforce==2 && hcc.gio.length>1) go_histo=true; // ANY GIO WILL DO
					if(mbCanvas.histoforce==1) go_histo=false;
					else {if(hcc.types.length==2) go_histo=true;}
					if(go_histo) {
						if(fool.camUI.getCache("FALSE_COLOR_MODE").val==2 && fool.camUI.getCache("FALSE_COLOR_ENABLE").val==1)
							fool.camUI.seekMenu("GIO_SCOPE_ZONE_0");
						else fool.camUI.seekMenu("FALSE_COLOR_MODE");
					} else fool.camUI.histoMenu();
				}}; break;
				case "APP_RECBUTTON": {String[] recParams=new String[] {"RECORD_STATE","FORMAT_ARG_CAMERA_ID","CLIP_DURATION","PRE_RECORD_ENABLE",};
				// The record button is driven by RECORD_STATE, which is its first parameter. It is
				// styled in the cached branch above.
				for(String s:recParams) {hasParams=true; knownParams.addIfAbsent(s);} break;}
				}
				// Parameter styling is driven by the first entry of knownParams. Entries added
				// later by addIfAbsent only get subscribed to, so the order of the first
				// addIfAbsent call decides which parameter the button shows.
				try { if(hasParams) if(knownParams.size()!=0) {
					cached = fool.camUI.getCache(knownParams.get(0));
					// A virgin cache has never received a value from the camera. In that case the
					// button is only dimmed, and the label and value text are left as the setup
					// branches set them.
					if(!cached.isVirgin()) {
						final String cachedid=cached.id;
						if(!cached.is_enabled || !cached.is_supported) {
							// IDs below 910000000 get the dimmed label and base alpha. Higher IDs
							// only lighten the label.
							if(butID<910000000l) {labelCol=fool.cx.darkGray;
							if(fool.subMode==7035 || fool.topMode==704) masterBbaseAlpha=0.15f;
							else if(fool.topMode==705 || fool.camUI.isInPlayback);
								else {labelCol=fool.cx.gray; masterBbaseAlpha=0.4f;}}
							else labelCol = fool.cx.lightGray;
						}
						// menuNodeRef is read without a null check, so for buttons not built from
						// a menu node any exception here ends up in the catch below. That catch
						// returns before finishButton is posted.
						if(!menuNodeRef.title.equals("")) labelText = menuNodeRef.title;
						else labelText = cached.decorated_lab();
						if(isSDQ==2) valText=cached.decorated_abbr();
						else {valText=cached.decorated_abbr(); 
							if(!cached.is_enabled && butID>910000000l || cached.str.contains("degC")) valText=cached.decorated_str();}
						valCol=cached.statusColor();
						// The sensor frame rate's default is rewritten to the current project
						// rate, so the long-press reset below brings the sensor rate back to the
						// project rate. A divider below 1000 is forced to 1001.
						if(cached.id.equals("SENSOR_FRAME_RATE")) {
							final paramCache prate = fool.camUI.getCache("PROJECT_FRAME_RATE");
							cached.default_val=prate.val;
							if(cached.divider<1000) cached.divider=1001;
						}
						// This block applies only to enabled, supported parameters. Those with no
						// list entries, or with menu type 3, that look like switches ("ENABLE",
						// "LINK_GAIN", "_PRISM", or a default with step 0) become ON/OFF toggles.
						// "_DHCP" is always excluded.
						if(hasParams && cached.is_enabled && cached.is_supported) {
							if((menuType==3 || cached.listDict.size()==0) && 
							(labelText.toUpperCase().contains("ENABLE") || id.toUpperCase().contains("ENABLE") 
								|| id.toUpperCase().contains("LINK_GAIN")
								|| id.toUpperCase().contains("_PRISM") ||(cached.default_val!=-142857 && cached.step==0)) && !id.toUpperCase().contains("_DHCP")) {
								// On a two-line-capable layout (isSDQ above 1), an enabled switch
								// shown in label+value mode collapses to a single bright line that
								// shows the feature name. LINK_GAIN keeps the ON/OFF form.
								if(isSDQ>1 && cached.val==1 && mode==20 && !id.toUpperCase().contains("LINK_GAIN")) { mode=10;
									// Seven characters is the length of " ENABLE", so "Peaking
									// Enable" becomes "Peaking".
									if(labelText.toUpperCase().endsWith(" ENABLE")) labelText=fool.dropLast(labelText,7);
									valText=labelText.toUpperCase(); if(cached.id.contains("CDL_ENABLE") || cached.id.contains("CAMERA_LUT_ENABLE")) valText="ON"; labelText="";
									overrideColor=fool.cx.brightgreen;}
								else { sizeMax=60;
								if(cached.val==0) {valText="OFF"; overrideColor=fool.cx.gray;}
								else {valText="ON"; overrideColor=fool.cx.brightgreen; labelCol=fool.cx.whit;}}
								actionHandler=new Runnable() {@Override public void run() {fool.camUI.toggleRCP(knownParams.get(0));}};}
							if(butID>910000000l) {if(isSDQ==1) labelCol=fool.cx.darkGray;}
							// 2 items
							if(cached.listDict.size()==2 && cached.send.equals("int")) {int summ=0;
							for(listItem il:cached.listDict) {summ+=il.num;}
							if(summ==1) {actionHandler=new Runnable() {@Override public void run() {
								fool.camUI.toggleRCP(cachedid);}};}}
							if(cached.id.contains("EXPOSURE_DISPLAY") || cached.id.contains("PROJECT_FRAME_RATE")) {
								valText = cached.decorated_str();
								// In sub mode 7011 the project frame rate is guarded: a tap only
								// shows a warning and a long press opens the editor. longInstant
								// is true so the long press fires without the usual hold.
								if(cached.id.equals("PROJECT_FRAME_RATE")) {if(fool.subMode==7011) {
								longColor=fool.cx.deepRed; longInstant=true;
								longHandler=new Runnable() {@Override public void run() {fool.camUI.openEditor(cachedid);}};
									actionHandler=new Runnable() {@Override public void run() {
									fool.camUI.warningBar("KEEP PRESSING TO MODIFY PROJECT FRAME RATE", fool.cx.deepRed, 2.5f);}};}
								} else {actionHandler=new Runnable() {@Override public void run() {fool.camUI.openEditor(cachedid);}};}
							}
						}
						
						if(labelText.toUpperCase().endsWith(" ENABLE")) labelText=fool.dropLast(labelText,7);
						// Labels longer than 14 characters are shortened step by step: word swaps
						// first, then, on the lower button range only, the cached abbreviation
						// above 18 characters. Above 20 the label is rebuilt from its components
						// (second then first), and then only the first component is used. Zebra
						// labels are never replaced.
						if(labelText.length()>14) {labelText=labelText.replaceAll("Timecode","TC");
						labelText=labelText.replaceAll("Volume","Vol.");
						if(butID<910000000l) {
							if(labelText.length()>18) {
								if(!labelText.toUpperCase().contains("ZEBRA")) labelText = cached.label_abbr;
							}
							if(labelText.length()>20) {
								if(!labelText.toUpperCase().contains("ZEBRA")) {
									if(cached.label_components.size()>1)
									labelText = cached.label_components.get(1)+" "+cached.label_components.get(0);}}
							if(labelText.length()>20) {if(!labelText.toUpperCase().contains("ZEBRA")) {
								if(cached.label_components.size()>0)
								labelText = cached.label_components.get(0);}
							}}
						}
						if(labelText.toUpperCase().equals("RECORDING FRAME RATE")) labelText = "SENSOR FPS";
						if(cached.id.equals("COLOR_TEMPERATURE")) {
							valText=""+cached.val+"K";
							overrideColor = fool.createRGBKelvin(cached.val);
							if(!cached.is_enabled) overrideColor = fool.c_alpha(overrideColor,0.5f);
						} else if(id.startsWith("RCP_POWER_IN")) {
							knownParams.addIfAbsent("POWER_IN_ACTIVE");
							// The last character of the ID is the power input index. For example,
							// "RCP_POWER_IN_VOLTAGE_2" gives "2", which names the matching VALID,
							// PRESENT and CURRENT parameters. Indexes above 9 are cut to their
							// last digit.
							String pw_off=id.substring(id.length()-1,id.length());
							knownParams.addIfAbsent("POWER_IN_VALID_"+pw_off);
							knownParams.addIfAbsent("POWER_IN_PRESENT_"+pw_off);
							int POWER_IN_PRESENT = fool.camUI.getCache("POWER_IN_PRESENT_"+pw_off).val;
							int POWER_IN_VALID = fool.camUI.getCache("POWER_IN_VALID_"+pw_off).val;
							boolean isPW = POWER_IN_VALID == 1;
							{ if(!(""+fool.camUI.getCache("POWER_IN_ACTIVE").val).equals(pw_off)) overrideColor = fool.cx.gray; }
							if(!isPW) overrideColor = fool.c_alpha(fool.cx.darkGray,0.4f);
							valText=cached.decorated_str();
							// Large layouts (isSDQ above 2) swap only the voltage button between
							// volts and amps. Smaller layouts offer current/voltage and
							// percent/runtime swaps. Each tap flips a shared preference, so every
							// power button follows it.
							if(isSDQ>2) {
							if(id.startsWith("RCP_POWER_IN_VOLT")) {if(fool.prefs_getBool("showAmp")) {valText=fool.camUI.getCache("POWER_IN_CURRENT_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_CURRENT_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_CURRENT_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showAmp"); fool.camUI.paramUpdateManual("POW");}}; }
							} else {
							if(id.startsWith("RCP_POWER_IN_CURR")) {if(fool.prefs_getBool("showAmp")) {valText=fool.camUI.getCache("POWER_IN_VOLTAGE_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_VOLTAGE_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_VOLTAGE_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showAmp"); fool.camUI.paramUpdateManual("POW");}}; }
							else if(id.startsWith("RCP_POWER_IN_PERCENT")) {if(fool.prefs_getBool("showPowerLeft")) {valText=fool.camUI.getCache("POWER_IN_RUNTIME_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_RUNTIME_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_RUNTIME_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showPowerLeft"); fool.camUI.paramUpdateManual("POW");}}; }
							else if(id.startsWith("RCP_POWER_IN_RUNTIME")) {if(fool.prefs_getBool("showPowerLeft")) {valText=fool.camUI.getCache("POWER_IN_PERCENT_"+pw_off).str;
							valCol=fool.camUI.getCache("POWER_IN_PERCENT_"+pw_off).statusColor();
							knownParams.addIfAbsent("POWER_IN_PERCENT_"+pw_off);}
							actionHandler=new Runnable() {@Override public void run() {
							fool.prefs_boolToggle("showPowerLeft"); fool.camUI.paramUpdateManual("POW");}}; }}
						} else if(cached.id.equals("AUDIO_SOURCE")){
							String[] ss = valText.split(" ");
							if(ss.length==2) {valText=ss[0]+"\n"+ss[1];}
						}
						else if(cached.id.contains("AUDIO_") && cached.id.contains("LIMITER")) {if(fool.topMode!=705) if(labelText.toUpperCase().contains("LIMITER")) labelText="LIMITER";}
						else if(cached.id.endsWith("_GAIN") && cached.id.startsWith("AUDIO_")) {
							String sid="";
							if(cached.id.contains("INTERNAL")) sid="INTERNAL";  else if(cached.id.contains("EXTERNAL")) sid="EXTERNAL";
							if(!sid.equals("")) if(!cached.id.contains("LINK")) {
							knownParams.addIfAbsent("AUDIO_"+sid+"_LINK_GAIN");
							if(fool.camUI.getCache("AUDIO_"+sid+"_LINK_GAIN").val==1) {overrideColor=fool.cx.whit; labelCol=fool.cx.green;}
							}
						} else if(cached.id.equals("TIMECODE_STATE")) {sizeMax=22; valText="TC";}
						else if(cached.id.equals("SYNC_STATE")) {sizeMax=22; valText="SYNC";}
						else if(cached.id.equals("GENLOCK_STATE")) {sizeMax=22; valText="GENLOCK";}
						else if(cached.id.equals("TINT")) { // TINT
							// Hue 123.48 is used for positive tint and 288 for negative.
							// Saturation scales with the magnitude over 55000, so 27500 gives 0.5.
							// Magnitudes above 55000 give a saturation above 1, which HSVToColor
							// receives as is.
							float[] hsvTint = new float[] {cached.val > 0 ? 123.48f : 288f, Math.abs((float)cached.val/55000f), 0.9f};
							overrideColor = Color.HSVToColor(255,hsvTint);
							labelCol = fool.cx.lightGray;
							if(cached.val == 0) overrideColor = fool.cx.gray;
						} else if(cached.id.equals("PRORES_QUALITY")) {
							if(valText.toUpperCase().startsWith("PRORES ")) {valText=valText.substring(7,valText.length());}
						} else if(cached.id.equals("MEDIA_PERCENTAGE_REMAINING")) {
							valText=cached.decorated_str();
							labelText="CFAST"; if(!fool.camUI.connectedCam.isKomodo()) labelText="CFx";
						} else if(cached.id.equals("EXPOSURE_ADJUST")) {
							if(cached.val==0) overrideColor=fool.cx.gray;
						} else if(cached.id.equals("AUDIO_HEADPHONE_MUTE")) {
							if(isSDQ==1) mode=2;
							if(cached.val==0) {mode=1; image = ContextCompat.getDrawable(fool.context, R.drawable.not_muted);}
							else {labelText="MUTED"; image = ContextCompat.getDrawable(fool.context, R.drawable.mute);}
							actionHandler=new Runnable() {@Override public void run() {
								fool.camUI.toggleRCP(cachedid);
							}};
						} else if(cached.id.equals("TIMECODE")) {
							knownParams.addIfAbsent("TIMECODE_DISPLAY_MODE");
							// On the smallest layout the timecode is split over two lines: the
							// text minus its last six characters, then everything from index 3.
							// For "01:02:03:04" that gives "01:02" and "02:03:04", so the middle
							// field appears on both lines.
							if(isSDQ==1) valText=fool.dropLast(valText,6)+"\n"+valText.substring(3,valText.length());
							longColor=fool.cx.gold; longHandler=new Runnable() {@Override public void run() {
								fool.camUI.toggleRCP("TIMECODE_DISPLAY_MODE");
							}};
						} else if(id.equals("COLOR_SPACE") || id.equals("DISPLAY_PRESET_SDI_1") || id.equals("OUTPUT_TONE_MAP") || id.equals("ROLL_OFF")) {sizeMax=26;
						} else if(cached.id.equals("FORMAT_ARG_EDGECODE")) {
							actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToTC(cachedid);}};
						} else if(id.equals("TIME") || id.equals("DATE")) {actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToDateTime();}};
						} else if(cached.id.contains("IP_ADDRESS")) {actionHandler=new Runnable() {@Override public void run() {fool.camUI.segueToIP(cachedid);}};
						}else if(id.equals("APP_RECBUTTON")) {
							String curminlen = fool.camUI.getCache("FORMAT_ARG_CAMERA_ID").str;
							String CAMERA_ID=fool.camUI.getCache("CAMERA_ID").str;
							String CLIP_DURATION=fool.camUI.getCache("CLIP_DURATION").str;
							int PRE_RECORD_ENABLE=fool.camUI.getCache("PRE_RECORD_ENABLE").val;
							String PRE_RECORD_DURATION=fool.camUI.getCache("PRE_RECORD_DURATION").str;
							int PRE_RECORD_FRAMES=fool.camUI.getCache("PRE_RECORD_FRAMES").val;
							int RECORD_MODE=fool.camUI.getCache("RECORD_MODE").val;
							String TIMELAPSE_INTERVAL=fool.camUI.getCache("RECORD_TIMELAPSE_INTERVAL").str;
							if(isSDQ==1) {
								if(cached.val==0) {mode=20;
									labelText=CAMERA_ID+" "+curminlen; labelCol=fool.cx.whit;
									valText="\u25c9"; overrideColor=fool.cx.deepRed; backCol=fool.cx.darkfoolGray004;
									overrideColor=PRE_RECORD_ENABLE==1 ? fool.cx.gold : RECORD_MODE==1 ? fool.cx.orange : fool.cx.deepRed;
								}
								else if(cached.val==1) {mode=20;
									labelText=""+CLIP_DURATION; labelCol=fool.cx.whit;
									valText="RECORDING"; overrideColor=fool.cx.whit; backCol=fool.cx.deepRed;
								}
								else if(cached.val==2) {mode=20;
									labelText="REC"; labelCol=fool.cx.whit;
									valText="FINALIZING"; overrideColor=fool.cx.whit; backCol=fool.cx.orange;
								} // stopping
								else if(cached.val==3) {mode=20;
									labelText=""+PRE_RECORD_FRAMES+" FRAMES"; labelCol=fool.cx.darkfoolGray025;
									valText="PRE-REC"; overrideColor=fool.cx.blak; backCol=fool.cx.darkGold;
								} // pre-rec
								else if(cached.val==4) {mode=20;
									labelText=RECORD_MODE==1 ? ""+TIMELAPSE_INTERVAL : "REC"; labelCol=fool.cx.darkfoolGray025;
									valText=RECORD_MODE==1 ? "TIMELAPSE" : "ENCODING";
									overrideColor=fool.cx.blak;
									backCol=fool.cx.darkGold;
								}
							} else {
								mode=10;
								if(cached.val==0) {valText=" \u25c9 ";
									overrideColor=fool.cx.deepRed; backCol=fool.cx.darkfoolGray004;
									sizeOverride=20;
									if(PRE_RECORD_ENABLE==1) overrideColor=fool.cx.gold;
								}
								else if(cached.val==1) {valText="REC";
									overrideColor=fool.cx.whit; backCol=fool.cx.deepRed; }
								else if(cached.val==2) {valText="FINALIZING";
									overrideColor=fool.cx.darkGray; backCol=fool.cx.orange; 
									sizeMax=18;}
								else if(cached.val==3) {valText="PRE-REC";
									overrideColor=fool.cx.whit; backCol=fool.cx.darkGold; }
								else if(cached.val==4) {valText=RECORD_MODE==1?"TIMELAPSE" : "ENCODING";
									overrideColor=fool.cx.blak; backCol=fool.cx.darkGold; }
							}
							actionHandler=new Runnable() {@Override public void run() {
							// In playback the view leaves playback before recording is toggled.
							// State 2 sent to RECORD_STATE starts or stops recording.
							if(fool.camUI.isInPlayback) {fool.camUI.setRCP("PLAYBACK_STATE",0); fool.camUI.setRCP("RECORD_STATE",2);}
							else fool.camUI.setRCP("RECORD_STATE",2);
							}}; if(cached.val==3) longHandler=new Runnable() {@Override public void run() {
								fool.camUI.setRCP("RECORD_STATE",3);
						}}; else if(cached.val==2 || (cached.val==4 && RECORD_MODE==0)) {noAction=true;}
						}
						// A label+value button with an empty value and no editable string promotes
						// its label to the value, so the button never shows a blank main line.
						if(mode==20 && valText.equals("") && !cached.canEditStr) {valText=labelText; labelText="";}
						// strip LUT / CDL file extensions
						for(String ext:new String[] {".CUBE",".CDL"}) {
							if(valText.toUpperCase().endsWith(ext)) {valText=fool.dropLast(valText,ext.length());
								if(valText.length()>15) {valText=fool.smartCut(valText," ");
								if(!valText.contains("\n")) valText=fool.smartCut(valText,"_");}}
						}
						// mask password values
						if(cached.id.contains("PASSWORD") || cached.is_password) {
							String masked="";
							for(int i=0;i<valText.length();i++) masked=masked+"\u2022";
							valText=masked;
						}
					} else {overrideColor=fool.cx.darkfoolGray005;}
				}} catch(Exception me) {fool.l("ERROR PARAM "+me.getMessage()); return;}
				// Long-press defaults are filled in only if no earlier branch has set a long
				// handler. LENS_MIN and LENS_MAX are excluded because their long press already
				// resets the lens limits.
				if(longHandler==null && !id.startsWith("LENS_M") && knownParams.size()>0) { try {
				// A long press seeks the parameter's menu only outside top mode 705 and only when
				// the button is not in the notification area. isInNotify is a Boolean, so it has
				// to be set before this runs.
				if(fool.camUI.seekMenuCheck(knownParams.get(0)) && fool.topMode!=705 && !isInNotify) {longDur=3.2f; longColor=fool.cx.lightblue;
					longHandler=new Runnable() {@Override public void run() {fool.l("WILL SEEK AND OPEN MENU FOR "+knownParams.get(0)); fool.camUI.seekMenu(knownParams.get(0));}};
				} else {final String dIDc=cached.id; String USE_ID=dIDc; int USE_VAL=cached.default_val; if(cached.id.equals("EXPOSURE_DISPLAY")) {
				// With shutter display mode 1 the reset goes to EXPOSURE_ANGLE with the fixed
				// value 180000; any other mode resets EXPOSURE_INTEGRATION_TIME to that cache's
				// own default instead of the cached one.
				int shutDisp=fool.camUI.getCache("SHUTTER_DISPLAY_MODE").val; if(shutDisp==1) {USE_VAL=180000; USE_ID="EXPOSURE_ANGLE";} else {USE_ID="EXPOSURE_INTEGRATION_TIME"; USE_VAL=fool.camUI.getCache("EXPOSURE_INTEGRATION_TIME").default_val;}}
				// A long press resets the parameter to its default, but only when a default exists
				// (not -142857) and the current value differs from it; otherwise no reset handler
				// is attached.
				if(USE_VAL!=-142857 && cached.val!=USE_VAL) {longColor=fool.cx.green; final String iidx=USE_ID; final int ddef=USE_VAL; longHandler = new Runnable() {@Override public void run() {fool.camUI.setRCP(iidx, ddef);}};}
				}} catch(Exception me) {fool.l("KNOW PARAM BUG "+me.getMessage());}}
				// Full-width brackets are replaced by ASCII ones with a space, so the text can
				// break at them.
				if(valText.contains("\uff09")) {valText=valText.replaceFirst("\uff09",") ");}
				if(valText.contains("\uff08")) {valText=valText.replaceFirst("\uff08"," (");}
				if(valText.length()>12 && isSDQ==1) if(!valText.contains("\n")) {
					String[] as=valText.split(" ");
					if(as.length==2 && !as[0].contains("\n")) valText=as[0]+"\n"+as[1];
				}
				if(backCol==fool.cx.pinkclear) backCol=fool.cx.darkfoolGray004;
				try { // AUTO COL APPLIES COLOR TO THE SPECIAL BUTTONS ANYWAY
					if(knownParams.size()>0) {String dIID=knownParams.get(0);
						if(id.contains("COLOR") && (id.contains("GUIDE") || id.contains("PEAKING"))) {
							overrideColor = fool.colFromValAdjusted(fool.camUI.getCache(dIID).val);
							overrideColor = fool.c_alpha(overrideColor,0.5f);
					}

					// pinkclear serves as the "no colour chosen" marker in overrideColor and
					// backCol. That is why backCol is mapped to a real colour before this pass.
					int colorCDL = fool.cx.gray; if(overrideColor != fool.cx.pinkclear) colorCDL = overrideColor;
						if(!id.contains("APP")) {
							if(dIID.contains("_LUT") || dIID.contains("LUT_")) colorCDL=fool.cx.deepblue;
							if(dIID.contains("CDL_") || dIID.contains("CDLS")) {colorCDL=fool.cx.green; if(labelText.equals("CDL") && fool.topMode==703) labelText="CDL / LGG";}
							else if(dIID.contains("_GUIDE") || dIID.contains("GUIDE_") || dIID.contains("GUIDES_")) {
								int cid = 0; if(dIID.contains("GUIDE_1")) cid=1; else if(dIID.contains("GUIDE_2")) cid=2; else if(dIID.contains("GUIDE_3")) cid=3;
								colorCDL = cid>0 ? fool.camUI.getCache("FRAME_GUIDE_"+cid+"_COLOR").val : fool.camUI.getCache("CENTER_GUIDE_COLOR").val;
								colorCDL = fool.c_alpha(fool.colFromValAdjusted(colorCDL),0.8f);
								if(dIID.contains("ENABLE")) colorCDL = fool.luminosityColor(fool.cx.gold,0.5f);
							} if(!cached.is_supported) colorCDL=fool.cx.darkfoolGray010; else if(!cached.is_enabled) colorCDL = fool.cx.gray;
						}
						// An enabled "ENABLE" parameter takes its category colour, brightened, as
						// its main colour, and the label falls back to grey. Grey and dark grey
						// mean "not coloured" and are skipped.
						if(dIID.contains("ENABLE") && (colorCDL!=fool.cx.gray && colorCDL!=fool.cx.darkfoolGray010 && fool.camUI.getCache(dIID).val==1)) {
							overrideColor = fool.luminosityColor(colorCDL,2.0f); colorCDL = fool.cx.gray;}
						if(valText.equals("[NONE]")) {sizeMax=28; overrideColor=fool.cx.darkGray;} else if(valText.equals("N/A")) {sizeMax=36; overrideColor=fool.cx.darkGray;}
					// Only a grey label picks up the category colour. Otherwise, the pinkclear
					// placeholder in overrideColor is replaced by it.
					if(labelCol==fool.cx.gray) {if(!labelText.toUpperCase().contains("COLOR")) labelCol=colorCDL != fool.cx.gray ? colorCDL : fool.cx.darkGray; }
					else if(overrideColor==fool.cx.pinkclear) {overrideColor=colorCDL;}}
				}
					catch(Exception me) {fool.l("AVOIDED autocol crash custom buttons");} 
				// If the value text repeats the label, the abbreviated value is shown instead.
				// This needs cached, so it is guarded by hasParams.
				if(valText.contains(labelText) && hasParams && !labelText.equals("")) {valText=cached.decorated_abbr();}  // DOES VAL CONTAIN LABEL ?
				// Values longer than 12 characters with no line break are split at a space, or
				// failing that at an underscore. smartCut is assumed to insert the "\n" checked
				// for here.
				if(valText.length()>12) if(!valText.contains("\n")) {valText=fool.smartCut(valText, " ");
				if(!valText.contains("\n")) valText=fool.smartCut(valText, "_");}
				// All fields are computed on this runnable's thread. Only finishButton is posted
				// to the main loop, so view changes happen there.
				fool.mainLoop.post(new Runnable() {@Override public void run() {finishButton(); }});
			} catch(Exception me) {fool.l("MASTER B "+me.getMessage());}}};}
	
} // END CLASS
