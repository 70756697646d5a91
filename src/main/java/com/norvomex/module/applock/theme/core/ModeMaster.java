/*
 * Keeps the modes keyed by name and tracks which one is current, persisted as files. loadModes
 * rebuilds the map from file names in ModeEntity.modeDir, while a marker file in
 * AppConfigure.modeDir holds the current mode's name and is skipped as a mode. setCurrentMode and
 * addMode write to disk, so the directory paths must be set before either is called.
 */
package com.norvomex.module.applock.theme.core;

import android.support.annotation.NonNull;

import com.norvomex.module.applock.db.SharedHashMap;
import com.norvomex.module.applock.theme.entities.ModeEntity;
import com.norvomex.module.applock.theme.util.Utils;

import java.io.File;

public class ModeMaster {

    public SharedHashMap<String, ModeEntity> modes = new SharedHashMap<String, ModeEntity>();
    public ModeEntity currentMode;

    public void loadModes() {
        modes.clear();
        File modesDir = modesDir();
        String[] names = modesDir.list();

        // A missing, unreadable or empty directory yields a fresh "Default" mode that is made
        // current and saved.
        if (names == null || names.length == 0) {
            createDefaultMode();
        } else {

            // The current mode is restored first so that its entity, with its selection loaded, is
            // the one in the map; the loop then skips names already present, such as "Default".
            restoreCurrentMode();

            for (String name : names) {
                if (name.equals("__c_u_r_r_e_n_t__") || modes.containsKey(name)) {
                    continue;
                }

                ModeEntity mode = new ModeEntity(name);
                modes.put(name, mode);
            }
        }
    }

    private void createDefaultMode() {
        ModeEntity defaultMode = new ModeEntity("Default");
        addMode(defaultMode);
        setCurrentMode(defaultMode);
    }

    private File modesDir() {
        return new File(ModeEntity.modeDir);
    }

    @NonNull
    private File currentModeFile() {
        return new File(AppConfigure.modeDir + "__c_u_r_r_e_n_t__");
    }

    private void restoreCurrentMode() {
        File file = currentModeFile();
        String name = Utils.readString(file);

        // With no readable marker, a fresh "Default" mode becomes current.
        if (name == null) {
            createDefaultMode();
        } else {
            //prepare default
            ModeEntity defaultMode = new ModeEntity("Default");
            defaultMode.enabled = true;
            modes.put("Default", defaultMode);

            currentMode = new ModeEntity(name);
            currentMode.enabled = true;
            currentMode.visible = true;
            modes.put(name, currentMode);

            currentMode.loadSelection();
        }
    }

    /**
     * The previous current mode is hidden and stays enabled only if it is "Default". Example:
     * switching from "Work" to "Home" disables Work, while switching away from "Default" leaves it
     * enabled.
     */
    public void setCurrentMode(ModeEntity mode) {
        mode.visible = true;
        mode.enabled = true;

        if (currentMode != null) {
            currentMode.visible = false;
            currentMode.enabled = currentMode.name.equals("Default");
        }

        currentMode = mode;
        currentMode.loadSelection();

        // The name is written so that the next loadModes restores this mode as current.
        File currentModeFile = currentModeFile();
        Utils.writeString(currentModeFile, mode.name);
    }

    /**
     * Replaces any mode with the same name, then saves its selection.
     */
    public void addMode(ModeEntity mode) {
        modes.put(mode.name, mode);
        mode.saveSelection();
    }

}
