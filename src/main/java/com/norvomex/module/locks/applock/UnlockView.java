/*
 * Builds the view tree for one unlock prompt. The constructor reads the comma-separated account
 * list from LocalDB and inflates a root container. buildWidgetView then creates the keypad or
 * pattern view according to LockWidgetManager's password mode, fills in the app label and icon,
 * may insert a native ad, and wires the forgot-password flow. Input from either view is compared
 * with each account's stored password; on a match the IWidgetListener is notified and the
 * UN_LOCK_SUCCESS event receives that account name. release drops the views once the prompt is
 * finished.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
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
import com.norvomex.module.locks.R;
import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.keyguard.IWidgetListener;
import com.norvomex.module.locks.manager.IWidgetEvent;
import com.norvomex.module.locks.manager.LockWidgetManager;
import com.norvomex.module.locks.view.LockPatternUtils;
import com.norvomex.module.locks.view.LockPatternView;
import com.norvomex.module.locks.view.MyFrameLayout;
import com.norvomex.module.locks.view.RedotImageView;
import com.privacy.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 密码视图的展现
 *
 */
public class UnlockView {
    // 密码视图
    public View contentView;
    private TextView appNameView;
    private PasswdDot passwdDot;
    private View graphView;
    private View passwdView;
    /**
     * Notified on every successful match and after a correct security answer; while it is null the
     * callbacks simply skip the notification.
     */
    public IWidgetListener listener;
    // 目录容器
    private ViewGroup container;
    // GraphView的展露
    LockPatternView patternView;
    /**
     * These three are filled only by createPatternView, so they stay null in keypad mode.
     */
    LinearLayout errorMessageLayout;
    TextView errorCountdown;
    TextView forgotText;
    /**
     * Looked up by tag in buildWidgetView for either mode and hidden straight away.
     */
    RedotImageView delayIcon;
    RedotImageView persistentIcon;
    ImageView titleIcon;

    ImageButton overflowButton;
    LayoutInflater inflater;
    View inflatedView;
    Context context;
    //切换UI样式
    Button usePatternButton;
    
    /**
     * Read once at construction; later changes to the stored list are not seen by this instance.
     */
    String accountNames;
    
    /**
     * The match loops walk this array in order, so the stored order decides which account is
     * checked first.
     */
    String[] accountNameArray;

    /**
     * Order matters here: context, inflatedView and the account array must all be set before
     * buildWidgetView runs, because it reads all three.
     */
    public UnlockView(Context context) {

        inflater = LayoutInflater.from(context);
        this.inflatedView = inflater.inflate(R.layout.ivy_module_popup_testviewpager, null);
        this.context = context;
        accountNames = LocalDB.getOrPutString(LockWidgetManager.getInstance().getAppContext(), "ACCOUNT_NAMES", "");
        accountNameArray = accountNames.split(",");

        buildWidgetView();

    }

    public void setListener(IWidgetListener listener) {

        this.listener = listener;

    }

    public View getContainer() {

        return container;

    }

    /**
     * Removes the container's children and drops the view references; afterwards getContainer
     * returns null and nothing rebuilds the prompt on this instance.
     */
    public void release() {
        patternView = null;
        container.removeAllViews();
        inflatedView = null;
        container = null;
        delayIcon = null;
        persistentIcon = null;
        graphView = null;
        inflatedView = null;

        System.gc();
    }

