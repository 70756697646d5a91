/*
 * Singleton that loads app lists and icons off the main thread through the event bus. loadApps
 * posts a GetAppsEvent that toLoadApps receives on a background thread; it scans installed apps
 * once, splits them by the mode's locked set and posts the result under "get_app_done". loadIcon
 * queues package names on a worker that loads each icon and posts it under "_get_ic_done". Both
 * paths use context and eventBus, which are set only by init.
 */
package com.norvomex.module.applock.theme.core;

import com.core.async.QueuedExecutor;
import com.norvomex.module.applock.db.SharedHashMap;
import com.norvomex.module.applock.theme.entities.ModeEntity;
import com.norvomex.module.applock.theme.events.GetAppsEvent;
import com.norvomex.module.applock.theme.events.GetIconEvent;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppAPI extends API {
    private static final AppAPI instance = new AppAPI();

    public static AppAPI getInstance() {
        return instance;
    }

    private AppMaster appMaster;
    private QueuedExecutor<String> iconExecutor;

    public AppAPI() {
        appMaster = new AppMaster();


        iconExecutor = new QueuedExecutor<String>() {
            @Override
            public void onNext(String packageName) {
                fetchIcon(packageName);
            }

            void fetchIcon(String packageName) {
                GetIconEvent event = new GetIconEvent();
                event.icon = appMaster.getAppIcon(context, packageName);
                event.packageName = packageName;
                eventBus.post(event, "_get_ic_done");
            }

            @Override
            public boolean onDone() {
                return false;
            }
        };

        iconExecutor.start();
    }

    public void loadApps(ModeEntity mode) {
        GetAppsEvent event = new GetAppsEvent();
        event.mode = mode;
        eventBus.post(event);
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void toLoadApps(GetAppsEvent event) {
        // The scan runs only on the first request; later requests reuse the cached sections, so
        // apps installed afterwards are not listed.
        if (appMaster.isEmpty()) {
            appMaster.scanApps(context);
        }

        SharedHashMap<String, Boolean> lockedSet = event.mode.getSelectedApps();
        // Each call gets fresh list copies ordered locked-first, but the entities' selected flags
        // are set on objects shared with the cache.
        event.appGroups = appMaster.buildSections(lockedSet.getBackingMap());
        eventBus.post(event, "get_app_done");
    }

    public void loadIcon(String packageName) {
        iconExecutor.enqueue(packageName);
    }
}
