package com.norvomex.module.locks;

import com.android.launcher3.Launcher;
import com.android.launcher3.Start;
import com.norvomex.module.applock.ApplockCore;
import com.norvomex.module.locks.battery.BatteryService;
import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.keyguard.KeyGuard;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.model.Account;
import com.norvomex.module.locks.themecatch.StorageUtil;

import ivy.news.core.NewsLoader;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The lock module's tests start as a new process would. */
final class LockProcess {

    private LockProcess() {
    }

    /**
     * Robolectric keeps the app's statics from one test to the next: clears the lock module's (with
     * its screens'), the app lock's and the news page's, once the loads that use them have ended, and
     * starts the Launcher.
     */
    static Launcher start() throws Exception {
        // Clearing while a load still runs would let that load fill the statics again or use the
        // cleared ones.
        Start.awaitRequests();
        // With the instance null, the next getInstance builds a fresh manager.
        ReflectionHelpers.setStaticField(LockWidgetManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LockWidgetManager.class, "popupView", null);
        ReflectionHelpers.setStaticField(LockWidgetManager.class, "newsBuilder", null);
        ReflectionHelpers.setStaticField(LocalDB.class, "prefs", null);
        ReflectionHelpers.setStaticField(StorageUtil.class, "preferences", null);
        // The maps are emptied rather than set to null: the fields stay in use, and only their
        // contents go.
        ReflectionHelpers.<Map<?, ?>>getStaticField(Account.class, "accounts").clear();
        ReflectionHelpers.setStaticField(KeyGuard.class, "container", null);
        ReflectionHelpers.setStaticField(KeyGuard.class, "screenView", null);
        ReflectionHelpers.setStaticField(BatteryService.class, "container", null);
        ReflectionHelpers.setStaticField(BatteryService.class, "batteryView", null);
        // The app lock's singleton stays, and only its context is dropped.
        ReflectionHelpers.setField(ApplockCore.getInstance(), "appContext", null);
        ReflectionHelpers.setStaticField(com.norvomex.module.applock.db.LocalDB.class, "preferences", null);
        ReflectionHelpers.setStaticField(ivy.news.utils.LocalDB.class, "prefs", null);
        ReflectionHelpers.setStaticField(NewsLoader.class, "tagTitles", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(NewsLoader.class, "articleCache").clear();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The Launcher's start-up work runs before the test begins.
        Start.settle();
        return launcher;
    }
}