    // 根据类型构建出密码视图
    private void buildWidgetView() {
        // 找到容器所在位置
        container = (ViewGroup) inflatedView;

        // 然后在找到那个子页面的位置
        LockWidgetManager.PasswordMode mode = LockWidgetManager.getInstance().getPasswordMode();
        // Any mode other than KEYPAD, including null, falls through to the pattern view.
        if (mode == LockWidgetManager.PasswordMode.KEYPAD) {
            contentView = createPasswordView();
        } else {
            contentView = createPatternView();
        }
        // Both layouts must carry these tags; a missing one yields null, and the setVisibility
        // calls below would then throw.
        delayIcon = (RedotImageView) contentView.findViewWithTag("ivy_module_popup_dly");
        persistentIcon = (RedotImageView) contentView.findViewWithTag("ivy_module_popup_icon_persistent");
        appNameView = (TextView) contentView.findViewWithTag("ivy_module_popup_app_name");
        overflowButton = (ImageButton) contentView.findViewWithTag("ivy_module_popup_overflow_id");
        forgotText = (TextView) contentView.findViewWithTag("ivy_module_popup_tv_forgot");
        titleIcon = (ImageView) contentView.findViewWithTag("ivy_module_popup_title");
        delayIcon.setVisibility(View.GONE);
        persistentIcon.setVisibility(View.GONE);
        
        // 应用名称与图标
        String label;
        Drawable icon = null;
        // If either load throws, the label falls back to empty and the icon stays null, so the
        // title icon keeps the background from its layout.
        try {
            label = (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
            icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        } catch (Exception e) {
            label = "";
        }

        appNameView.setText(label);
        if (icon != null) {
            titleIcon.setBackgroundDrawable(icon);
        }

        // The ad goes into contentView before contentView joins the container, so the tag lookups
        // inside addNativeAd search only this prompt's own tree.
        addNativeAd((ViewGroup) contentView);

        // 放置密码界面
        container.addView(contentView);

        // The overflow button only toggles the forgot-password link, so it is shown only when a
        // security answer has been saved.
        if (Preference.getAnswer().equals("")) {
            overflowButton.setVisibility(View.GONE);
        } else {
            overflowButton.setVisibility(View.VISIBLE);
        }

        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgotText.getVisibility() == View.VISIBLE) {
                    forgotText.setVisibility(View.GONE);
                } else {
                    forgotText.setVisibility(View.VISIBLE);
                }
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A correct security answer unlocks through the listener just like a right
                // password, but fires no UN_LOCK_SUCCESS event. It then opens
                // SettingPasswordActivity; NEW_TASK is needed because context may not be an
                // activity.
                QuestionPresenter.showSecurityQuestionDialog(context, new QuestionPresenter.SuccessListener() {
                    @Override
                    public void onSuccess() {

                        if (listener != null) {
                            listener.onEvent();
                        }

                        Intent intent = new Intent(context, SettingPasswordActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });
    }



    /**
     * 添加Native Ad
     *
     * @param container
     */
    protected static void addNativeAd(ViewGroup container) {
        // The title is hidden (alpha 0) only once an ad view is added; scrolling the ad brings it
        // back.
        boolean isSupportAd = AndroidSdk.hasNativeAd("unlock",2);
        // Nothing is added unless the SDK reports an ad for the unlock slot.
        if (isSupportAd){
            FrameLayout.LayoutParams nativeAdParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT
                    , Gravity.CENTER_HORIZONTAL|Gravity.TOP);
            // Screens shorter than 854 pixels get a 32 dp top margin and taller ones 48 dp; an
            // 800-pixel-high screen, for example, uses 32 dp.
            if (Utils.getScreenSize(container.getContext()).y < 854) {
                nativeAdParams.topMargin = Utils.dpToPx(container.getContext(), 32);
            }else
            {
                nativeAdParams.topMargin = Utils.dpToPx(container.getContext(), 48);
            }

            final TextView appNameView = (TextView) container.findViewWithTag("ivy_module_popup_app_name");
            final ImageView titleIcon = (ImageView) container.findViewWithTag("ivy_module_popup_title");
            // The scroll listener sets the title icon and app name alpha to 1 minus progress, so
            // progress 0.25 leaves them at 0.75 and progress 1 hides them fully.
            View adView = AndroidSdk.peekNativeAdScrollViewWithLayout("unlock", 2,1,
                    R.layout.ivy_module_popup_native_ad_applock, new ClientNativeAd.NativeAdClickListener() {
                        @Override
                        public void onNativeAdClicked(ClientNativeAd nativeAd) {

                        }
                    }, new ClientNativeAd.NativeAdScrollListener() {
                        @Override
                        public void onNativeAdScrolled(float progress) {
                            titleIcon.setAlpha(1-progress);
                            appNameView.setAlpha(1-progress);
                        }
                    });

            // The peek call may return null; the layout then stays free of ads and the title keeps
            // full alpha.
            if (adView != null) {
                appNameView.setAlpha(0);
                Log.d("aaa","----risvscroll_true");
                container.addView(adView,nativeAdParams);
            }
            Log.d("aaa","----risvscroll_false");
        }else {
            Log.d("aaa","----risvscroll_3");
        }

    }

    // 创建图形密码输入界面
    private View createPatternView() {
        // The root must be a MyFrameLayout, because inflateLayout casts to it and the forbidden
        // stub is added to it below.
        graphView = inflateLayout("ivy_module_popup_graph_view", container);
        View v = graphView;
        errorMessageLayout = (LinearLayout) v.findViewWithTag("ivy_module_popup_error_message_lin");
        errorCountdown = (TextView) v.findViewById(R.id.ivy_module_popup_error_countdown);
        View cancelButton = v.findViewWithTag("ivy_module_popup_passwd_cancel");
        cancelButton.setVisibility(View.GONE);

        patternView = (LockPatternView) v.findViewWithTag("ivy_module_popup_lpv_lock");
        final LockPatternView pattern = patternView;
        // The stub is built on the application context and appended as the last child of the root,
        // so whatever it inflates later draws above the pattern grid.
        ViewStub forbiddenStub = new ViewStub(LockWidgetManager.getInstance().getAppContext(), R.layout.ivy_module_popup_forbidden);
        ((MyFrameLayout) v).addView(forbiddenStub);
        final ForbiddenView forbiddenView = new ForbiddenView(forbiddenStub);
        forbiddenView.init();
        v.setTag(null);
        pattern.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> cells) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> cells) {
                // Every account is tried. Each account whose stored pattern string matches fires
                // the listener and its own success event, so two accounts sharing a pattern
                // produce two events. The attempt counts as wrong only when no account matches.
                boolean noMatch = true;
                for (String accountName: accountNameArray){
                    if (LockPatternUtils.patternToString(cells).equals(
                            LockWidgetManager.getInstance().getAccountPassword(accountName))) {

                        noMatch = false;
                        // 密码输入正确后，进行锁解除
                        if (listener != null) {
                            listener.onEvent();
                        }

                        forbiddenView.reset();

                        pattern.clearPattern();

                        IWidgetEvent.UnLockSuccessEvent event = (IWidgetEvent.UnLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.UN_LOCK_SUCCESS);
                        if(event != null){
                            event.onUnlockSuccess(accountName);
                        }
                    }
                }
                if (noMatch) {
                    // A miss is reported to forbiddenView and the grid switches to its wrong
                    // display. The pattern is cleared 500 ms later on the main looper, so the user
                    // can see the error first.
                    forbiddenView.onWrongInput();
                    pattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            pattern.clearPattern();
                        }
                    }, 500);
                }
            }

        });

        // Starts the prompt with an empty grid.
        patternView.clearPattern();

        return v;
    }

    /**
     * Builds the keypad counterpart of createPatternView. PasswdDot collects the digits and hands
     * the entered string to onPasswordChecked, which compares it with each account's password. The
     * forbidden overlay is attached to the dot view, and the pattern-switch button is hidden.
     */
    private View createPasswordView() {

        passwdView = inflateLayout("ivy_module_popup_passwd", container);
        final View v = passwdView;
        passwdDot = (PasswdDot) v.findViewWithTag("ivy_module_popup_passwd_dot_id");
        final PasswdDot dot = passwdDot;
        usePatternButton = (Button) v.findViewWithTag("ivy_module_popup_use_pattern");
        usePatternButton.setVisibility(View.GONE);

        ViewStub forbiddenStub = new ViewStub(LockWidgetManager.getInstance().getAppContext(), R.layout.ivy_module_popup_forbidden);
        ((MyFrameLayout) v).addView(forbiddenStub);
        dot.forbiddenView = new ForbiddenView(forbiddenStub);
        dot.forbiddenView.init();
        v.setTag(null);
        dot.setCheckListener(new PasswdDot.ICheckListener() {
            @Override
            public void onPasswordChecked(String password) {
                // As in the pattern path, every account whose password equals the input fires the
                // listener and its own success event.
                for (String accountName: accountNameArray){

                    if (password.equals(LockWidgetManager.getInstance().getAccountPassword(accountName))) {

                        dot.forbiddenView.reset();
                        dot.resetWithForbidden();
                        // 密码输入正确后，进行锁解除
                        if (listener != null) {
                            listener.onEvent();
                        }

                        IWidgetEvent.UnLockSuccessEvent event = (IWidgetEvent.UnLockSuccessEvent) LockWidgetManager.getInstance().getEvent(IWidgetEvent.EventType.UN_LOCK_SUCCESS);
                        if(event != null){
                            event.onUnlockSuccess(accountName);
                        }
                    }
                }
            }
        });
        // Starts the prompt with no digits entered.
        dot.resetWithForbidden();
        View backspaceview = v.findViewWithTag("ivy_module_popup_backspace");
        backspaceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibration follows only the app's own preference; the two flags make it ignore
                // the system and view haptic settings.
                if (Preference.isVbEnabled()) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                }
                dot.deleteDigit();
            }
        });

        // Array position i is the digit each button shows, unless the shuffle below reassigns the
        // labels.
        String[] viewIds = new String[] { "ivy_module_popup_button0", "ivy_module_popup_button1", "ivy_module_popup_button2", "ivy_module_popup_button3",
                "ivy_module_popup_button4", "ivy_module_popup_button5", "ivy_module_popup_button6", "ivy_module_popup_button7", "ivy_module_popup_button8",
                "ivy_module_popup_button9", };
        // In shuffle mode, each button receives a random (digit, background) pair, so a digit
        // always keeps its own drawable. For example, the button tagged button3 might show 7 with
        // button7's background.
        boolean isRandom = Preference.isRandom();
        // 此处是做乱序处理
        if (isRandom) {
            List<IndexedDrawable> entries = new ArrayList<IndexedDrawable>();
            final Button[] btns = new Button[viewIds.length];
            for (int i = 0; i < viewIds.length; i++) {
                final Button button = (Button) v.findViewWithTag(viewIds[i]);
                Drawable bg = button.getBackground();
                entries.add(new IndexedDrawable(i, bg));
                btns[i] = button;
            }

            Collections.shuffle(entries);

            for (int i = 0; i < btns.length; i++) {
                final Button button = btns[i];
                // The references are dropped as soon as they have been handed over, so the
                // temporary arrays do not hold onto the buttons or drawables.
                btns[i] = null;
                IndexedDrawable entry = entries.get(i);
                button.setText(entry.index + "");
                button.setBackgroundDrawable(entry.drawable);
                entry.clear();
            }
            entries.clear();
        }

        // 数字按键的输入
        View.OnClickListener numberListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preference.isVbEnabled()) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                }
                // The label is read rather than the tag, so a shuffled keypad still enters the
                // digit the user sees; only its first character is passed on.
                String inputText = ((Button) v).getText().toString();
                dot.setNumber(inputText.charAt(0));
            }
        };

        for (String id : viewIds) {
            View button = v.findViewWithTag(id);
            button.setOnClickListener(numberListener);
        }

        return passwdView;
    }

    // 获得View
    public MyFrameLayout inflateLayout(String layoutName, ViewGroup parent) {
        // Resolves the layout by name at run time; getIdentifier returns 0 for an unknown name,
        // and inflate cannot load that. Passing parent with attachToRoot false gives the root the
        // right layout params without adding it; buildWidgetView adds it later.
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        return (MyFrameLayout) LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * Carries a digit and the background it came from through the shuffle; clear drops the
     * drawable once it has been given to a button.
     */
    public static class IndexedDrawable {
        int     index;
        Drawable drawable;

        public IndexedDrawable(int index, Drawable drawable) {
            this.index = index;
            this.drawable = drawable;
        }

        public void clear() {
            drawable = null;
        }
    }

}
