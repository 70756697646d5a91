/*
 * Tests the quick-settings panel (SetupMainActivity), the brightness slider activity and the
 * home-screen widget against Robolectric's shadowed system services. Each test first sets the
 * device state, then clicks panel tiles or sends intents to the widget. It then checks both the
 * changed setting and the drawable resource each tile or button shows. Permission to write system
 * settings is switched through the WRITE_SETTINGS app op. State changes the shadows don't announce
 * are broadcast by the test before icons are read. The fields share the application, its resolver
 * and its managers across the helpers and tests.
 */
package com.norvomex.module.systemsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Collects the host callbacks the panel calls, in order, so the last assertion can check both
     * which callbacks ran and their sequence.
     */
    private final List<String> hostCalls = new ArrayList<>();

    /** What the system's "modify system settings" screen does when the user flips the switch. */
    private void setCanWrite(boolean allowed) {
        // The mode is set for this process's uid and the app's own package. MODE_ALLOWED grants
        // the permission and MODE_ERRORED refuses it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Opens the panel as the launcher does, from one of its activities. */
    private SetupMainActivity openPanel() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher's shadow captures the intent that start() sends instead of opening a real
        // screen, and the next line reads that intent back.
        SetupMainActivity.start(launcher, true, true, new SetupMainActivity.OnItemClick() {
            public void onAppManagerClick() {
                hostCalls.add("appManager");
            }

            public void onPrivacyDesktopClick() {
                hostCalls.add("privacyDesktop");
            }
        });
        // The panel is built from the captured intent so that the extras start() put in reach it.
        // setup() then takes it through create, start and resume.
        return Robolectric.buildActivity(SetupMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static int icon(ImageView image) {
        // Compares drawable resource ids rather than pixels: the shadow reports which resource the
        // ImageView's drawable was made from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private Intent click(Activity activity, int id) {
        // After the click, idle() runs any work posted to the paused main looper. The return value
        // is the next activity the panel started, or null if it started none.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Robolectric keeps each camera's parameters across opens, so this reads what the last holder set. */
    private boolean torchOn() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(Camera.open().getParameters().getFlashMode());
    }

    @Test
    public void panelTilesSwitchStateAndIconsAndOpenScreens() {
        // Known starting state: Wi-Fi, Bluetooth, auto-rotate and auto-brightness off, ringer
        // normal, camera permission granted, and settings writes allowed.
        wifi.setWifiEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        setCanWrite(true);
        SetupMainActivity panel = openPanel();
        // When the panel opens, its icons already reflect that state, before any click.
        assertEquals(R.drawable.system_setup_activity_sound_on, icon(panel.findViewById(R.id.item_sound_image)));
        assertEquals(R.drawable.system_setup_activity_wifi_off, icon(panel.findViewById(R.id.item_wifi_image)));

        click(panel, R.id.item_wifi);
        assertTrue(wifi.isWifiEnabled());
        // The sound tile takes the ringer from normal to silent, and the vibrate tile then sets it
        // to vibrate.
        click(panel, R.id.item_sound);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(panel, R.id.item_vibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(panel, R.id.item_bluetooth);
        assertTrue(bluetooth.isEnabled());
        // The platform announces these changes; Robolectric's shadows don't, so the test does.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, audio.getRingerMode()));
        // This Bluetooth broadcast carries no extras, unlike the two above.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        click(panel, R.id.item_rotate);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        click(panel, R.id.item_adaptive_brightness);
        assertTrue(CheckState.isAutoBrightnessEnabled(app));
        // Icons are checked only after the broadcasts and the two settings clicks. With the ringer
        // now on vibrate, sound shows off and vibrate shows on.
        assertEquals(R.drawable.system_setup_activity_wifi_on, icon(panel.findViewById(R.id.item_wifi_image)));
        assertEquals(R.drawable.system_setup_activity_sound_off, icon(panel.findViewById(R.id.item_sound_image)));
        assertEquals(R.drawable.system_setup_activity_vibrate_on, icon(panel.findViewById(R.id.item_vibrate_image)));
        assertEquals(R.drawable.system_setup_activity_bluetooth_on, icon(panel.findViewById(R.id.item_bluetooth_image)));
        assertEquals(R.drawable.system_setup_activity_rotate_on, icon(panel.findViewById(R.id.item_rotate_image)));
        assertEquals(R.drawable.system_setup_activity_auto_brightness_on, icon(panel.findViewById(R.id.item_adaptive_brightness_image)));

        // The flashlight tile toggles: the first click turns the torch on and the second turns it
        // off, and the icon follows each time.
        click(panel, R.id.item_flashlight);
        assertTrue(torchOn());
        assertEquals(R.drawable.system_setup_activity_flashlight_on, icon(panel.findViewById(R.id.item_flashlight_image)));
        click(panel, R.id.item_flashlight);
        assertFalse(torchOn());
        assertEquals(R.drawable.system_setup_activity_flashlight_off, icon(panel.findViewById(R.id.item_flashlight_image)));

        // These tiles change nothing themselves. Each one opens a system screen, and click()
        // returns the intent that opened it.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, click(panel, R.id.item_airplane_mode).getAction());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click(panel, R.id.item_gps).getAction());
        assertEquals(Settings.ACTION_SETTINGS, click(panel, R.id.item_setting).getAction());
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                click(panel, R.id.item_cellular_networks).getComponent().getClassName());
        click(panel, R.id.item_app_manager);
        click(panel, R.id.item_privacy_desktop);
        assertEquals(List.of("appManager", "privacyDesktop"), hostCalls);
    }

    @Test
    public void brightnessSliderReadsAndWritesScreenBrightness() {
        // The values fit a bar of 0 to 100 scaled onto brightness 0 to 255: 128 × 100 / 255 ≈ 50
        // on opening, and a progress of 40 gives 40 × 255 / 100 = 102.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        SetupMainActivity panel = openPanel();
        // Write access is refused only after the panel has opened, so the click on the brightness
        // tile is what checks it. That click sends the user to the write-settings screen for this
        // app's package instead of opening the slider.
        setCanWrite(false);
        Intent ask = click(panel, R.id.item_brightness);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());

        setCanWrite(true);
        Intent open = click(panel, R.id.item_brightness);
        SetBrightnessActivity slider = Robolectric.buildActivity(SetBrightnessActivity.class, open).setup().get();
        SeekBar bar = slider.findViewById(R.id.brightness_seek_bar);
        assertEquals(50, bar.getProgress());
        bar.setProgress(40);
        assertEquals(102, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        setCanWrite(false); // refused: the slider writes nothing
        bar.setProgress(60);
        assertEquals(102, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void panelIconsFollowAirplaneModeAndMobileDataChangedElsewhere() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is reported as connected before the panel opens, so the cellular tile starts
        // on.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SetupMainActivity panel = openPanel();
        assertEquals(R.drawable.system_setup_activity_cellular_networks_on, icon(panel.findViewById(R.id.item_cellular_networks_image)));

        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1); // in the system's settings
        // No click happens here: once the looper runs its posted work, the airplane icon has
        // changed, so the panel reacts to the settings change by itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.system_setup_activity_airplane_mode_on, icon(panel.findViewById(R.id.item_airplane_mode_image)));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // Activity's own Instrumentation pauses and resumes the panel. The cellular icon shows the
        // disconnected state after resuming, without any broadcast.
        Instrumentation instrumentation = ReflectionHelpers.getField(panel, "mInstrumentation");
        instrumentation.callActivityOnPause(panel); // the data usage screen, then back
        instrumentation.callActivityOnResume(panel);
        assertEquals(R.drawable.system_setup_activity_cellular_networks_off, icon(panel.findViewById(R.id.item_cellular_networks_image)));
    }

    @Test
    public void widgetButtonsSwitchStateAndIcons() {
        wifi.setWifiEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow creates a widget from the provider class and layout, then hands back both the
        // provider instance and the view built from that layout.
        int id = widgets.createWidget(SystemSetupWidget.class, R.layout.system_setup_widget);
        SystemSetupWidget widget = (SystemSetupWidget) widgets.getAppWidgetProviderFor(id);
        View view = widgets.getViewFor(id);
        assertEquals(R.drawable.system_setup_widget_sound_on, icon(view.findViewById(R.id.widget_switch_sound)));

        // Actions in the module's own namespace are the widget's button presses, sent here
        // straight to onReceive.
        widget.onReceive(app, new Intent("com.norvomex.module.systemsetup.WIFI"));
        assertTrue(wifi.isWifiEnabled());
        // The icon changes only after the widget receives the platform's state broadcast. The view
        // is fetched again for each check so that it shows the latest update.
        widget.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
        assertEquals(R.drawable.system_setup_widget_wifi_on, icon(widgets.getViewFor(id).findViewById(R.id.widget_switch_wifi)));
        widget.onReceive(app, new Intent("com.norvomex.module.systemsetup.SOUND"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        widget.onReceive(app, new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, audio.getRingerMode()));
        assertEquals(R.drawable.system_setup_widget_sound_off, icon(widgets.getViewFor(id).findViewById(R.id.widget_switch_sound)));

        setCanWrite(false);
        // Without write access, the brightness button starts the write-settings screen from the
        // application context.
        widget.onReceive(app, new Intent("com.norvomex.module.systemsetup.BRIGHTNESS"));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        setCanWrite(true);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        // With write access, the button takes brightness from 128 to the maximum of 255.
        widget.onReceive(app, new Intent("com.norvomex.module.systemsetup.BRIGHTNESS"));
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));

        // Without the camera permission the button goes through PermissionActivity.
        widget.onReceive(app, new Intent("com.norvomex.module.systemsetup.FLASHLIGHT"));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // started from the widget, outside an activity
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // On setup, PermissionActivity asks for the camera permission, and only that permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A granted result finishes the activity, turns the torch on and ends with a FLASHLIGHT_ON
        // broadcast. The test passes that broadcast to the widget by hand.
        permission.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(permission.isFinishing());
        assertTrue(torchOn());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent on = sent.get(sent.size() - 1);
        assertEquals("com.norvomex.module.systemsetup.FLASHLIGHT_ON", on.getAction());
        widget.onReceive(app, on);
        assertEquals(R.drawable.system_setup_widget_flashlight_on, icon(widgets.getViewFor(id).findViewById(R.id.widget_switch_flashLight)));
        // Now that the camera is granted, a second press turns the torch off directly, and the
        // button shows off.
        widget.onReceive(app, new Intent("com.norvomex.module.systemsetup.FLASHLIGHT"));
        assertFalse(torchOn());
        assertEquals(R.drawable.system_setup_widget_flashlight_off, icon(widgets.getViewFor(id).findViewById(R.id.widget_switch_flashLight)));
    }
}
