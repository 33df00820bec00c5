/*
 * One numbered text entry of a list, with a selection flag.
 */
package com.belvalix.redcontrol.caches;

public class customlistItem {

	public int num ;
	public String str;
	/**
	 * Boxed, so it stays null after the no-argument constructor.
	 */
	public Boolean selected;

	public customlistItem (int a, String t, boolean sel) {
		num = a;
		str=t;
		selected = sel ;
	}

	public customlistItem() {

	}
}
