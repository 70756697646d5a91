package com.norvomex.module.applock.theme.interfaces;

import com.norvomex.module.applock.theme.entities.AppEntity;

import java.util.ArrayList;

/**
 * View contract adding display of grouped app lists to the loading indicator methods.
 */
public interface IUpdateController extends IController {
    void showApps(ArrayList<ArrayList<AppEntity>> appGroups);
}
