package com.android.launcher3;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norvomex.module.clean.CleanManager;
import com.norvomex.module.clean.Huojian;
import com.norvomex.module.systemsetup.SetupMainActivity;
import com.norvomex.module.systemsetup.SystemSetupWidget;

/**
 * Stand-in for the launcher that loads the modules: it starts them as the launcher does, answers
 * their host callbacks with a toast, shows the home-screen widgets and lists one entry per module
 * screen.
 */
public class Launcher extends Activity {

    /** The widgets on the home screen, keyed by their widget id. */
    private static final SparseArray<AppWidgetHostView> widgetViews = new SparseArray<>();

    private LinearLayout screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(screen);
        setContentView(scroll);

        addWidget(SystemSetupWidget.class);

        addEntry("Quick settings", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupMainActivity.start(Launcher.this, true, true, new SetupMainActivity.OnItemClick() {
                    @Override
                    public void onAppManagerClick() {
                        say("Launcher opens its app manager");
                    }

                    @Override
                    public void onPrivacyDesktopClick() {
                        say("Launcher opens its privacy desktop");
                    }
                });
            }
        });
        addEntry("Clean", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanManager.getInstance().launchCleanActivity(Launcher.this, new Huojian.CallbackListener() {
                    @Override
                    public void onCleanFinished() {
                        say("Launcher: clean finished");
                    }
                });
            }
        });
    }

    /** Shows the views that a widget of this app hands to the host. */
    public static void updateWidgetView(int appWidgetId, RemoteViews views) {
        AppWidgetHostView view = widgetViews.get(appWidgetId);
        if (view != null) {
            view.updateAppWidget(views);
        }
    }

    private void addWidget(Class<?> provider) {
        int appWidgetId = widgetViews.size() + 1;
        ComponentName component = new ComponentName(this, provider);
        AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, component);
        AppWidgetHostView view = new AppWidgetHostView(this);
        widgetViews.put(appWidgetId, view);
        screen.addView(view);
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
    }

    private void addEntry(String title, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(action);
        screen.addView(button);
    }

    private void say(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
