/*
 * Builds the app sections shown for locking and loads app icons. scanApps queries launcher
 * activities, keeps one entry per package other than this app's own, and hands that map to three
 * filters whose results become the sections in order: recommended, system, third-party.
 * buildSections returns new lists on each call with every section ordered locked-first and each
 * entity's selected flag set; the entity objects are shared with the cached sections. getAppIcon
 * serves icons from AppImageManager's cache and loads and caches them on a miss.
 */
package com.norvomex.module.applock.theme.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvomex.module.applock.theme.entities.AppEntity;
import com.norvomex.module.applock.theme.filters.RecommendsFilter;
import com.norvomex.module.applock.theme.filters.SwitchesFilter;
import com.norvomex.module.applock.theme.filters.SystemsFilter;
import com.norvomex.module.applock.theme.filters.ThirdPartiesFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppMaster {

    private ArrayList<ArrayList<AppEntity>> sections;


    /**
     * True until scanApps has run once; sections that are empty lists still count as loaded.
     */
    public boolean isEmpty() {
        return sections == null;
    }


    public Bitmap getAppIcon(Context context, String packageName) {
        Bitmap iconBitmap = null;

        try {
            String key = PREFIX_ICON + packageName;
            iconBitmap = AppImageManager.getBitmap(key);

            if (iconBitmap == null) {
                PackageManager pm = context.getPackageManager();

                // These packages get a bundled drawable instead of the installed app's icon, which
                // is taken to be a BitmapDrawable.
                if (SwitchesFilter.switchStates.containsKey(packageName)) {
                    int rid = SwitchesFilter.switchStates.get(packageName);
                    Resources res = context.getResources();
                    Drawable drawable = res.getDrawable(rid);
                    iconBitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
                    if (drawable instanceof BitmapDrawable) {
                        iconBitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        // An adaptive or vector icon is drawn into a bitmap of its own size.
                        iconBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        drawable.setBounds(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
                        drawable.draw(new Canvas(iconBitmap));
                    }
                }

                AppImageManager.putBitmap(key, iconBitmap);
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
            iconBitmap = null;
        }

        return iconBitmap;
    }

    private static final String PREFIX_ICON = "_icon_";

    public void scanApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> launcherActivities = pm.queryIntentActivities(intent, 0);

        HashMap<String, ResolveInfo> infoMap = new HashMap<>(launcherActivities.size());
        for (ResolveInfo info : launcherActivities) {
            String packageName = info.activityInfo.packageName;
            // A package with several launcher activities keeps the last one listed, so each
            // package appears once.
            infoMap.put(packageName, info);
        }

        launcherActivities.clear();

        // This app is removed so it never appears among the apps to lock.
        infoMap.remove(context.getPackageName());
        ArrayList<ArrayList<AppEntity>> sections = new ArrayList<>();

        // This order fixes the section indices; partitionByLock sorts only the last one, the third
        // parties, by label.
        sections.add(new RecommendsFilter().collectRecommended(context, infoMap));

        sections.add(new SystemsFilter().collectSystemApps(context, infoMap));

        sections.add(new ThirdPartiesFilter().collectThirdParties(context, infoMap));

        this.sections = sections;
    }

    public ArrayList<ArrayList<AppEntity>> buildSections(HashMap<String, Boolean> lockedSet) {
        // Both this clone and the per-section clones copy lists only, so reordering them leaves
        // the cached sections in scan order.
        @SuppressWarnings("unchecked") ArrayList<ArrayList<AppEntity>> sections = (ArrayList<ArrayList<AppEntity>>) this.sections.clone();

        int sectionCount = sections.size();
        for (int s = 0; s < sectionCount; s++) {
            @SuppressWarnings("unchecked") ArrayList<AppEntity> section = (ArrayList<AppEntity>) sections.get(s).clone();

            partitionByLock(lockedSet, section, s == sectionCount - 1);

            sections.set(s, section);
        }

        return sections;
    }

    /**
     * Stable partition: locked apps first, then unlocked, each group keeping the order it had.
     * Example: [A, B, C] with B locked becomes [B, A, C].
     */
    private void partitionByLock(HashMap<String, Boolean> lockedSet, ArrayList<AppEntity> section, boolean lastSection) {
        ArrayList<AppEntity> unlockedApps = new ArrayList<>();
        ArrayList<AppEntity> lockedApps = new ArrayList<>();

        if (lastSection) {
            Collections.sort(section, ThirdPartiesFilter.labelComparator);
        }

        for (AppEntity entity : section) {
            if (lockedSet.containsKey(entity.packageName)) {
                entity.selected = true;
                lockedApps.add(entity);

            } else {
                entity.selected = false;
                unlockedApps.add(entity);
            }
        }

        section.clear();
        section.addAll(lockedApps);
        section.addAll(unlockedApps);
    }
}
