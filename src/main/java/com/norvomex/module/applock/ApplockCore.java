package com.norvomex.module.applock;

import android.content.Context;
import android.content.Intent;

import com.norvomex.module.applock.db.LocalDB;
import com.norvomex.module.applock.db.SharedHashMap;
import com.norvomex.module.applock.interfaces.IOnLockHandler;
import com.norvomex.module.applock.interfaces.IUnlockHandle;
import com.norvomex.module.applock.interfaces.IUpdateLockData;
import com.norvomex.module.applock.services.ApplockService;
import com.norvomex.module.applock.theme.core.AppAPI;
import com.norvomex.module.applock.theme.core.AppConfigure;
import com.norvomex.module.applock.theme.core.AppImageManager;
import com.norvomex.module.applock.theme.core.ModeAPI;
import com.norvomex.module.applock.theme.models.NewApplicationModule;

import java.util.ArrayList;

/**
 * App Locker core
 */
public final class ApplockCore {

    /**
     * singleton instance
     */
    public static final ApplockCore instance = new ApplockCore();//单例
    /**
     * the application context from context init
     */
    private Context appContext = null;//这个application的context，提供init里

    /**
     * unlock Handler
     */
    public IUnlockHandle unlockHandler;

    /**
     * update lock data handler
     */
    public IUpdateLockData updateLockData;

    /**
     * on lock handler
     */
    public IOnLockHandler onLockHandler;

    /**
     * init the ApplockCore with context, for the resource accessing
     *
     * @param context the context to use for resource lookup and so on
     */
    public void init(final Context context) {
        // A null context fails hard with an Error rather than an exception, so ordinary catch
        // blocks will not hide it.
        if (context == null) {
            throw new Error("Cannot use null context in ApplockCore.init() method!");
        } else {
            // Only the first call takes effect; later calls with any context are ignored, and
            // NewApplicationModule is initialised once.
            if (appContext == null) {
                // The application context is stored instead of the caller's, so the singleton does
                // not hold on to an activity.
                this.appContext = context.getApplicationContext();//获取Application的context对象
                NewApplicationModule.init(context);
                AppConfigure.initDirs(appContext);
                AppImageManager.initCache(appContext);
                AppAPI.getInstance().init(appContext);
                ModeAPI.getInstance().init(appContext);
            }
        }
    }

    /**
     * 保存要锁的应用的包名
     *
     * @param applist 要锁的应用的包名链表
     * @param context 用于保存的上下文对象
     */
    public void saveLockedPackages(ArrayList<String> applist, Context context) {

        StringBuilder sb = new StringBuilder();//创建为一个空的字符串,，长度为零，内容为空

        for (int i = 0; i < applist.size(); i++) {
            sb.append(applist.get(i)).append(";");    //每个包名后面添加";"
        }
        /**
         * 将包名以;分隔保存到数据库，例如"com.android.messaging;com.android.settings"
         */
        // An empty list is saved as an empty string, which locks nothing.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        LocalDB.putValue(context, LocalDB.APPS_LOCKED_APPS, sb.toString());
        // This forces a synchronous commit, so the reload below reads the new value and not a
        // pending write.
        LocalDB.flush(context);

        // setUpdateLockData must have been called before this method, since the handler is used
        // without a null check.
        updateLockData.reloadLockData();
    }

    public void startLockService(Context context) {
        final Intent mServiceIntent = new Intent(context, ApplockService.class);
        mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(mServiceIntent);
    }

    /**
     * set the unlock handler method
     * <p/>
     * parm used the unlock handler
     */
    public void setUnlockHandler(final IUnlockHandle unlockHandler) {
        this.unlockHandler = unlockHandler;
    }

    /**
     * set the update lock data handler method
     * <p/>
     * parm used the update lock data handler
     */
    public void setUpdateLockData(final IUpdateLockData updateLockData) {
        this.updateLockData = updateLockData;
    }

    public void setOnLockHandler(final IOnLockHandler handler) {
        this.onLockHandler = handler;
    }

    public IOnLockHandler getOnLockHandler() {
        return onLockHandler;
    }

    public IUnlockHandle getUnlockHandler() {
        return this.unlockHandler;
    }

    public IUpdateLockData getUpdateLockData() {
        return this.updateLockData;
    }

    /**
     * get the locked packages, so the UI can be update correctly
     * <p/>
     * parm the context to use
     * <p/>
     * return the locked packages in a hashtable where the keys are packages and
     * values are true, or null if nothing was saved
     */
    public SharedHashMap getLockedPackages(final Context context) {
        SharedHashMap<String, Boolean> loadedPackages = new SharedHashMap<String, Boolean>();
        // With a null default, a key that was never saved gives null here, and the method then
        // returns null instead of an empty map.
        String lockedPackages = LocalDB.getString(context, LocalDB.APPS_LOCKED_APPS, null);
        // Each ';'-separated package name maps to true, and duplicate names collapse into one key.
        if (lockedPackages != null)
            for (String packageName : lockedPackages.split(";"))
                loadedPackages.put(packageName, true);
        else
            loadedPackages = null;

        return loadedPackages;
    }

    /**
     * Singleton method, called the instance
     *
     * @return the singleton instance
     */
    public static ApplockCore getInstance() {
        return instance;
    }

    /**
     * Singleton instance
     */
    private ApplockCore() {
    }
}
