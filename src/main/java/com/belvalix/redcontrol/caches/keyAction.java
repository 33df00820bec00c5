/*
 * Holds id, type and argument strings plus an action code that defaults to -1.
 */
package com.belvalix.redcontrol.caches;

public class keyAction {

    public String id  = "";
    public String type  = "";
    public String argument  = "";
    public Integer action = -1;
}
