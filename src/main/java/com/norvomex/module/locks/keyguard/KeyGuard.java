/*
 * Drives a replacement lock view entirely from static state. init loads resources and storage,
 * creates a KeyguardLock and, if the stored flag is set, calls enableKeyguard. That method
 * disables the system keyguard, saves the flag and registers the screen-off and phone receivers.
 * On screen off, showWidget builds or reshows a MyWidgetContainer holding a ScreenView and
 * registers time-tick and battery receivers that update it. widgetListener tears this down when
 * ScreenView invokes it or a call starts ringing. container and screenView are shared statics, so
 * at most one lock view exists at a time.
 */
package com.norvomex.module.locks.keyguard;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.norvomex.module.locks.container.MyWidgetContainer;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.themecatch.ResFactory;
import com.norvomex.module.locks.themecatch.StorageUtil;

public class KeyGuard {

    /**
     * Uses the application context so that later registrations are not tied to the caller. This
     * must run before enableKeyguard, which relies on keyguardLock.
     */
    public static void init(final Context ctx) {
        final Context context = ctx.getApplicationContext();
        ResFactory.getInstance().init(context);
        StorageUtil.init(context);
        keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");

        if (isKeyguardEnabled()) {
            enableKeyguard(context);
        }
    }

    private static BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    try {
                        Log.d("aaa", "suoping________--");
                        // Shows the lock view only when the Preference screen-lock flag is set.
                        // Any exception is printed, so nothing escapes onReceive.
                        showLockIfEnabled(context);
                        abortBroadcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    private static BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // User-present and boot broadcasts are registered but pass through with no action.
            if (!intent.getAction().equals(Intent.ACTION_USER_PRESENT) && !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    TelephonyManager tManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    switch (tManager.getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            // A ringing call closes the lock view through the same listener
                            // ScreenView uses.
                            widgetListener.onEvent();
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            break;
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager conManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                    }
                }
            }
        }
    };

    /**
     * Set together with container in showWidget and cleared together in widgetListener. The tick
     * and battery receivers skip their updates while it is null.
     */
    static ScreenView screenView;
    private static BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (screenView != null) {
                        screenView.updateClock();
                    }
                }
            };

    private static KeyguardLock keyguardLock;

    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the percentage using integer division, so level 45 of scale 200 stores 22.
            // Scale falls back to 100 when the extra is missing.
            int level = intent.getIntExtra("level", 0);
            int total = intent.getIntExtra("scale", 100);
            StorageUtil.putValue("battery", level * 100 / total);
            StorageUtil.flush();
            if (screenView != null) {
                screenView.updateBattery(intent);
            }
        }
    };

    public static boolean isKeyguardEnabled() {
        return StorageUtil.getBoolean("_KEYGUARD_ENABLE_", false);
    }

    public static void enableKeyguard(final Context ctx) {
        final Context context = ctx.getApplicationContext();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(Intent.ACTION_SCREEN_OFF);
        orderFilter.setPriority(999);
        // Unregistering first keeps the screen-off receiver from being registered twice. On the
        // first call nothing is registered yet, so the unregister throws and the exception is
        // printed.
        try {
            context.unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.registerReceiver(screenOffReceiver, orderFilter);

        // Requires keyguardLock from init. Disabling the system keyguard leaves only this overlay
        // on screen.
        keyguardLock.disableKeyguard();

        // Persisting the flag lets the next init re-enable everything.
        StorageUtil.putValue("_KEYGUARD_ENABLE_", true);
        StorageUtil.flush();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        context.registerReceiver(phoneReceiver, intentFilter);
    }

    /**
     * Unregisters the receivers through the container's context, which is the context showWidget
     * used when it built the container. Hiding comes first so the window is removed before the
     * view is released.
     */
    private static IWidgetListener widgetListener = new IWidgetListener() {
        @Override
        public void onEvent() {
            if (container != null) {
                container.hide();
                if (screenView != null) {
                    screenView.release();
                    container.context.unregisterReceiver(timeTickReceiver);
                    container.context.unregisterReceiver(batteryReceiver);
                }
                // Clearing both makes the next showWidget build a fresh container and view.
                container = null;
                screenView = null;
            }
        }
    };

    private static void showLockIfEnabled(Context context) {
        if (Preference.isScreenLock()) {
            showWidget(context);
        }
    }

    static MyWidgetContainer container;

    /**
     * The first call builds the container, adds the ScreenView's view at full size, shows the
     * window and starts minute ticks. While a container exists, later calls only show it again and
     * refresh the clock. The battery receiver is registered on every call; because battery-changed
     * is sticky, registering delivers the current level at once.
     */
    public static void showWidget(Context context) {
        if (container == null) {
            container = new MyWidgetContainer.Builder()
                    .setHeight(LayoutParams.FILL_PARENT)
                    .setWidth(LayoutParams.FILL_PARENT)
                    .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .build(context);
            screenView = new ScreenView(context);
            screenView.setWidgetListener(widgetListener);
            View view = screenView.getView();
            container.addView(view,
                    container.createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN));
            container.show();
            context.registerReceiver(timeTickReceiver,
                    new IntentFilter(Intent.ACTION_TIME_TICK));
        } else {
            // If the window is still attached, show's addView fails and show only prints the
            // exception.
            container.show();
            screenView.updateClock();
        }
        context.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
