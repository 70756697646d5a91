/*
 * Robolectric tests of the lock screen, its charging page and the charging screen as Launcher
 * switches and system broadcasts bring them up. Unit checks cover BatteryEntry, LevelStep, the
 * charging page swipe, the two digital clocks and TimerUtil's date text. Before each test
 * StandInServers is started, Start.connect(true) is called, touch mode is set, and
 * LockProcess.start gives a fresh Launcher and manager. Screens are found as MyWidgetContainer
 * windows whose root holds ScreenView's or BatteryView's pager. Broadcasts drive them: screen off
 * (ordered), battery state (sticky) and power connected, each followed by Start.settle, while idle
 * moves the main looper by milliseconds.
 */
package com.norvomex.module.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.Start;
import com.norvomex.module.locks.applock.SettingPasswordActivity;
import com.norvomex.module.locks.battery.BatteryEntry;
import com.norvomex.module.locks.battery.BatteryService;
import com.norvomex.module.locks.battery.BatteryView;
import com.norvomex.module.locks.battery.LevelStep;
import com.norvomex.module.locks.container.MyWidgetContainer;
import com.norvomex.module.locks.keyguard.MyDigitalClock;
import com.norvomex.module.locks.keyguard.MyDigitalClockNew;
import com.norvomex.module.locks.keyguard.ScreenLockView;
import com.norvomex.module.locks.keyguard.ScreenView;
import com.norvomex.module.locks.keyguard.TimerUtil;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.manager.LockWidgetManager.PasswordMode;
import com.norvomex.standin.StandInServers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The lock screen, its charging page and the charging screen, from the Launcher's switches and the phone's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * A headline the news page must show once online; it must be absent while offline.
     */
    private static final String WORLD_1 = "Harbour city opens its new ferry line";

    private final Context app = RuntimeEnvironment.getApplication();
    private Launcher launcher;
    private LockWidgetManager locks;

    @Before
    public void newProcess() throws Exception {
        StandInServers.start();
        Start.connect(true);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // the user touches the screens
        launcher = LockProcess.start();
        locks = LockWidgetManager.getInstance();
    }

    @Test
    public void lockScreenShowsOnScreenOffWithTheClockPageAndTheKeypadWhichLocksAfterWrongEntries() throws Exception {
        // The lock screen is switched on and a cropped picture is accepted through the dialog's
        // positive button. The lock screen must then show that picture as a BitmapDrawable.
        Start.tap(launcher, "Lock screen");
        Start.tap(launcher, "Crop picture");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        locks.setPasswordMode(PasswordMode.KEYPAD);
        locks.setAccountPassword("admin", "2468");
        // Taken before screen off, so assertShowsTime can accept the minute the screen came in.
        long shown = System.currentTimeMillis();
        screenOff();
        View lock = lockScreen();
        // The lock screen opens on page 1, the clock page.
        assertEquals(1, ScreenView.getPager().getCurrentItem());
        assertShowsTime(lock, shown);
        assertNotNull(Start.find(lock, TimerUtil.formatDate(app)));
        assertTrue(((ImageView) lock.findViewById(R.id.iv_crop)).getDrawable() instanceof BitmapDrawable);

        // Page 0 holds the keypad.
        ScreenView.getPager().setCurrentItem(0);
        Start.settle();
        for (int i = 0; i < 5; i++) {
            // Five rounds of ten 1s, a second apart, raise the forbidden cover. 31 seconds take it
            // down, and the right entry then removes the lock screen with the host's toast.
            type(lock, "1111111111");
            idle(1000);
        }
        View cover = (View) Start.find(lock, app.getString(R.string.ivy_module_popup_forbidden)).getParent();
        assertTrue(cover.isShown());
        idle(31000);
        assertFalse(cover.isShown());
        type(lock, "2468");
        assertNull(lockScreen());
        assertEquals("Launcher: unlocked by admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoPasswordBackReturnsToTheClockSwipingLeftDismissesAndTheNewsPageLoadsWhenShown() throws Exception {
        // Offline when the lock screen appears: the news page shares the lock screen's root but
        // lacks the headline until online and shown as page 2.
        Start.connect(false);
        Start.tap(launcher, "Lock screen");
        screenOff();
        View lock = lockScreen();
        ViewPager pager = ScreenView.getPager();
        assertSame(lock, LockWidgetManager.getPopupView(app).getRootView()); // the news page, offline: empty
        assertNull(Start.find(lock, WORLD_1));
        Start.connect(true);
        pager.setCurrentItem(2, false);
        untilShown(lock, WORLD_1);
        // With no password, Back on page 2 returns to the clock page, and moving to page 0
        // dismisses the lock screen.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Start.settle();
        assertNull(lockScreen());
    }

    @Test
    public void theSavedModeGivesThePatternARingingCallDismissesAndSwitchedOffNothingShows() throws Exception {
        Start.tap(launcher, "Lock screen");
        // Only a password is set and the mode is left as it starts, so the pattern view shows and
        // no keypad button does.
        locks.setAccountPassword("admin", "1235"); // the pattern: the mode at first
        screenOff();
        View lock = lockScreen();
        assertNotNull(lock.findViewWithTag("ivy_module_popup_lpv_lock"));
        assertNull(lock.findViewWithTag("ivy_module_popup_button0"));
        ScreenView.getPager().setCurrentItem(2, false);
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Unlike the no-password case, Back on page 2 leaves the pager where it is.
        assertEquals(2, ScreenView.getPager().getCurrentItem()); // a password lock is set

        // A ringing call is reported both through the shadow's call state and the phone-state
        // broadcast; the lock screen must then go away.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Start.settle();
        assertNull(lockScreen());
        Start.tap(launcher, "Lock screen"); // off
        // Switched off, a screen-off broadcast shows nothing.
        screenOff();
        assertNull(lockScreen());
    }

    @Test
    public void theChargingPageShowsTheLevelAndStagesAndUnpluggedWithTheLockScreenOffTheTip() throws Exception {
        // Level 45 on a scale of 50 is 90 %, on AC power.
        sendBattery(45, 50, BatteryManager.BATTERY_PLUGGED_AC);
        Start.tap(launcher, "Lock screen");
        Start.tap(launcher, "Charging page on the lock screen");
        screenOff();
        View lock = lockScreen();
        assertEquals(90, level(lock));
        // At 90 % the speed and continuous stages are yellow and trickle has no dot; while
        // plugged, the no-plug tip stays invisible.
        assertStages(lock, R.drawable.ivy_module_popup_shape_yellow, R.drawable.ivy_module_popup_shape_yellow, 0);
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.ivy_module_popup_bv_no_plug_tip).getVisibility());
        ScreenView.getPager().setCurrentItem(0);
        Start.settle();

        // With the lock screen switch off, the screen comes from the Launcher's entry. Unplugged
        // at 15 %, the tip shows on its red background.
        Start.tap(launcher, "Lock screen"); // off: shown from the Launcher
        sendBattery(15, 100, 0);
        Start.tap(launcher, "Show lock screen");
        lock = lockScreen();
        View tip = lock.findViewById(R.id.ivy_module_popup_bv_no_plug_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(R.drawable.ivy_module_popup_bv_text_bg_red, shadowOf(tip.getBackground()).getCreatedFromResId());
        assertEquals(15, level(lock));
    }

    @Test
    public void chargingScreenShowsOnPowerAndClosesBySwipeSettingsScreenOffAndUserPresent() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the fill animation can be seen
        Start.connect(false);
        sendBattery(45, 50, BatteryManager.BATTERY_PLUGGED_AC);
        Start.tap(launcher, "Charging screen");
        long shown = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The poll waits at most ten 10 ms steps for a started service. The service is then built
        // and started by hand with that intent, as Robolectric runs no started service by itself.
        Intent started = null;
        for (int i = 0; i < 10 && started == null; i++) { // a frame still to draw holds the broadcast back
            idle(10);
            started = shadowOf((Application) app).getNextStartedService();
        }
        Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);
        // Twelve 50 ms steps give 600 ms of frames. The level read then lies strictly between 0
        // and 90, showing the fill mid-way before settle finishes it at 90.
        for (int i = 0; i < 12; i++) {
            idle(50); // frame by frame
        }
        int filling = level(chargingScreen());
        Start.settle();
        View charging = chargingScreen();
        assertTrue(filling > 0 && filling < 90);
        assertEquals(90, level(charging));
        assertStages(charging, R.drawable.ivy_module_popup_shape_yellow, R.drawable.ivy_module_popup_shape_yellow, 0);
        assertShowsTime(charging, shown);
        // The date line uses the "E d/M" pattern in the default locale.
        assertNotNull(Start.find(charging, new SimpleDateFormat("E d/M").format(new Date())));
        assertSame(charging, LockWidgetManager.getPopupView(app).getRootView());
        assertNull(Start.find(charging, WORLD_1));
        Start.connect(true);
        // Page 2 of the charging pager loads the news once online; page 0 then closes the screen.
        BatteryView.getViewPager().setCurrentItem(2);
        untilShown(charging, WORLD_1);
        BatteryView.getViewPager().setCurrentItem(0);
        Start.settle();
        assertNull(chargingScreen());

        // Each closing path is tried on a fresh screen: the settings button (which also starts
        // SettingPasswordActivity), screen off, and user present.
        powerConnected();
        chargingScreen().findViewById(R.id.ivy_module_popup_iv_setting).performClick();
        Start.settle();
        assertNull(chargingScreen());
        assertEquals(SettingPasswordActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        powerConnected();
        screenOff();
        assertNull(chargingScreen());
        powerConnected();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Start.settle();
        assertNull(chargingScreen());

        // Switched off, power connected brings no screen.
        Start.tap(launcher, "Charging screen"); // off
        powerConnected();
        assertNull(chargingScreen());
    }

    /** The charge stages and the tip follow the level: up to 20 red, to 99 yellow, full green. */
    @Test
    public void chargeStagesAndTheTipFollowTheLevel() throws Exception {
        // At 10 of 100 on USB only the speed stage shows, red; at 100 all three are green.
        sendBattery(10, 100, BatteryManager.BATTERY_PLUGGED_USB);
        Start.tap(launcher, "Charging screen");
        powerConnected();
        View charging = chargingScreen();
        assertStages(charging, R.drawable.ivy_module_popup_shape_red, 0, 0);
        sendBattery(100, 100, BatteryManager.BATTERY_PLUGGED_USB);
        assertStages(charging, R.drawable.ivy_module_popup_shape_green, R.drawable.ivy_module_popup_shape_green, R.drawable.ivy_module_popup_shape_green);
        View tip = charging.findViewById(R.id.ivy_module_popup_bv_no_plug_tip);
        // Unplugged at full, the tip shows on its plain background and the status line is gone; at
        // 50 the tip turns yellow.
        sendBattery(100, 100, 0);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, charging.findViewById(R.id.ivy_module_popup_bv_battery_status).getVisibility());
        assertEquals(R.drawable.ivy_module_popup_bv_text_bg, shadowOf(tip.getBackground()).getCreatedFromResId());
        sendBattery(50, 100, 0);
        assertEquals(R.drawable.ivy_module_popup_bv_text_bg_yellow, shadowOf(tip.getBackground()).getCreatedFromResId());
    }

    @Test
    public void batteryEntryTakesTheLevelOnItsScaleAndLevelStepTimesOnlyOneLevelMoves() {
        BatteryEntry entry = new BatteryEntry(app, battery(45, 50, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(90, entry.getPercent());
        assertTrue(entry.isCharging());
        // With a scale of 0 and nothing plugged, calibrate leaves the raw level, 30, and charging
        // off.
        entry.update(battery(30, 0, 0));
        entry.calibrate();
        assertEquals(30, entry.getPercent());
        assertFalse(entry.isCharging());
        // the profile's 1000 mAh at USB's 600 mA: 60 s a level, 5 levels to go
        assertEquals(5 * 60, new BatteryEntry(app, battery(45, 50, BatteryManager.BATTERY_PLUGGED_USB)).getTimeLeft());

        LevelStep step = new LevelStep();
        step.setLevel(50);
        // The timestamp is whole seconds in an int field, back-dated by 120 s.
        ReflectionHelpers.setField(step, "timestamp", (int) (System.currentTimeMillis() / 1000) - 120); // set two minutes ago
        // The call at 48 yields 0, and the call at 49 still measures from the back-dated
        // timestamp, 120 or 121 s. Repeating 49 yields 0.
        assertEquals(0, step.updateLevel(48));
        int elapsed = step.updateLevel(49);
        assertTrue(elapsed >= 120 && elapsed <= 121);
        assertEquals(0, step.updateLevel(49));
    }

    @Test
    public void aFastLongSwipeOnTheChargingPageUnlocksOnce() {
        ScreenLockView page = new ScreenLockView(launcher, R.layout.ivy_module_popup_battery_view, 50, false, true);
        int[] unlocks = {0};
        // The page's listener is replaced by reflection with a counter, so the test sees each
        // unlock it fires.
        ReflectionHelpers.setField(page, "unlockListener", (ScreenLockView.UnlockListener) () -> unlocks[0]++);
        long now = SystemClock.uptimeMillis();
        int width = app.getResources().getDisplayMetrics().widthPixels; // two thirds of it unlock
        // The finger runs from 5 % to 90 % of the display width in three 10 ms steps, fast and
        // past two thirds; exactly one unlock must follow.
        float[] xs = {0.05f * width, 0.4f * width, 0.75f * width, 0.9f * width};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + 10 * i, action, xs[i], 100, 0);
            page.getContainer().dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(1, unlocks[0]);
    }

    /** Both clocks: the 12-hour setting gives a marker, and a clock taken off the screen stops watching the settings. */
    @Test
    public void digitalClocksShowTheTwelveHourTimeAndLetGoOfTheSettingsWhenRemoved() {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        ViewGroup screen = (ViewGroup) launcher.getWindow().getDecorView();
        // The number of observers on Settings.System before any clock is added; each clock must
        // bring the count back to it once removed.
        int watching = shadowOf(launcher.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
        for (TextView clock : new TextView[]{new MyDigitalClock(launcher, null), new MyDigitalClockNew(launcher, null)}) {
            screen.addView(clock);
            String time = clock.getText().toString().split("\n")[0];
            // The first line must be a one- or two-digit hour, a colon, two digits, a space and a
            // non-space marker.
            assertTrue(time, time.matches("\\d{1,2}:\\d\\d \\S+"));
            screen.removeView(clock);
            assertEquals(watching, shadowOf(launcher.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
        }
    }

    @Test
    public void dateTextIsTheWeekdayOfTheLocaleThenTheAppsMonthNameAndTheDay() {
        Locale locale = Locale.getDefault();
        // The default locale is changed for the check and restored in finally, so later tests keep
        // theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            Date today = new Date();
            // The month resource's name is built from the US short month, e.g. "Jan" gives
            // ivy_module_popup_Jan. The expected text is the German weekday, a space, that string,
            // the day number and the day suffix.
            int month = app.getResources().getIdentifier("ivy_module_popup_" + new SimpleDateFormat("MMM", Locale.US).format(today), "string", app.getPackageName());
            assertEquals(new SimpleDateFormat("EEE", Locale.GERMANY).format(today) + " " + app.getString(month)
                    + new SimpleDateFormat("d").format(today) + app.getString(R.string.ivy_module_popup_day), TimerUtil.formatDate(app));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The battery's state, as Android sends it (sticky). */
    private static Intent battery(int level, int scale, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    private void sendBattery(int level, int scale, int plugged) throws Exception {
        // Sticky, so receivers registered later still get the latest battery state.
        app.sendStickyBroadcast(battery(level, scale, plugged));
        Start.settle();
    }

    private void powerConnected() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Start.settle();
    }

    /** The screen goes off: Android sends this as an ordered broadcast. */
    private void screenOff() throws Exception {
        // Ordered broadcast with no receiver permission.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_SCREEN_OFF), null);
        Start.settle();
    }

    private View lockScreen() {
        return window(ScreenView.getPager());
    }

    private View chargingScreen() {
        return window(BatteryView.getViewPager());
    }

    /** The overlay in the window manager that holds this pager, or null. */
    private View window(ViewPager pager) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // The pager is null if its screen was never built; a window matches only when it is
            // that pager's root.
            if (view instanceof MyWidgetContainer && pager != null && pager.getRootView() == view) {
                return view;
            }
        }
        return null;
    }

    /** The level that the battery picture shows. */
    private static int level(View screen) {
        // The level is read from the battery drawable's level field by reflection.
        return ReflectionHelpers.getField(((ImageView) screen.findViewById(R.id.ivy_module_popup_bv_battery)).getDrawable(), "level");
    }

    /** The dots of the charge stages (speed, continuous, trickle): the drawable of each, or 0 for none. */
    private static void assertStages(View screen, int speed, int continuous, int trickle) {
        int[] ids = {R.id.ivy_module_popup_bv_speed, R.id.ivy_module_popup_bv_continue, R.id.ivy_module_popup_bv_trickle};
        int[] expected = {speed, continuous, trickle};
        for (int i = 0; i < ids.length; i++) {
            Drawable dot = screen.findViewById(ids[i]).getBackground();
            // A stage with no background counts as 0.
            assertEquals(expected[i], dot == null ? 0 : shadowOf(dot).getCreatedFromResId());
        }
    }

    /** The time shown: the minute when the screen came, or the next one. */
    private static void assertShowsTime(View screen, long shown) {
        String time = ((TextView) screen.findViewById(R.id.ivy_module_popup_bv_time)).getText().toString();
        SimpleDateFormat minute = new SimpleDateFormat("HH:mm");
        // Either the minute when the screen came or the current minute is accepted, so crossing a
        // minute boundary does not fail the check.
        assertTrue(time.equals(minute.format(new Date(shown))) || time.equals(minute.format(new Date())));
    }

    private static void type(View pad, String digits) {
        for (char digit : digits.toCharArray()) {
            // Keys are found by tag, not by shown digit, so the lookup holds even when the digits
            // are shuffled.
            pad.findViewWithTag("ivy_module_popup_button" + digit).performClick();
        }
    }

    private static void untilShown(View screen, String text) throws Exception {
        // Up to 30 settle rounds for the text to appear before the final check.
        for (int i = 0; i < 30 && Start.find(screen, text) == null; i++) {
            Start.settle();
        }
        assertNotNull(Start.find(screen, text));
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
