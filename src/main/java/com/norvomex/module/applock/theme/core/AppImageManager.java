/*
 * Keeps a process-wide LRU cache of bitmaps measured in bytes, with a limit derived from the
 * screen size and capped at a quarter of the heap. initCache must run before getBitmap or
 * putBitmap, since cache is null until then.
 */
package com.norvomex.module.applock.theme.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AppImageManager {

    private static BitmapLruCache cache;

    /**
     * On API 17 and later this gives the full display size including system bars. On 14 to 16 the
     * raw size is read by reflection, and if that call fails the getMetrics values stand.
     */
    private static void getDisplayMetrics(Context context, DisplayMetrics metrics) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);

            if (Build.VERSION.SDK_INT >= 14) {
                try {
                    metrics.widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    metrics.heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void initCache(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplayMetrics(context, metrics);

        // Tiles are 256 px on screens of 240 dpi or more, else 128 px.
        int tileWidth = metrics.densityDpi >= 240 ? 256 : 128;

        int horizontalTiles = (int) Math.ceil(2.0f * metrics.widthPixels / tileWidth);
        int verticalTiles = (int) Math.ceil(2.0f * metrics.heightPixels / tileWidth);

        // The budget is four bytes per pixel over an area of twice the screen in each direction.
        // Example: 1080x1920 at 480 dpi gives 256 px tiles, ceil(2160/256) = 9 by ceil(3840/256) =
        // 15 tiles, and 9 * 15 * 4 * 256 * 256 = 35,389,440 bytes.
        int maxCacheSize = horizontalTiles * verticalTiles * 4 * tileWidth * tileWidth;

        int maxAvailSize = (int) (Runtime.getRuntime().maxMemory() / 4);

        // the cache gets at most a quarter of the heap
        if (maxCacheSize > maxAvailSize) {
            maxCacheSize = maxAvailSize;
        }

        cache = new BitmapLruCache(maxCacheSize);
    }

    public static Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        // Null or recycled bitmaps are not cached.
        if (bitmap != null && !bitmap.isRecycled()) {
            cache.put(key, bitmap);
        }
    }

    private static final class BitmapLruCache extends LruCache<String, Bitmap> {
        private BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        protected void recycleEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // An evicted or replaced bitmap is not recycled: a row may still show it, or it may be
            // the one that the app's resources share; it is freed once nothing holds it.
        }

        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            return byteSize(bitmap);
        }

        /**
         * On API 19 and later this counts the allocated buffer, on 12 to 18 the pixel bytes,
         * before that row bytes times height. Example: a 96x96 ARGB_8888 icon counts 384 * 96 =
         * 36,864 bytes.
         */
        private static int byteSize(Bitmap bitmap) {
            return Build.VERSION.SDK_INT >= 19 ? bitmap.getAllocationByteCount() : (Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight());
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            recycleEvicted(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }
    }
}
