/*
 * Acts as the single entry point for the lock module. init starts the popup and battery services,
 * keeps the application context and loads the account cache. Other calls launch the setup or
 * unlock screens, show overlays, switch features on or off and store event listeners. The setters
 * and launchers return this, so calls can be chained on getInstance(). Password mode and account
 * passwords live in LocalDB through Account, which reads the context back from this singleton, so
 * init must have run on getInstance() before any account or mode call. One shared listener tears
 * down the unlock overlay's container and view together.
 */
package com.norvomex.module.locks.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.client.AndroidSdk;
import com.norvomex.module.locks.PopupWork;
import com.norvomex.module.locks.R;
import com.norvomex.module.locks.applock.SettingPasswordActivity;
import com.norvomex.module.locks.applock.SetupPattern;
import com.norvomex.module.locks.applock.UnlockActivity;
import com.norvomex.module.locks.applock.UnlockView;
import com.norvomex.module.locks.applock.UnlockWidgetContainer;
import com.norvomex.module.locks.battery.BatteryService;
import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.container.Preference;
import com.norvomex.module.locks.keyguard.IWidgetListener;
import com.norvomex.module.locks.keyguard.KeyGuard;
import com.norvomex.module.locks.model.Account;

import ivy.news.main.IEvent;
import ivy.news.main.NewsBuilder;
import ivy.news.main.NewsConfig;

import java.util.HashMap;

import org.json.JSONObject;

public final class LockWidgetManager {

    private LockWidgetManager() {
    }

    /**
     * 屏幕锁类型。
     */
    public enum ViewType {
        /**
         * 解锁界面。
         */
        UNLOCK_VIEW("UNLOCK_VIEW", 0),
        /**
         * 解锁的activity。
         */
        UNLOCK_VIEW_ACTIVITY("UNLOCK_VIEW_ACTIVITY", 1),
        /**
         * 锁屏界面。
         */
        SCREEN_LOCK_VIEW("SCREEN_LOCK_VIEW", 2),
        /**
         * 充电界面。
         */
        BATTERY_VIEW("BATTERY_VIEW", 3);

        private final String value;

        private final int index;

        private ViewType(String value, int index) {
            this.value = value;
            this.index = index;
        }
    }

    /**
     * <pre>界面事件处理。</pre>
     */
    private static final HashMap<IWidgetEvent.EventType, Object> eventMap = new HashMap<>();

    private static volatile LockWidgetManager instance = null;

    private Context appContext;

    public Context getAppContext() {
        return appContext;
    }

    /**
     * popupView and newsBuilder are built once from the first context passed in and are reused
     * after that.
     */
    static View popupView;
    static NewsBuilder newsBuilder;

    /**
     * Preference.init and both services run on every call. The context is kept and accounts are
     * loaded only the first time, so later calls keep the first application context.
     */
    public LockWidgetManager init(Context context) {
        Preference.init(context);
        context.startService(new Intent(context, PopupWork.class));
        context.startService(new Intent(context, BatteryService.class));
        if (context == null) {
            throw new Error("LockWidgetManager.init() method context is null!!");
        } else if (this.appContext == null) {
            // The application context is stored instead of the caller's, so an Activity passed in
            // is not held for the life of the singleton.
            this.appContext = context.getApplicationContext();
            // Needs appContext set on the line above, because Account reaches LocalDB through
            // getInstance().getAppContext().
            Account.loadAccounts(true);
        }
        return this;
    }

