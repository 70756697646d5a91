package com.norvomex.module.applock.interfaces;

/**
 * The host's answer when a locked package comes to the front, e.g. showing its unlock screen.
 */
public interface IOnLockHandler {
    /**
     * Called from the lock watcher's main-thread poll, each time the package newly comes to the
     * front.
     */
    void onLock(String packageName);
}
