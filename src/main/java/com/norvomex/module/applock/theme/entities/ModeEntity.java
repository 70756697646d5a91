/*
 * Keeps one mode's set of selected package names, stored as a single string of names joined by
 * ';'. getSelectedApps loads the set lazily; callers edit the returned map and then call
 * saveSelection, which writes the string and makes the lock data reload.
 */
package com.norvomex.module.applock.theme.entities;

import android.util.Log;

import com.norvomex.module.applock.ApplockCore;
import com.norvomex.module.applock.db.LocalDB;
import com.norvomex.module.applock.db.SharedHashMap;
import com.norvomex.module.applock.theme.core.AppConfigure;
import com.norvomex.module.applock.theme.models.NewApplicationModule;

import java.util.Set;

public class ModeEntity {
    public static final String modeDir       = AppConfigure.modeDir;

    public String  name;
    public boolean enabled;
    public boolean visible;
    private boolean loaded = false;

    private final SharedHashMap<String, Boolean> selectedApps = new SharedHashMap<>();

    public ModeEntity() {
    }

    public ModeEntity(String name) {
        this.name = name;
    }

    /**
     * Returns false without writing when the name is null or empty; otherwise the name is unused,
     * as every mode shares one storage key.
     */
    public boolean saveSelection() {
        if (this.name == null || this.name.length() <= 0) {
            return false;
        }

        StringBuilder sb = new StringBuilder();

        if (selectedApps.size() > 0) {
            Set<String> keys = selectedApps.keySet();
            for (String key : keys) {
                Log.e("apps", key);
                // Only keys starting with "c" are written to the stored string.
                if (key.startsWith("c")) {
                    sb.append(key).append(';');
                }
            }
            // drop the trailing separator
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
        }
        Log.e("apps", sb.toString() + "---");
        // Example: keys "com.a" and "com.b" store "com.a;com.b" (or the reverse, following key
        // order); an empty selection stores an empty string.
        LocalDB.putValue(NewApplicationModule.getInstance().getContext(), LocalDB.APPS_LOCKED_APPS, sb.toString());
        LocalDB.flush(NewApplicationModule.getInstance().getContext());
        ApplockCore.instance.getUpdateLockData().reloadLockData();
        return true;
    }

    public boolean loadSelection() {
        if (this.name == null || this.name.length() <= 0) {
            return false;
        }

        String value = LocalDB.getString(NewApplicationModule.getInstance().getContext(), LocalDB.APPS_LOCKED_APPS, null);
        boolean done = true;
        // Set before reading, so when nothing is stored the method returns false, yet
        // getSelectedApps does not retry.
        loaded = true;

        if (value != null) {
            String[] items = value.split(";");
            for (String packageName : items) {
                selectedApps.put(packageName, done);
            }
        } else done = false;

        return done;
    }

    public SharedHashMap<String, Boolean> getSelectedApps() {
        if (!loaded) loadSelection();
        return selectedApps;
    }
}
