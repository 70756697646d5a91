/*
 * Singleton IThemeBridge that supplies a title, an icon and resources taken from a chosen package.
 * init fills INSTANCE and publishes it as ThemeBridge.bridge. After that, getTitle and getIcon
 * return the label and icon loaded during init, and resource lookups go through the context given
 * to init.
 */
package com.norvomex.module.locks.applock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norvomex.module.locks.R;
import com.norvomex.module.locks.manager.LockWidgetManager;

public class ThemeBridgeImpl implements IThemeBridge {

    static final ThemeBridgeImpl INSTANCE=new ThemeBridgeImpl();

    boolean enabled=false;
    Context context =null;
    CharSequence label=null;
    Drawable icon = null;
    String packageName;
    boolean visible;

    @Override
    public CharSequence getTitle() {
        return label;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }


    /**
     * An empty package name means this app's own package, taken from LockWidgetManager. The
     * context is assigned before loadPackageIcon because the load uses it.
     */
    public static void init(Context context, boolean enabled, boolean visible, String packageName){
        if("".equals(packageName)) packageName = LockWidgetManager.getInstance().getAppContext().getPackageName();
        INSTANCE.enabled=enabled;
        INSTANCE.context = context;
        INSTANCE.packageName=packageName;
        INSTANCE.icon = INSTANCE.loadPackageIcon(packageName);
        ThemeBridge.bridge=INSTANCE;
        INSTANCE.visible=visible;
    }
    private Context appContext;

    /**
     * Loads the label and icon of the given package, falling back to this app's own.
     */
    public Drawable loadPackageIcon(String packageName) {
        Drawable d=null;
        try {
            appContext = context;
            PackageManager pm = context.getPackageManager();
            // If the package cannot be found, the catch sets the label to this module's app_name
            // and returns the bundled icon; init then stores that return value in the icon field.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            label = pi.applicationInfo.loadLabel(pm);
            icon = pi.applicationInfo.loadIcon(pm);
            d= pi.applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            label=context.getResources().getString(R.string.app_name);
            d=context.getResources().getDrawable(R.drawable.ivy_module_popup_icon);


        }
        return d;
    }
    @Override
    public Resources getResources() {

        return context.getResources();
    }

    @Override
    public int findResourceId(String name, String defType) {
        // Looks the name up in the package of the context given to init and returns 0 when no such
        // resource exists, as getIdentifier does.
        return getResources().getIdentifier(name, defType, context.getPackageName());
    }

}
