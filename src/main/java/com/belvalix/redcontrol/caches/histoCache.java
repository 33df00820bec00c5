/*
 * Holds one histogram snapshot: count arrays for red, green, blue, luma and gio, clip counts
 * overall and per colour, column counts, types and status text. checkLuma is the only logic and
 * works on the arrays in place.
 */
package com.belvalix.redcontrol.caches;

public class histoCache {	
	
	public Integer num_cols = 0;
	public Integer max_val_per_col = 0;
	public Integer bottom_clip = 0;
	public Integer top_clip = 0;
	public Integer bottom_clip_r = 0;
	public Integer top_clip_r = 0;
	public Integer bottom_clip_g = 0;
	public Integer top_clip_g = 0;
	public Integer bottom_clip_b = 0;
	public Integer top_clip_b = 0;
	public Integer[] red ;
	public Integer[] green ;
	public Integer[] blue ;
	public Integer[] luma ;
	public Integer[] gio ;
	public String str = "";
	public String status = "";
	public String abbr = "";
	public Integer num_types = 0;
	public Integer[] types ;
	public Integer num_gio_cols = 0;

	/**
	 * Every array starts at length zero, so loops over them and checkLuma run safely before any
	 * data is filled in.
	 */
	public histoCache() {
		red = new Integer[0];
		green = new Integer[0];
		blue = new Integer[0];
		luma = new Integer[0];
		gio = new Integer[0];
		types = new Integer[0];

	}


	// When no luma data arrived, derive it as the average of the RGB channels.
	public void checkLuma() {
		Integer luretta = 0 ;
		// The sum is the only test for missing luma, so an all-zero luma array counts as absent
		// too and gets replaced.
		for (Integer lu : luma) luretta +=lu ;
		if (luretta == 0) {
			// If the three channels differ in length, nothing is derived and luma stays as it was.
			if (red.length == blue.length && red.length == green.length) {
				luma = new Integer[red.length];
				for (luretta=0;luretta < red.length ; luretta++) {
					// Integer division truncates: red 10, green 11, blue 12 gives 33/3 = 11, while
					// 1, 1, 2 gives 4/3 = 1.
					luma[luretta] =
							(red[luretta] + blue[luretta] + green[luretta])/3 ;
				}
			}
		}
	}




}
