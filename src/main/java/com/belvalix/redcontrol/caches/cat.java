/*
 * Holds one category with its keywords, position and the total category count, and turns the
 * position into a hue.
 */
package com.belvalix.redcontrol.caches;

public class cat {
	public String id  = "";
	public String[] keyw  ;
	public Integer order = 0;
	public Integer items = 0;
	public float  catfil ;
	public Integer catCount = 1;

	public cat(String s, String[] stn, Integer ord, Integer cc) {
		id=s;
		keyw=stn;
		order = ord ;
		catCount = cc;
	}

	// Spreads categories around the colour wheel by their position, in degrees.
	public float hue( ) {

			// Example: catCount 4 and order 1 give partial 2, so hue is 1/2 minus 0.1 = 0.4,
			// returned as 144 degrees; a zero partial is treated as 1.
			float partial = catCount / (order + 1f);
			float hue = (1f / (partial==0?1:partial)) - 0.1f;
			if (hue < 0f) hue += 1.0f;
			if (hue>1) hue -=1.0f;
		return hue * 360f;
	}

}
