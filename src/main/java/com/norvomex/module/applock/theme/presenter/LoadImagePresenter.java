/*
 * Puts app icons into image views, using a cached bitmap when one is usable and otherwise
 * requesting the icon and waiting for a reply event on the main thread. loadIcon tags the view
 * with its package and parks it in the pending map. onReceiveIcon takes the view back out and sets
 * the bitmap only if the tag still names that package, so a view reused for another app is left
 * alone.
 */
package com.norvomex.module.applock.theme.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvomex.module.applock.theme.core.AppAPI;
import com.norvomex.module.applock.theme.core.AppImageManager;
import com.norvomex.module.applock.theme.events.GetIconEvent;
import com.norvomex.module.applock.theme.views.AnimationImageView;

import java.util.HashMap;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LoadImagePresenter extends Presenter {
    private static LoadImagePresenter instance = new LoadImagePresenter();

    private final HashMap<String, AnimationImageView> pendingViews = new HashMap<>();

    public static LoadImagePresenter getInstance() {
        return instance;
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
    }

    @Override
    public void detach() {
        pendingViews.clear();
    }

    public void loadIcon(AnimationImageView imageView, String packageName, boolean refresh) {
        Bitmap icon = AppImageManager.getBitmap("_icon_" + packageName);
        if (icon != null && !icon.isRecycled()) {
            // A late reply for the package this view showed before no longer matches the tag.
            imageView.setTag(packageName);
            imageView.setBitmapWithAnimation(icon, false);
        } else {
            // Cleared so a reused view does not show another app's icon in the meantime; when
            // refresh is false it stays empty.
            imageView.setImageDrawable(null);
            if (refresh) {
                imageView.setTag(packageName);
                // One pending view per package: a later request for the same package replaces the
                // earlier view.
                pendingViews.put(packageName, imageView);

                AppAPI.getInstance().loadIcon(packageName);
            }
        }
    }

    /* image loading */
    @Subscriber(mode = ThreadMode.MAIN, tag = "_get_ic_done")
    public void onReceiveIcon(GetIconEvent event) {
        String packageName = event.packageName;
        Bitmap icon = event.icon;
        AnimationImageView view = pendingViews.remove(packageName);

        if (icon != null && !icon.isRecycled() && view != null && packageName.equals(view.getTag())) {
            view.setBitmapWithAnimation(icon, true);
        }
    }
}
