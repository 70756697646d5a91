/*
 * Builds a swipeable lock screen as a ViewPager with three pages in a fixed order. Page 0 is an
 * unlock page (keypad or pattern) when account names are stored, or a plain page otherwise. Page 1
 * is either the charging view or the lock view with a cropped wallpaper and a native ad. Page 2 is
 * the popup view from LockWidgetManager. The pager opens on page 1 and fades a black mask as the
 * user scrolls; a matching unlock calls the widget listener, any RisHan callback and the
 * unlock-success event. Callers refresh the screen with updateClock and updateBattery, and end
 * with release.
 */
package com.norvomex.module.locks.keyguard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.norvomex.module.cropview.main.CropBuilder;
import com.norvomex.module.locks.R;
import com.norvomex.module.locks.applock.ForbiddenView;
import com.norvomex.module.locks.applock.PasswdDot;
import com.norvomex.module.locks.battery.BatteryEntry;
import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.manager.IWidgetEvent;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.themecatch.ResFactory;
import com.norvomex.module.locks.themecatch.StorageUtil;
import com.norvomex.module.locks.view.LockPatternUtils;
import com.norvomex.module.locks.view.LockPatternView;
import com.norvomex.module.locks.view.MyFrameLayout;
import com.norvomex.module.locks.view.RedotImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 开启锁屏
 */
public class ScreenView implements ViewPager.OnPageChangeListener {

	public Context context;
	private FrameLayout backFrame;
	private ScreenViewAdapter adapter;
	public static MyViewPager pager;
	private List<View> pageViews;
	private View rootView;
	private ViewGroup pageContainer;
	private View normalPage;
	private View firstPage;
	private ImageView blackMask;
	private View lockView;
	private TextView timeText;
	private TextView dateText;
	private LayoutInflater inflater;
	private ImageView avatarView;
	private PasswdDot passwdDot;
	private TextView appNameText;
	private View adView;
	LockPatternView patternView;
	LinearLayout errorLayout;
	TextView countdownText;
	RedotImageView dlyView;
	RedotImageView persistentIcon;
	ImageButton overflowButton;
	MyFrameLayout frame;
	Button usePatternButton;
	ResFactory resFactory;
	Bitmap tempBitmap;
	Bitmap backgroundBitmap;
	private Bitmap cropBitmap;
	private ImageView cropImage;

	View graphView;
	RisHan unlockCallback;

	ScreenLockView batteryView;
	BatteryEntry batteryEntry;

	LinearLayout adParent;
	LinearLayout adContainer;

	ImageView settingIcon;
	ImageView batterySlider;

	String accountNames;
	String[] accounts;

	/**
	 * The order matters: accountNames, accounts and context must all be set before init(), which
	 * picks the first page from accountNames and reads resources through context. An empty stored
	 * string splits into one empty element, but init checks the length first, so no unlock page is
	 * built in that case.
	 */
	public ScreenView(Context context) {
		inflater = LayoutInflater.from(context);
		accountNames = LocalDB.getOrPutString(LockWidgetManager.getInstance().getAppContext(), "ACCOUNT_NAMES", "");
		accounts = accountNames.split(",");
		rootView = inflater.inflate(R.layout.ivy_module_popup_testviewpager, null);
		backFrame = (FrameLayout) rootView.findViewById(R.id.ivy_module_popup_view_bac);
		this.context = context;
		init();
		applyBackground();
	}

	IWidgetListener noopListener = new IWidgetListener() {
		@Override
		public void onEvent() {

		}
	};

	/**
	 * Callback run after a successful keypad or pattern unlock, set through setUnlockCallback.
	 */
	public interface RisHan {
		void invoke();
	}

	/**
	 * Returns the root view assigned in init; it is null after release.
	 */
	public View getView() {
		return pageContainer;
	}

	public void setWidgetListener(IWidgetListener listener) {
		this.widgetListener = listener;
	}

