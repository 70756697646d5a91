package com.android.launcher3;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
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
import com.norvomex.module.cropview.main.CropBuilder;
import com.norvomex.module.cropview.main.CropPictureView;
import com.norvomex.module.systemsetup.SetupMainActivity;
import com.norvomex.module.systemsetup.SystemSetupWidget;
import com.norvomex.module.widget.time.TextTimeWidget;
import com.norvomex.module.widget.timeweather.TimeWeatherLargeWidget;
import com.norvomex.module.widget.timeweather.TimeWeatherSmallWidget;
import com.norvomex.module.widget.weather.LargeWeatherWidget;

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
        widgetViews.clear();

        addWidget(SystemSetupWidget.class);
        addWidget(TimeWeatherLargeWidget.class);
        addWidget(TimeWeatherSmallWidget.class);
        addWidget(TextTimeWidget.class);
        addWidget(LargeWeatherWidget.class);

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
        addEntry("Crop picture", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropPicture();
            }
        });
    }

    /** The one short example of the crop view: a picture to drag and pinch, saved on OK. */
    private void cropPicture() {
        final CropPictureView crop = new CropPictureView(this, null);
        crop.setPicture(BitmapFactory.decodeResource(getResources(),
                com.norvomex.module.cropview.R.drawable.com_norvomex_module_cropview_drawable_picture_add));
        new AlertDialog.Builder(this).setView(crop)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        crop.saveFinalPicture("crop");
                        say("Saved to " + CropBuilder.getInstance().getFinalPicturePath("crop"));
                    }
                }).show();
    }

    /** Shows the views that a widget of this app hands to the widget service. */
    public static void updateWidgetView(int appWidgetId, RemoteViews views) {
        AppWidgetHostView view = widgetViews.get(appWidgetId);
        if (view != null) {
            view.updateAppWidget(views);
        }
    }

    /** Puts a widget of this provider on the screen; the widget service then has the provider draw it. */
    private void addWidget(Class<?> provider) {
        int appWidgetId = widgetViews.size() + 1;
        AppWidgetHostView view = new AppWidgetHostView(this);
        widgetViews.put(appWidgetId, view);
        screen.addView(view);
        AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, new ComponentName(this, provider));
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
