/*
 * Builds the charging screen inside a ViewPager. The constructor inflates a pager layout and a
 * caller-given content layout, binds the content's views, fills the pages, paints the background
 * and puts a BatteryDrawable into the battery image. A posted task then animates the gauge from 0
 * to the starting percent and tries to place a native ad. BatteryService calls updateBattery and
 * updateTime while the view is shown, and clear when it closes. Swiping to page 0 reports an
 * unlock to the listener.
 */
package com.norvomex.module.locks.battery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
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
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.keyguard.MyViewPager;
import com.norvomex.module.locks.manager.IWidgetEvent;
import com.norvomex.module.locks.manager.LockWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Three-page pager: page 0 unlocks, page 1 is the battery content shown first, page 2 is the news
 * view. viewPager is static, so the newest instance replaces it; clear lets it go.
 */
public class BatteryView implements ViewPager.OnPageChangeListener {
    ImageView batteryImage;
    TextView noPlugTip;
    ViewGroup batteryStatus;
    View contentView;
    ImageView continueView;
    ImageView speedView;
    FrameLayout batteryBackground;
    ImageView trickleView;
    TextView dateText;
    TextView timeText;
    private final Context context;
    private View rootView;
    private LayoutInflater inflater;
    private ViewGroup container;
    private BatteryDrawable drawable;
    UnlockListener unlockListener;
    LinearLayout adView;
    LinearLayout adParent;
    private View nativeAdView;
    TextView viewLabel;
    private View normalPage;
    public static MyViewPager viewPager;
    private List<View> pages;
    private ScreenViewAdapter adapter;
    ImageView settingButton;
    ImageView sliderBar;
    ViewGroup animateView;
    boolean alwaysShowTip;
    /**
     * Returns false, so it consumes nothing and touches on the ad area still reach normal
     * handling.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    public void bindViews(View rootView) {
        // Every lookup runs against the view passed in, which the constructor supplies as
        // contentView. All these ids must therefore be in the content layout; a missing id leaves
        // its field null.
        noPlugTip = (TextView) rootView.findViewById(R.id.ivy_module_popup_bv_no_plug_tip);
        batteryImage = (ImageView) rootView.findViewById(R.id.ivy_module_popup_bv_battery);
        batteryStatus = (ViewGroup) rootView.findViewById(R.id.ivy_module_popup_bv_battery_status);
        continueView = (ImageView) rootView.findViewById(R.id.ivy_module_popup_bv_continue);
        speedView = (ImageView) rootView.findViewById(R.id.ivy_module_popup_bv_speed);
        batteryBackground = (FrameLayout) rootView.findViewById(R.id.ivy_module_popup_battery_bac);
        trickleView = (ImageView) rootView.findViewById(R.id.ivy_module_popup_bv_trickle);
        dateText = (TextView) rootView.findViewById(R.id.ivy_module_popup_bv_date);
        timeText = (TextView) rootView.findViewById(R.id.ivy_module_popup_bv_time);
        viewLabel = (TextView) rootView.findViewById(R.id.ivy_module_popup_tv_view);
        settingButton = (ImageView) rootView.findViewById(R.id.ivy_module_popup_iv_setting);
        sliderBar = (ImageView) rootView.findViewById(R.id.ivy_module_popup_battery_slider_bar);
        adView = (LinearLayout) rootView.findViewById(R.id.ivy_module_popup_bv_ad_view);
        adParent = (LinearLayout) rootView.findViewById(R.id.ivy_module_popup_bv_ad_par);
        animateView = (ViewGroup) rootView.findViewById(R.id.ivy_module_popup_bv_animate_view);
    }

    public BatteryView(Context context, int contentId, final int percent) {
        // Sets both flags to true, so the setting button acts. It also means an unplugged view
        // keeps its tip visible even with the screen lock on.
        this(context, contentId, percent, true, true);
    }

    public BatteryView(Context context, int contentId, final int percent, final boolean cannotSwipeLeft, boolean showAd) {
        this.context = context;
        alwaysShowTip = cannotSwipeLeft;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.ivy_module_popup_testviewpager, null);
        contentView = inflater.inflate(contentId, null);
        // Content must be inflated and bound before initPages, which adds contentView as a page.
        // The drawable is attached afterwards and relies on bindViews having found batteryImage.
        bindViews(contentView);
        initPages();
        this.container = (ViewGroup) rootView;
        setBackground();

        BatteryDrawable drawable = new BatteryDrawable(context);
        batteryImage.setImageDrawable(drawable);
        this.drawable = drawable;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        float dimension = (float) width;
        final int currentWidth = (int) (dimension / 1.5f);


        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when cannotSwipeLeft is set. The ad is released and the pager is asked
                // to move one page left, where reaching page 0 unlocks. Any registered setting
                // event then fires.
                if (cannotSwipeLeft) {
                    destroyNativeAdView();

                    viewPager.arrowScroll(View.FOCUS_LEFT);
                    IWidgetEvent.SettingEvent settingEvent = (IWidgetEvent.SettingEvent)
                            LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.ON_SETTING_EVENT);
                    if(settingEvent != null){
                        settingEvent.onSetting();
                    }

                }
            }
        });

        sliderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves toward the news page on the right.
                viewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        updateTime();

        // Posting defers the animation and ad setup to a later turn of the UI thread.
        batteryImage.post(new Runnable() {
            @Override
            public void run() {
                // ObjectAnimator looks for a setBatteryLevel method on the drawable by reflection.
                ObjectAnimator animator = ObjectAnimator.ofInt(BatteryView.this.drawable, "batteryLevel", 0, percent);
                // Over 1000 ms the gauge counts up from 0 to percent. A later updateBattery sets
                // the level directly.
                animator.setDuration(1000);
                animator.start();


                if (AndroidSdk.hasNativeAd("battery", 2) ){
                    // Any previous ad view is released before a new one is peeked.
                    if (nativeAdView != null){
                        AndroidSdk.destroyNativeAdView("battery", nativeAdView);
                    }
                    nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("battery", 2,
                            R.layout.ivy_module_popup_native_ad_lockscreen, new ClientNativeAd.NativeAdClickListener() {
                        @Override
                        public void onNativeAdClicked(ClientNativeAd nativeAd) {
                            destroyNativeAdView();
                            Log.d("aaa", "----risv1onNativeAdClicked1");
                        }
                    });

                    // INVISIBLE hides the ad area but keeps its space in the layout.
                    if (nativeAdView == null||adView==null){
                        adParent.setVisibility(View.INVISIBLE);
                        Log.d("aaa", "----risv21" + (nativeAdView == null));
                    }else{
                        adParent.setVisibility(View.VISIBLE);
                        adParent.setOnTouchListener(touchBlocker);
                        adView.addView(nativeAdView);
                        Log.d("aaa", "----risv11");
                    }
                }else{
                    adParent.setVisibility(View.INVISIBLE);
                    Log.d("aaa", "----risv31");
                }
            }
        });
    }


    public static ViewPager getViewPager() {
        return viewPager;
    }

    public void initPages() {
        // Page order sets the indices that onPageSelected switches on: normalPage is 0,
        // contentView 1 and the news view 2.
        container = (ViewGroup) rootView;
        pages = new ArrayList<View>();
        normalPage = inflater.inflate(R.layout.ivy_module_popup_nor, null);
        pages.add(normalPage);
        pages.add(contentView);
        String extraData = AndroidSdk.getExtraData();
        try{
            JSONObject object=new JSONObject(extraData);
            object.optInt("cacheDuration", 6);
            object.optInt("nativeAdInterval", 6);

        }catch (Exception e){

        }

        View newsPage = LockWidgetManager.getPopupView(context);
        pages.add(newsPage);


        // The static viewPager is overwritten here, so getViewPager and the click handlers act on
        // the newest instance's pager.
        viewPager = (MyViewPager) rootView.findViewById(R.id
                .ivy_module_popup_myMainDialog_viewpager);
        adapter = new ScreenViewAdapter(pages);
        viewPager.setAdapter(adapter);
        // The listener is attached before setCurrentItem(1); selecting page 1 does nothing in
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1);
    }

    public void setUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }


    /**
     * Called by the constructor and on each clock tick. The formats are rebuilt on every call with
     * the default locale: 24-hour hours and minutes, then abbreviated weekday, day and month
     * number.
     */
    public void updateTime() {
        long time = System.currentTimeMillis();
        Date t = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String timeString = format.format(t);
        timeText.setText(timeString);

        format = new SimpleDateFormat("E d/M", Locale.getDefault());
        String dateString = format.format(t);
        dateText.setText(dateString);
    }

