/*
 * Builds the list of system apps offered for locking, all with type 1, and removes each listed
 * package from the shared package map so later filters skip it. The phone and system UI entries
 * come first and are always added, with labels from string resources, whether or not the map holds
 * them. The others follow in array order only when the map contains them, labelled from their
 * ResolveInfo.
 */
package com.norvomex.module.applock.theme.filters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norvomex.module.applock.theme.R;
import com.norvomex.module.applock.theme.entities.AppEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemsFilter {
    public ArrayList<AppEntity> collectSystemApps(Context context, HashMap<String, ResolveInfo> packageNameMap) {

        final ArrayList<AppEntity> systemApps = new ArrayList<>();
        {
            // Pairs of package name then label: an even index holds the package and the next index
            // its label, hence the step of 2.
            String[] pnames = new String[]{
                    "com.android.phone", context.getString(R.string.system_app_phone),
                    "com.android.systemui", context.getString(R.string.system_app_systemui),
            };
            for (int i = 0; i < pnames.length; i += 2) {
                AppEntity app = new AppEntity();
                app.type = 1;
                app.label = pnames[i + 1];
                app.packageName = pnames[i];
                systemApps.add(app);

                // Removed even when the map lacks the key, in which case the call changes nothing.
                packageNameMap.remove(pnames[i]);
            }

        }

        String[] pnames = new String[]{
                "com.sec.android.gallery3d",
                "com.android.gallery3d",
                "com.android.gallery",
                "com.android.contacts",
                "com.android.vending",
                "com.android.email",
                "com.android.settings",
        };

        final PackageManager pm = context.getPackageManager();
        for (String packageName : pnames) {
            if (packageNameMap.containsKey(packageName)) {
                final AppEntity app = new AppEntity();
                app.label = packageNameMap.remove(packageName).loadLabel(pm).toString();
                app.packageName = packageName;
                app.type = 1; /* system attr */
                systemApps.add(app);
            }
        }

        return systemApps;
    }
}
