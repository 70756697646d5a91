/*
 * Builds the numeric unlock screen: inflates a themed layout, attaches a PasswdDot and a forbidden
 * overlay, wires the backspace and digit buttons, and optionally shuffles the digit labels. When
 * PasswdDot reports a matching password, the listener finds each non-empty account whose stored
 * password equals it and fires the registered unlock-success event with that account name.
 * onResume clears entered digits and the lockout; onDestroyView drops the built view.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.norvomex.module.locks.R;
import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.manager.IWidgetEvent;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.view.MyFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PasswordFragment extends ThemeFragment {
    private PasswdDot dotView;
    /**
     * Root built by onCreateView; cleared in onDestroyView.
     */
    public View view;

    public PasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = createView(inflater, container, overflowCtrl, new ThemeFragment.ICheckResult() {
        });

        return view;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, OverflowCtrl ctrl, final ThemeFragment.ICheckResult result) {
        // Inflates against ThemeBridge.context when it is set, otherwise against the fragment
        // inflater's context.
        View ret = super.inflateLayout("ivy_module_popup_passwd", container, (ThemeBridge.context != null ? LayoutInflater.from(ThemeBridge.context) : inflater).getContext());

        ((MyFrameLayout) (ret)).setOverflowCtrl(ctrl);

        // Views are found by tag rather than id throughout this layout.
        dotView = (PasswdDot) ret.findViewWithTag("ivy_module_popup_passwd_dot_id");
        final PasswdDot dot = dotView;

        // The lockout overlay comes from a ViewStub placed over the layout; handing its
        // ForbiddenView to the dot row lets PasswdDot report wrong input and clear the lockout on
        // success.
        ViewStub forbidden = new ViewStub(LockWidgetManager.getInstance().getAppContext(), R.layout.ivy_module_popup_forbidden);
        ((MyFrameLayout) (ret)).addView(forbidden);
        dot.forbiddenView = new ForbiddenView(forbidden);
        dot.forbiddenView.init();

        ret.setTag(null);

        Context appContext = LockWidgetManager.getInstance().getAppContext();
        String accountNames = LocalDB.getOrPutString(appContext, "ACCOUNT_NAMES", "");
        // The account list is read once here, so accounts added later are not seen until the view
        // is rebuilt.
        final String[] accountList = accountNames.split(",");

        dot.setCheckListener(new PasswdDot.ICheckListener() {
            @Override
            public void onPasswordChecked(String passwd) {
                // Every matching account fires an event, so two accounts sharing a password both
                // produce unlock calls; empty names from the split are skipped.
                for(String currAccountName : accountList)
                {
                    //检查是否验证通过的账户
                    if (currAccountName.length() > 0 && passwd.equals(LockWidgetManager.getInstance().getAccountPassword(currAccountName))) {
                        IWidgetEvent.UnLockSuccessEvent unLockSuccessEvent = (IWidgetEvent.UnLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.UN_LOCK_SUCCESS);
                        if(unLockSuccessEvent != null)
                        {
                            unLockSuccessEvent.onUnlockSuccess(currAccountName);
                        }
                    }
                }
            }
        });

        //重置已经冻结状态
        dot.resetWithForbidden();

        //图案按钮隐藏
        ret.findViewWithTag("ivy_module_popup_use_pattern").setVisibility(View.GONE);

        //删除
        ret.findViewWithTag("ivy_module_popup_backspace").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Haptic feedback ignores the system and view settings and is gated only by
                // Preference.isVbEnabled.
                if (Preference.isVbEnabled()) v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                dot.deleteDigit();
            }
        });

        //随机数字
        final String[] NUMBER_TAGS_STR = {
                "ivy_module_popup_button0","ivy_module_popup_button1","ivy_module_popup_button2","ivy_module_popup_button3","ivy_module_popup_button4",
                "ivy_module_popup_button5","ivy_module_popup_button6","ivy_module_popup_button7","ivy_module_popup_button8","ivy_module_popup_button9",};

        // Each button keeps its place but gets a random digit label and that digit's original
        // background; e.g. if list slot 0 holds index 7, button0 shows "7" with button7's
        // background.
        if (Preference.isRandom()) {
            List<IndexedDrawable> list = new ArrayList<IndexedDrawable>();
            Button[] buttons = new Button[10];
            for (int i = 0; i < NUMBER_TAGS_STR.length; i++) {
                Button button = (Button) ret.findViewWithTag(NUMBER_TAGS_STR[i]);
                Drawable d = button.getBackground();
                list.add(new IndexedDrawable(i, d));
                buttons[i] = button;
            }
            Collections.shuffle(list);
            for (int i = 0; i < buttons.length; i++) {
                Button button = buttons[i];
                buttons[i] = null;
                IndexedDrawable entry = list.get(i);
                button.setText("" + entry.index);
                button.setBackgroundDrawable(entry.drawable);
                // Drops the temporary references once each drawable is back on a button.
                entry.clearDrawable();
            }
            list.clear();
        }
        //随机数字end


        View.OnClickListener digitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preference.isVbEnabled()) v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);

                // Reading the label, not the tag, makes input follow the shuffled digits the user
                // sees.
                char c = ((Button) v).getText().charAt(0);
                dot.setNumber(c);
            }
        };

        for(String currNubKey : NUMBER_TAGS_STR)
        {
            ret.findViewWithTag(currNubKey).setOnClickListener(digitListener);
        }

        return ret;
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            ViewGroup parent = (ViewGroup) (getView());
            if (parent != null) {
                parent.removeView(view);
            }
            // Releasing the reference stops the fragment holding the layout after its view is
            // destroyed.
            view = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dotView != null) {
            // Each return to the fragment clears partial input and the lockout.
            dotView.resetWithForbidden();
        }
    }

    /**
     * Pairs a digit with its button's original background so the shuffle moves them together.
     */
    static class IndexedDrawable {
        int index;
        Drawable drawable;

        public IndexedDrawable(int i, Drawable d) {
            index = i;
            drawable = d;
        }

        public void clearDrawable() {
            drawable = null;
        }
    }
}
