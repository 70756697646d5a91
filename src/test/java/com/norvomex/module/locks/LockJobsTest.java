/*
 * Robolectric tests of the lock module's jobs started from the Launcher. They cover setting a
 * password by pattern and keypad, the unlock screen and unlock overlay with their lockout and
 * forgotten-password path, the password settings and security question screens, and the app lock
 * opening the unlock screen when a locked package comes to the front. Each test starts from
 * LockProcess.start, which clears the module's statics and builds a Launcher. A screen is reached
 * by tapping a Launcher entry and building the activity that tap started (open, follow). Input
 * goes straight to the views: draw turns cell numbers into a touch path, type clicks keypad
 * digits, and idle moves the main looper's clock for the timed steps.
 */
package com.norvomex.module.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.Start;
import com.norvomex.module.applock.ApplockCore;
import com.norvomex.module.locks.applock.SecurityQuestionActivity;
import com.norvomex.module.locks.applock.SettingPasswordActivity;
import com.norvomex.module.locks.applock.UnlockActivity;
import com.norvomex.module.locks.applock.UnlockWidgetContainer;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.manager.LockWidgetManager.PasswordMode;
import com.norvomex.module.locks.view.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The lock module's jobs, each from the Launcher's entry through the module's own screens. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * The locked app's package; its Main activity with a launcher filter is registered in the app
     * lock test.
     */
    private static final String ZETA = "com.example.zeta";

    private final Context app = RuntimeEnvironment.getApplication();
    private Launcher launcher;
    private LockWidgetManager locks;

    @Before
    public void newProcess() throws Exception {
        // The manager is fetched only after LockProcess.start has cleared its static instance, so
        // each test gets a fresh one.
        launcher = LockProcess.start();
        locks = LockWidgetManager.getInstance();
    }

    @Test
    public void setPasswordByPatternAndByKeypadRefusesAMismatch() throws Exception {
        Activity setup = open("Set password"); // the pattern: the mode at first
        LockPatternView grid = setup.findViewById(R.id.ivy_module_popup_lpv_lock);
        TextView tip = setup.findViewById(R.id.ivy_module_popup_tip);
        // Two cells are too short a pattern and bring up the too-small tip.
        draw(grid, 1, 2);
        assertEquals(text(R.string.ivy_module_popup_pattern_too_small), tip.getText().toString());
        idle(1);
        // A first pattern and a different confirmation are refused with the not-match tip; a
        // one-second idle separates the attempts.
        draw(grid, 1, 2, 3, 5);
        draw(grid, 1, 2, 3, 6);
        assertEquals(text(R.string.ivy_module_popup_passwd_not_match), tip.getText().toString());
        idle(1);
        draw(grid, 1, 2, 3, 5);
        assertTrue(setup.isFinishing());
        assertEquals("Launcher: password set", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordMode.PATTERN, locks.getPasswordMode());
        // A pattern is stored as its cell numbers in order: cells 1, 2, 3, 5 give "1235".
        assertEquals("1235", locks.getAccountPassword("admin"));

        locks.setPasswordMode(PasswordMode.KEYPAD);
        setup = open("Set password");
        // The first entry, 1357, is discarded by Cancel, so the password becomes the second first
        // entry, 2468.
        type(setup, "1357");
        Start.tap(setup, text(R.string.ivy_module_popup_next));
        Start.tap(setup, text(R.string.ivy_module_popup_cancel)); // back to the first entry
        type(setup, "2468");
        Start.tap(setup, text(R.string.ivy_module_popup_next));
        // A wrong confirmation keeps the screen open; four backspaces clear it, and the right four
        // digits finish the screen with no Next tap.
        type(setup, "2469");
        assertFalse(setup.isFinishing());
        backspace(setup.findViewById(R.id.ivy_module_popup_backspace), 4);
        type(setup, "2468");
        assertTrue(setup.isFinishing());
        assertEquals("2468", locks.getAccountPassword("admin"));
    }

    @Test
    public void unlockScreenTakesTheSavedModeTellsTheHostAndLocksThePadAfterWrongEntries() throws Exception {
        // The mode and password are set directly, so the unlock screen must take the keypad from
        // the saved mode.
        locks.setPasswordMode(PasswordMode.KEYPAD);
        locks.setAccountPassword("admin", "2468");
        Activity unlock = open("Unlock");
        type(unlock, "2468");
        assertEquals("Launcher: unlocked by admin", ShadowToast.getTextOfLatestToast());

        locks.setPasswordMode(PasswordMode.PATTERN);
        locks.setAccountPassword("admin", "1235");
        unlock = open("Unlock");
        // On the unlock screen the pattern view is found by its tag on the decor view.
        LockPatternView grid = (LockPatternView) unlock.getWindow().getDecorView().findViewWithTag("ivy_module_popup_lpv_lock");
        // Toasts are reset so that the count checked at the end holds only the unlock toast; the
        // five wrong patterns must add none.
        ShadowToast.reset();
        // Five wrong patterns raise the forbidden cover, 31 seconds of looper time take it down,
        // and the right pattern then unlocks.
        for (int i = 0; i < 5; i++) {
            draw(grid, 1, 2, 3, 6);
        }
        // The cover is the parent of the view showing the forbidden text.
        View cover = (View) Start.find(unlock.getWindow().getDecorView(), text(R.string.ivy_module_popup_forbidden)).getParent();
        assertTrue(cover.isShown());
        idle(31);
        assertFalse(cover.isShown());
        draw(grid, 1, 2, 3, 5);
        assertEquals("Launcher: unlocked by admin", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void unlockOverlayClosesOnTheRightEntryAndForgotOpensTheSettingsAfterTheAnswer() throws Exception {
        // The question and answer go straight into Preference, so the forgot path has an answer to
        // check against.
        locks.setAccountPassword("admin", "1235");
        Preference.setQuestion(1);
        Preference.setAnswer("Oslo");
        Start.tap(launcher, "Unlock overlay");
        View overlay = overlay();
        LockPatternView grid = (LockPatternView) overlay.findViewWithTag("ivy_module_popup_lpv_lock");
        // A wrong pattern leaves the same overlay view in the window manager; the right one
        // removes it.
        draw(grid, 1, 2, 3, 6);
        assertEquals(overlay, overlay());
        draw(grid, 1, 2, 3, 5);
        assertNull(overlay());
        assertEquals("Launcher: unlocked by admin", ShadowToast.getTextOfLatestToast());

        Start.tap(launcher, "Unlock overlay");
        Start.tap(launcher, "Unlock overlay"); // the one shown gives way to the new one
        overlay = overlay();
        // Overflow, then forgot, opens the question dialog; the right answer removes the overlay
        // and the Launcher starts SettingPasswordActivity.
        overlay.findViewWithTag("ivy_module_popup_overflow_id").performClick();
        overlay.findViewWithTag("ivy_module_popup_tv_forgot").performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        ((EditText) question.findViewById(R.id.ivy_module_popup_get_answer)).setText("Oslo");
        question.findViewById(R.id.ivy_module_popup_ansYes).performClick();
        assertNull(overlay());
        assertEquals(SettingPasswordActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordSettingsShowEachSwitchAndAResetWithTheOtherModeWipesTheAccounts() throws Exception {
        locks.setAccountPassword("admin", "1235");
        locks.setAccountPassword("guest", "1236");
        Activity settings = open("Password settings");
        ImageView hidePath = settings.findViewById(R.id.ivy_module_popup_hide_path_img);
        ImageView random = settings.findViewById(R.id.ivy_module_popup_random_key_img);
        ImageView feedback = settings.findViewById(R.id.ivy_module_popup_input_feedback_img);
        // Defaults: hide path and random keys off, input feedback on. Hide path and feedback are
        // toggled by their labels, random keys by its own view.
        assertSwitch(false, hidePath);
        assertSwitch(false, random);
        assertSwitch(true, feedback);
        Start.tap(settings, text(R.string.ivy_module_popup_hide_path));
        settings.findViewById(R.id.ivy_module_popup_random_keydom2).performClick();
        Start.tap(settings, text(R.string.ivy_module_popup_input_feedback));
        assertSwitch(true, hidePath);
        assertSwitch(true, random);
        assertSwitch(false, feedback);
        assertTrue(Preference.isHidePath() && Preference.isRandom() && !Preference.isVbEnabled());
        Start.tap(settings, text(R.string.ivy_module_popup_security_question)); // none set: straight to the question screen
        assertEquals(SecurityQuestionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Resetting with the digital option goes through the keypad setup. It must switch the mode
        // to KEYPAD and wipe the other account, leaving guest's password empty.
        settings.findViewById(R.id.ivy_module_popup_reset_password).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivy_module_popup_digital).performClick();
        Activity setup = follow(settings);
        type(setup, "2468");
        Start.tap(setup, text(R.string.ivy_module_popup_next));
        type(setup, "2468");
        assertTrue(setup.isFinishing());
        assertEquals(PasswordMode.KEYPAD, locks.getPasswordMode());
        assertEquals("", locks.getAccountPassword("guest"));

        Activity unlock = open("Unlock");
        View pad = unlock.getWindow().getDecorView();
        boolean inOrder = true;
        // Random keys is on, so the buttons tagged 0 to 9 are checked against their own digit; at
        // least one must differ.
        for (int i = 0; i < 10; i++) {
            inOrder &= ((Button) pad.findViewWithTag("ivy_module_popup_button" + i)).getText().toString().equals("" + i);
        }
        assertFalse(inOrder); // the digits are shuffled
        ShadowToast.reset();
        type(unlock, "1236"); // guest's, from before the mode changed
        // No toast means guest's old password is no longer accepted.
        assertEquals(0, ShadowToast.shownToastCount());
        backspace(pad.findViewWithTag("ivy_module_popup_backspace"), 4);
        // type finds keys by the digit they show, so it still works on the shuffled pad.
        type(unlock, "2468");
        assertEquals("Launcher: unlocked by admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityQuestionNeedsAnAnswerAndTheDialogAcceptsOnlyThatAnswer() throws Exception {
        Activity settings = open("Password settings");
        Start.tap(settings, text(R.string.ivy_module_popup_security_question));
        Activity question = follow(settings);
        ((Spinner) question.findViewById(R.id.ivy_module_popup_spinnerque)).setSelection(2);
        // A spinner reports a selection to its listener later, not inside setSelection, hence the
        // settle before saving.
        Start.settle();
        // Saving with an empty answer only toasts and keeps the screen open.
        question.findViewById(R.id.ivy_module_popup_question_save).performClick();
        assertEquals(text(R.string.ivy_module_popup_question_set_ans_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());
        ((EditText) question.findViewById(R.id.ivy_module_popup_set_aswer)).setText("Oslo");
        question.findViewById(R.id.ivy_module_popup_question_save).performClick();
        assertTrue(question.isFinishing());

        // With a question now set, the same entry shows a dialog that asks the saved question,
        // item 2 of the question array.
        Start.tap(settings, text(R.string.ivy_module_popup_security_question));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getResources().getStringArray(R.array.ivy_module_popup_quespinner)[2],
                ((TextView) dialog.findViewById(R.id.ivy_module_popup_tv_dialog_message)).getText().toString());
        EditText answer = dialog.findViewById(R.id.ivy_module_popup_get_answer);
        answer.setText("Bergen");
        dialog.findViewById(R.id.ivy_module_popup_ansYes).performClick();
        // A wrong answer toasts and keeps the dialog; the right one closes it and opens the
        // question screen.
        assertEquals(text(R.string.ivy_module_popup_question_ans_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        answer.setText("Oslo");
        dialog.findViewById(R.id.ivy_module_popup_ansYes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SecurityQuestionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedAppComingToTheFrontOpensTheUnlockScreenAndPassesAfterTheRightEntry() throws Exception {
        ComponentName zeta = new ComponentName(ZETA, ZETA + ".Main");
        // zeta gets an activity with a MAIN/LAUNCHER filter so the package manager can resolve a
        // launch of it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(zeta);
        IntentFilter launcherEntry = new IntentFilter(Intent.ACTION_MAIN);
        launcherEntry.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(zeta, launcherEntry);
        locks.setAccountPassword("admin", "1235");
        // The locked list is passed as a mutable ArrayList.
        ApplockCore.getInstance().saveLockedPackages(new ArrayList<>(Collections.singletonList(ZETA)), app);
        // With zeta reported in front, the Launcher must start UnlockActivity.
        front(ZETA);
        Activity unlock = follow(launcher);
        assertTrue(unlock instanceof UnlockActivity);
        // The app's own package, where the unlock screen runs, is reported in front before the
        // pattern is drawn.
        front(app.getPackageName()); // the unlock screen
        draw((LockPatternView) unlock.getWindow().getDecorView().findViewWithTag("ivy_module_popup_lpv_lock"), 1, 2, 3, 5);
        assertEquals(zeta, shadowOf(launcher).getNextStartedActivity().getComponent()); // into the app
        // Once passed, zeta coming to the front again starts nothing.
        front(ZETA);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /** Taps the Launcher's entry and opens the screen it starts. */
    private Activity open(String entry) throws Exception {
        Start.tap(launcher, entry);
        return follow(launcher);
    }

    /** Opens the screen that was started last, as Android would. */
    private static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity takes the start record off the shadow's queue, so each start is
        // followed only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        // The activity is built with the started intent, so its extras reach the new screen.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        Start.settle();
        return screen;
    }

    /** Presses the keypad's digit keys, found by what they show. */
    private static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            Start.find(screen.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    private static void backspace(View key, int times) {
        for (int i = 0; i < times; i++) {
            key.performClick();
        }
    }

    /** Draws through these cells (1 to 9, row by row) with the finger. */
    private static void draw(LockPatternView grid, int... cells) {
        // The cell side is a third of the shorter side, and the 3×3 grid is centred in the other
        // direction. For a 300×360 view the cell is 100 and the top is 30, so cell 5 (n = 4) is
        // touched at (150, 180).
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float left = (grid.getWidth() - 3 * cell) / 2;
        float top = (grid.getHeight() - 3 * cell) / 2;
        long now = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times: DOWN on the first cell, MOVE through the rest,
        // then UP on the last cell again through the clamped index. Cells 1, 2 give DOWN 1, MOVE
        // 2, UP 2.
        for (int i = 0; i <= cells.length; i++) {
            int n = cells[Math.min(i, cells.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event carries the same time, taken once before the loop.
            MotionEvent event = MotionEvent.obtain(now, now, action, left + cell * (n % 3 + 0.5f), top + cell * (n / 3 + 0.5f), 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The unlock overlay in the window manager, or null. */
    private View overlay() {
        // The first UnlockWidgetContainer among the windows the shadow window manager holds is
        // taken as the overlay.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof UnlockWidgetContainer) {
                return view;
            }
        }
        return null;
    }

    private static void assertSwitch(boolean on, ImageView image) {
        // The switch state is read from the resource id the shown drawable was created from.
        assertEquals(on ? R.drawable.ivy_module_popup_new_menu_open : R.drawable.ivy_module_popup_new_menu_close,
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Brings this package to the front, as the activity manager reports it, and lets the app lock's service look. */
    private void front(String packageName) {
        // The process list is replaced by this single foreground process.
        RunningAppProcessInfo process = new RunningAppProcessInfo(packageName, 1, new String[]{packageName});
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        idle(1);
    }

    private static void idle(int seconds) {
        // idleFor runs main-looper tasks that fall due within that span of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return app.getString(id);
    }
}
