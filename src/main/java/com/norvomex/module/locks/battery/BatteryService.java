/*
 * Runs as a sticky started service that keeps a BatteryEntry current from battery-changed
 * broadcasts. While charging, it shows BatteryView full screen in a MyWidgetContainer overlay. The
 * overlay, its view and the clock-tick receiver are static, so BatteryReceiver can close them
 * through dismiss without holding the service. Other code drives the service with startService
 * intents carrying _c_ for a charging state or _s_ for a screen event. onUnlock closes the overlay
 * when the user swipes to the unlock page.
 */
package com.norvomex.module.locks.battery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;

import com.android.client.AndroidSdk;
import com.norvomex.module.locks.R;
import com.norvomex.module.locks.container.MyWidgetContainer;

import java.util.HashMap;

public class BatteryService extends Service implements BatteryView.UnlockListener {
    /**
     * Refreshes the overlay clock each minute and does nothing once batteryView is null.
     */
    static BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (batteryView != null) {
                batteryView.updateTime();
            }
        }
    };
    static MyWidgetContainer container;
    static BatteryView batteryView;
    BatteryEntry entry;
    boolean charging;
    BroadcastReceiver batteryReceiver, refreshReceiver;

    HashMap<String, Boolean> flags = new HashMap<>();

    public static void sendChargingState(Context context, boolean chargingState) {
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("_c_", chargingState);
        context.startService(intent);
    }

    public static void sendScreenState(Context context, boolean screenOn) {
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("_s_", screenOn);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidSdk.onCreate(this);
        registerReceiver(batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (entry == null) {
                    // The first broadcast builds the entry, whose constructor already calibrates
                    // once. Later broadcasts update and recalibrate, so the rates learn from every
                    // one-point change.
                    entry = new BatteryEntry(context, intent);
                } else {
                    entry.update(intent);
                    entry.calibrate();
                }
                // The plugged state from the broadcast overrides any charging value set by an _c_
                // command.
                charging = entry.isCharging();
                if (batteryView != null) {
                    batteryView.updateBattery(entry);
                }
                entry.getTimeLeft();
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // BatteryReceiver also closes the overlay on screen on and off, which only a registered
        // receiver hears; it goes ahead of KeyGuard's screen-off receiver (999), which aborts.
        IntentFilter filter = new IntentFilter("action_shuaxin");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(refreshReceiver = new BatteryReceiver(), filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent comes from a sticky restart and changes nothing.
        if (intent == null) {
            return Service.START_STICKY;
        }
        if (intent.hasExtra("_c_")) {
            charging = intent.getBooleanExtra("_c_", false);
        } else if (!intent.hasExtra("_s_")) {
            return START_STICKY;
        }
        if (charging) {
            // Builds the overlay only once; while it exists, another command just refreshes the
            // clock.
            if (container == null) {
                // init container

                container = new MyWidgetContainer.Builder()
                        .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                        .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .build(this);
                container.show();
                // Before the first battery broadcast the entry is null, so the gauge animates to
                // 50 and updateBattery returns early.
                batteryView = new BatteryView(this, R.layout.ivy_module_popup_battery_view, entry == null ? 50 : entry.getPercent());
                batteryView.updateBattery(entry);
                batteryView.setUnlockListener(BatteryService.this);
                container.addView(batteryView.getView(),
                        container.createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN));
                // Tick receiver is registered only while the overlay exists and unregistered in
                // onUnlock or dismiss.
                registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            } else {
                batteryView.updateTime();
            }
        } else {
            // When not charging, the overlay stays open and only its battery display is refreshed.
            // Closing happens through dismiss or onUnlock.
            if (batteryView != null) {
                batteryView.updateBattery(entry);
            }
        }
        return START_STICKY;
    }

    /**
     * Also unregisters timeTickReceiver, which the service registered with the overlay.
     */
    public static void dismiss() {
        // Does nothing when no overlay is shown. Unregistering throws if the receiver is not
        // registered with that context; the exception is caught and ignored.
        if (container != null) {
            container.hide();
            try {
                container.context.unregisterReceiver(timeTickReceiver);
            } catch (Exception | Error e) {

            }
            if (batteryView != null) {
                batteryView.clear();
            }
            // Clearing both statics lets the next charging command build a fresh overlay.
            container = null;
            batteryView = null;
        }
    }

    @Override
    public void onUnlock() {
        // Same teardown as dismiss, except that it unregisters the tick receiver from the service
        // itself. That unregister runs even when no overlay remains.
        if (container != null) {
            container.hide();
            if (batteryView != null) {
                batteryView.clear();
            }
            container = null;
            batteryView = null;
        }
        try {
            unregisterReceiver(timeTickReceiver);
        } catch (Exception | Error e) {

        }
    }
}
