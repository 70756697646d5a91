/*
 * Runs a full-screen quick-settings panel whose tiles show and change sound, vibrate, Wi-Fi,
 * rotation, Bluetooth, flashlight, brightness, GPS, airplane mode and mobile data. Tile images get
 * their state in three ways: initial reads through CheckState in onCreate and onResume, broadcasts
 * handled by SwitchBroadcastReceiver, and settings URIs watched by MyContentObserver. The receiver
 * and observer are registered in onCreate and released in onDestroy. Clicks go through
 * itemOnClick, which either toggles a setting via SwitchControl and lets the listeners redraw the
 * tile, or opens a system settings screen. Callers open the panel with start(), which stores two
 * tile-visibility flags and a click callback in static fields that onCreate and itemOnClick read.
 */
package com.norvomex.module.systemsetup;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SetupMainActivity extends Activity {
    private ImageView soundImage;//声音
    private ImageView vibrateImage;//振动
    private ImageView wifiImage;//wifi
    private ImageView rotateImage;//自动旋转
    private ImageView bluetoothImage;//蓝牙

    private ImageView flashlightImage;//手电筒
    private ImageView adaptiveBrightnessImage;//自适应亮度
    private ImageView brightnessImage;//亮度
    private ImageView gpsImage;//GPS定位
    private ImageView airplaneModeImage;//飞行模式
    private ImageView cellularNetworksImage;//移动网络

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private SwitchBroadcastReceiver switchReceiver;
    private IntentFilter intentFilter;

    /**
     * One observer serves all four settings URIs; the resolver is kept so onDestroy can unregister
     * it.
     */
    private MyContentObserver contentObserver;
    private ContentResolver contentResolver;


    /**
     * The flags and the listener are static so start() can set them before the activity exists;
     * the values apply to the next instance created.
     */
    private LinearLayout appManagerLayout;
    private LinearLayout privacyDesktopLayout;
    private static boolean appManagerVisible;
    private static boolean privacyDesktopVisible;
    private static OnItemClick onItemClick;


    /**
     * Static and built once, so onChange can match the notified URI against them with equals.
     */
    private static final Uri accelerometerRotationUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
    private static final Uri screenBrightnessModeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private static final Uri screenBrightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    // From Android 4.2 on the setting lives in the global table, whose URI is the one notified.
    private static final Uri airplaneModeUri = Build.VERSION.SDK_INT >= 17 ? Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON)
            : Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.activity_main_setup);
        // Each action added here needs a matching branch in SwitchBroadcastReceiver.onReceive,
        // which keys on the action string.
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi状态改变
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);//声音和振动状态改变
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");//AP状态改变
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态改变
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);//蓝牙设备连接状态改变

        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);//定位信息源状态改变
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//连接状态改变（网络）
        switchReceiver = new SwitchBroadcastReceiver();
        registerReceiver(switchReceiver, intentFilter);

        // The Handler binds to the main thread's looper because onCreate runs there, so onChange
        // can touch the ImageViews directly.
        contentObserver = new MyContentObserver(new Handler());
        contentResolver = getContentResolver();
        // Passing false watches only the exact URI and not its descendants.
        contentResolver.registerContentObserver(accelerometerRotationUri, false, contentObserver);//自动旋转
        contentResolver.registerContentObserver(screenBrightnessModeUri, false, contentObserver);//自适应亮度
        contentResolver.registerContentObserver(screenBrightnessUri, false, contentObserver);
        contentResolver.registerContentObserver(airplaneModeUri, false, contentObserver);//飞行模式

        soundImage = (ImageView) findViewById(R.id.item_sound_image);
        vibrateImage = (ImageView) findViewById(R.id.item_vibrate_image);
        wifiImage = (ImageView) findViewById(R.id.item_wifi_image);
        rotateImage = (ImageView) findViewById(R.id.item_rotate_image);
        bluetoothImage = (ImageView) findViewById(R.id.item_bluetooth_image);
        flashlightImage = (ImageView) findViewById(R.id.item_flashlight_image);
        adaptiveBrightnessImage = (ImageView) findViewById(R.id.item_adaptive_brightness_image);
        brightnessImage = (ImageView) findViewById(R.id.item_brightness_image);
        gpsImage = (ImageView) findViewById(R.id.item_gps_image);
        airplaneModeImage = (ImageView) findViewById(R.id.item_airplane_mode_image);
        cellularNetworksImage = (ImageView) findViewById(R.id.item_cellular_networks_image);
        appManagerLayout = (LinearLayout) findViewById(R.id.item_app_manager);
        privacyDesktopLayout = (LinearLayout) findViewById(R.id.item_privacy_desktop);


        // Reads the static flags as they stand when this instance is created.
        if (appManagerVisible) {
            appManagerLayout.setVisibility(View.VISIBLE);
        } else {
            appManagerLayout.setVisibility(View.GONE);
        }
        if (privacyDesktopVisible) {
            privacyDesktopLayout.setVisibility(View.VISIBLE);
        } else {
            privacyDesktopLayout.setVisibility(View.GONE);
        }


        // Only the on states set an image here; tiles that are off keep whatever drawable the
        // layout gives them. Bluetooth and flashlight are not read here at all, so their images
        // change only on a broadcast or a click.
        if (CheckState.isRingerModeNormal(this)) {
            soundImage.setImageResource(R.drawable.system_setup_activity_sound_on);
        }
        if (CheckState.isRingerModeVibrate(this)) {
            vibrateImage.setImageResource(R.drawable.system_setup_activity_vibrate_on);
        }

        if (CheckState.isWifiEnabled2(getApplicationContext())) {
            wifiImage.setImageResource(R.drawable.system_setup_activity_wifi_on);
        }
        if (CheckState.isAutoRotateEnabled(this)) {
            rotateImage.setImageResource(R.drawable.system_setup_activity_rotate_on);
        }
        if (CheckState.isAutoBrightnessEnabled(this)) {
            adaptiveBrightnessImage.setImageResource(R.drawable.system_setup_activity_auto_brightness_on);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mobile data, airplane mode and GPS are rechecked on every resume because the user changes
        // them in system settings screens opened from here.
        if (CheckState.isMobileDataConnected(this)) {
            // Mobile data sets both on and off images here. Airplane mode and GPS below set only
            // on; their off images come from the observer and the receiver.
            cellularNetworksImage.setImageResource(R.drawable.system_setup_activity_cellular_networks_on);
        } else {
            cellularNetworksImage.setImageResource(R.drawable.system_setup_activity_cellular_networks_off);
        }
        if (CheckState.isAirplaneModeOn(this)) {
            airplaneModeImage.setImageResource(R.drawable.system_setup_activity_airplane_mode_on);
        }
        if (CheckState.isGpsEnabled(this)) {
            gpsImage.setImageResource(R.drawable.system_setup_activity_gps_on);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are released here; without this, later events would update the views
        // of a destroyed activity.
        unregisterReceiver(switchReceiver);
        contentResolver.unregisterContentObserver(contentObserver);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes from the flashlight tile in itemOnClick. On refusal, the image is
        // left as it was.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (SwitchControl.toggleFlashlight()) {
                    flashlightImage.setImageResource(R.drawable.system_setup_activity_flashlight_on);
                } else {
                    flashlightImage.setImageResource(R.drawable.system_setup_activity_flashlight_off);
                }
            }
        }
    }

    /**
     * Takes the clicked tile and dispatches on its id. Tiles that the receiver or observer track
     * get no image update here.
     */
    public void itemOnClick(View view) {
        if (view.getId() == R.id.item_airplane_mode) {//飞行模式
            //系统设置app管理节点方式
            startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));

        } else if (view.getId() == R.id.item_cellular_networks) {//移动网络
            // Requests mobile data on and then opens the data usage screen; the tile is redrawn by
            // onResume when the user comes back.
            SwitchControl.setMobileDataEnabled(this, true);
            //移动数据需要手动设置

            Intent intent = new Intent();
            // Opens the system Settings app's data usage activity by an explicit component.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            startActivity(intent);
        } else if (view.getId() == R.id.item_wifi) {//wifi
            // Uses the application context, as the Wi-Fi check in onCreate does. The tile updates
            // when WIFI_STATE_CHANGED_ACTION arrives.
            SwitchControl.toggleWifi(getApplicationContext());

        } else if (view.getId() == R.id.item_sound) {//声音
            // The sound and vibrate images are both redrawn by the ringer-mode broadcast.
            SwitchControl.toggleSound(this);

        } else if (view.getId() == R.id.item_vibrate) {//振动
            SwitchControl.toggleVibrate(this);

        } else if (view.getId() == R.id.item_rotate) {//自动旋转
            // If the permission is missing, it is requested but the toggle is not retried, so the
            // user has to tap again after granting it.
            if (Permission.hasPermission(this)) {
                SwitchControl.toggleAutoRotate(this);
            } else {
                Permission.requestPermission(this);
            }
        } else if (view.getId() == R.id.item_bluetooth) {//蓝牙
            // The image follows from the Bluetooth state broadcast, not from this call.
            SwitchControl.toggleBluetooth();

        } else if (view.getId() == R.id.item_gps) {//GPS定位
            // When the user returns from the location screen, the GPS tile is refreshed by
            // onResume and by PROVIDERS_CHANGED_ACTION.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

        } else if (view.getId() == R.id.item_adaptive_brightness) {//自适应亮度
            if (Permission.hasPermission(this)) {
                SwitchControl.toggleAutoBrightness(this);
            } else {
                Permission.requestPermission(this);
            }
        } else if (view.getId() == R.id.item_brightness) {//亮度控制
            if (Permission.hasPermission(this)) {
                SwitchControl.adjustBrightness(this);
            } else {
                Permission.requestPermission(this);
            }

        } else if (view.getId() == R.id.item_flashlight) {//手电筒
            // Nothing broadcasts the flashlight state, so the image is set directly from
            // toggleFlashlight's result, where true means on.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                if (SwitchControl.toggleFlashlight()) {
                    flashlightImage.setImageResource(R.drawable.system_setup_activity_flashlight_on);
                } else {
                    flashlightImage.setImageResource(R.drawable.system_setup_activity_flashlight_off);
                }
            }

        } else if (view.getId() == R.id.item_setting) {//系统设置
            startActivity(new Intent(Settings.ACTION_SETTINGS));

        } else if (view.getId() == R.id.item_app_manager) {//应用管理
            // The callback is the one passed to start(); these two tiles are shown only when their
            // flags were set.
            onItemClick.onAppManagerClick();
        } else if (view.getId() == R.id.item_privacy_desktop) {//隐私桌面
            onItemClick.onPrivacyDesktopClick();
        }
    }

    /**
     * Callbacks for the two optional tiles, supplied by whoever calls start().
     */
    public interface OnItemClick {
        void onAppManagerClick();

        void onPrivacyDesktopClick();
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can set images
     * directly.
     */
    private class SwitchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra defaults to disabled and shows off. The enabling and disabling
                // states match neither branch, so the image keeps its last value.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    wifiImage.setImageResource(R.drawable.system_setup_activity_wifi_off);
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    wifiImage.setImageResource(R.drawable.system_setup_activity_wifi_on);
                }
            } else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
                // Exactly one of the sound and vibrate tiles is on for normal or vibrate mode;
                // silent turns both off. For example, RINGER_MODE_VIBRATE shows sound off and
                // vibrate on.
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    soundImage.setImageResource(R.drawable.system_setup_activity_sound_on);
                    vibrateImage.setImageResource(R.drawable.system_setup_activity_vibrate_off);
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    soundImage.setImageResource(R.drawable.system_setup_activity_sound_off);
                    vibrateImage.setImageResource(R.drawable.system_setup_activity_vibrate_off);
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    soundImage.setImageResource(R.drawable.system_setup_activity_sound_off);
                    vibrateImage.setImageResource(R.drawable.system_setup_activity_vibrate_on);
                }
            } else if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                int apState = intent.getIntExtra("wifi_state", 11);

            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) || intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                // The state is read from the adapter rather than the intent, so both Bluetooth
                // actions share this path. The TURNING_ON and TURNING_OFF states leave the image
                // unchanged.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                switch (bluetoothAdapter.getState()) {
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothImage.setImageResource(R.drawable.system_setup_activity_bluetooth_off);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothImage.setImageResource(R.drawable.system_setup_activity_bluetooth_on);
                        break;
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("TEST", "CONNECTIVITY_ACTION");
                int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 4);
            } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Rechecks the GPS provider directly instead of reading intent extras, since the
                // action does not say which provider changed.
                if (CheckState.isGpsEnabled(SetupMainActivity.this)) {
                    gpsImage.setImageResource(R.drawable.system_setup_activity_gps_on);
                } else {
                    gpsImage.setImageResource(R.drawable.system_setup_activity_gps_off);
                }
            }
        }
    }

    private class MyContentObserver extends ContentObserver {
        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            if (uri.equals(accelerometerRotationUri)) {
                if (CheckState.isAutoRotateEnabled(SetupMainActivity.this)) {
                    rotateImage.setImageResource(R.drawable.system_setup_activity_rotate_on);
                } else {
                    rotateImage.setImageResource(R.drawable.system_setup_activity_rotate_off);
                }
            } else if (uri.equals(screenBrightnessModeUri)) {
                if (CheckState.isAutoBrightnessEnabled(SetupMainActivity.this)) {
                    adaptiveBrightnessImage.setImageResource(R.drawable.system_setup_activity_auto_brightness_on);
                } else {
                    adaptiveBrightnessImage.setImageResource(R.drawable.system_setup_activity_auto_brightness_off);
                }
            } else if (uri.equals(screenBrightnessUri)) {
                // A brightness change is only logged; the brightness tile has no on or off image.
                Log.d("TEST", "brightnessChange" + selfChange);

            } else if (uri.equals(airplaneModeUri)) {
                if (CheckState.isAirplaneModeOn(SetupMainActivity.this)) {
                    airplaneModeImage.setImageResource(R.drawable.system_setup_activity_airplane_mode_on);
                } else {
                    airplaneModeImage.setImageResource(R.drawable.system_setup_activity_airplane_mode_off);
                }
            }
        }
    }

    /**
     * startActivity returns before the new activity's onCreate runs, so the static fields assigned
     * after it are still in place when onCreate reads them, provided start() is called on the main
     * thread.
     */
    public static void start(Context context, boolean appManagerVisible, boolean privacyDesktopVisible, OnItemClick onItemClick) {
        Intent intent = new Intent(context, SetupMainActivity.class);
        context.startActivity(intent);
        SetupMainActivity.onItemClick = onItemClick;
        SetupMainActivity.appManagerVisible = appManagerVisible;
        SetupMainActivity.privacyDesktopVisible = privacyDesktopVisible;
    }
}
