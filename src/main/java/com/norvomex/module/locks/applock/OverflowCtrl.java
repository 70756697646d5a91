/*
 * Holds an overflow layout and its button, set by subclasses or package code; the shared click
 * listener forwards a click to the button only while the layout exists and is visible.
 */
package com.norvomex.module.locks.applock;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class OverflowCtrl {
    protected LinearLayout layout;
    protected ImageButton button;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLayoutVisible()) {
                performButtonClick();
            }
        }
    };

    public void performButtonClick() {
        // A null button makes the click a no-op.
        if (button != null) {
            button.performClick();
        }
    }

    public boolean isLayoutVisible() {
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }
}
