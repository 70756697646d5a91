package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK that the launcher ships with: it has no ad, so every peek answers null,
 * hasNativeAd answers false, and the rest does nothing.
 */
public class AndroidSdk {

    public static void onCreate(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean hasNativeAd(String tag, int type) {
        return false;
    }

    public static View peekNativeAdViewWithLayout(String tag, int type, int layoutId,
                                                  ClientNativeAd.NativeAdClickListener clickListener) {
        return null;
    }

    public static View peekNativeAdScrollViewWithLayout(String tag, int type, int scrollType, int layoutId,
                                                        ClientNativeAd.NativeAdClickListener clickListener,
                                                        ClientNativeAd.NativeAdScrollListener scrollListener) {
        return null;
    }

    public static void destroyNativeAdView(String tag, View view) {
    }

    public static String getExtraData() {
        return null;
    }

    public static void track(String category, String action, String label, int value) {
    }
}
