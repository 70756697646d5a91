package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvomex.standin.StandInServers;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: runs the Launcher under Robolectric, taps the entry named by -Dopen (if any),
 * follows the screens it opens, prints the texts on screen and writes target/screen.png.
 * Run it with: mvn -q test -Dtest=Start [-Dopen="Quick settings"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        // Connected before the Launcher is built, so what it checks at start sees Wi-Fi.
        connect(true);
        Activity top = Robolectric.buildActivity(Launcher.class).setup().get();
        settle();
        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            tap(top, open);
        }
        Intent next;
        // Only screens of this app are followed; an intent without a component, or for another
        // package, ends the walk on the last screen of this app.
        while ((next = shadowOf(top).getNextStartedActivity()) != null
                && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
            // Each screen is built with the intent that started it, so it sees its extras.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(screen, next).setup().get();
            settle();
        }
        // A further simulated minute lets delayed posts run before the texts and the picture are
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        View root = top.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder("Screen: " + top.getClass().getSimpleName() + "\n");
        collect(root, texts);
        if (dialog != null && dialog.isShowing()) {
            texts.append("Dialog:\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(texts);
        View content = scrolled(root);
        if (content != null) {
            // Measured at the window's width with unbounded height, so the picture holds all the
            // content, not only what is scrolled into view.
            content.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        } else {
            content = root;
        }
        // At least 1×1, as createBitmap throws on a zero size, e.g. for a view that was never laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(content.getWidth(), 1), Math.max(content.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog horizontally over the content and vertically over the window.
            canvas.translate((content.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts the device on a connected Wi-Fi network, or off every network. */
    public static void connect(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", online);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Mobile is always disconnected; only Wi-Fi follows online.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(manager).setActiveNetworkInfo(online ? wifi : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance takes no type name, so it is set by reflection.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Taps the view that shows this text, as a user would, and lets what it starts run. */
    public static void tap(Activity activity, String text) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows " + text);
        }
        view.performClick();
        settle();
    }

    /**
     * Lets the main looper, the animations and the background work run for a few seconds, and
     * runs the services started meanwhile, as Android would.
     */
    public static void settle() throws Exception {
        // Ten rounds: about half a second of real time and five seconds of looper time.
        for (int i = 0; i < 10; i++) {
            // Real time for background threads, which idleFor's simulated time does not advance.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent service;
            // Services started while others run are taken in the same round.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // startCommand with no flags and start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Waits (up to 20 s) until the app's HTTP requests under way have ended, and lets what they post
     * run: a test that resets the app's statics does it after that work, not under it.
     */
    public static void awaitRequests() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // After 20 s it goes on even with a request still running, and settles all the same.
        while (requestRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        settle();
    }

    /** A request thread of the app's HTTP helpers (the news page's or the weather's) is alive. */
    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches the first anonymous class in any class named HttpHelper, whatever its
            // package.
            if (thread.isAlive() && thread.getClass().getName().endsWith(".HttpHelper$1")) {
                return true;
            }
        }
        return false;
    }

    /** The view with this id, also inside the widgets, whose views findViewById does not enter. */
    public static View byId(View view, int id) {
        // Depth first, the view before its children; the first match in that order is returned.
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first TextView, depth first, whose whole text equals this one; buttons count, being
     * TextViews, and styled text matches by its characters.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The whole content of the first scrolling view, so that the picture shows all of it. */
    private static View scrolled(View view) {
        if (view instanceof ScrollView) {
            // A ScrollView holds a single child, its whole content.
            return ((ScrollView) view).getChildAt(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrolled(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible hides its whole subtree from the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
