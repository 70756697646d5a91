/*
 * Builds and drives a lock-screen panel inflated from a given layout: a clock, an animated battery
 * drawable with charging indicators, an optional native ad, and a horizontal swipe that unlocks.
 * The constructor inflates the layout, caches its child views through bindViews, and wires a touch
 * listener that feeds a GestureDetector. Scroll events move and fade the animated area, and either
 * a fast rightward fling or a release past a width-based threshold calls unlock. A task posted
 * after construction animates the battery level and places the ad. Callers refresh the panel
 * through updateTime and updateBattery, and unlock releases the ad view and notifies the
 * UnlockListener.
 */
package com.norvomex.module.locks.keyguard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.norvomex.module.locks.R;
import com.norvomex.module.locks.battery.BatteryDrawable;
import com.norvomex.module.locks.battery.BatteryEntry;
import com.norvomex.module.locks.container.Preference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenLockView {
    private final Context context;
    private ViewGroup rootContainer;
    TextView timeView, dateView;
    TextView viewLabel;
    ImageView batteryImage, settingIcon;
    ImageView sliderBar;
    ImageView continueButton, speedView, trickleView;
    FrameLayout batteryBackground;
    LinearLayout adParent;
    LinearLayout adContainer;
    TextView noPlugTip;
    ViewGroup animateView;
    ViewGroup batteryStatus;

    /**
     * Looks up each child view by id in the inflated tree, so the layout must hold these ids with
     * matching widget types. Most fields are dereferenced later without a null check; only
     * animateView and adContainer are checked.
     */
    public void bindViews(View view) {
        noPlugTip = (TextView) view.findViewById(R.id.ivy_module_popup_bv_no_plug_tip);
        batteryImage = (ImageView) view.findViewById(R.id.ivy_module_popup_bv_battery);
        batteryStatus = (ViewGroup) view.findViewById(R.id.ivy_module_popup_bv_battery_status);
        continueButton = (ImageView) view.findViewById(R.id.ivy_module_popup_bv_continue);
        speedView = (ImageView) view.findViewById(R.id.ivy_module_popup_bv_speed);
        batteryBackground = (FrameLayout) view
                .findViewById(R.id.ivy_module_popup_battery_bac);
        trickleView = (ImageView) view.findViewById(R.id.ivy_module_popup_bv_trickle);
        dateView = (TextView) view.findViewById(R.id.ivy_module_popup_bv_date);
        timeView = (TextView) view.findViewById(R.id.ivy_module_popup_bv_time);
        viewLabel = (TextView) view.findViewById(R.id.ivy_module_popup_tv_view);
        settingIcon = (ImageView) view.findViewById(R.id.ivy_module_popup_iv_setting);
        sliderBar = (ImageView) view.findViewById(R.id.ivy_module_popup_battery_slider_bar);

        adContainer = (LinearLayout) view
                .findViewById(R.id.ivy_module_popup_bv_ad_view);
        adParent = (LinearLayout) view.findViewById(R.id.ivy_module_popup_bv_ad_par);
        animateView = (ViewGroup) view.findViewById(R.id.ivy_module_popup_bv_animate_view);
    }

    public LinearLayout getAdParent() {
        return adParent;
    }

    public ImageView getSettingIcon() {
        return settingIcon;
    }

    public ImageView getSliderBar() {
        return sliderBar;
    }

    private View nativeAdView;
    private BatteryDrawable batteryDrawable;
    View rootView;

    /**
     * lockerId is a layout resource whose root must be a ViewGroup, since it is cast below.
     * percent is the level the battery drawable animates up to, animate is stored as keepVisible,
     * and dragMode only decides whether the slider bar shows.
     */
    public ScreenLockView(Context context, int lockerId, int percent,
                          boolean animate, final boolean dragMode) {

        this.context = context;
        keepVisible = animate;
        // Inflated with no parent, so the view appears only once it is added elsewhere through
        // getContainer().
        rootView = LayoutInflater.from(context).inflate(lockerId, null);
        bindViews(rootView);
        rootContainer = (ViewGroup) rootView;

        BatteryDrawable drawable = new BatteryDrawable(context);
        batteryImage.setImageDrawable(drawable);

        batteryDrawable = drawable;
        final int maxPercent = percent;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Horizontal drag distance beyond which releasing unlocks the screen
        final int threshold = (int) (wm.getDefaultDisplay().getWidth() / 1.5f);
        // Each event goes to the gesture detector first, which updates dragOffset while scrolling.
        // On release, a drag past threshold unlocks: a 1080-pixel-wide display gives a threshold
        // of 720, so a 750-pixel drag unlocks. A shorter drag sets the animated area back to full
        // opacity and slides it back to zero offset over 500 ms. Returning true keeps the rest of
        // the gesture coming to this listener.
        rootContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("actiono", "----" + event.getAction());
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (dragOffset > threshold) {
                        unlock();
                    } else {
                        if (animateView != null) {
                            animateView.setAlpha(1.0f);
                            ObjectAnimator reset = ObjectAnimator.ofFloat(animateView,
                                    "translationX", 0);
                            reset.setDuration(500);
                            reset.start();
                        }
                    }
                }
                return true;
            }
        });

        // Swipe handling is attached in both modes; this flag changes only the slider bar's
        // visibility.
        if (dragMode) {
            sliderBar.setVisibility(View.VISIBLE);
        } else {
            sliderBar.setVisibility(View.INVISIBLE);
        }
        updateTime();
        // Assigned after the touch listener above that uses it; touch events can only arrive once
        // the constructor has returned, so the detector is set by then.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                Log.d("motion", "---f" + e1.getX() + "," + velocityX);
                // Only a rightward fling faster than 1000 pixels per second unlocks; leftward
                // flings have negative velocity and are ignored. A drag already past the threshold
                // unlocks on its up event instead.
                if (velocityX > 1000 && dragOffset <= threshold) {
                    unlock();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {

                Log.d("motion", "---s" + e1.getX());
                // Measured from the gesture's down point, so this is the total displacement,
                // positive to the right and negative to the left.
                dragOffset = e2.getX() - e1.getX();
                if (animateView != null) {
                    animateView.setTranslationX(dragOffset);
                    // With threshold 720, an offset of 360 gives 1 - 0.5 + 0.2 = 0.7, an offset of
                    // 720 gives 0.2, and alpha reaches 0 at 1.2 times the threshold (864).
                    animateView.setAlpha(1.0f - dragOffset / threshold + 0.2f);
                }
                return true;
            }

        });
        // Runs from the view's message queue after the constructor returns, so the level animation
        // and ad lookup happen outside construction.
        batteryImage.post(new Runnable() {

            @Override
            public void run() {
                // The drawable's "batteryLevel" property is animated from empty up to the level passed
                // to the constructor, over one second.
                ObjectAnimator oa = ObjectAnimator.ofInt(batteryDrawable, "batteryLevel", 0,
                        maxPercent);
                oa.setDuration(1000);
                oa.start();
                // When the SDK reports a native ad for the "screenlock" key, any ad view from an
                // earlier run is destroyed before a new one is peeked.
                if (AndroidSdk.hasNativeAd("screenlock", 2)) {
                    if (nativeAdView != null) {
                        AndroidSdk.destroyNativeAdView("screenlock", nativeAdView);
                    }
                    // 获取原生广告view
                    nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("screenlock",
                            2, R.layout.ivy_module_popup_native_ad_lockscreen,
                            new ClientNativeAd.NativeAdClickListener() {

                                @Override
                                public void onNativeAdClicked(ClientNativeAd nativead) {

                                    // Tapping the ad also unlocks, which in turn destroys this ad
                                    // view.
                                    unlock();
                                    Log.d("aaa", "----risv1onNativeAdClicked1");
                                }
                            });
                    // The ad is shown only when both the ad view and its container exist;
                    // otherwise the ad area stays invisible.
                    if (nativeAdView != null && adContainer != null) {
                        adParent.setVisibility(View.VISIBLE);

                        adParent.setOnTouchListener(blockTouchListener);
                        adContainer.addView(nativeAdView);
                        Log.d("aaa", "----risv11");

                    } else {
                        adParent.setVisibility(View.INVISIBLE);

                        Log.d("aaa", "----risv21" + (nativeAdView == null));
                    }
                } else {
                    adParent.setVisibility(View.INVISIBLE);

                    Log.d("aaa", "----risv31");
                }

            }
        });
    }

    /**
     * Never consumes an event: returning false lets the view's own touch handling run. Because a
     * View holds one OnTouchListener, installing this replaces whatever listener was there.
     */
    private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
    private GestureDetector gestureDetector;
    /**
     * Last displacement written by onScroll, read on release and in onFling; nothing here resets
     * it after a gesture ends.
     */
    float dragOffset;

    /**
     * Passing true swaps the root's swipe listener for blockTouchListener, which turns off drag
     * and fling unlocking. Passing false changes nothing, and no method here puts the swipe
     * listener back.
     */
    public void setTouchBlocked(boolean block) {
        if (block) {
            getContainer().setOnTouchListener(blockTouchListener);
        }
    }

    /**
     * Formats the current moment in the default locale: a 24-hour clock such as 09:05, and a short
     * weekday followed by unpadded day/month, such as the fifth of March shown as 5/3. The text
     * changes only when this is called; the constructor calls it once.
     */
    public void updateTime() {
        long nowTime = System.currentTimeMillis();
        Date dt = new Date(nowTime);
        SimpleDateFormat sfd = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String time = sfd.format(dt);
        timeView.setText(time);
        sfd = new SimpleDateFormat("E d/M", Locale.getDefault());
        String date = sfd.format(dt);
        dateView.setText(date);
    }

    public View getContainer() {
        return rootContainer;
    }

    /**
     * Taken from the constructor's animate flag. When true, unplugging shows the no-plug tip even
     * in screen-lock mode.
     */
    boolean keepVisible;

    /**
     * A null entry is ignored. Percent falls into three bands: 21 to 99 is yellow, 20 or below is
     * red, and anything else (100 or more) is green. While charging, 50 turns speed and continue
     * yellow and clears trickle; 15 turns only speed red and clears the other two; 100 turns all
     * three green. While unplugged, the same bands choose the tip background.
     */
    public void updateBattery(BatteryEntry batteryEntry) {
        if (batteryEntry != null) {
            int percent = batteryEntry.getPercent();
            if (batteryEntry.isCharging()) {
                batteryImage.setVisibility(View.VISIBLE);
                if (batteryStatus.getVisibility() != View.VISIBLE) {
                    batteryStatus.setVisibility(View.VISIBLE);
                }
                if (noPlugTip.getVisibility() == View.VISIBLE) {
                    noPlugTip.setVisibility(View.INVISIBLE);
                }
                if (percent > 20 && percent <= 99) {
                    speedView.setBackgroundResource(R.drawable.ivy_module_popup_shape_yellow);
                    continueButton.setBackgroundResource(R.drawable.ivy_module_popup_shape_yellow);
                    trickleView.setBackgroundDrawable(null);
                } else if (percent <= 20) {
                    trickleView.setBackgroundDrawable(null);
                    continueButton.setBackgroundDrawable(null);
                    speedView.setBackgroundResource(R.drawable.ivy_module_popup_shape_red);
                } else {
                    speedView.setBackgroundResource(R.drawable.ivy_module_popup_shape_green);
                    continueButton.setBackgroundResource(R.drawable.ivy_module_popup_shape_green);
                    trickleView.setBackgroundResource(R.drawable.ivy_module_popup_shape_green);
                }

            } else {
                if (percent > 20 && percent <= 99) {
                    noPlugTip
                            .setBackgroundResource(R.drawable.ivy_module_popup_bv_text_bg_yellow);
                } else if (percent <= 20) {
                    noPlugTip.setBackgroundResource(R.drawable.ivy_module_popup_bv_text_bg_red);
                } else {
                    noPlugTip.setBackgroundResource(R.drawable.ivy_module_popup_bv_text_bg);
                }
                // Visibility changes only while the status panel is still showing, that is, on the
                // first update after charging stops. In screen-lock mode without keepVisible, the
                // tip and battery image are hidden as well; otherwise the tip is shown.
                if (batteryStatus.getVisibility() == View.VISIBLE) {
                    if (Preference.isScreenLock() && !keepVisible) {
                        batteryStatus.setVisibility(View.GONE);
                        noPlugTip.setVisibility(View.GONE);
                        batteryImage.setVisibility(View.INVISIBLE);
                    } else {
                        batteryStatus.setVisibility(View.GONE);
                        noPlugTip.setVisibility(View.VISIBLE);

                    }
                }
            }
            // Runs in both branches and sets the drawable's level directly, without animation.
            batteryDrawable.setBatteryLevel(percent);
        }
    }

    /**
     * The listener is optional; with none set, unlock only releases the ad view.
     */
    public void unlock() {
        if (nativeAdView != null) {
            AndroidSdk.destroyNativeAdView("screenlock", nativeAdView);
        }
        if (unlockListener != null) {
            unlockListener.onUnlock();
        }
    }

    /**
     * Package-private, and this class has no setter for it; unlock checks it for null before
     * calling it.
     */
    UnlockListener unlockListener;

    public interface UnlockListener {
        public void onUnlock();
    }
}
