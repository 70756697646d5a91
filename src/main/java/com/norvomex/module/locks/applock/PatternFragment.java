/*
 * Builds the pattern unlock screen: inflates a themed layout, enlarges the pattern area, hides the
 * cancel button and adds a forbidden overlay. Each finished pattern is turned into a string and
 * compared with the stored password of every account; each match clears the lockout and pattern
 * and fires the unlock-success event with that account name. With no match the overlay records a
 * wrong try and the pattern shows as wrong for 500 ms before clearing. onResume resets the pattern
 * view.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.norvomex.module.locks.R;
import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.manager.IWidgetEvent;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.view.LockPatternUtils;
import com.norvomex.module.locks.view.LockPatternView;
import com.norvomex.module.locks.view.MyFrameLayout;

import java.util.List;

public class PatternFragment extends ThemeFragment {
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = createView(inflater, container, overflowCtrl, new ICheckResult() {
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any pattern or wrong state left from the last visit.
        if (view != null) {
            ((LockPatternView) view.findViewWithTag("ivy_module_popup_lpv_lock")).resetState();
        }
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            ViewGroup parent = (ViewGroup) (getView());
            if (parent != null) {
                parent.removeView(view);
            }
            view = null;
        }

        super.onDestroyView();
    }

    public View createView(LayoutInflater inflater, ViewGroup container, OverflowCtrl ctrl, final ThemeFragment.ICheckResult result) {
        // Inflates against ThemeBridge.context when it is set, otherwise against the fragment
        // inflater's context.
        final View ret = super.inflateLayout("ivy_module_popup_graph_view", container, (ThemeBridge.context != null ? LayoutInflater.from(ThemeBridge.context) : inflater).getContext());
        ((MyFrameLayout) (ret)).setOverflowCtrl(ctrl);

        final LockPatternView mLockPatternView = (LockPatternView) ret.findViewWithTag("ivy_module_popup_lpv_lock");

        LinearLayout parentLayout = (LinearLayout) mLockPatternView.getParent();
        ((LinearLayout.LayoutParams) parentLayout.getLayoutParams()).weight = 1.5f;
        parentLayout.requestLayout();

        //取消按钮隐藏
        ret.findViewWithTag("ivy_module_popup_passwd_cancel").setVisibility(View.GONE);


        Context appContext = LockWidgetManager.getInstance().getAppContext();
        String accountNames = LocalDB.getOrPutString(appContext, "ACCOUNT_NAMES", "");
        // The account list is read once, so later accounts are not seen until the view is rebuilt.
        final String[] accountList = accountNames.split(",");

        ViewStub forbidden = new ViewStub(LockWidgetManager.getInstance().getAppContext(), R.layout.ivy_module_popup_forbidden);
        ((MyFrameLayout) (ret)).addView(forbidden);
        // This overlay is kept locally and shared only with the pattern listener.
        final ForbiddenView forbiddenView = new ForbiddenView(forbidden);
        forbiddenView.init();

        mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                boolean error = true;
                // Every account is checked and each match fires its own event.
                for(String currAccountName : accountList)
                {
                    //检查是否验证通过
                    if (LockPatternUtils.patternToString(pattern).equals(LockWidgetManager.getInstance().getAccountPassword(currAccountName))) {
                        error = false;
                        //重置已经冻结状态
                        forbiddenView.reset();

                        //清掉错误状态
                        mLockPatternView.clearPattern();

                        IWidgetEvent.UnLockSuccessEvent unLockSuccessEvent = (IWidgetEvent.UnLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.UN_LOCK_SUCCESS);
                        if(unLockSuccessEvent != null)
                        {
                            unLockSuccessEvent.onUnlockSuccess(currAccountName);
                        }

                    }
                }
                // error stays true only when no account matched.
                if (error) {
                    forbiddenView.onWrongInput();

                    //图案组雄错误状态
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // The delayed clear on the main looper keeps the wrong pattern visible for 500
                    // ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLockPatternView.clearPattern();
                        }
                    }, 500);
                }
            }
        });

        mLockPatternView.clearPattern();	//首次显示时就复位

        // Taps on the root reach the overflow button only while its layout is visible.
        ret.setOnClickListener(ctrl.clickListener);

        return ret;
    }
}
