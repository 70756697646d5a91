/*
 * Drives the app-lock screen: it asks for the list of modes, selects the mode that comes back,
 * asks for that mode's apps and hands the grouped lists to the view, showing the loading indicator
 * in between. Clicks toggle an app in the current mode's in-memory selection and schedule a
 * delayed save on the main-thread Handler. attach must run before events can arrive, since it
 * registers with the event bus, and NewApplicationModule must be initialised before any click,
 * since the save is posted through its Handler. Icon loading is passed to the shared
 * LoadImagePresenter.
 */
package com.norvomex.module.applock.theme.presenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.norvomex.module.applock.db.SharedHashMap;
import com.norvomex.module.applock.theme.core.AppAPI;
import com.norvomex.module.applock.theme.core.ModeAPI;
import com.norvomex.module.applock.theme.entities.AppEntity;
import com.norvomex.module.applock.theme.entities.ModeEntity;
import com.norvomex.module.applock.theme.events.GetAppsEvent;
import com.norvomex.module.applock.theme.events.GetModesEvent;
import com.norvomex.module.applock.theme.interfaces.IUpdateController;
import com.norvomex.module.applock.theme.models.AppLockModule;
import com.norvomex.module.applock.theme.models.NewApplicationModule;
import com.norvomex.module.applock.theme.util.Utils;
import com.norvomex.module.applock.theme.views.AnimationImageView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppLockPresenter extends Presenter {
    LoadImagePresenter imagePresenter;

    ModeEntity           mode;
    ArrayList<ModeEntity> modes;
    IUpdateController view;

    AppLockModule module;

    public AppLockPresenter(IUpdateController view) {
        this.view = view;
        imagePresenter = LoadImagePresenter.getInstance();
    }

    @Override
    public void attach(Context context) {
        // The application context is kept instead of the caller's, so the module and image
        // presenter do not keep a shorter-lived caller alive.
        context = context.getApplicationContext();

        super.attach(context);

        module = AppLockModule.getInstance();
        module.setContext(context);

        imagePresenter.attach(context);
    }

    @Override
    public void detach() {

        imagePresenter.detach();
        if (module != null) {
            module.releaseContext();
            module = null;
        }
        super.detach();
    }

    /**
     * Modes arrive in onReceiveModes, which selects one and requests its apps; onReceiveApps then
     * hides the loading indicator.
     */
    public void reloadModes() {
        ModeAPI.getInstance().requestModes();
        view.showLoading();
    }

    public void loadIcon(AnimationImageView imageView, String packageName, boolean refresh) {
        imagePresenter.loadIcon(imageView, packageName, refresh);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "get_app_done")
    public void onReceiveApps(GetAppsEvent event) {
        view.hideLoading();
        view.showApps(event.appGroups);
    }

    public void selectMode(ModeEntity mode) {
        this.mode = mode;

        view.showLoading();
        AppAPI.getInstance().loadApps(mode);
    }

    @Subscriber(tag = "_g_m_e_")
    public void onReceiveModes(GetModesEvent event) {
        mode = event.mode;
        modes = event.modes;
        selectMode(mode);
    }

    /**
     * Flips membership in the mode's in-memory map, loading it from storage on first use: a
     * present package is removed and marked unselected, and an absent one is added with true.
     * Nothing is persisted here.
     */
    public void toggleApp(ModeEntity mode, AppEntity app) {
        SharedHashMap<String, Boolean> selectedApps = mode.getSelectedApps();
        if (selectedApps.containsKey(app.packageName)) {
            selectedApps.remove(app.packageName);
            app.selected = false;
        } else {
            selectedApps.put(app.packageName, true);
            app.selected = true;
        }
    }

    // Only probes the access state; the results are not acted on yet.
    @TargetApi(21)
    public static void checkUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (Utils.needsUsageAccess(context)) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
                if (queryIntentActivities.size() > 0) {
                }
            }
        } else {
            if (!Utils.isAccessGranted(context)) {
            }
        }
    }

    /**
     * The mode whose apps were toggled; a mode switch inside the delay still saves this one.
     */
    ModeEntity toggledMode;

    /**
     * Persists the last toggled mode, which also makes the lock data reload.
     */
    private final Runnable refreshTask = new Runnable() {
        public void run() {
            toggledMode.saveSelection();
        }
    };

    /**
     * mode must already be set by selectMode or onReceiveModes, since toggleApp reads its
     * selection.
     */
    public void onAppClicked(AppEntity app) {
        toggleApp(mode, app);
        toggledMode = mode;
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        final Handler handler = NewApplicationModule.getInstance().getHandler();

        // Cancelling the pending save before reposting merges bursts of clicks: clicks at 0, 400
        // and 900 ms give one save at 1900 ms.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }
}
