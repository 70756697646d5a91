/*
 * onCreate readies the app-lock core and the lock widget manager before it adds any widget, entry
 * or switch. The locked package then travels from onLock, which keeps it in lockedPackage and
 * opens the unlock screen, to the UN_LOCK_SUCCESS event, which hands it to the unlock handler,
 * launches the app and clears it.
 */
package com.android.launcher3;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norvomex.module.applock.ApplockCore;
import com.norvomex.module.applock.interfaces.IOnLockHandler;
import com.norvomex.module.applock.theme.AppLockActivity;
import com.norvomex.module.applock.theme.GuideActivity;
import com.norvomex.module.clean.CleanManager;
import com.norvomex.module.clean.Huojian;
import com.norvomex.module.cropview.main.CropBuilder;
import com.norvomex.module.cropview.main.CropPictureView;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.manager.IWidgetEvent;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.systemsetup.SetupMainActivity;
import com.norvomex.module.systemsetup.SystemSetupWidget;
import com.norvomex.module.widget.time.TextTimeWidget;
import com.norvomex.module.widget.timeweather.TimeWeatherLargeWidget;
import com.norvomex.module.widget.timeweather.TimeWeatherSmallWidget;
import com.norvomex.module.widget.weather.LargeWeatherWidget;

import ivy.evaluation.EvaluationMaster;
import ivy.evaluation.favorable_comment.FavorableDialog;
import ivy.evaluation.update_version.VersionDialog_Second;

/**
 * Stand-in for the launcher that loads the modules: it starts them as the launcher does, answers
 * their host callbacks with a toast, shows the home-screen widgets and lists one entry per module
 * screen.
 */
public class Launcher extends Activity {

    /** The widgets on the home screen, keyed by their widget id. */
    private static final SparseArray<AppWidgetHostView> widgetViews = new SparseArray<>();

    private LinearLayout screen;

    /** The locked app that the unlock screen was opened for, let through after the right entry. */
    private String lockedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(screen);
        setContentView(scroll);
        // widgetViews is static and addWidget numbers its ids from the array's size, so a second
        // onCreate would go on counting from the old views unless the array is emptied first.
        widgetViews.clear();
        ApplockCore.getInstance().init(this);
        ApplockCore.getInstance().startLockService(this);
        ApplockCore.getInstance().setOnLockHandler(new IOnLockHandler() {
            @Override
            public void onLock(String packageName) {
                lockedPackage = packageName;
                LockWidgetManager.getInstance().showView(LockWidgetManager.ViewType.UNLOCK_VIEW_ACTIVITY);
            }
        });

        LockWidgetManager.getInstance().init(this);
        registerLockEvents();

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
        addEntry("News", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, NewsActivity.class));
            }
        });
        addEntry("Rate", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationMaster.newFavorableDialog(Launcher.this).show(getString(com.norvomex.launcher.R.string.app_name),
                        new FavorableDialog.IEvaluationComplete() {
                            @Override
                            public void onComplete(boolean isFiveStar, String mailTitle, String mailContent) {
                                say(isFiveStar ? "Launcher opens its store page" : "Launcher mails: " + mailTitle + " / " + mailContent);
                            }
                        });
            }
        });
        addEntry("New version", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationMaster.newVersionDialog(Launcher.this).show(new VersionDialog_Second.IVersionUpdateListener() {
                    @Override
                    public void onUpdate(boolean go) {
                        say(go ? "Launcher opens its store page to update" : "Launcher keeps this version");
                    }
                });
            }
        });
        addEntry("App lock", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, AppLockActivity.class));
            }
        });
        addEntry("App lock guide", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, GuideActivity.class));
            }
        });
        addEntry("Set password", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockWidgetManager.getInstance().startSetup(Launcher.this, "admin");
            }
        });
        addEntry("Password settings", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockWidgetManager.getInstance().startPasswordSettings(Launcher.this);
            }
        });
        addEntry("Unlock", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockWidgetManager.getInstance().showView(LockWidgetManager.ViewType.UNLOCK_VIEW_ACTIVITY);
            }
        });
        addEntry("Unlock overlay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockWidgetManager.getInstance().showView(LockWidgetManager.ViewType.UNLOCK_VIEW);
            }
        });
        addSwitch("Lock screen", LockWidgetManager.EnableType.SCREEN_LOCK_ENABLE, Preference.isScreenLock());
        addSwitch("Charging page on the lock screen", LockWidgetManager.EnableType.BATTERY_SCREEN_LOCK_ENABLE, Preference.isScreenLockCh());
        addSwitch("Charging screen", LockWidgetManager.EnableType.BATTERY_ENABLE, Preference.isBatteryEnabled());
        addEntry("Show lock screen", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockWidgetManager.getInstance().showView(LockWidgetManager.ViewType.SCREEN_LOCK_VIEW);
            }
        });
        addEntry("Show charging screen", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockWidgetManager.getInstance().showView(LockWidgetManager.ViewType.BATTERY_VIEW);
            }
        });
    }

    /** The host's answers to the lock module's events. */
    private void registerLockEvents() {
        LockWidgetManager locks = LockWidgetManager.getInstance();
        locks.registerEvent(IWidgetEvent.EventType.SET_LOCK_SUCCESS, new IWidgetEvent.SetLockSuccessEvent() {
            @Override
            public void onSetLockSuccess(Activity activity) {
                // A successful set and a completed set end alike here: either one finishes the
                // setup activity and shows the same toast.
                onSetLockComplete(activity);
            }

            @Override
            public void onSetLockComplete(Activity activity) {
                activity.finish();
                say("Launcher: password set");
            }
        });
        locks.registerEvent(IWidgetEvent.EventType.UN_LOCK_SUCCESS, new IWidgetEvent.UnLockSuccessEvent() {
            @Override
            public void onUnlockSuccess(String account) {
                if (lockedPackage != null) {
                    ApplockCore.getInstance().getUnlockHandler().onUnlock(lockedPackage);
                    Intent app = getPackageManager().getLaunchIntentForPackage(lockedPackage);
                    if (app != null) {
                        startActivity(app); // the user goes on into the app that was locked
                    }
                    // Cleared so that a later unlock with no locked app behind it, as from the
                    // Unlock entry, does not launch the same app again.
                    lockedPackage = null;
                }
                say("Launcher: unlocked by " + account);
            }

            @Override
            public void onUnlockComplete(String account) {
                onUnlockSuccess(account);
            }
        });
        locks.registerEvent(IWidgetEvent.EventType.ON_SETTING_EVENT, new IWidgetEvent.SettingEvent() {
            @Override
            public void onSetting() {
                LockWidgetManager.getInstance().startPasswordSettings(Launcher.this);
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
                        if (crop.saveFinalPicture("crop")) {
                            Preference.setThemePackage("crop");
                            say("Saved to " + CropBuilder.getInstance().getFinalPicturePath("crop"));
                        } else {
                            say("Not saved");
                        }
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
        // Ids follow the order of the addWidget calls: the five widgets added in onCreate get 1 to
        // 5, the keys that updateWidgetView looks up.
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

    /** An entry that switches one of the lock module's screens on and off, its check showing the state. */
    private void addSwitch(String title, final LockWidgetManager.EnableType enableType, boolean on) {
        CheckBox box = new CheckBox(this);
        box.setText(title);
        box.setChecked(on);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                LockWidgetManager.getInstance().setEnabled(enableType, isChecked);
            }
        });
        screen.addView(box);
    }

    private void say(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
