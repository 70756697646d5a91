/*
 * Turns every entry left in the package map into an app entry and then empties the map, so
 * packages that other filters removed beforehand do not appear. Non-system apps (type 2) come
 * first, sorted by label, followed by apps whose ApplicationInfo has FLAG_SYSTEM set (type 3),
 * also sorted by label.
 */
package com.norvomex.module.applock.theme.filters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norvomex.module.applock.theme.entities.AppEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ThirdPartiesFilter {
    public static final Comparator<AppEntity> labelComparator = new Comparator<AppEntity>() {
        public int compare(AppEntity first, AppEntity second) {
            // Case-sensitive String ordering, so "Zoo" sorts before "apple".
            return first.label.compareTo(second.label);
        }
    };

    public ArrayList<AppEntity> collectThirdParties(Context context, HashMap<String, ResolveInfo> packageNameMap) {

        final ArrayList<AppEntity> thirdPartApps = new ArrayList<>();
        final ArrayList<AppEntity> systemApps    = new ArrayList<>();
        final PackageManager       pm            = context.getPackageManager();

        for (ResolveInfo info : packageNameMap.values()) {
            final AppEntity app = new AppEntity();
            app.label = info.loadLabel(pm).toString();
            app.packageName = info.activityInfo.packageName;

            if (isSystemApp(info)) {
                app.type = 3; /* user system attr */
                systemApps.add(app);
            } else {
                app.type = 2; /* user non-system attr */
                thirdPartApps.add(app);
            }
        }

        // The map is consumed here; callers reading it afterwards find it empty.
        packageNameMap.clear();

        Collections.sort(thirdPartApps, labelComparator);

        Collections.sort(systemApps, labelComparator);
        thirdPartApps.addAll(systemApps);
        systemApps.clear();
        return thirdPartApps;
    }

    private boolean isSystemApp(ResolveInfo info) {
        // Tests the FLAG_SYSTEM bit of the owning application's flags.
        return (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
