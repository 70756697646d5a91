/*
 * Contract for a theme source that resolves resource ids by name and type and supplies a title,
 * icon and resources.
 */
package com.norvomex.module.locks.applock;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public interface IThemeBridge {

    int findResourceId(String name, String type);

    CharSequence getTitle();

    Drawable getIcon();

    Resources getResources();
}
