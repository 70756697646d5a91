/*
 * Replaces DigitalClock's text with a large time followed by a smaller line of month, day and
 * weekday built from string resources. Each attach creates a Runnable that redraws and reposts
 * itself at the next whole second of uptime. It stops once detach sets mTickerStopped. A
 * ContentObserver on system settings, registered only while attached, switches the pattern between
 * the 12- and 24-hour forms.
 */
package com.norvomex.module.locks.keyguard;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.norvomex.module.locks.R;

import java.util.Calendar;

public class MyDigitalClock extends DigitalClock {

    /**
     * The single calendar reused by every tick, reset to the current time before each format.
     */
    Calendar mCalendar;
    /**
     * The 12-hour time with its AM/PM marker, and the 24-hour time (hour-of-day 1-24).
     */
    private final static String m12 = "h:mm aa";
    private final static String m24 = "k:mm";
    private FormatChangeObserver mFormatChangeObserver;

    private Runnable mTicker;
    private Handler mHandler;

    /**
     * Checked at the start of each tick. Once detach sets it, the next tick returns without
     * reposting, which ends the loop.
     */
    private boolean mTickerStopped = false;
    String mFormat;
    /**
     * Kept from the constructor for string lookups in the tick and in getDayName.
     */
    private Context context = null;

    public MyDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mFormatChangeObserver = new FormatChangeObserver();
        updateFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before the new ticker starts. If it stayed set from an earlier detach, the first
        // run would return at once and the clock would never draw.
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Watches every system setting while attached, so a change to the 12/24 preference
        // triggers updateFormat.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        // A change made while detached went unheard.
        updateFormat();
        // A new Handler binds to the thread calling onAttachedToWindow, so every tick, including
        // setText, runs on the UI thread.
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            // One builder per ticker, cleared each tick instead of reallocated.
            StringBuilder builder = new StringBuilder();

            @Override
            public void run() {
                if (mTickerStopped) {
                    return;
                }
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                builder.setLength(0);
                String format = DateFormat.format(mFormat, mCalendar).toString();
                builder.append(format);
                // Calendar months are zero-based, hence the +1, so March shows as 3. The leading
                // newline puts the date on its own line.
                String dateFormat = "\n" + (mCalendar.get(Calendar.MONTH) + 1) + context.getString(R.string.ivy_module_popup_month) + mCalendar.get(Calendar.DATE) + context.getString(R.string.ivy_module_popup_day);
                builder.append(dateFormat);
                String dayName = getDayName(mCalendar);
                builder.append(dayName);
                SpannableString spanString = new SpannableString(builder.toString());
                // The time runs from 0 to format.length at full text size, and everything after it
                // is drawn at 40 percent. With 50 px text, the date and weekday are drawn at 20
                // px.
                spanString.setSpan(new AbsoluteSizeSpan((int) getTextSize()), 0, format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new AbsoluteSizeSpan((int) (0.4f * getTextSize())), format.length(),
                        builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!get24HourMode()) {
                    // In 12-hour mode this shrinks the last three characters of the time. For
                    // "9:05 AM", the marker " AM" becomes small.
                    spanString.setSpan(new AbsoluteSizeSpan((int) (0.4f * getTextSize())), format.length() - 3,
                            format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(spanString);

                invalidate();


                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second of uptime, matching postAtTime's clock. now =
                // 12,345 gives 13,000, and an exact multiple waits a full second, so 12,000 gives
                // 13,000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // The first run draws at once and schedules every later tick.
        mTicker.run();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to a localized name taken from resources.
     */
    private String getDayName(Calendar mCalendar) {
        String day = null;
        switch (mCalendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = context.getString(R.string.ivy_module_popup_sunday);
                break;

            case Calendar.MONDAY:
                day = context.getString(R.string.ivy_module_popup_monday);
                break;

            case Calendar.TUESDAY:
                day = context.getString(R.string.ivy_module_popup_tuesday);
                break;

            case Calendar.WEDNESDAY:
                day = context.getString(R.string.ivy_module_popup_wednesday);
                break;

            case Calendar.THURSDAY:
                day = context.getString(R.string.ivy_module_popup_thursday);
                break;

            case Calendar.FRIDAY:
                day = context.getString(R.string.ivy_module_popup_friday);
                break;

            case Calendar.SATURDAY:
                day = context.getString(R.string.ivy_module_popup_saturday);
                break;

        }
        return day;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        // A tick that is already posted still runs once, sees the flag and does not repost.
        mTickerStopped = true;
    }

    /**
     * Pulls 12/24 mode from system settings
     */
    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    /**
     * Only swaps the pattern. The displayed text changes at the next tick, within a second.
     */
    private void updateFormat() {
        if (get24HourMode()) {
            mFormat = m24;
        } else {
            mFormat = m12;
        }
    }

    /**
     * Its Handler binds to the thread constructing the clock, so onChange and the mFormat update
     * run on that thread.
     */
    private class FormatChangeObserver extends ContentObserver {

        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateFormat();
        }
    }
}
