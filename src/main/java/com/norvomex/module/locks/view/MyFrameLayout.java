package com.norvomex.module.locks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norvomex.module.locks.applock.OverflowCtrl;

/**
 * Root of the unlock layouts: while the overflow menu is open, a touch anywhere closes it and
 * goes no further.
 */
public class MyFrameLayout extends FrameLayout {
    private OverflowCtrl overflowCtrl;

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverflowCtrl(OverflowCtrl ctrl) {
        overflowCtrl = ctrl;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; returning true sends the rest of the gesture to this layout
        // instead of its children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && overflowCtrl != null && overflowCtrl.isLayoutVisible()) {
            overflowCtrl.performButtonClick();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
