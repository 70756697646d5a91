/*
 * Abstract base for widget providers, adding nothing to LauncherWidgetProvider.
 */
package com.norvomex.widget;

import com.android.launcher3.widget.LauncherWidgetProvider;

public abstract class BaseWidget extends LauncherWidgetProvider {
}
