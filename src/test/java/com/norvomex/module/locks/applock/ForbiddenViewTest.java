/*
 * Checks that a ForbiddenView built over a ViewStub inflates a cover on the fifth wrong entry. The
 * stub is the last child of a FrameLayout, and the cover sits over a key underneath it. While the
 * cover shows, it takes the touches meant for that key and shows a 30-second countdown that ticks
 * on the main looper. The cover hides when the countdown runs out or when reset() is called, and
 * after it hides the wrong entries are counted from zero again. The touch listener and the
 * assertions share keyTaps, which shows whether a tap got through to the key.
 */
package com.norvomex.module.locks.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvomex.module.locks.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForbiddenViewTest {
    /**
     * Kept in a field so tap() can measure, lay out and send touches to the same pad the test
     * built.
     */
    private FrameLayout pad;
    /**
     * Counts only ACTION_DOWN events that reach the key, so each tap() that gets through adds
     * exactly one.
     */
    private int keyTaps;

    @Test
    public void fiveWrongEntriesCoverThePadUntilTheCountdownEndsOrARightEntry() {
        Context context = RuntimeEnvironment.getApplication();
        pad = new FrameLayout(context);
        View key = new View(context);
        // Returning true claims the gesture, so the key also gets the UP after its DOWN.
        key.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) keyTaps++;
            return true;
        });
        pad.addView(key);
        ViewStub stub = new ViewStub(context, R.layout.ivy_module_popup_forbidden);
        pad.addView(stub); // as the unlock screens add it: last, over the pad
        ForbiddenView forbidden = new ForbiddenView(stub);
        forbidden.init();

        wrong(forbidden, 4);
        // A ViewStub swaps itself for its inflated layout at the same index, so finding the stub
        // still at index 1 means nothing was inflated after four wrong entries.
        assertSame(stub, pad.getChildAt(1)); // not yet
        tap();
        assertEquals(1, keyTaps);

        wrong(forbidden, 1);
        View cover = pad.getChildAt(1);
        assertEquals(View.VISIBLE, cover.getVisibility());
        TextView countdown = (TextView) cover.findViewWithTag("ivy_module_popup_forbidden_countdown");
        assertEquals(context.getString(R.string.ivy_module_popup_forbidden_countdown, 30), countdown.getText().toString());
        tap();
        assertEquals(1, keyTaps); // the cover takes it

        // The looper is paused, so idleFor moves the clock on and runs what falls due. The
        // countdown goes from 30 to 1 after 29 seconds, so it drops by one each second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(context.getString(R.string.ivy_module_popup_forbidden_countdown, 1), countdown.getText().toString());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The thirtieth second takes the count to zero, and at that point the cover is hidden
        // rather than left showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, cover.getVisibility());
        tap();
        assertEquals(2, keyTaps);

        wrong(forbidden, 4); // counted afresh
        assertEquals(View.GONE, cover.getVisibility());
        wrong(forbidden, 1);
        assertEquals(View.VISIBLE, cover.getVisibility());
        forbidden.reset(); // a right entry
        assertEquals(View.GONE, cover.getVisibility());
    }

    private void wrong(ForbiddenView forbidden, int times) {
        for (int i = 0; i < times; i++) {
            forbidden.onWrongInput();
        }
    }

    private void tap() {
        // The pad is measured and laid out again on every tap because hit-testing uses the
        // children's current bounds, and the cover may have just been inflated or made visible.
        // Both children get FrameLayout's default match-parent size, so the point 150,150 lies
        // inside each of them.
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        // FrameLayout offers the touch to its topmost child first, so a visible cover that
        // consumes DOWN also keeps UP from reaching the key.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 150, 150, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
