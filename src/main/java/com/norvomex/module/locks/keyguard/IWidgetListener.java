package com.norvomex.module.locks.keyguard;

/**
 * Callback the lock UI uses to ask its owner to tear down the overlay.
 */
public interface IWidgetListener {
    /**
     * Called when the lock widget should be closed.
     */
    public void onEvent();
}
