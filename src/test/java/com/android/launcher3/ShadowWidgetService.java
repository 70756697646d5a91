package com.android.launcher3;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's widget manager with the part of the system's widget service that it lacks: a
 * bound widget's provider is told to draw it, each update of this test's app reaches the host's
 * widget view, and an update by provider reaches all its widgets.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetService extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        super.updateAppWidget(appWidgetId, views);
        // The context is read by reflection from the shadow this class extends.
        Context context = ReflectionHelpers.getField(this, "context");
        if (context.getApplicationContext() == RuntimeEnvironment.getApplication()) { // not an earlier test's services, still running
            Launcher.updateWidgetView(appWidgetId, views);
        }
    }

    /** Binds the widget, then, as the system does, tells its provider it is enabled (the first of its widgets) and to update. */
    @Implementation
    @Override
    protected boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName provider) {
        // Counted before binding; afterwards the new id is among them and first would never be
        // true.
        boolean first = getAppWidgetIds(provider).length == 0;
        boolean allowed = super.bindAppWidgetIdIfAllowed(appWidgetId, provider);
        if (first) {
            deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        }
        // Names only the new widget, so the provider's other widgets are not asked to redraw.
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
        return allowed;
    }

    private static void deliver(ComponentName provider, Intent intent) {
        // Posted to the main looper, so the provider runs when the test next idles it, after the
        // bind has returned, as with a broadcast.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // A new provider instance for each delivery; its class needs an accessible
                // no-argument constructor.
                AppWidgetProvider receiver = (AppWidgetProvider) Class.forName(provider.getClassName()).getDeclaredConstructor().newInstance();
                receiver.onReceive(RuntimeEnvironment.getApplication(), intent.setComponent(provider));
            } catch (ReflectiveOperationException e) {
                // Thrown on the main looper, so a provider that cannot be built fails the test
                // when the looper runs.
                throw new IllegalStateException(e);
            }
        });
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Each id goes through updateAppWidget(int, RemoteViews), so every widget of the provider
        // also reaches the host's view.
        for (int appWidgetId : getAppWidgetIds(provider)) {
            updateAppWidget(appWidgetId, views);
        }
    }
}
