/*
 * Builds a full-screen FrameLayout that is added straight to the WindowManager as its own window
 * rather than placed inside an activity. Builder carries the window settings, and build hands them
 * to the constructor, which turns them into WindowManager.LayoutParams and requests full-screen
 * system UI. show and hide add and remove that window, printing any exception instead of throwing
 * it. A released back key sends the two static pagers to page 1 whenever LockWidgetManager reports
 * it is not enabled.
 */
package com.norvomex.module.locks.container;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norvomex.module.locks.battery.BatteryView;
import com.norvomex.module.locks.keyguard.ScreenView;
import com.norvomex.module.locks.manager.LockWidgetManager;

public class MyWidgetContainer extends FrameLayout implements View.OnClickListener {
    public Context                            context;
    WindowManager.LayoutParams layoutParams;
    private WindowManager                        windowManager;
    int screenHeight;

    /**
     * When true, onInterceptTouchEvent claims every touch, so children never receive any. Builder
     * leaves it false and has no setter for it.
     */
    boolean interceptTouch;

    public static class Builder {
        boolean interceptTouch   = false;
        boolean focusable        = true;
        boolean touchModal       = true;
        int     screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        int     gravity           = Gravity.NO_GRAVITY;
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        /**
         * From API 19 the window type is TYPE_TOAST. Below that it is TYPE_SYSTEM_ALERT.
         */
        int type = Build.VERSION.SDK_INT>=19?WindowManager.LayoutParams.TYPE_TOAST:WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        /**
         * The show-when-locked, dismiss-keyguard and full-screen flags are set only from API 19.
         * Older levels start with no flags.
         */
        int     flags        = Build.VERSION.SDK_INT>=19?
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				:0;


        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public MyWidgetContainer build(Context context) {
            return new MyWidgetContainer(context, this);
        }
    }

    public MyWidgetContainer(Context context, Builder builder) {
        super(context);
        this.context = context;
        interceptTouch = builder.interceptTouch;
        int type = builder.type;

        int flags = builder.flags;
        // ORs one flag into the Builder's set and keeps the rest.
        if (!builder.touchModal) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        // This is a plain assignment, so a non-focusable window keeps only FLAG_NOT_FOCUSABLE and
        // drops every flag set above.
        if (!builder.focusable) {
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // With a TRANSPARENT format, any area the children leave undrawn shows the screen behind
        // the window.
        layoutParams = new WindowManager.LayoutParams(
                builder.width, builder.height,
                type, flags, PixelFormat.TRANSPARENT);
        layoutParams.gravity = builder.gravity;
        layoutParams.screenOrientation = builder.screenOrientation;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Holds the display height in pixels as read at construction; it is not refreshed
        // afterwards.
        screenHeight = display.getHeight();
        setOnClickListener(this);

        // Above API 18 the sticky immersive mode also hides the navigation bar. Older levels hide
        // only the status bar.
        if(Build.VERSION.SDK_INT>18) {
			setFitsSystemWindows(true);
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        else{
            setFitsSystemWindows(true);
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public LayoutParams createLayoutParams(int width, int height, int gravity, int x, int y) {
        return new LayoutParams(width,
                height, 
                gravity);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Both show and hide are synchronized on the container, so their addView and removeView calls
     * never interleave. Adding a view that is already attached throws, and show only prints that
     * exception.
     */
    public synchronized void show() {
        if (windowManager != null) {
            try {

                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing a view that is not attached throws, so a repeated hide only prints a stack trace.
     */
    public synchronized void hide() {
        if (windowManager != null) {
            try {

                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Handler handler = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The switch only observes the key. Every event still reaches super, so the children
        // receive it too.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                // without a password lock, back returns the pagers to their main page
                if (event.getAction() == KeyEvent.ACTION_UP
                        && !LockWidgetManager.getInstance().isEnabled()) {
                    // Each pager is static and may not exist yet, so both are null-checked
                    // separately.
                    if (ScreenView.getPager() != null) {
                        ScreenView.getPager().setCurrentItem(1);
                    }
                    if (BatteryView.getViewPager() != null) {
                        BatteryView.getViewPager().setCurrentItem(1);
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true routes every touch to this container's own onTouchEvent. Returning false
        // leaves touches to the children.
        return interceptTouch;
    }

    /**
     * The handler is a single static field, shared by every container.
     */
    public static void setHandler(Handler handler) {
        MyWidgetContainer.handler = handler;
    }

}
