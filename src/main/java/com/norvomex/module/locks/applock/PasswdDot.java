/*
 * A row of dot views that shows how many digits are entered and checks them against saved
 * passwords as each digit arrives. The attribute constructor builds ten dots, loads one password
 * per stored account name, and prepares a shake animation whose end calls reset. setNumber stores
 * a digit and fires the check listener on the first exact match; filling every slot without a
 * match selects all dots, shakes, and reports a wrong input to the attached ForbiddenView.
 * setRecording(false) replaces the saved list with the digits entered so far.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.manager.LockWidgetManager;

import java.util.ArrayList;
import java.util.List;

public class PasswdDot extends LinearLayout {
    /**
     * Digit buffer; only the first count entries are meaningful.
     */
    char[] enteredDigits;
    ImageView[] dotViews;
    /**
     * Last usable slot index, 9 for ten dots; count above it means the row is full.
     */
    byte maxIndex;
    byte count = 0; //实际输入的密码数字位数
    public boolean recording;
    /**
     * True while the shake plays; setNumber and deleteDigit ignore input then.
     */
    boolean animating = false;
    Animation shakeAnimation;
    /**
     * Candidate passwords: one per account at construction, or the single recorded one after
     * setRecording(false).
     */
    List<char[]> savedPasswords;
    ICheckListener checkListener;
    /**
     * Optional; set by the owning fragment after construction, so every use is null-checked.
     */
    public ForbiddenView forbiddenView;

    public interface ICheckListener {
        void onPasswordChecked(String passwd);
    }

    private int getResourceId(String idName, String type) {
        // Looks the name up in this app's package; Resources.getIdentifier returns 0 when nothing
        // matches.
        return getResources().getIdentifier(idName, type, getContext().getPackageName());
    }

    /**
     * Builds no dots, password list or animation; only the attribute constructor does.
     */
    public PasswdDot(Context context) {
        super(context);
    }

    public PasswdDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable attribute is read without a namespace and falls back to the named dot
        // drawable.
        initDots(10, attrs.getAttributeResourceValue(null, "drawable", getResourceId("ivy_module_popup_passwd_dot", "drawable")));

        //加载之前保存过的密码
        savedPasswords = new ArrayList();
        Context appContext = LockWidgetManager.getInstance().getAppContext();
        String accountNames = LocalDB.getOrPutString(appContext, "ACCOUNT_NAMES", "");
        // Names are stored comma-separated; an empty stored value still splits into one empty
        // name, which is looked up like any other.
        String[] accountList = accountNames.split(",");

        for(String currAccountName : accountList)
        {
            //获取帐户密码
            String accountPassword = LockWidgetManager.getInstance().getAccountPassword(currAccountName);
            savedPasswords.add(accountPassword.toCharArray());
        }

        shakeAnimation = AnimationUtils.loadAnimation(getContext(), getResourceId("ivy_module_popup_shake_dot", "anim"));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dots are cleared before animating drops, so input stays blocked until the row is
                // empty again.
                reset();
                animating = false;
            }

        });
    }

    /**
     * Every dot starts GONE except the first, which is INVISIBLE so the empty row still takes one
     * dot's space.
     */
    private void initDots(int count, int dotDrawable) {
        enteredDigits = new char[count];
        dotViews = new ImageView[count];

        int size = getResources().getDimensionPixelSize(getResourceId("ivy_module_popup_passwd_dot_size", "dimen"));
        for (int i = 0; i < count; i++) {
            dotViews[i] = new ImageView(getContext());
            dotViews[i].setImageResource(dotDrawable);
            dotViews[i].setVisibility(View.GONE);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(8, 8, 8, 8);
            addView(dotViews[i], lp);
        }
        dotViews[0].setVisibility(View.INVISIBLE);

        // For ten dots this gives 9.
        maxIndex = (byte) (count - 1);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Leaving recording mode saves the digits entered so far as the only candidate, e.g. count 4
     * stores a four-character password.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        if (!recording) {
            savedPasswords.clear();
            char[] pwd = new char[count];
            System.arraycopy(enteredDigits, 0, pwd, 0, count);
            savedPasswords.add(pwd);
        }
    }

    public void setCheckListener(ICheckListener listener) {
        checkListener = listener;
    }

    public void setNumber(char digit) {
        if (animating) return;
        // Once the row is full, digits are dropped until a reset.
        if (count > maxIndex) return;

        if (count <= maxIndex) {
            enteredDigits[count] = digit;
            dotViews[count].setVisibility(View.VISIBLE);

            if (!recording) {
                //检查是否密码匹配
                for (int s = 0; s < savedPasswords.size(); s++) {
                    int len = savedPasswords.get(s).length;
                    // count is the index of the new digit, so a four-digit candidate is tested on
                    // the fourth digit (count 3), and all four positions must match.
                    if (count == len - 1) {
                        boolean equal = true;
                        for (int i = 0; i < len; i++) {
                            if (savedPasswords.get(s)[i] != enteredDigits[i]) {
                                equal = false;
                                break;
                            }
                        }
                        if (equal) {
                            for (int i = 0; i < len; i++) {
                                // Returning before count++ leaves count one below the dots shown;
                                // the disabled dots mark the accepted entry.
                                dotViews[i].setEnabled(false);
                            }
                            checkListener.onPasswordChecked(new String(savedPasswords.get(s)));
                            if(forbiddenView != null)
                            {
                                forbiddenView.reset();
                            }
                            return;
                        }
                    }
                }
            }
        }

        // Reached only when no candidate matched.
        count++;

        // After the tenth digit count is 10, above 9: all dots turn selected and shake, and the
        // animation end resets the row.
        if (count > maxIndex) {
            //超过最大位数不允许再输入
            for (ImageView v : dotViews) {
                v.setSelected(true);
            }
            startAnimation(shakeAnimation);

            if(forbiddenView != null)
            {
                forbiddenView.onWrongInput();
            }
        }
    }

    /**
     * After the decrement count indexes the last shown dot, which is hidden; slot 0 becomes
     * INVISIBLE rather than GONE to keep the row's space, as in initDots.
     */
    public void deleteDigit() {
        if (animating) return;

        if (count > 0) {
            count--;
        }
        if(count == 0)
        {
            dotViews[count].setVisibility(View.INVISIBLE);
        }
        else
        {
            dotViews[count].setVisibility(View.GONE);
        }
    }

    public void reset() {
        // Also re-enables dots disabled by a match and clears the selection left by a full row.
        count = 0;
        for (ImageView v : dotViews) {
            v.setEnabled(true);
            v.setSelected(false);
            v.setVisibility(View.GONE);
        }
        dotViews[0].setVisibility(View.INVISIBLE);
    }

    public void resetWithForbidden() {
        reset();
        if (forbiddenView != null) {
            forbiddenView.reset();
        }
    }
}
