package com.norvomex.module.applock.theme.models;

import android.content.Context;

/**
 * Holds a Context that callers set and later release by clearing it to null.
 */
public class Module {
    Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void releaseContext() {
        this.context = null;
    }
}
