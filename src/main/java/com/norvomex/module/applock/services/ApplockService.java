/*
 * Runs as a started service that polls the foreground package every 500 ms on the main thread and
 * calls the host's lock handler when a locked package newly reaches the front. onCreate registers
 * the service with ApplockCore as both lock-data listener and unlock handler, loads the locked set
 * and starts the poll, which reposts itself until onDestroy removes it. The poll and the host
 * callbacks share three things: the locked map, the last foreground package and the one package
 * currently let through.
 */
package com.norvomex.module.applock.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norvomex.module.applock.ApplockCore;
import com.norvomex.module.applock.db.SharedHashMap;
import com.norvomex.module.applock.gettopmanager.GetTopAppUseCase;
import com.norvomex.module.applock.gettopmanager.privideTopCase;
import com.norvomex.module.applock.interfaces.IUnlockHandle;
import com.norvomex.module.applock.interfaces.IUpdateLockData;

/**
 * The lock watcher: polls the foreground app and hands a locked package that comes to the front to
 * the host's IOnLockHandler. A package the host reports unlocked passes until it leaves the front.
 */
public class ApplockService extends Service implements IUpdateLockData, IUnlockHandle {

    /**
     * Milliseconds between polls, counted from the end of the previous check.
     */
    private static final long POLL_INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GetTopAppUseCase topApp;
    private volatile SharedHashMap lockedPackages;
    /**
     * Set by onUnlock and cleared in check once that package has been on top and then been
     * replaced.
     */
    private String unlockedPackage;
    private String lastTop;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            check(topApp.getTopPackage());
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ApplockCore core = ApplockCore.getInstance();
        core.setUpdateLockData(this);
        core.setUnlockHandler(this);
        topApp = privideTopCase.getInstance().createUseCase(
                (ActivityManager) getSystemService(ACTIVITY_SERVICE), Build.VERSION.SDK_INT <= 19, this);
        reloadLockData();
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /** Acts when the foreground package changes; an unknown one (null) changes nothing. */
    private void check(String top) {
        // Only a change of foreground app counts, so repeated polls of the same app never prompt
        // again.
        if (top == null || top.equals(lastTop)) {
            return;
        }
        // For example, with A locked and onUnlock("A") called, A passes when it comes to the
        // front; when B replaces it the pass is dropped, so A's next return calls onLock again.
        if (lastTop != null && lastTop.equals(unlockedPackage)) {
            unlockedPackage = null;
        }
        lastTop = top;
        // Read once into a local so that the null test and the lookup use the same map, even if
        // reloadLockData swaps it meanwhile.
        SharedHashMap locked = lockedPackages;
        if (locked != null && locked.containsKey(top) && !top.equals(unlockedPackage)) {
            ApplockCore.getInstance().getOnLockHandler().onLock(top);
        }
    }

    @Override
    public void reloadLockData() {
        lockedPackages = ApplockCore.getInstance().getLockedPackages(this);
    }

    @Override
    public void onUnlock(String packageName) {
        unlockedPackage = packageName;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
