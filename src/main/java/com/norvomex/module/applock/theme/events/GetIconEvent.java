/*
 * Pairs a loaded icon bitmap with the package it belongs to.
 */
package com.norvomex.module.applock.theme.events;

import android.graphics.Bitmap;

public class GetIconEvent {
    public Bitmap icon;
    public String packageName;
}
