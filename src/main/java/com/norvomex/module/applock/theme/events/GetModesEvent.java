/*
 * Carries the list of modes plus the one mode to select.
 */
package com.norvomex.module.applock.theme.events;

import com.norvomex.module.applock.theme.entities.ModeEntity;

import java.util.ArrayList;

public class GetModesEvent {
    public ArrayList<ModeEntity> modes;
    public ModeEntity mode;
}
