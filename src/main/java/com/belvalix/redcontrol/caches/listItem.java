/*
 * Pairs an integer with a text label; the empty constructor leaves the text null.
 */
package com.belvalix.redcontrol.caches;

public class listItem {

	public int num ;
	public String str;

	public listItem (int a, String t) {
		num = a;
		str=t;
	}

	public listItem() {

	}
}
