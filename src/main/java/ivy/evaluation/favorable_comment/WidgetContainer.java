/*
 * Floating frame that puts its children straight onto the WindowManager instead of into an
 * activity layout. Builder holds the window settings (size, gravity, type, flags, orientation),
 * and build hands them to the private constructor, which turns them into
 * WindowManager.LayoutParams. attach and detach add and remove the view, guarded by the attached
 * flag, and back, menu and click events are forwarded to an IWidgetListener. When touchable is
 * set, the container takes every touch itself and can be dragged around by moving its window.
 */
package ivy.evaluation.favorable_comment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Container view added directly to the window manager as a floating window
 */
public class WidgetContainer extends FrameLayout
        implements View.OnClickListener {

    /**
     * With these defaults the window is full-screen, focusable and touch-modal, and it does not
     * intercept touches. On KitKat and later it uses TYPE_TOAST with flags for fullscreen and for
     * showing over the lock screen; earlier versions use TYPE_SYSTEM_ALERT with
     * FLAG_ALT_FOCUSABLE_IM.
     */
    public static class Builder {
        boolean touchable = false;
        boolean focusable = true;
        boolean touchModal = true;
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        int gravity = Gravity.NO_GRAVITY;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                WindowManager.LayoutParams.TYPE_TOAST :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int windowFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN :
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        public WidgetContainer build(Context context) {
            return new WidgetContainer(context, this);
        }
    }

    /**
     * Returning true from onBack or onMenu consumes the key, while returning false lets the
     * default key dispatch run as well.
     */
    public interface IWidgetListener {
        boolean onBack();

        boolean onMenu();

        void onClick();
    }

    WindowManager.LayoutParams layoutParams;
    boolean touchable;

    private float downRawX;
    private float downRawY;


    private WindowManager windowManager;
    private IWidgetListener listener;
    private boolean attached = false;

    private boolean dragged = false;
    /**
     * Read once at construction and used while dragging to turn a raw touch Y into the window's y
     * offset.
     */
    int screenHeight;

    private WidgetContainer(Context context, Builder builder) {
        super(context);
        touchable = builder.touchable;
        int windowType = builder.windowType;
        int windowFlags = builder.windowFlags;

        // Adding FLAG_NOT_TOUCH_MODAL lets touches outside the window go to the windows behind it.
        if (!builder.touchModal) {
            windowFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        // Here the flags are replaced rather than combined, so a non-focusable window carries
        // FLAG_NOT_FOCUSABLE alone.
        if (!builder.focusable) {
            windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        layoutParams = new WindowManager.LayoutParams(
                builder.width, builder.height,
                windowType, windowFlags, PixelFormat.TRANSPARENT);
        layoutParams.gravity = builder.gravity;
        layoutParams.screenOrientation = builder.screenOrientation;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        setOnClickListener(this);

        // Above Jelly Bean MR2, which means KitKat and later, the container hides the status and
        // navigation bars in sticky immersive mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.setFitsSystemWindows(true);
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Calls made while already attached do nothing. If addView throws, the exception is printed
     * and attached stays false, so a later call can try again.
     */
    public void attach() {
        if (!attached && windowManager != null) {
            try {
                windowManager.addView(this, layoutParams);
                attached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * attached is cleared before removeView, so even if the removal throws, the container counts
     * as detached and attach may add it again.
     */
    public void detach() {
        if (attached && windowManager != null) {
            try {
                attached = false;
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setWidgetListener(IWidgetListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_UP of the back and menu keys reaches the listener; the down events and
        // every other key go straight to the default dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                    if (listener.onBack()) {
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                    if (listener.onMenu()) {
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touchable is true, every touch is taken from the children and handled in
        // onTouchEvent below.
        return touchable;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When touchable is false, all of this is skipped and super handles the touch, which can
        // fire the click listener set in the constructor.
        if (touchable) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // An up with no drag since the last down counts as a click.
                if (!dragged && listener != null) {
                    listener.onClick();
                    return true;
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // Returning true on the down event keeps the later move and up events coming to
                // this view.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragged = false;
                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                float dltX = event.getRawX() - downRawX;
                float dltY = event.getRawY() - downRawY;
                // A move of more than 20 pixels on either axis marks a drag and moves the window
                // so that its center follows the finger. The reference point is then reset, so the
                // next step is measured from here. For example, with screenHeight 1920, a raw Y of
                // 1000 and a height of 200, y becomes 1920 - 1000 - 100 = 820.
                if (Math.abs(dltX) > 20 || Math.abs(dltY) > 20) {
                    dragged = true;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    layoutParams.x = (int) downRawX - getWidth() / 2;
                    layoutParams.y = screenHeight - (int) downRawY - getHeight() / 2;
                    windowManager.updateViewLayout(this, layoutParams);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