	/**
	 * Called on any successful unlock, on a settings click when no accounts exist, and on landing
	 * on page 0 when no accounts exist. Only onPageSelected checks it for null, so it should be
	 * set before the user can reach the other two paths.
	 */
	public IWidgetListener widgetListener;

	@SuppressWarnings("deprecation")
	public void init() {
		pageContainer = (ViewGroup) rootView;
		pageViews = new ArrayList<View>();

		// With at least one account name, page 0 is an unlock page chosen by password mode. Its
		// header views are found by tag and hidden, and its background is made transparent so the
		// root background shows through.
		if (accountNames.length() > 0) {
			if (LockWidgetManager.getInstance().getPasswordMode() == LockWidgetManager.PasswordMode.KEYPAD) {
				firstPage = this.createPasswdView();
			} else {
				firstPage = this.createGraphView();
			}

			appNameText = (TextView) firstPage.findViewWithTag("ivy_module_popup_app_name");
			dlyView = (RedotImageView) firstPage.findViewWithTag("ivy_module_popup_dly");
			persistentIcon = (RedotImageView) firstPage.findViewWithTag("ivy_module_popup_icon_persistent");
			overflowButton = (ImageButton) firstPage.findViewWithTag("ivy_module_popup_overflow_id");

			firstPage.setBackgroundColor(context.getResources().getColor(R.color.ivy_module_popup_transparent));

			dlyView.setVisibility(View.GONE);
			persistentIcon.setVisibility(View.GONE);
			overflowButton.setVisibility(View.GONE);
			appNameText.setVisibility(View.GONE);
			pageViews.add(firstPage);
		} else {
			// With no accounts, page 0 is a plain page, and reaching it counts as unlocking (see
			// onPageSelected).
			normalPage = inflater.inflate(R.layout.ivy_module_popup_nor, null);
			pageViews.add(normalPage);
		}

		// Uses the battery's state now (the sticky broadcast), so that the charging page fills up
		// to the real level; the stored percentage (default 20) only when there is none.
		Intent batteryState = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryState != null) batteryEntry = new BatteryEntry(context, batteryState);
		int battery = StorageUtil.getInt("battery", 20);
		if(null != batteryEntry) battery=batteryEntry.getPercent();
		// batteryView and lockView are always created, even when only one becomes page 1, because
		// updateClock and updateBattery call batteryView and the clock text views are read from
		// lockView.
		batteryView = new ScreenLockView(context, R.layout.ivy_module_popup_battery_view, battery,false,true);
		lockView = inflater.inflate(R.layout.ivy_module_popup_screen_lock_view, null);

		// Page 1 is the charging view or the lock view. adParent, settingIcon and batterySlider
		// come from whichever page is used, so the listeners below attach to the visible page. In
		// the charging branch, adContainer and cropImage stay null.
		if (Preference.isScreenLockCh()) {
			batteryView.setTouchBlocked(true);
			pageViews.add(batteryView.getContainer());
			adParent = batteryView.getAdParent();
			settingIcon = batteryView.getSettingIcon();
			batterySlider = batteryView.getSliderBar();
		} else {
			pageViews.add(lockView);
			adParent = (LinearLayout) lockView.findViewById(R.id.ivy_module_popup_bv_ad_par);
			adContainer = (LinearLayout) lockView.findViewById(R.id.ivy_module_popup_bv_ad_view);
			settingIcon = (ImageView) lockView.findViewById(R.id.ivy_module_popup_iv_setting);
			cropImage = (ImageView) lockView.findViewById(R.id.iv_crop);
			batterySlider = (ImageView) lockView.findViewById(R.id.ivy_module_popup_battery_slider_bar);
			String path = LockWidgetManager.getInstance().getSavedPreference();
			// decodeFile returns null when the file is missing or can't be decoded; the crop image
			// is then hidden instead of left empty.
			String finalPath = CropBuilder.getInstance().getFinalPicturePath(path);
			cropBitmap = BitmapFactory.decodeFile(finalPath);
			if(null == cropBitmap){
				cropImage.setVisibility(View.GONE);
			}else{
				cropImage.setImageBitmap(cropBitmap);
			}
			// Ads are set up only in this branch, because setupNativeAd needs adContainer from
			// lockView.
			setupNativeAd();
		}

