/*
 * Holds one notification: id, title, message, action code, progress, timeout, current index, type,
 * severity and style, plus lists of response items and menu nodes that start empty. messageDec and
 * messageSpa render the "||" separators in the message as line breaks or spaces without changing
 * the stored message. printNotif writes every field and both lists to the log through fool.l.
 */
package com.belvalix.redcontrol.caches;

import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class notifCache {

	public Integer action = 0;
	public String id = "";
	public String title = "";
	public String message = "";
	
	public Integer progress_type = 0;
	public Integer progress_percent = 0;
	
	public Integer cur = 0;
	public Integer timeout = 0;

    public Integer notification_type = 0;
    public Integer notification_severity = 0;
    public Integer notification_style = 0;

	public  ArrayList<listItem> response_list = new ArrayList<>();
	public ArrayList<menuNode> menuNodes = new ArrayList<>();

	public String messageDec() {
			
		// Example: "A||B" becomes "A", a newline, then "B"; a message without "||" comes back
		// unchanged.
		return message.replace("||", "\n");
	}
	
	public String messageSpa() {
		
		// Every occurrence is replaced, so "A||B||C" becomes "A B C".
		return message.replace("||", " ");
	}
	
	
	public void printNotif() {

		fool.l("******************************* notif  ->   " + title + "   ****************************************\n" +
                              "id     " + id +  "        " + message  + "\n" +
                              "action :   " + action + "  progress type :  " + progress_type  +  "   percent :   " + progress_percent + "  " +
                              " timeout : " + timeout +  "  severity : " + notification_severity + " style  : " + notification_style +  "   type :  " + notification_type);

		fool.l("   resp count :  " + response_list.size());
		// Each response item is logged by its text only, and each node below by its id only.
		for (listItem s : response_list) {
			fool.l( s.str ) ;
		}

		fool.l(  " nodes count :    " + menuNodes.size());
		for (menuNode n : menuNodes) {
			fool.l( n.id) ;
		}

		fool.l("##########################################################################################################");


	}
	
	
}