    public View getView() {
        return container;
    }

    public void updateBattery(BatteryEntry entry) {
        // The entry is null before the first battery broadcast; the view then keeps its current
        // state.
        if (entry == null) return;
        int percent = entry.getPercent();
        if (entry.isCharging()) {
            batteryImage.setVisibility(View.VISIBLE);
            if (batteryStatus.getVisibility() != View.VISIBLE) batteryStatus.setVisibility(View.VISIBLE);
            if (noPlugTip.getVisibility() == View.VISIBLE) noPlugTip.setVisibility(View.INVISIBLE);

            // percent
            if (percent > 20 && percent <= 99) {
                speedView.setBackgroundResource(R.drawable.ivy_module_popup_shape_yellow);
                continueView.setBackgroundResource(R.drawable.ivy_module_popup_shape_yellow);
                trickleView.setBackgroundDrawable(null);
            } else if (percent <= 20) {
                trickleView.setBackgroundDrawable(null);
                continueView.setBackgroundDrawable(null);
                speedView.setBackgroundResource(R.drawable.ivy_module_popup_shape_red);
            } else {
                speedView.setBackgroundResource(R.drawable.ivy_module_popup_shape_green);
                continueView.setBackgroundResource(R.drawable.ivy_module_popup_shape_green);
                trickleView.setBackgroundResource(R.drawable.ivy_module_popup_shape_green);
            }
        } else {
            if (percent > 20 && percent <= 99) {
                noPlugTip.setBackgroundResource(R.drawable.ivy_module_popup_bv_text_bg_yellow);
            } else if (percent <= 20){
                noPlugTip.setBackgroundResource(R.drawable.ivy_module_popup_bv_text_bg_red);
            } else {
                noPlugTip.setBackgroundResource(R.drawable.ivy_module_popup_bv_text_bg);
            }
            // Visibility changes only while the status row is still shown, that is, on the switch
            // away from the charging display. With the screen-lock preference on and alwaysShowTip
            // false, the status, tip and battery image all hide; otherwise the tip replaces the
            // status.
            if (batteryStatus.getVisibility() == View.VISIBLE) {
                if (Preference.isScreenLock()&&!alwaysShowTip) {
                    batteryStatus.setVisibility(View.GONE);
                    noPlugTip.setVisibility(View.GONE);
                    batteryImage.setVisibility(View.INVISIBLE);
                } else {
                    batteryStatus.setVisibility(View.GONE);
                    noPlugTip.setVisibility(View.VISIBLE);
                }
            }
        }
        // Sets the gauge directly, with no animation.
        drawable.setBatteryLevel(percent);
    }

