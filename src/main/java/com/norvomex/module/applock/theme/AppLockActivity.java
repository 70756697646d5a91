/*
 * Shows the launcher's apps as sectioned rows in a vertical RecyclerView whose adapter shares the
 * presenter that AppsActivity created.
 */
package com.norvomex.module.applock.theme;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norvomex.module.applock.theme.adapters.AppLockListAdapter;
import com.norvomex.module.applock.theme.entities.AppEntity;
import com.norvomex.module.applock.theme.views.RecyclerScroller;

import java.util.ArrayList;

/**
 * The app-lock list: the launcher's apps in their sections; tapping one locks or unlocks it.
 */
public class AppLockActivity extends AppsActivity {

    private AppLockListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the adapter is built, because show sets the presenter passed to the
        // adapter and finds the loading view.
        show(R.layout.applock_activity_list);
        RecyclerView list = (RecyclerView) findViewById(R.id.applock_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppLockListAdapter(this, new RecyclerScroller(list, true), presenter);
        list.setAdapter(adapter);
        // Starts the load whose groups arrive in showApps and replace the adapter's entities.
        presenter.reloadModes();
    }

    @Override
    public void showApps(ArrayList<ArrayList<AppEntity>> appGroups) {
        adapter.setEntities(appGroups);
    }
}
