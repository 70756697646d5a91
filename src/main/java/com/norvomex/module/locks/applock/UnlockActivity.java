/*
 * Hosts the unlock screen as a full activity. onCreate registers the SDK hook, sets the fragment
 * container layout and makes the window translucent (API 19+) or limit-free. Each onStart
 * reapplies the lock theme and swaps in the keypad or pattern fragment chosen by
 * LockWidgetManager's current password mode. Back leads to the home screen instead of closing the
 * activity.
 */
package com.norvomex.module.locks.applock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.client.AndroidSdk;
import com.norvomex.module.locks.R;
import com.norvomex.module.locks.manager.LockWidgetManager;

/**
 * 解锁时的响应页面
 * 
 */
public class UnlockActivity extends SetupPattern
{
	/**
	 * Both fragments are created lazily on first use and then kept, so later onStart calls reuse
	 * the same instance rather than building a new one.
	 */
	PasswordFragment passwordFragment;
	PatternFragment patternFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidSdk.onCreate(UnlockActivity.this);

		setContentView(R.layout.ivy_module_popup_passwd_container);

		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

	}

	@Override
	protected void onStart ()
	{
		Intent intent = getIntent();
		intent.getStringExtra("accountName");
		super.onStart();
		applyLockTheme();
		// This runs on every start, so a password mode changed while the activity was stopped
		// takes effect when it comes back.
		showFragment(LockWidgetManager.getInstance().getPasswordMode().getValue());
	}

	/**
	 * Index 0 shows the keypad fragment and 1 the pattern fragment; any other value leaves the
	 * container as it is. commitAllowingStateLoss lets the replace go through even after state was
	 * saved, at the price of losing it on restore.
	 */
	public void showFragment(int index)
	{
		switch (index) {
			case 0:
				if (passwordFragment == null) {
					passwordFragment = new PasswordFragment();
				}
				getSupportFragmentManager().beginTransaction().
						replace(R.id.ivy_module_popup_fragment_container, passwordFragment).commitAllowingStateLoss();
				break;
			case 1:
				if (patternFragment == null) {
					patternFragment = new PatternFragment();
				}
				getSupportFragmentManager().beginTransaction().
						replace(R.id.ivy_module_popup_fragment_container, patternFragment).commitAllowingStateLoss();
				break;
		}
	}

	protected void applyLockTheme() {
		ThemeBridgeImpl.init(LockWidgetManager.getInstance().getAppContext(), false, true, "");
	}

	@Override
	protected void onResume() {
		AndroidSdk.onResume(UnlockActivity.this);
		super.onResume();

	}

	/**
	 * super is not called, so Back never finishes this activity; it stays beneath the home screen
	 * that is launched instead.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回按钮，改为回到桌面
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
		startActivity(home);

	}
}
