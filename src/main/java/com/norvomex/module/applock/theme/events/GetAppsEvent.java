/*
 * Carries a mode and the grouped app lists built for it, one inner list per group.
 */
package com.norvomex.module.applock.theme.events;

import com.norvomex.module.applock.theme.entities.AppEntity;
import com.norvomex.module.applock.theme.entities.ModeEntity;

import java.util.ArrayList;

public class GetAppsEvent {
    public ModeEntity                         mode;
    public ArrayList<ArrayList<AppEntity>> appGroups;
}