    public void destroyNativeAdView() {
        // Releases the ad through the SDK under the battery tag, and does nothing when no ad was
        // placed.
        if (nativeAdView != null){
            AndroidSdk.destroyNativeAdView("battery", nativeAdView);
        }
    }


    /**
     * container and viewPager are null afterwards, so getView and clear must not be called again.
     */
    public void clear() {
        // Nulling the static drops the pager, and removing the root's children detaches all pages.
        viewPager = null;
        container.removeAllViews();
        container = null;
    }

    public void setBackground() {
        // Set on the root, so it shows behind every page.
        rootView.setBackgroundResource(R.drawable.ivy_module_popup_background);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Reaching page 0 closes the screen through the listener, which BatteryService
                // sets to itself.
                if (unlockListener != null) {
                    unlockListener.onUnlock();
                }
                break;
            case 1:
                break;
            case 2:
                // Tells the news builder that its page is visible.
                LockWidgetManager.getNewsBuilder(context).onPageShown();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface UnlockListener {
        void onUnlock();
    }

    /**
     * Serves the fixed page list. The views themselves are the page keys, so isViewFromObject
     * compares identity.
     */
    public class ScreenViewAdapter extends PagerAdapter {

        private List<View> views;

        public ScreenViewAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View child = views.get(position);
            // A view can have only one parent, and addView on an attached child throws, so the
            // child is detached first.
            if (child != null && child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            container.addView(child);

            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page stays in the list and instantiateItem adds it
            // again.
            container.removeView((View) object);
        }
    }
}
