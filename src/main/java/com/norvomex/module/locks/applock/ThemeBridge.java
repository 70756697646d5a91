/*
 * Process-wide static holders for a theme context, the active bridge that ThemeBridgeImpl.init
 * publishes, and two flags.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;

public class ThemeBridge {

    public static Context context = null;
    public static IThemeBridge bridge = null;
    public static boolean enabled=false;
    public static boolean loaded=false;
}
