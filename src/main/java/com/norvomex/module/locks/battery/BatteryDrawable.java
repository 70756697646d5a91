/*
 * Draws a battery gauge: a rectangle filled in from the right edge, with a width that follows a
 * 0–100 level. The rectangle's color depends on the level band, and the level plus a percent sign
 * is drawn centered over it. setBatteryLevel stores the level and invalidates, so the next draw
 * uses it.
 */
package com.norvomex.module.locks.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class BatteryDrawable extends Drawable {
    int level;
    Paint textPaint;
    Paint fillPaint = new Paint();

    public BatteryDrawable(Context context) {
        float scaledFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
        textPaint = new Paint();
        textPaint.setTextSize(scaledFontSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    public void draw(Canvas canvas) {
        // Level bands: 0–20 uses the first color and 21–99 the second. Anything else, including
        // 100, negatives and values above 100, uses the third.
        if (level >= 0 && level <= 20) {
            fillPaint.setColor(0xffdd2c00);
        } else if (level > 20 && level <= 99) {
            fillPaint.setColor(0xffffe325);
        } else {
            fillPaint.setColor(0xff64dd17);
        }

        final Rect b = this.getBounds();
        float w = b.width();
        // factor is the unfilled share. Level 60 on bounds 200 px wide gives 0.4, so the fill runs
        // from x = 80 to 200.
        float factor = 1.0f - level / 100.0f;
        canvas.drawRect(w * factor, 0, b.width(), b.height(), fillPaint);
        // draw text
        canvas.drawText(level + "%", b.centerX(), b.exactCenterY(), textPaint);
    }

    public void setBatteryLevel(int level) {
        this.level = level;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter apply only to the fill paint; the text keeps its own paint.
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

}
