/*
 * Robolectric tests of the app lock module, driven through the Launcher: the app list and the
 * guide picker opened from its entries, the saved set of locked packages, the lock service's
 * reports as the foreground package changes, the icon cache, and the lookup of the foreground app.
 * Before each test, newProcess clears the module's statics and installs three apps with launcher
 * activities. The open helper taps a Launcher entry and builds the activity it started, rows and
 * row read the list's labels, and front fakes the foreground process and advances the main looper
 * so the lock service polls.
 */
package com.norvomex.module.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.Start;
import com.norvomex.module.applock.db.LocalDB;
import com.norvomex.module.applock.gettopmanager.GetTopAppUseCase;
import com.norvomex.module.applock.gettopmanager.privideTopCase;
import com.norvomex.module.applock.interfaces.IOnLockHandler;
import com.norvomex.module.applock.theme.core.AppAPI;
import com.norvomex.module.applock.theme.core.AppImageManager;
import com.norvomex.module.applock.theme.core.AppMaster;
import com.norvomex.module.applock.theme.core.ModeAPI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * The three installed packages; SETTINGS carries the system settings package name, and the
     * list test expects it in a row ahead of Alpha and Zeta.
     */
    private static final String ALPHA = "com.example.alpha";
    private static final String ZETA = "com.example.zeta";
    private static final String SETTINGS = "com.android.settings";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric keeps the app's statics from one test to the next: clear the app lock's, as a new
     * process would (its set-up, its preferences and its scan of the apps), and install three apps.
     */
    @Before
    public void newProcess() {
        ReflectionHelpers.setField(ApplockCore.getInstance(), "appContext", null);
        ReflectionHelpers.setStaticField(LocalDB.class, "preferences", null);
        ReflectionHelpers.setField(AppAPI.getInstance(), "appMaster", new AppMaster());
        install(ZETA, "Zeta");
        install(ALPHA, "Alpha");
        install(SETTINGS, "Settings");
        // Zeta's icon is replaced by a GradientDrawable, not a bitmap, so the list test also
        // checks an icon of another drawable type; setSize gives it an intrinsic 8 by 8 size,
        // where a GradientDrawable without one reports -1.
        GradientDrawable vectorIcon = new GradientDrawable();
        vectorIcon.setSize(8, 8);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(ZETA, vectorIcon);
    }

    @Test
    public void appListShowsTheSectionsWithIconsAndLocksATappedApp() throws Exception {
        Activity list = open("App lock");
        // Alpha comes before Zeta while neither is locked; at 658 the locked Zeta has moved ahead
        // of Alpha.
        assertEquals(Arrays.asList("Phone", "System UI", "Settings", "Alpha", "Zeta"), rows(list));
        assertNotNull(((ImageView) row(list, "Alpha").findViewById(com.norvomex.module.applock.theme.R.id.applock_app_icon)).getDrawable());
        assertNotNull(((ImageView) row(list, "Zeta").findViewById(com.norvomex.module.applock.theme.R.id.applock_app_icon)).getDrawable());

        // The first tap locks Zeta; the toast checked next comes from it, since the second tap is
        // not taken.
        row(list, "Zeta").performClick();
        row(list, "Zeta").performClick(); // before the rows are laid out again: not taken
        assertEquals("Zeta locked", ShadowToast.getTextOfLatestToast());
        ModeAPI.getInstance().requestModes(); // another app-lock screen opens within the second
        // Runs the posted work so that the saved set includes Zeta before it is read.
        Start.settle();
        assertTrue(ApplockCore.getInstance().getLockedPackages(app).containsKey(ZETA));

        // A new Launcher and a new list screen, so the rows are built again from the saved set.
        list = open("App lock");
        assertEquals(Arrays.asList("Phone", "System UI", "Settings", "Zeta", "Alpha"), rows(list));
        // The lock icon's enabled state shows whether the row's app is locked.
        assertTrue(row(list, "Zeta").findViewById(com.norvomex.module.applock.theme.R.id.applock_lock_icon).isEnabled());
        assertFalse(row(list, "Alpha").findViewById(com.norvomex.module.applock.theme.R.id.applock_lock_icon).isEnabled());
        row(list, "Zeta").performClick();
        assertEquals("Zeta unlocked", ShadowToast.getTextOfLatestToast());
        Start.settle();
        assertFalse(ApplockCore.getInstance().getLockedPackages(app).containsKey(ZETA));
    }

    @Test
    public void guidePickerSavesThePickedAppsAsTheLockedSet() throws Exception {
        // Taps the row holding each label: Alpha, Settings and Zeta are picked, then a second tap
        // on Zeta unpicks it, so the saved set is Alpha and Settings only.
        Activity guide = open("App lock guide");
        ((View) Start.find(guide.getWindow().getDecorView(), "Alpha").getParent()).performClick();
        ((View) Start.find(guide.getWindow().getDecorView(), "Settings").getParent()).performClick();
        ((View) Start.find(guide.getWindow().getDecorView(), "Zeta").getParent()).performClick();
        ((View) Start.find(guide.getWindow().getDecorView(), "Zeta").getParent()).performClick();
        Start.tap(guide, "Lock");

        assertEquals(new HashSet<>(Arrays.asList(ALPHA, SETTINGS)), ApplockCore.getInstance().getLockedPackages(app).keySet());
        // Saving with Lock also finishes the guide screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void lockServiceReportsALockedAppUntilTheHostUnlocksIt() throws Exception {
        // settle builds the services the Launcher started, including the lock service that front
        // lets poll.
        Robolectric.buildActivity(Launcher.class).setup();
        Start.settle();
        final List<String> reported = new ArrayList<>();
        ApplockCore.getInstance().setOnLockHandler(new IOnLockHandler() {
            @Override
            public void onLock(String packageName) {
                reported.add(packageName);
            }
        });
        front(ZETA); // nothing saved yet
        assertEquals(0, reported.size());

        ApplockCore.getInstance().saveLockedPackages(new ArrayList<>(Collections.singletonList(ZETA)), app);
        // The host's own package comes in front first, so Zeta's arrival is a change the service
        // reports.
        front(app.getPackageName());
        front(ZETA);
        assertEquals(Collections.singletonList(ZETA), reported);
        front(app.getPackageName()); // the unlock screen
        // Unlocking lets Zeta come to the front at 700 without a report, but only until another
        // app is in front: after Alpha at 701, Zeta at 703 is reported again, giving two reports.
        ApplockCore.getInstance().getUnlockHandler().onUnlock(ZETA);
        front(ZETA);
        front(ALPHA);
        assertEquals(1, reported.size());
        front(ZETA);
        assertEquals(Arrays.asList(ZETA, ZETA), reported);
    }

    @Test
    public void nothingSavedAndAnEmptyListLockNothing() throws Exception {
        // Before anything is saved, the stored set is null rather than empty.
        assertNull(ApplockCore.getInstance().getLockedPackages(app));
        Robolectric.buildActivity(Launcher.class).setup();
        Start.settle();
        ApplockCore.getInstance().saveLockedPackages(new ArrayList<>(Collections.singletonList(ZETA)), app);
        // An empty list replaces the earlier one instead of being skipped: the set read back is
        // not null and no longer holds Zeta.
        ApplockCore.getInstance().saveLockedPackages(new ArrayList<String>(), app);
        assertFalse(ApplockCore.getInstance().getLockedPackages(app).containsKey(ZETA));
    }

    @Test
    public void aReplacedIconStaysDrawable() {
        // The cache is set up before putBitmap; replacing a key's bitmap must leave the first one
        // unrecycled, since a view may still show it.
        AppImageManager.initCache(app);
        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        AppImageManager.putBitmap("_icon_" + ZETA, shown);
        AppImageManager.putBitmap("_icon_" + ZETA, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertFalse(shown.isRecycled());
    }

    @Test
    public void foregroundAppComesFromTheProcessesThenTheUsageStats() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        GetTopAppUseCase top = privideTopCase.getInstance().createUseCase(am, false, app);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Alpha was last used 1 s ago and Zeta 3 s ago, so with no processes listed the usage
        // stats give Alpha as the most recent.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName(ALPHA).setFirstTimeStamp(now - 5000).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName(ZETA).setFirstTimeStamp(now - 5000).setLastTimeStamp(now).setLastTimeUsed(now - 3000).build());
        shadowOf(am).setProcesses(Collections.<RunningAppProcessInfo>emptyList());
        assertEquals(ALPHA, top.getTopPackage()); // no processes: the last app used

        // Zeta's process name has a suffix, so getting ZETA back shows the package is taken from
        // the process's package list, not its name.
        RunningAppProcessInfo background = new RunningAppProcessInfo(SETTINGS, 2, new String[]{SETTINGS});
        RunningAppProcessInfo topState = new RunningAppProcessInfo(ZETA + ":ui", 3, new String[]{ZETA});
        // Set by reflection; with it Zeta's process wins over Settings' and over the usage stats
        // that name Alpha.
        ReflectionHelpers.setField(topState, "processState", 2);
        shadowOf(am).setProcesses(Arrays.asList(background, topState));
        assertEquals(ZETA, top.getTopPackage()); // the process in the top state gives its package

        // Here the choice rests on IMPORTANCE_FOREGROUND, with no process state set.
        RunningAppProcessInfo foreground = new RunningAppProcessInfo("com.example.beta", 4, new String[]{"com.example.beta"});
        foreground.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Arrays.asList(background, foreground));
        assertEquals("com.example.beta", top.getTopPackage());
    }

    /** Taps the Launcher's entry and opens the screen it starts, as Android would. */
    private Activity open(String entry) throws Exception {
        // A fresh Launcher each time, so every screen is built from the current saved state.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Start.settle();
        Start.tap(launcher, entry);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // Built with the started intent so the screen receives what the Launcher put into it.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        Start.settle();
        return screen;
    }

    /** The labels of the app rows, top to bottom. */
    private static List<String> rows(Activity list) {
        // Only rows laid out as children are read; a child without a name view is skipped.
        ViewGroup recycler = list.findViewById(com.norvomex.module.applock.theme.R.id.applock_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(com.norvomex.module.applock.theme.R.id.applock_app_name);
            if (name != null) {
                labels.add(name.getText().toString());
            }
        }
        return labels;
    }

    private static View row(Activity list, String label) {
        // The row is the parent of the view showing the label.
        return (View) Start.find(list.getWindow().getDecorView(), label).getParent();
    }

    /** Brings this package to the front, as the activity manager reports it, and lets the lock service poll. */
    private void front(String packageName) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(packageName, 1, new String[]{packageName});
        // Each call replaces the process list with this one package.
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** An app with a launcher activity and a bitmap icon. */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the name shown in the app rows and matched by Start.find.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN and LAUNCHER filter makes the app show up in queries for launchable activities.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // Every app starts with an 8 by 8 bitmap icon; newProcess then gives Zeta a non-bitmap
        // one.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }
}
