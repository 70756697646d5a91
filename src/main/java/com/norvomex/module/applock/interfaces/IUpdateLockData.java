package com.norvomex.module.applock.interfaces;

/**
 * Told that the saved list of locked packages changed, so that it reads the list again.
 */
public interface IUpdateLockData {
    /**
     * Replaces the whole list; a package already in front is checked again only after it leaves.
     */
    void reloadLockData();
}
