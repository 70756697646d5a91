package com.norvomex.module.applock.interfaces;

/**
 * Told by the host that the user unlocked this package, so that it is let through until it leaves
 * the front.
 */
public interface IUnlockHandle {
    /**
     * Only one package passes at a time, and only until another comes to the front.
     */
    void onUnlock(String packageName);
}
