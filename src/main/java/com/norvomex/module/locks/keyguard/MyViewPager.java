/*
 * A ViewPager that, through reflection on ViewPager's private mScroller and sInterpolator fields,
 * swaps in a scroller that scales every scroll duration by a settable factor. Touch input is
 * ignored entirely while the stored "screec_lock_pattern" flag is true. Swiping is then disabled,
 * but setCurrentItem can still change pages.
 */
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

	public class ScrollerCustomDuration extends Scroller {

        /**
         * A factor of 1.0 keeps the original durations and 2.0 doubles them.
         */
        private double durationFactor = 1.0;

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        	super(context, interpolator);
        }

        /**
         * Set the factor by which the duration will change
         */
        public void setDurationFactor(double factor) {
        	 this.durationFactor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The scaled duration is truncated by the cast, so 250 ms at factor 1.5 becomes 375
            // and 333 ms becomes 499.
            super.startScroll(startX, startY, dx, dy, (int)(duration * durationFactor));
        }
    }
    
    private ScrollerCustomDuration scroller = null;
	/**
	 * sInterpolator is static and so is read with get(null). If either field lookup fails, the
	 * exception is printed, the stock scroller stays in place and scroller remains null.
	 */
	private void replaceScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			
			scroller = new ScrollerCustomDuration(getContext(), 
					(Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Set the factor by which the duration will change
	 */
	public void setScrollDurationFactor(double factor) {
		// Depends on replaceScroller having succeeded. With scroller null, this call throws
		// NullPointerException.
		scroller.setDurationFactor(factor);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is read from storage on every touch event. While it is true the pager neither
		// intercepts nor consumes touches, so they fall through to its children or its parent.
		return StorageUtil.getBoolean("screec_lock_pattern", false)?false:super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return StorageUtil.getBoolean("screec_lock_pattern", false)?false:super.onTouchEvent(ev);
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
