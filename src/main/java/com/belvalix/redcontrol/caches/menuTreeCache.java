/*
 * Holds one level of a menu tree: its type, node id, flags, and two maps from Integer keys to
 * child and ancestor menuNodes, both created empty by the constructor.
 */
package com.belvalix.redcontrol.caches;

import java.util.HashMap;

public class menuTreeCache {

	public String type = "" ;
	public Integer node_id = 0;
	public HashMap<Integer, menuNode> children_list ;
	public HashMap<Integer, menuNode> ancestor_list ;
	public Boolean is_enabled = false;
	public Boolean is_supported = false;

    public menuTreeCache() {
    	children_list = new HashMap<Integer, menuNode>();
    	ancestor_list = new HashMap<Integer, menuNode>();
    }
}
