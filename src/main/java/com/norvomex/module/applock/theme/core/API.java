/*
 * Base for event-driven services: init stores the context and registers this object on the default
 * EventBus, and it must run before any post.
 */
package com.norvomex.module.applock.theme.core;

import android.content.Context;

import org.simple.eventbus.EventBus;

public class API {

    protected Context context;
    protected EventBus eventBus;

    public void init(Context context) {
        this.context = context;

        this.eventBus = EventBus.getDefault();
        this.eventBus.register(this);
    }
}
