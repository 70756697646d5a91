/*
 * Base for presenters: attach stores a Context and registers with the default EventBus so
 * @Subscriber methods get events; detach unregisters and drops the Context.
 */
package com.norvomex.module.applock.theme.presenter;

import android.content.Context;

import org.simple.eventbus.EventBus;

public class Presenter {
    protected Context  context;
    protected EventBus eventBus;

    public Presenter() {
        eventBus = EventBus.getDefault();
    }

    public void attach(Context context) {
        this.context = context;
        eventBus.register(this);
    }

    public void detach() {
        eventBus.unregister(this);
        context = null;
    }
}
