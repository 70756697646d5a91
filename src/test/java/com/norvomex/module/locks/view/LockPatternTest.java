/*
 * Drives a 300×300 LockPatternView with synthetic touch sequences and records each pattern its
 * listener reports as detected. One test checks that LockPatternUtils turns a pattern into the
 * cell digits in draw order, and that two patterns match only when they have the same cells in the
 * same order. The other renders the view to a bitmap and checks that the hide-path preference
 * removes the line between cells. setUp initialises Preference before the view is built, and the
 * hide-path test changes that preference between two renders.
 */
package com.norvomex.module.locks.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvomex.module.locks.container.Preference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which render() relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockPatternTest {
    private LockPatternView view;
    /**
     * Holds a copy of each detected pattern, so every entry stays fixed from the moment of
     * detection even if the view reuses the list it passed.
     */
    private final List<List<LockPatternView.Cell>> detected = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Preference.init(context);
        view = new LockPatternView(context, null);
        // An exact 300×300 size makes each grid cell 100 px square, which matches the centres that
        // draw() touches.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.add(new ArrayList<>(pattern));
            }
        });
    }

    @Test
    public void aDrawnPatternIsTheSamePrintableStringEachTimeAndMatchesOnlyInOrder() {
        List<LockPatternView.Cell> z = draw(1, 2, 3, 5, 7, 8, 9);
        // Cells are numbered 1 to 9 row by row, so the string lists the touched cells in the order
        // they were drawn.
        assertEquals("1235789", LockPatternUtils.patternToString(z));
        List<LockPatternView.Cell> again = draw(1, 2, 3, 5, 7, 8, 9);
        assertEquals("1235789", LockPatternUtils.patternToString(again));
        assertTrue(LockPatternUtils.patternsMatch(z, again));
        // The same seven cells drawn in reverse order do not match, so order counts.
        assertFalse(LockPatternUtils.patternsMatch(z, draw(9, 8, 7, 5, 3, 2, 1)));
        // A three-cell prefix of the pattern does not match either.
        assertFalse(LockPatternUtils.patternsMatch(z, draw(1, 2, 3)));
        assertEquals("123", LockPatternUtils.patternToString(draw(1, 3))); // the cell passed over is taken
    }

    @Test
    public void hidePathDrawsNoPath() {
        draw(1, 3); // the pattern stays on the grid until it is cleared
        assertNotEquals(0, render().getPixel(100, 50)); // on the line from cell 1 to cell 2, off the dots
        Preference.setHidePath(true);
        // A new ARGB_8888 bitmap starts as all-zero pixels, so a zero here means nothing was drawn
        // at that point.
        assertEquals(0, render().getPixel(100, 50));
    }

    /** Cells 1..9 row by row, 100 px each: cell n has its centre at (50 + 100 * column, 50 + 100 * row). */
    private List<LockPatternView.Cell> draw(int... cells) {
        // The loop runs cells.length + 1 times: DOWN on the first cell, MOVE to each later cell,
        // and a final UP on the last cell, whose index is clamped by Math.min. For example,
        // draw(1, 3) sends DOWN at (50,50), then MOVE and UP at (250,50).
        for (int i = 0; i <= cells.length; i++) {
            int n = cells[Math.min(i, cells.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            // n % 3 gives the column and n / 3 the row. Cell 5 gives n = 4, so the touch lands at
            // (150,150).
            MotionEvent event = MotionEvent.obtain(now, now, action, 50 + 100 * (n % 3), 50 + 100 * (n / 3), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Returns the most recent detection, and throws if the listener has never reported one.
        return detected.get(detected.size() - 1);
    }

    private Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
