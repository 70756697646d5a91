/*
 * Picks recommended packages out of the shared package map, in the order given by
 * getRecommendedPackages. Each becomes a type 0 entry labelled from its ResolveInfo and is removed
 * from the map, so later filters skip it.
 */
package com.norvomex.module.applock.theme.filters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.norvomex.module.applock.theme.entities.AppEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendsFilter {
    public ArrayList<AppEntity> collectRecommended(Context context, HashMap<String, ResolveInfo> packageNameMap) {
        ArrayList<AppEntity> recommendApps = new ArrayList<>();
        String[] recommendPnames = getRecommendedPackages();

        final PackageManager pm = context.getPackageManager();
        for (String packageName : recommendPnames) {
            if (packageNameMap.containsKey(packageName)) {
                final AppEntity entity = new AppEntity();
                // remove returns the ResolveInfo whose key was checked just above, so it is
                // non-null here.
                entity.label = packageNameMap.remove(packageName).loadLabel(pm).toString();
                entity.packageName = packageName;
                entity.type = 0;
                recommendApps.add(entity);
            }
        }
        return recommendApps;
    }

    @NonNull
    public static String[] getRecommendedPackages() {
        // The list is empty, so collectRecommended returns an empty list and leaves the map
        // untouched.
        return new String[]{};
    }
}
