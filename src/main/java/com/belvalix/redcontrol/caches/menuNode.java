/*
 * Holds one menu node: ids, type, title, support and enabled flags, an action label and value with
 * its enable and disable values, a list of node actions, and a list of list items with a current
 * index. Both lists are created empty, so callers can iterate them without null checks. printNode
 * writes the node's main fields to the log through fool.l and, for type 12 nodes only, one extra
 * line per action with its id and masks.
 */
package com.belvalix.redcontrol.caches;

import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class menuNode {

	
	public Integer node_id = 0;
    public Integer node_type = 0;
    public String title = "";
    public Boolean is_enabled = false; 
    public Boolean is_supported = false;
    public String id  = "";

    public String action_label = "";
    public Integer action_value = 0;
    /**
     * Defaults mark 1 as the enabled value and 0 as the disabled one until the node data overrides
     * them.
     */
    public Integer enable_value  = 1;
    public Integer disable_value = 0;

    public ArrayList<nodeAction> actions = new ArrayList<>();
    public Integer cur = 0;
    public ArrayList<listItem> arg ;
    
    
    public menuNode() {

         // actions is created at its declaration and arg here, so both lists start empty rather
         // than null.
         arg = new ArrayList<>();
    	
    }



    /**
     * Unboxes node_id, so a null node_id would throw a NullPointerException here.
     */
    public int ninod() {
    	return node_id;
    }
    
    
    public void printNode() {
    
    	fool.l("******************************* MENU   NODE ****************************************\n" +
    			              "ID     " + id + " *****   is_supported " + is_supported + " is_enab : " +
                              is_enabled + "\n" +
    			              "node_id: " + node_id +
    			              "     node_type : " + node_type + "    title : " + title + " \n" +
    			              "action_label :  " + action_label + " action_value :  " + action_value + "  " +
                              "enable_value :  " + enable_value + " ---- disable_value :  " + disable_value + "\n" +
                              "MULTI actions :     with mask  property  " +  actions.size());

    	// Only type 12 lists each action's masks; other types log just the action count above.
    	if (node_type == 12) {
    		for (nodeAction a : actions) {
    			fool.l( a.id + "  " + a.enable_mask + "   "+ a.property_mask ) ;
			}
		}
    	fool.l("##########################################################################################################");
    }
    
}
