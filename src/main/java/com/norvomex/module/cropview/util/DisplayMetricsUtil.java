/*
 * Returns the default display's height or width in pixels, filling a fresh DisplayMetrics on each
 * call; the static field only keeps the latest one.
 */
package com.norvomex.module.cropview.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayMetricsUtil {
	private static DisplayMetrics dm;
	public static int getScreenHeight(WindowManager wm){
		if(dm!=null)
			dm = null;
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	public static int getScreenWidth(WindowManager wm){
		if(dm!=null)
			dm = null;
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
