/*
 * Holds one node action with its id, label, enable and property masks, and an integer setting
 * whose value defaults to -1 with has_set_int false.
 */
package com.belvalix.redcontrol.caches;

public class nodeAction {
	
	public Integer enable_mask = 0 ;
	public Integer property_mask = 0 ;
	public String id = "";
	public String label = "";
	public Boolean has_set_int = false ;
	public Boolean has_set_str = false ;
	public Integer set_int_val = -1 ;

	public nodeAction() {
		

	}

}
