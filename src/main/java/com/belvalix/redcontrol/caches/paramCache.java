/*
 * Caches the state of one camera parameter as reported, and drives sending new integer values back
 * to the camera. setInt records the requested value and calls trySending, which sends one set
 * request and posts a delayed check that asks for the value again if it still differs. valUpdated
 * debounces through a 10 ms timer into doUpdate, which ends a pending wait and either resends or
 * aligns the request with the current value. Both timers post to the main looper, so their
 * callbacks run on the main thread. The rest derives a status colour, decorated labels and log
 * output from the cached fields.
 */
package com.belvalix.redcontrol.caches;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.belvalix.redcontrol.mains.camera;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class paramCache {
	
	/**
	 * True when no set request is awaiting an answer; trySending clears it when it sends, and
	 * doUpdate or the RECORD_CODEC case sets it again.
	 */
	public boolean curUpdated = true ;
	public String id = ""; 
	/**
	 * The last integer requested; -142857 means nothing has been requested, the same marker val,
	 * valL, default_val and target start with.
	 */
	public Integer lastintreq = -142857;
	public  String label_full = "";  
	public  ArrayList<String> label_components = new ArrayList<>();
	public  String label_abbr = "";  
	public  String status = "";
	public  boolean is_enabled = false;
	public  boolean is_supported = false;
	public  boolean has_custom_list = false;
	/**
	 * Custom list entries with their own current, min and max values, separate from listDict with
	 * min_val and max_val.
	 */
	public  ArrayList<customlistItem> custoList = new ArrayList<>();
	public  Integer custocur_val = 0;
	public  Integer customin_val = 0;
	public  Integer customax_val = 0;
	public  Integer val = -142857;
	public  Long valL = -142857L;
	public  Integer default_val = -142857;
	public  String default_str = " ";
	public  Integer target = -142857;
	public  String str = "";
	public  String prefix = "";
	public  String suffix = "";
	public  String htmlString = "";
	public  String hint = "";
	public  String abbr = "";
	public  boolean cacheable = false ;
	public  boolean targetcacheable = false;
	public  boolean canEditStr = false;
	public  boolean canEditInt = false;
	public  Integer min = 0;
	public  Integer max = 0;
	public  Integer divider = 1;
	public  Integer digits = 1;
	public  Integer step = 0;
	public  Integer min_len = 0;
	public  Integer max_len = 0;
	public  boolean is_password = false;
	public  String allowed_characters = "";
	public  String regex = "";

	public boolean show_qr_code = false ;

	/**
	 * Numbered choices; printParam logs them together with min_val and max_val as the list range.
	 */
	public  ArrayList<listItem> listDict = new ArrayList<>();
	public  Integer min_val = 0;
	public  Integer max_val = 0;
	/**
	 * Value kind; only "int" enables the resend and alignment steps in doUpdate.
	 */
	public  String send = ""; 
	/**
	 * rect and point start at zero so isVirgin can detect any change by comparing with fresh
	 * instances.
	 */
	public  Rect rect = new Rect(); 
	public  Point point = new Point(); 
	
	public Integer curEditInt = 0; 
	public Integer curListIdx = 0; 
	public String curEditString = "";

	public paramCache() {
	}
	
	/**
	 * Created on first use; each use removes the previous pending callback before posting, so only
	 * the latest one fires.
	 */
	private Handler updateTimer;
	private Handler valTimer;
	/**
	 * Dereferenced without a null check whenever trySending sends, so it must be assigned before
	 * setInt is used.
	 */
	public camera mycamera;

	// A parameter stays "virgin" until any data for it has been received.
	public boolean isVirgin() {
		// Calling this updates the virgin field as a side effect: any non-empty text, a val other
		// than -142857, or any nonzero point or rect coordinate clears it.
		if (!str.equals("") || val!=-142857 || !label_full.equals("") || !status.equals("") || !point.equals(new Point()) || !rect.equals(new Rect())) {
			virgin = false ;
		}
		return virgin ; }

	/**
	 * Starts true; in this class only isVirgin changes it, and only to false.
	 */
	public boolean virgin = true ;

	public void setInt(Integer x) {
		// A repeat of the last request is ignored, so calling setInt(5) twice in a row goes
		// through trySending once.
		if (!this.lastintreq.equals(x)) {
			this.lastintreq = x;
			trySending(false);
		}
	}

	/**
	 * Counts calls made while a set is still pending; reset to 0 whenever a set is sent.
	 */
	int thro = 0;
	// Sends the requested value once, then re-queries the camera if it has not confirmed it in time.
	public void trySending(boolean longer) {
		// doUpdate's resend path passes true; for RECORD_CODEC this just marks the parameter
		// settled and sends nothing.
		if (longer && id.equals("RECORD_CODEC")) {
			curUpdated = true;
			return ;
		}
		int delay = 10;
		if (updateTimer==null) updateTimer = new Handler(Looper.getMainLooper());
		// Nothing is sent or scheduled when the cached value already equals the request.
		if (!lastintreq.equals(val)) {
			// One set is in flight at a time: the first call sends it and waits 2000 ms, while
			// calls during the wait only bump thro and reschedule the check at 10 ms. Example: val
			// 10, setInt(20) sends a set for 20; if no update arrives within 2000 ms, a get for
			// the parameter follows.
			if (curUpdated) {
				delay = 2000;
				curUpdated = false;
				mycamera.directSend(fool.jsonSetRCP(id, lastintreq));
				thro = 0;
			} else {
				thro++;
				delay = 10;
			}
			// Cancels any earlier check, so a burst of calls leaves a single check timed from the
			// last call.
			updateTimer.removeCallbacksAndMessages(null);
			updateTimer.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Re-tested when the check fires: if doUpdate has run meanwhile and set
					// curUpdated, no get is sent.
					if (!lastintreq.equals(val) && !curUpdated) {
						mycamera.directSend(fool.jsonGetRCP(id));
					}
				}
			}, delay);
		}
	}


	public void valUpdated() {
		if (valTimer==null) valTimer = new Handler(Looper.getMainLooper());
		// Removing pending callbacks turns this into a 10 ms debounce, so several updates in quick
		// succession run doUpdate once.
		valTimer.removeCallbacksAndMessages(null);
		valTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				doUpdate();
			}
		}, 10);		
	}
	
	private void doUpdate() {
		// A pending set ends here; if the value still differs from the request, trySending(true)
		// sends it again, which works because curUpdated is now true.
		if (!curUpdated) {
			curUpdated = true;
			 if (send.equals("int") && lastintreq != -142857 && !lastintreq.equals(val)) {
				trySending(true);
			} 
		} else {
			// With nothing pending, the request follows the current value. Example: request 5 was
			// confirmed and the camera later reports 7; lastintreq becomes 7, so a new setInt(5)
			// is not dropped as a repeat.
			if (send.equals("int") && lastintreq != -142857) lastintreq = val ;
		}
	}
	
	
	
	
	public void printCustomList() {
		String lis = "" ;
		for (customlistItem n : custoList) {
			// Builds one line of "num : str sel flag" entries, each followed by " - ".
			lis = lis + n.num + " : "  + n.str + " sel " + n.selected + " - ";
		}

		fool.l(
				"***************** CUSTOM LIST **********************************************************\n"	+
						        id + "  ******  LIST MIN MAX :  " + customin_val + "   " + customax_val + "  CUR VAL :  " + custocur_val + "\nL" + lis + "\n" +
                              "##########################################################################################################");

	}
	
	
	public void printParam() {
		String lis = "" ;
		for (listItem n : listDict) {
			lis = lis + n.num + " : "  + n.str + " - ";
		}

		fool.l(
                "*****************************************************************************************\n"				+
                        id + "  ****** " + label_full + "  STATUS : " + status + "  is_supp : " + is_supported + "   is_enab : " + is_enabled + "  \n" +
			    "VAL : " + val + "  long : " + valL  +  "  DEF : " + default_val +  "  "	+ "TARGET : " + target	+  " "	+ "\n" +
                "STR :  "	+ str + "   PRE :  " + prefix + "   SUF :  " + suffix + "  ---- ABBR :  "		+ abbr + "  \n" +
                "CACHEABLE :  " + cacheable + "  TARGETCACHE :  " + targetcacheable + " \n"+
                "SEND :  " + send + "   MIN MAX :  " + min + "   " + max + "    LIST MIN MAX :  " + min_val + "   " + max_val + "   \n"+
                "EDIT STEPS :  " + step  + "    MAX Lenght : " + max_len + "   DIVIDER : " + divider + "  chars  " + allowed_characters + "  is psw " + is_password + "  \n"+
                "LIST : " + lis +"\n" +
                               "##########################################################################################################");

	}
	

	public void printRedux() {
		fool.l(
                "************************ " + id + "  ****** " + label_full + "       VAL : " + val + "     STR :  " + str);
	}
	
	
	/**
	 * Unsupported parameters get clear, supported but disabled ones a dark gray, and enabled ones
	 * a colour chosen by status name; an empty or unlisted status keeps the initial gray.
	 */
	public int statusColor() {
		int statusColor = fool.cx.gray;

		if (is_supported) {
			if (is_enabled) {

				// RECORDING shares deep red with ERROR, and FINALIZING shares gold with WARNING.
				if (!status.equals("")) {
					if (status.equals("NORMAL")) {
						statusColor = fool.cx.darkfool90p;
					} else if (status.equals("GOOD")) {
						statusColor = fool.cx.green;
					} else if (status.equals("WARNING")) {
						statusColor = fool.cx.gold;
					} else if (status.equals("WARNING2")) {
						statusColor = fool.cx.orange;
					} else if (status.equals("ERROR")) {
						statusColor = fool.cx.deepRed;
					} else if (status.equals("DISABLED")) {
						statusColor = fool.cx.darkfool25p;
					} else if (status.equals("RECORDING")) {
						statusColor = fool.cx.deepRed;
					} else if (status.equals("FINALIZING")) {
						statusColor = fool.cx.gold;
					}
				}
			} else {
				statusColor = fool.cx.darkfoolGray020;

			}
		} else {
			statusColor = fool.cx.clear;
		}
		return statusColor;
	}
	
	
	
	
	
	public  String decorated_lab() {
		return decorated(label_full);
	}

	public String decorated_str() {
		return decorated(str);
	};

	public String decorated_abbr() {
		return decorated(abbr);
	};

	/**
	 * The label, value string and abbreviation helpers all route through here to fool.decorated.
	 */
	public String decorated(String x) {
		return fool.decorated(x);
	};

	/**
	 * The parameter str shadows the field str; it is only a fallback for when the decorated label
	 * is empty.
	 */
	public String decorated_lab(String str) {
		String t = decorated_lab();
		// The fallback is returned as decorated and is not checked for the " ENABLE" suffix.
		if (t.equals("") && !str.equals("")) {
			return decorated(str);
		}
		
		// Matched in any case; 7 is the length of " ENABLE", passed to fool.dropLast.
		if (t.toUpperCase().endsWith(" ENABLE")) {
			t = fool.dropLast(t, 7) ;
		} 
		return t;
	}
	
	
	
	/**
	 * Handles one suffix only, checking " ENABLE" first; for " MAGNIFY" it passes 8, that suffix's
	 * length, to fool.dropLast and appends " 1:1".
	 */
	public String miniLab() {
		String t = decorated_lab();
		if (t.toUpperCase().endsWith(" ENABLE")) {
			t = fool.dropLast(t, 7) ;
		} else if (t.toUpperCase().endsWith(" MAGNIFY")) {
			t = fool.dropLast(t, 8) +" 1:1";
		}
		
		return t;
	}
	
}