    /**
     * The "set" extra is 0 for keypad and 1 otherwise, matching the PasswordMode values; the
     * keypad and pattern variants below force one of them. FLAG_ACTIVITY_NEW_TASK lets the launch
     * work from a context that is not an Activity.
     */
    public LockWidgetManager startSetup(Context context, String key) {
        context.startActivity(new Intent(context, SetupPattern.class)
                .putExtra("accountName", key)
                .putExtra("set",
                        (byte) (getPasswordMode() == PasswordMode.KEYPAD ? 0 : 1))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
        return this;
    }


    public LockWidgetManager startKeypadSetup(Context context, String key) {
        context.startActivity(new Intent(context, SetupPattern.class)
                .putExtra("accountName", key)
                .putExtra("set", (byte) (0))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return this;
    }

    public LockWidgetManager startPatternSetup(Context context, String key) {
        context.startActivity(new Intent(context, SetupPattern.class)
                .putExtra("accountName", key)
                .putExtra("set", (byte) (1))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return this;
    }

    public LockWidgetManager startPasswordSettings(Context context) {
        context.startActivity(new Intent(context,
                SettingPasswordActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return this;
    }

    /**
     * 获取主题包。
     */
    public String getSavedPreference() {
        return Preference.getThemePackage();
    }

    /**
     * getAccount may return an uncached Account, but setPassword still writes the password to
     * LocalDB and adds the name to ACCOUNT_NAMES.
     */
    public LockWidgetManager setAccountPassword(String accountName, String password) {
        Account.getAccount(accountName).setPassword(password);
        return this;
    }

    public String getAccountPassword(String accountName) {
        return Account.getAccount(accountName).getPassword();
    }

    /**
     * Whether a password lock is set: some account has a password.
     */
    public boolean isEnabled() {
        // Names are stored comma-joined with a leading empty entry; for example ",alice,bob,"
        // splits to "", "alice", "bob", and the empty entry is skipped. An account whose password
        // is empty does not count.
        for (String name : LocalDB.getOrPutString(appContext, "ACCOUNT_NAMES", "").split(",")) {
            if (name.length() > 0 && getAccountPassword(name).length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 首次进入功能：输入密码设定类型。
     **/
    public enum PasswordMode {
        KEYPAD(0), PATTERN(1);

        private final int value;

        private PasswordMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 0 maps to KEYPAD. Any other stored value, including unknown ones, reads as PATTERN.
         */
        public static PasswordMode fromValue(int value) {
            switch (value) {
                case 0: {
                    return KEYPAD;
                }
                default:
                    return PATTERN;
            }
        }
    }

    private PasswordMode passwordMode = PasswordMode.PATTERN;

    public PasswordMode getPasswordMode() {
        // Read from LocalDB on each call, falling back to PATTERN (1) when no mode is stored.
        return PasswordMode.fromValue(LocalDB.getOrPutInt(appContext,
                "_PASSWORD_MODE_", PasswordMode.PATTERN.getValue()));
    }

    public LockWidgetManager setPasswordMode(PasswordMode mode) {
        // Only an actual change of mode wipes every stored password and the name list through
        // Account.clearAll. Setting the current mode again keeps them.
        if (mode != getPasswordMode()) {
            LocalDB.putValue(appContext, "_PASSWORD_MODE_", mode.getValue());
            Account.clearAll();
        }
        return this;
    }

    UnlockWidgetContainer lockContainer;
    UnlockView unlockView;
    /**
     * Handed to the UnlockView built in showView and also called at the start of each UNLOCK_VIEW,
     * so the overlay closes the same way from the view or from a new show. Clearing both fields
     * makes a second call do nothing.
     */
    private IWidgetListener widgetListener = new IWidgetListener() {
        @Override
        public void onEvent() {
            if (lockContainer != null) {
                lockContainer.hide();
                if (unlockView != null)
                    unlockView.release();
                unlockView = null;
                lockContainer = null;
            }
        }
    };

    public LockWidgetManager showView(ViewType viewType) {
        switch (viewType) {
            case SCREEN_LOCK_VIEW: {
                KeyGuard.showWidget(appContext);
            }
            break;
            case UNLOCK_VIEW: {
                // Each UNLOCK_VIEW call builds a new container and view; an overlay already shown
                // is hidden and released first.
                widgetListener.onEvent();
                lockContainer = new UnlockWidgetContainer.Builder()
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .build(appContext);
                unlockView = new UnlockView(appContext);
                unlockView.setListener(widgetListener);
                View unlockContainerView = unlockView.getContainer();
                // FLAG_LAYOUT_IN_SCREEN together with FLAG_FULLSCREEN lays the view out over the
                // whole screen, including the status bar area.
                lockContainer.addView(unlockContainerView,
                        lockContainer.createLayoutParams(
                                //view's width
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                //view's height
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER,
                                //Set the Z property of the view, with a higher
                                // value indicating a higher elevation height
                                //设置view的Z参数，参数越高表示view的海拔高度越高。
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                //窗口标识。
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                        )
                );
                //显示view
                lockContainer.show();
            }
            break;
            case UNLOCK_VIEW_ACTIVITY: {
                // FLAG_ACTIVITY_NEW_TASK is required because appContext is not an Activity.
                appContext.startActivity(new Intent(appContext, UnlockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            break;
            case BATTERY_VIEW: {
                // Builds no view here; it only passes a charging state of true to BatteryService.
                BatteryService.sendChargingState(appContext, true);
            }
            break;
        }
        return this;
    }

    /**
     * The no-op listener means nothing closes this view by itself. The view is also not held in
     * unlockView, so widgetListener never releases it, and the caller owns its lifetime.
     */
    public UnlockView createUnlockView() {
        UnlockView view = new UnlockView(appContext);
        view.setListener(new IWidgetListener() {


            @Override
            public void onEvent() {

            }
        });
        return view;
    }

    /**
     * A null event, or one that does not implement the type's event class, is dropped without an
     * error. The method returns this either way.
     */
    public LockWidgetManager registerEvent(IWidgetEvent.EventType eventType, Object event) {
        if (event != null) {
            if (eventType.getEventClass().isInstance(event)) {
                eventMap.put(eventType, event);
            }
        }
        return this;
    }

    /**
     * Returns null if nothing valid was registered for the type. Callers cast the result to the
     * type's event class.
     */
    public Object getEvent(IWidgetEvent.EventType eventType) {
        return eventMap.get(eventType);
    }

    /**
     * Creates the one instance lazily. The method is synchronized, so the inner checks also run
     * under that lock.
     */
    public static synchronized LockWidgetManager getInstance() {
        if (instance == null) {
            synchronized (LockWidgetManager.class) {
                if (instance == null) {
                    instance = new LockWidgetManager();
                }
            }
        }
        return instance;
    }

    public static View getPopupView(Context context) {
        if (popupView == null) {
            popupView = getNewsBuilder(context).createView();
        }
        return popupView;
    }

    /**
     * cacheDuration and nativeAdInterval come from the SDK's extra-data JSON and default to 6; a
     * missing key, null data or malformed JSON leaves 6. For example, extra data
     * {"cacheDuration":12} gives 12 cache hours and 6 columns.
     */
    public static NewsBuilder getNewsBuilder(Context context) {
        if (newsBuilder == null) {
            String[] colors = new String[]{"#b9344b", "#d38a3c", "#cabf33", "#7ba050", "#2e847c", "#3c7cbc", "#8458a9"};
            String extraData = AndroidSdk.getExtraData();
            int cacheDuration = 6;
            int nativeAdInterval = 6;
            try {
                JSONObject jsonObject = new JSONObject(extraData);
                cacheDuration = jsonObject.optInt("cacheDuration", 6);
                nativeAdInterval = jsonObject.optInt("nativeAdInterval", 6);
            } catch (Exception e) {


            }


            newsBuilder = new NewsBuilder(context, new NewsConfig(R.drawable.ivy_module_popup_new_icon, 0xFFFFFFFF, colors)
                    .registerEvent(IEvent.EventType.ACTION_EVENT, new IEvent.ActionEvent() {
                        @Override
                        public void onOpen(String url) {
                            AndroidSdk.track("新闻统计", "新闻界面预览-2", "", 1);
                        }

                        @Override
                        public void onLinkClick(String url) {
                            AndroidSdk.track("新闻统计", "新闻界面加载完成-3", "", 1);
                        }
                    }).setCacheHours(cacheDuration).setColumns(nativeAdInterval));
        }
        return newsBuilder;
    }

    /** Switches one of the screens on or off. */
    public LockWidgetManager setEnabled(EnableType enableType, boolean enabled) {
        // Each type only writes its Preference flag; nothing is shown or hidden here.
        switch (enableType) {
            case SCREEN_LOCK_ENABLE:
                Preference.setScreenLock(enabled);
                break;
            case BATTERY_SCREEN_LOCK_ENABLE:
                Preference.setScreenLockCh(enabled);
                break;
            case BATTERY_ENABLE:
                Preference.setBatteryEnabled(enabled);
                break;
        }
        return this;
    }

    public enum EnableType {

        SCREEN_LOCK_ENABLE("SCREEN_LOCK_ENABLE", 0),

        BATTERY_SCREEN_LOCK_ENABLE("BATTERY_SCREEN_LOCK_ENABLE", 1),

        BATTERY_ENABLE("BATTERY_ENABLE", 2);

        private final String value;

        private final int index;

        private EnableType(String value, int index) {
            this.value = value;
            this.index = index;
        }
    }
}
