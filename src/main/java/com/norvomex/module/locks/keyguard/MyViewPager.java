package com.norvomex.module.locks.keyguard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.norvomex.module.locks.themecatch.StorageUtil;

import java.lang.reflect.Field;

/**
 * ViewPager with an adjustable scroll speed. All touch input is ignored while the
 * "screec_lock_pattern" flag is set.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    public MyViewPager(Context context) {
        super(context);
        replaceScroller();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	return super.dispatchKeyEvent(event);
    }

	/**
	 * Multiplies every scroll duration by durationFactor. For example, factor 2.0 turns a 250 ms
	 * page change into 500 ms.
	 */
	public class ScrollerCustomDuration extends Scroller {

        private double durationFactor = 1.0;

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        	super(context, interpolator);
        }

        /**
         * Set the factor by which the duration will change
         */
        public void setDurationFactor(double streem_lock_pattern) {
        	 this.durationFactor = streem_lock_pattern;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int)(duration * durationFactor));
        }
    }
    
    private ScrollerCustomDuration scroller = null;
	/**
	 * Replaces ViewPager's private scroller through reflection, reusing its own interpolator. If a
	 * field is not found, the error is printed, the stock scroller stays, and scroller remains
	 * null.
	 */
	private void replaceScroller() {
		try {
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			
			Field infpl = ViewPager.class.getDeclaredField("sInterpolator");
			infpl.setAccessible(true);
			
			scroller = new ScrollerCustomDuration(getContext(), 
					(Interpolator) infpl.get(null));
			f.set(this, scroller);
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Set the factor by which the duration will change
	 */
	public void setScrollDurationFactor(double streem_lock_pattern) {
		// Throws if the reflective replacement failed, because scroller is still null.
		scroller.setDurationFactor(streem_lock_pattern);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is read from storage on every touch event, so a change takes effect immediately
		// without rebuilding the pager.
		return StorageUtil.getBoolean("screec_lock_pattern", false)?false:super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return StorageUtil.getBoolean("screec_lock_pattern", false)?false:super.onTouchEvent(arg0);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
}
