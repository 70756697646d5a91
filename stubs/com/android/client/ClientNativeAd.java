package com.android.client;

/**
 * Stand-in for the ad SDK's native ad: only the listener types that the modules implement.
 */
public class ClientNativeAd {

    public interface NativeAdClickListener {
        void onNativeAdClicked(ClientNativeAd nativeAd);
    }

    public interface NativeAdScrollListener {
        void onNativeAdScrolled(float progress);
    }
}
