/*
 * Singleton that loads modes off the main thread through the event bus. requestModes posts a
 * GetModesEvent; toLoadModes reloads the modes from disk, sorts them by name and posts them with
 * the current mode under "_g_m_e_". A ModeEntity posted under "_m_s_t_" has its selection loaded
 * and is posted back under "_m_l_c_".
 */
package com.norvomex.module.applock.theme.core;

import com.norvomex.module.applock.theme.entities.ModeEntity;
import com.norvomex.module.applock.theme.events.GetModesEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ModeAPI extends API {
    private static final ModeAPI instance = new ModeAPI();

    public static ModeAPI getInstance() {
        return instance;
    }

    private ModeMaster modeMaster;

    public ModeAPI() {
        modeMaster = new ModeMaster();
    }

    public void requestModes() {
        GetModesEvent event = new GetModesEvent();
        eventBus.post(event);
    }

    @Subscriber(mode = ThreadMode.ASYNC, tag = "_m_s_t_")
    public void toLoadModeApps(ModeEntity mode) {
        mode.loadSelection();
        eventBus.post(mode, "_m_l_c_");
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public synchronized void toLoadModes(GetModesEvent event) {
        try {
            modeMaster.loadModes();

        } catch (Exception e) {
            // A failed load is only printed; whatever modes were loaded before the failure are
            // still posted.
            e.printStackTrace();
        }

        ArrayList<ModeEntity> modes = new ArrayList<>();
        modes.addAll(modeMaster.modes.values());
        Collections.sort(modes, BY_NAME);

        event.mode = modeMaster.currentMode;
        event.modes = modes;
        eventBus.post(event, "_g_m_e_");
    }

    /**
     * String.compareTo is case-sensitive, so "Work" sorts before "home".
     */
    static final Comparator<ModeEntity> BY_NAME = new Comparator<ModeEntity>() {
        @Override
        public int compare(ModeEntity first, ModeEntity second) {
            return first.name.compareTo(second.name);
        }
    };
}
