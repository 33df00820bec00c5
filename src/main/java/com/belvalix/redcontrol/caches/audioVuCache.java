/*
 * Holds audio meter display state as a visibility flag and three Integer arrays that start empty.
 */
package com.belvalix.redcontrol.caches;

public class audioVuCache {

 	public Boolean show_audio_vu_meters = false;
 	public Integer[] input_db = {};
 	public Integer[] input_state={};
 	public Integer[] headphone={};


}
