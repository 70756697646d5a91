/*
 * Shows every launcher app in one grid, ignoring the presenter's sections. Confirming saves the
 * picked keys through ApplockCore as the locked packages and closes the screen.
 */
package com.norvomex.module.applock.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.norvomex.module.applock.ApplockCore;
import com.norvomex.module.applock.theme.adapters.guideAdapter;
import com.norvomex.module.applock.theme.entities.AppEntity;
import com.norvomex.module.applock.theme.interfaces.IConfirmHandle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The guide's app picker: the launcher's apps in one grid; the apps picked when confirming become
 * the locked set.
 */
public class GuideActivity extends AppsActivity implements IConfirmHandle {

    private guideAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(R.layout.applock_activity_guide);
        adapter = new guideAdapter(this, presenter);
        ((GridView) findViewById(R.id.applock_guide_apps)).setAdapter(adapter);
        findViewById(R.id.applock_guide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from the static map of the adapter class, not from this
                // adapter instance, and its keys are copied into a new list.
                onConfirm(new ArrayList<String>(guideAdapter.getSelectedMap().keySet()));
            }
        });
        presenter.reloadModes();
    }

    @Override
    public void onConfirm(ArrayList list) {
        // Saving comes before finish, so the locked set is stored by the time the screen closes.
        ApplockCore.getInstance().saveLockedPackages(list, this);
        finish();
    }

    @Override
    public void showApps(ArrayList<ArrayList<AppEntity>> appGroups) {
        // Flattens the groups into one list, group after group, keeping each group's order.
        ArrayList<AppEntity> apps = new ArrayList<>();
        for (ArrayList<AppEntity> group : appGroups) {
            apps.addAll(group);
        }
        adapter.setData(apps, new HashMap<String, Integer>());
    }
}
