package me.xiaopan.sketch;

import android.content.Context;

/**
 * Stand-in for the Sketch image loader, with the short member names that the code calls: a(Context)
 * gives the one loader of the process, a() its configuration, a(boolean) turns its debug log on or
 * off.
 */
public class Sketch {

    private static Sketch instance;
    private static boolean debugMode;
    private final Configuration configuration = new Configuration();

    public static synchronized Sketch a(Context context) {
        if (instance == null) {
            instance = new Sketch();
        }
        return instance;
    }

    public static void a(boolean debug) {
        debugMode = debug;
    }

    public Configuration a() {
        return configuration;
    }
}
