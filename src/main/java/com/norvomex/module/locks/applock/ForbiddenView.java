package com.norvomex.module.locks.applock;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.norvomex.module.locks.R;

/**
 * 输错冻结: counts wrong entries; after MAX_FAILURES of them the stub's view covers the pad and
 * counts LOCK_SECONDS down, then the pad is freed and the count starts again.
 */
public class ForbiddenView {
    static final int MAX_FAILURES = 5;
    static final int LOCK_SECONDS = 30;

    private final ViewStub stub;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View cover;
    private TextView countdownText;
    private int failures;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Shows 30 down to 1, one per second, and at 0 frees the pad.
            if (secondsLeft <= 0) {
                reset();
                return;
            }
            countdownText.setText(cover.getResources().getString(R.string.ivy_module_popup_forbidden_countdown, secondsLeft));
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public ForbiddenView(ViewStub stub) {
        this.stub = stub;
    }

    /**
     * The inflated view takes every touch, so the pad under it can't be used.
     */
    public void init() {
        stub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub s, View inflated) {
                cover = inflated;
                cover.setClickable(true);
                countdownText = (TextView) inflated.findViewWithTag("ivy_module_popup_forbidden_countdown");
            }
        });
        // Before inflation this only zeroes the count.
        reset();
    }

    /**
     * Frees the pad and forgets the wrong entries.
     */
    public void reset() {
        // Stops a running countdown so that it can't hide a later cover.
        handler.removeCallbacks(tick);
        failures = 0;
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
    }

    public void onWrongInput() {
        // Wrong entries made while the pad is covered are not counted.
        if (cover != null && cover.getVisibility() == View.VISIBLE) {
            return;
        }
        failures++;
        if (failures >= MAX_FAILURES) {
            if (cover == null) {
                // Inflating runs the listener set in init, which sets cover before the next line
                // uses it, so init must come first.
                stub.inflate();
            }
            cover.setVisibility(View.VISIBLE);
            secondsLeft = LOCK_SECONDS;
            tick.run();
        }
    }
}
