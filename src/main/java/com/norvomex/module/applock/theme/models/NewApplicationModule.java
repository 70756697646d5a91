/*
 * Process-wide holder of an application Context and a main-thread Handler. Both are created by
 * init, which also hands the same Context to AppLockModule.
 */
package com.norvomex.module.applock.theme.models;

import android.content.Context;
import android.os.Handler;

public class NewApplicationModule {
    private static NewApplicationModule instance;

    final Context context;
    final Handler handler;

    /**
     * Returns null until init has run.
     */
    public static NewApplicationModule getInstance() {
        return instance;
    }

    private NewApplicationModule(Context context) {
        this.context = context;
        // Runnables posted through this Handler run on the main thread.
        this.handler = new Handler(context.getMainLooper());
    }

    public final Context getContext() {
        return this.context;
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public static void init(Context context) {
        instance = new NewApplicationModule(context);
        AppLockModule.getInstance().setContext(context);
    }
}
