/*
 * Robolectric tests of the clean module. The first drives the Launcher's "Clean" entry into a
 * Huojian screen, then checks that a background package was killed through the shadowed activity
 * manager, that the result dialog shows the size_n description, and that the host's toast
 * appeared. The second checks that a Huojian finished before its steps end shows no dialog, while
 * a later one still shows its own. The third pins the unit steps of CommonUtil.formatSize.
 */
package com.norvomex.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CleanTest {

    @Test
    public void cleanKillsBackgroundAppsShowsTheResultAndCallsTheHostBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A package other than the app itself is installed so the clean has something to act on;
        // the check below only asks that some background package was killed, not which one.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        Start.tap(launcher, "Clean");
        // The tap only records the start on the launcher's shadow, so the Huojian screen is built
        // by hand from that same intent, extras included.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Huojian.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(Huojian.class, started).setup();
        Start.settle();

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the last package passed to killBackgroundProcesses, so a non-null value
        // means the clean reached the activity manager.
        assertNotNull(shadowOf(am).getBackgroundPackage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView description = (TextView) dialog.findViewById(R.id.ivy_module_clean_text_description);
        assertEquals(app.getString(R.string.ivy_module_clean_size_n), description.getText().toString());
        assertEquals("Launcher: clean finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenLeftBeforeItsStepsEndShowsNoDialogAndTheNextShowsItsOwn() throws Exception {
        // Finishing right after setup, before Start.settle, means the screen is already gone when
        // its steps complete; no dialog may appear then.
        Robolectric.buildActivity(Huojian.class).setup().get().finish();
        Start.settle();
        assertNull(ShadowDialog.getLatestDialog());

        // A fresh screen after the finished one must still reach its dialog, so the early exit
        // leaves nothing behind that blocks the next run.
        Robolectric.buildActivity(Huojian.class).setup();
        Start.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formatSizeStepsBy1024() {
        // A negative size gives "0.0B", and sizes under 1024 stay whole bytes. 1536 / 1024 = 1.5
        // gives "1.5K". The gigabyte case uses long arithmetic because 3 * 1024^3 = 3221225472 is
        // past int's range.
        assertEquals("0.0B", CommonUtil.formatSize(-5));
        assertEquals("500B", CommonUtil.formatSize(500));
        assertEquals("1.5K", CommonUtil.formatSize(1536));
        assertEquals("2.0M", CommonUtil.formatSize(2L * 1024 * 1024));
        assertEquals("3.0G", CommonUtil.formatSize(3L * 1024 * 1024 * 1024));
    }
}
