package com.android.launcher3.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the host launcher's widget base. The widgets use two sets of hook names: each
 * hook of one set calls its twin by default, so a widget overrides whichever set it knows.
 */
public class LauncherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createRemoteViews(context, appWidgetId);
            if (views != null) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        onWidgetDisabled(context);
    }

    protected RemoteViews createRemoteViews(Context context, int appWidgetId) {
        return buildRemoteViews(context, appWidgetId);
    }

    protected RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        return null;
    }

    protected void onWidgetEnabled(Context context) {
        startUpdateService(context);
    }

    protected void onWidgetDisabled(Context context) {
        stopUpdateService(context);
    }

    protected void startUpdateService(Context context) {
    }

    protected void stopUpdateService(Context context) {
    }

    /** Redraws every instance of this widget. */
    protected void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
    }

    protected void updateWidget(Context context) {
        updateWidgets(context);
    }
}
