package com.norvomex.widget;

import android.content.Context;

public class DensityUtil {

    /** Density-independent pixels to pixels on this screen. */
    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.0 gives 32 px, unrounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
