/*
 * Puts its content in a full-screen overlay window added directly to the WindowManager. A Builder
 * collects size, orientation, window type and flags; the constructor turns them into
 * WindowManager.LayoutParams and immersive system UI flags. show and hide add and remove this
 * view. Home and Back key releases remove the overlay and then launch the home screen.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 加锁视图的容器
 * 
 * 
 */
public class UnlockWidgetContainer extends FrameLayout implements View.OnClickListener {
    // 基础对象
	public Context context;
    private WindowManager windowManager;
    /**
     * Built once in the constructor and reused by every show call.
     */
    WindowManager.LayoutParams layoutParams;
    // 是否拦截触摸事件
    boolean touchIntercept;
    /**
     * Static, so one handler is shared by every instance and replaced by each setHandler call.
     */
    public static Handler handler = null;
    // 屏幕尺寸的属性
  int              screenHeight;

    /**
     * 
     * 构造函数
     * 
     * @param context
     * @param builder
     */
    public UnlockWidgetContainer(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.touchIntercept = builder.intercept;
        int windowType = builder.windowType;

        int windowFlags = builder.windowFlags;

        // A window that is not focusable gets NOT_TOUCH_MODAL, so touches outside its bounds go to
        // the windows behind it.
        if (!builder.focusable) {
            windowFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // When altFocusable is false, the flags are replaced outright by FLAG_NOT_FOCUSABLE. This
        // drops the builder flags and any NOT_TOUCH_MODAL added just above.
        if (!builder.altFocusable) {
            windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        layoutParams = new WindowManager.LayoutParams(builder.width, builder.height, windowType, windowFlags, PixelFormat.TRANSPARENT);

        layoutParams.gravity = builder.gravity;
        layoutParams.screenOrientation = builder.screenOrientation;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        // Read once at construction, in pixels, from the default display; it does not change on
        // rotation.
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        setOnClickListener(this);

        // Above API 18, sticky immersive mode hides both the status bar and the navigation bar,
        // and lets them reappear only briefly on a swipe. Older levels just hide the status bar.
        if (Build.VERSION.SDK_INT > 18) {
            setFitsSystemWindows(true);
            int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            setSystemUiVisibility(uiFlags);
        } else {
            setFitsSystemWindows(true);
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }

    /**
     * 创建布局参数
     * 
     * @param width
     * @param height
     * @param gravity
     * @param x
     * @param y
     * @return
     */
    public LayoutParams createLayoutParams(int width, int height, int gravity, int x, int y) {

        // Returns FrameLayout params built from width, height and gravity only.
        return new LayoutParams(width, height, gravity);

    }

    @Override
    public void onClick(View v) {

    }

    // 显示View
    public synchronized void show() {
        // Both methods are synchronized so they cannot interleave across threads. Adding while
        // already attached, or removing while detached, makes WindowManager throw; the exception
        // is caught and printed.
        if (windowManager != null) {
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 不显示View
    public synchronized void hide() {
        if (windowManager != null) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home and Back act only on key release. The event still goes on to super, so the child
        // views see it too.
        switch (event.getKeyCode()) {
            // 这里获取的Home键
            case KeyEvent.KEYCODE_HOME:
                if ((event.getAction() == KeyEvent.ACTION_UP)) {
                    /* 接受并处理 Home 键点击事件 */
                    hide();
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
                    context.startActivity(home);
                }
            break;
            case KeyEvent.KEYCODE_BACK:
                if ((event.getAction() == KeyEvent.ACTION_UP)) {
                    /* 接受并处理返回键点击事件 */
                    hide();
                    Intent i_home = new Intent(Intent.ACTION_MAIN);
                    i_home.addCategory(Intent.CATEGORY_HOME);
                    i_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
                    context.startActivity(i_home);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if ((event.getAction() == KeyEvent.ACTION_UP)) {
                }

            break;
            default:
            break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A true builder intercept flag claims every touch for this container, so child views
        // never receive any; the default is false.
        return touchIntercept;
    }

    /**
     *
     * 构造器对象，进行赋值
     *
     */
    public static class Builder {

        /**
         * Only orientation, width and height have setters; the other fields keep these defaults
         * unless code in this package assigns them directly.
         */
        boolean intercept       = false;
        boolean altFocusable    = true;
        boolean focusable       = true;
        int     screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        int     gravity         = Gravity.NO_GRAVITY;
        int     width           = LayoutParams.MATCH_PARENT;
        int     height          = LayoutParams.MATCH_PARENT;

        /**
         * Toast-type windows are used from API 19, system alert windows before that.
         */
        int     windowType      = Build.VERSION.SDK_INT >= 19 ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        /**
         * The value chosen depends on the API level, and the constructor may replace it (see above).
         */
        int     windowFlags     = Build.VERSION.SDK_INT >= 19 ?
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                : WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        public Builder() {

        }


        /**
         * 设置横竖屏
         *
         * @param screenOrientation
         */
        public Builder setScreenOrientation(int screenOrientation) {

            this.screenOrientation = screenOrientation;

            return this;

        }


        /**
         * 设置View的宽度
         *
         * @param width
         * @return
         */
        public Builder setWidth(int width) {

            this.width = width;

            return this;

        }

        /**
         * 设置View的高度
         *
         * @param height
         * @return
         */
        public Builder setHeight(int height) {

            this.height = height;

            return this;

        }

        /**
         * 构造主体类型
         *
         * @param context
         * @return
         */
        public UnlockWidgetContainer build(Context context) {

            return new UnlockWidgetContainer(context, this);

        }
    }

    /**
     * Sets the handler for all instances at once, because the field is static.
     */
    public static void setHandler(Handler handler) {
        UnlockWidgetContainer.handler = handler;
    }

}
