package com.norvomex.module.locks.applock;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the unlock fragments: the overflow menu control and the layouts found by name.
 */
public class ThemeFragment extends Fragment {
    protected OverflowCtrl overflowCtrl = new OverflowCtrl();

    public interface ICheckResult {
    }

    protected View inflateLayout(String layoutName, ViewGroup container, Context context) {
        // getIdentifier gives 0 for an unknown name, and inflating 0 fails.
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        // The container only supplies layout params; the caller attaches the view.
        return LayoutInflater.from(context).inflate(layoutId, container, false);
    }
}