		// With accounts, the click scrolls one page left to the unlock page and stores a callback
		// that opens settings once an unlock succeeds. Without accounts, it calls the listener and
		// opens settings at once.
		settingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(accountNames.length() > 0){
					pager.arrowScroll(View.FOCUS_LEFT);
					setUnlockCallback(new RisHan() {
						@Override
						public void invoke() {
							IWidgetEvent.SettingEvent settingEvent = (IWidgetEvent.SettingEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.ON_SETTING_EVENT);
							if (settingEvent != null){
								settingEvent.onSetting();
							}
						}
					});
				}else{
					widgetListener.onEvent();
					IWidgetEvent.SettingEvent settingEvent = (IWidgetEvent.SettingEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.ON_SETTING_EVENT);
					if (settingEvent != null){
						settingEvent.onSetting();
					}
				}
			}
		});

		// Scrolls one page right toward the popup page.
		batterySlider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.arrowScroll(View.FOCUS_RIGHT);
			}
		});

		// Third page. The final order is: 0 unlock or plain, 1 lock or charging, 2 popup.
		pageViews.add(LockWidgetManager.getPopupView(context));
		timeText = (TextView) lockView.findViewById(R.id.ivy_module_popup_bv_time);
		dateText = (TextView) lockView.findViewById(R.id.ivy_module_popup_bv_date);
		blackMask = (ImageView) rootView.findViewById(R.id.ivy_module_popup_black_mask);

		// Static, so getPager returns the pager of the most recently built ScreenView.
		pager = (MyViewPager) rootView.findViewById(R.id.ivy_module_popup_myMainDialog_viewpager);
		adapter = new ScreenViewAdapter(pageViews);

		pager.setAdapter(adapter);
		Preference.setBatteryFlag(true);
		pager.addOnPageChangeListener(this);
		// Opens on the middle page, so the user swipes left to unlock and right for the popup.
		// updateClock must come after timeText, dateText and batteryView are assigned.
		pager.setCurrentItem(1);
		updateClock();
	}

	/**
	 * Any earlier ad view is destroyed before a new one is peeked. adParent is shown only when
	 * both the ad view and its container exist. Otherwise it is made INVISIBLE, which, unlike
	 * GONE, keeps its layout space.
	 */
	private void setupNativeAd(){
		if(AndroidSdk.hasNativeAd("screenlock",2)){
			if(adView != null) AndroidSdk.destroyNativeAdView("screenlock", adView);
			adView = AndroidSdk.peekNativeAdViewWithLayout("screenlock", 2, R.layout.ivy_module_popup_native_ad_lockscreen, new ClientNativeAd.NativeAdClickListener() {
				@Override
				public void onNativeAdClicked(ClientNativeAd clientNativeAd) {
				}
			});
			if(adView != null && adContainer != null){
				adParent.setVisibility(View.VISIBLE);
				adContainer.addView(adView);
				Log.d("aaa","----risv1");
			}else{
				adParent.setVisibility(View.INVISIBLE);
				Log.d("aaa","----risv2");
			}
		}else{
			Log.d("aaa","----risv3");
			adParent.setVisibility(View.INVISIBLE);
		}
	}
	public void applyBackground() {
		rootView.setBackgroundResource(R.drawable.ivy_module_popup_beijing);
	}

	/**
	 * Pairs a button's original digit with its background, so shuffling keeps each digit and its
	 * drawable together. clear drops the drawable reference once it has been applied.
	 */
	public static class IndexedDrawable {
		int index;

		Drawable drawable;

		public IndexedDrawable(int index, Drawable drawable) {
			this.index = index;
			this.drawable = drawable;
		}

		public void clear() {
			drawable = null;
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * position is the leftmost visible page and positionOffset runs from 0 to 1. The mask alpha is
	 * 150 on pages 0 and 2 and 0 on page 1. For example, halfway between pages 0 and 1 gives 150 ×
	 * 0.5 = 75. Tracking and onPageShown run on every scroll callback for positions 0 and 2, not
	 * once per visit.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		switch (position) {
			case 0:
				AndroidSdk.track("Screen\u89e3\u9501\u754c\u9762", "\u9501\u5c4f\u5c55\u793a_1", "", 1);
				blackMask.setBackgroundColor(Color.argb((int) (150 * (1 - positionOffset)), 0, 0, 0));
				break;
			case 1:
				blackMask.setBackgroundColor(Color.argb((int) (150 * positionOffset), 0, 0, 0));
				break;
			case 2:
				AndroidSdk.track("\u65b0\u95fb\u7edf\u8ba1", "\u65b0\u95fb\u754c\u9762\u9996\u9875-1", "", 1);
				LockWidgetManager.getNewsBuilder(context).onPageShown();
				blackMask.setBackgroundColor(Color.argb((int) (150 * (1 - positionOffset)), 0, 0, 0));
				break;
		}
	}

	/**
	 * Only page 0 is handled. When it is the plain page (no accounts), reaching it calls the
	 * listener as an unlock.
	 */
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			if(accountNames.length() <= 0){
				if (widgetListener != null)
					widgetListener.onEvent();
			}
			break;
		}
	}

	/**
	 * Holds the same list instance as pageViews, so clearing that list in release also empties the
	 * adapter.
	 */
	public class ScreenViewAdapter extends PagerAdapter {

		// 界面列表
		private List<View> items;

		public ScreenViewAdapter(List<View> pageViews) {
			this.items = pageViews;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * A View can have only one parent, and addView throws if it already has one. The page is
		 * therefore detached first, because the same instances are re-added each time the pager
		 * recreates them. The view itself is returned as the key, which matches the identity check
		 * in isViewFromObject.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = items.get(position);

			if (view != null && view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}

			container.addView(view);

			return items.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Looks up the layout by name at runtime. The layout's root must be a MyFrameLayout for the
	 * cast to hold. With attachToRoot false, root supplies only layout params; the adapter adds
	 * the page later.
	 */
	public MyFrameLayout inflateLayout(String layoutName, ViewGroup root) {
		LayoutInflater inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		int resID = res.getIdentifier(layoutName, "layout", context.getPackageName());

		return (MyFrameLayout) inflater.inflate(resID, root, false);
	}

	public View createGraphView() {
		graphView = this.inflateLayout("ivy_module_popup_graph_view", pageContainer);

		errorLayout = (LinearLayout) graphView.findViewWithTag("ivy_module_popup_error_message_lin");
		countdownText = (TextView) graphView.findViewById(R.id.ivy_module_popup_error_countdown);

		final LockPatternView lockPattern = (LockPatternView) graphView.findViewWithTag("ivy_module_popup_lpv_lock");

		View cancelButton = graphView.findViewWithTag("ivy_module_popup_passwd_cancel");
		cancelButton.setVisibility(View.GONE);

		this.patternView = lockPattern;

		// A forbidden-state overlay is added as a ViewStub to the page root, and ForbiddenView
		// manages it.
		ViewStub forbidStub = new ViewStub(LockWidgetManager.getInstance().getAppContext(), R.layout.ivy_module_popup_forbidden);
		((MyFrameLayout) graphView).addView(forbidStub);
		final ForbiddenView forbidView = new ForbiddenView(forbidStub);
		forbidView.init();

		graphView.setTag(null);

		lockPattern.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			// Converts the pattern to a string and compares it with each account's stored
			// password. Every match runs the full unlock chain with that account's name. With no
			// match, the overlay is told of the wrong input and the pattern shows as Wrong, then
			// is cleared after 500 ms on the main looper so the error stays briefly visible.
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				boolean passwdError = true;
				for(String account : accounts){
					if (LockPatternUtils.patternToString(pattern).equals(LockWidgetManager.getInstance().getAccountPassword(account))) {
						passwdError = false;
						widgetListener.onEvent();
						forbidView.reset();
						lockPattern.clearPattern();

						AndroidSdk.track("Screen\u89e3\u9501\u754c\u9762", "\u9501\u5c4f\u89e3\u9501\u6210\u529f_2", "", 1);

						if (unlockCallback != null) {
							unlockCallback.invoke();
						}
						IWidgetEvent.UnLockSuccessEvent successEvent = (IWidgetEvent.UnLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.UN_LOCK_SUCCESS);
						if (successEvent != null) successEvent.onUnlockComplete(account);
					}
				}

				if (passwdError){
					forbidView.onWrongInput();
					lockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);

					final Handler mHandler = new Handler(Looper.getMainLooper());

					// 延迟执行
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							lockPattern.clearPattern();
						}
					};
					mHandler.postDelayed(runnable, 500);
				}

			}

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}
		});
		// Starts with an empty grid.
		lockPattern.clearPattern();

		return graphView;
	}
	/**
	 * Also assigns firstPage itself, before init reads it.
	 */
	private View createPasswdView() {
		firstPage = this.inflateLayout("ivy_module_popup_passwd", pageContainer);

		passwdDot = (PasswdDot) firstPage.findViewWithTag("ivy_module_popup_passwd_dot_id");
		usePatternButton = (Button) firstPage.findViewWithTag("ivy_module_popup_use_pattern");
		usePatternButton.setVisibility(View.GONE);

		ViewStub forbidStub = new ViewStub(LockWidgetManager.getInstance().getAppContext(), R.layout.ivy_module_popup_forbidden);
		((MyFrameLayout) firstPage).addView(forbidStub);
		passwdDot.forbiddenView = new ForbiddenView(forbidStub);
		passwdDot.forbiddenView.init();

		firstPage.setTag(null);

		// Only a matching password acts here; each matching account resets the overlay and dots,
		// then runs the unlock chain.
		passwdDot.setCheckListener(new PasswdDot.ICheckListener() {
			@Override
			public void onPasswordChecked(String passwd) {
				for(String account : accounts){
					if (passwd.equals(LockWidgetManager.getInstance().getAccountPassword(account))) {
						passwdDot.forbiddenView.reset();
						passwdDot.resetWithForbidden();
						widgetListener.onEvent();

						AndroidSdk.track("Screen\u89e3\u9501\u754c\u9762", "\u9501\u5c4f\u89e3\u9501\u6210\u529f_2", "", 1);

						if (unlockCallback != null)
							unlockCallback.invoke();
						IWidgetEvent.UnLockSuccessEvent successEvent = (IWidgetEvent.UnLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.UN_LOCK_SUCCESS);
						if (successEvent != null) successEvent.onUnlockComplete(account);
					}
				}
			}
		});

		passwdDot.resetWithForbidden();

		View backSpaceButton = firstPage.findViewWithTag("ivy_module_popup_backspace");
		backSpaceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Preference.isVbEnabled()) {
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
				}
				passwdDot.deleteDigit();
			}
		});

		// Index i of this array is the button whose original digit is i.
		String[] BUTTON_TAGS = { "ivy_module_popup_button0", "ivy_module_popup_button1", "ivy_module_popup_button2", "ivy_module_popup_button3", "ivy_module_popup_button4",
				"ivy_module_popup_button5", "ivy_module_popup_button6", "ivy_module_popup_button7", "ivy_module_popup_button8", "ivy_module_popup_button9" };

		boolean randomDigit = false;
		if (Preference.isRandom()) {
			randomDigit = true;
		}
		// For example, if after shuffling entry 3 holds index 7, the button tagged button3 shows
		// "7" and takes button7's background. Clicking it then sends '7', because the listener
		// reads the label, not the tag.
		if (randomDigit) {
			List<IndexedDrawable> entries = new ArrayList<IndexedDrawable>();
			Button[] buttons = new Button[10];

			for (int i = 0; i < BUTTON_TAGS.length; i++) {
				Button button = (Button) firstPage.findViewWithTag(BUTTON_TAGS[i]);
				Drawable drawable = button.getBackground();
				entries.add(new IndexedDrawable(i, drawable));

				buttons[i] = button;
			}

			Collections.shuffle(entries);

			for (int i = 0; i < buttons.length; i++) {
				Button button = buttons[i];
				// Clears each array slot and drawable reference once it has been applied; the list
				// is emptied after the loop.
				buttons[i] = null;
				IndexedDrawable entry = entries.get(i);
				int n = entry.index;
				button.setText("" + n);
				button.setBackgroundDrawable(entry.drawable);
				entry.clear();
			}

			entries.clear();
		}

		// Sends the first character of the button's label, so shuffled keypads enter the digit the
		// user sees.
		View.OnClickListener numberButtonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Preference.isVbEnabled()) {
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
				}
				Button button = (Button) v;
				char n = button.getText().charAt(0);
				passwdDot.setNumber(n);
			}
		};
		for (String id : BUTTON_TAGS) {
			View numberButton = firstPage.findViewWithTag(id);
			numberButton.setOnClickListener(numberButtonOnClickListener);
		}
		return firstPage;
	}

	/**
	 * Frees bitmaps, detaches all pages, drops the adapter and destroys any ad; the instance can't
	 * be reused afterwards. setBatteryFlag(false) undoes the true set in init. The static pager
	 * still refers to this pager, now without an adapter.
	 */
	public void release() {
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (cropBitmap != null) {
			cropBitmap.recycle();
			cropBitmap = null;
		}

		pageViews.clear();
		patternView = null;
		pageContainer.removeAllViews();
		rootView.setBackgroundDrawable(null);
		rootView = null;
		pageContainer = null;
		pageViews = null;
		dlyView = null;
		persistentIcon = null;
		graphView = null;
		pager.setAdapter(null);
		frame = null;
		avatarView = null;
		usePatternButton = null;
		resFactory = null;
		tempBitmap = null;
		rootView = null;
		Preference.setBatteryFlag(false);
		if(adView != null) AndroidSdk.destroyNativeAdView("screenlock", adView);
		System.gc();
	}

	/**
	 * Refreshes both clocks: the lock view's text views and the charging view's own time.
	 */
	public void updateClock() {
		timeText.setText(TimerUtil.formatTime());
		dateText.setText(TimerUtil.formatDate(context.getApplicationContext()));
		batteryView.updateTime();
	}

	/**
	 * The first intent creates the entry when init found no sticky broadcast; later intents update
	 * and calibrate the existing entry before it is pushed to the charging view.
	 */
	public void updateBattery(Intent intent){
		if(null == batteryEntry){
			batteryEntry = new BatteryEntry(context,intent);
		}else{
			batteryEntry.update(intent);
			batteryEntry.calibrate();
		}

		if(batteryView != null) batteryView.updateBattery(batteryEntry);
	}


	/**
	 * Null until some ScreenView has run init.
	 */
	public static ViewPager getPager() {
		return pager;
	}

	/**
	 * Replaces any earlier callback; it stays set after running, so it runs again on every later
	 * unlock.
	 */
	public void setUnlockCallback(RisHan unlockCallback) {
		this.unlockCallback = unlockCallback;
	}

}
