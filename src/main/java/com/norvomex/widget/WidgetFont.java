/*
 * Loads a font asset from another installed package, both to test whether it is present and to
 * render text into a bitmap. Both methods open that package's resources through
 * createPackageContext. createTextBitmap also takes its text color from that package, then draws
 * the text into a bitmap sized from the character count and the text size.
 */
package com.norvomex.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class WidgetFont {
    /**
     * Returns true only when widgetFont.ttf loads from the named package's assets.
     */
    public static boolean isFontInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            // Any failure to load the asset reports the font as not installed.
            if (!Typeface.createFromAsset(context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources().getAssets(), "widgetFont.ttf").equals(null)) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    public static Bitmap createTextBitmap(Context context, String packageName, String text, float size, Paint.Align location) {
        float textSize = DensityUtil.dpToPx(context, size);
        // Width assumes each character spans textSize/1.2 pixels: 5 characters at 24 px give a 100
        // by 24 bitmap.
        Bitmap textBitmap = Bitmap.createBitmap((int) (text.length() * textSize / 1.2), (int) textSize, Bitmap.Config.ARGB_4444);
        Canvas textCanvas = new Canvas(textBitmap);
        Paint textPaint = new Paint();
        Typeface widgetFont = null;
        // Only NameNotFoundException is caught; in that case the typeface stays null and the paint
        // keeps its default color.
        try {
            Resources rs = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            widgetFont = Typeface.createFromAsset(rs.getAssets(), "widgetFont.ttf");
            textPaint.setColor(rs.getColor(rs.getIdentifier("timeWeatherWidgetText", "color", packageName)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textPaint.setTypeface(widgetFont);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(location);
        Paint.FontMetrics textPaintFontMetrics = textPaint.getFontMetrics();
        // The anchor x follows the alignment: with that 100-pixel width, RIGHT anchors at 100 and
        // CENTER at 50.
        float xPos = 0.0f;
        if (location.equals(Paint.Align.LEFT)) {
            xPos = 0.0f;
        } else if (location.equals(Paint.Align.RIGHT)) {
            xPos = (float) (text.length() * textSize / 1.2);
        } else if (location.equals(Paint.Align.CENTER)) {
            xPos = (float) (text.length() * textSize / 1.2 / 2);
        }
        // The baseline sits one descent above the bottom edge, so descenders end at the bitmap's
        // last row.
        textCanvas.drawText(text, xPos, textSize - textPaintFontMetrics.descent, textPaint);
        return textBitmap;
    }
}
