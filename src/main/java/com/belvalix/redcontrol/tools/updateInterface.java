package com.belvalix.redcontrol.tools;

import java.util.ArrayList;

/**
 * Implemented by views that refresh when camera parameters change; params holds the ids that
 * changed, the return is a short status text for the log.
 */
public interface updateInterface {
    String updatedParams(ArrayList<String> params);
}
