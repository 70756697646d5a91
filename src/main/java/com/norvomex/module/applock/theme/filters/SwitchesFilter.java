/*
 * Holds a process-wide map from string keys to integer states.
 */
package com.norvomex.module.applock.theme.filters;

import java.util.HashMap;

public class SwitchesFilter {
    public static final HashMap<String, Integer> switchStates = new HashMap<>();
}
