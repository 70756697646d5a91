/*
 * Draws a large time followed by a smaller second line showing month, day and weekday, replacing
 * DigitalClock's own text. Attaching the view creates a self-reposting Runnable that redraws on
 * each whole second of uptime until a detach sets mTickerStopped. A ContentObserver on all system
 * settings is registered only while attached and switches the format between the 12- and 24-hour
 * patterns.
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

public class MyDigitalClockNew extends DigitalClock {

    /**
     * Shared by every tick and set to the current time before each formatting pass.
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
     * Read at the start of every tick. After detach sets it, the pending tick returns without
     * reposting, ending the chain.
     */
    private boolean mTickerStopped = false;
    String mFormat;
    /**
     * The constructor's context, used for string resources in the tick and in getDayName.
     */
    private Context context = null;

    public MyDigitalClockNew(Context context, AttributeSet attrs) {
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
        // Reset before the ticker starts. Otherwise a view re-attached after a detach would return
        // on its first run and never draw.
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Watches all system settings while attached, so that a change to the 12/24 preference
        // calls updateFormat.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        // A change made while detached went unheard.
        updateFormat();
        // Bound to the thread calling onAttachedToWindow, so each tick and its setText run on the
        // UI thread.
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            // Reused across ticks and emptied each time rather than reallocated.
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
                // Adds 1 because Calendar months start at 0, so December (11) shows as 12. The
                // newline starts the second line.
                String dateFormat = "\n" + (mCalendar.get(Calendar.MONTH) + 1) + context.getString(R.string.ivy_module_popup_month) + mCalendar.get(Calendar.DATE) + context.getString(R.string.ivy_module_popup_day);
                builder.append(dateFormat);
                String dayName = getDayName(mCalendar);
                builder.append(dayName);
                SpannableString spanString = new SpannableString(builder.toString());
                // The time, from 0 to format.length, keeps the full text size, and the rest is
                // drawn at 40 percent. With a text size of 60 px the date line is 24 px.
                spanString.setSpan(new AbsoluteSizeSpan((int) getTextSize()), 0, format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new AbsoluteSizeSpan((int) (0.4f * getTextSize())), format.length(),
                        builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!get24HourMode()) {
                    // In 12-hour mode the last three characters of the time are shrunk. For
                    // "9:05 AM", that is " AM".
                    spanString.setSpan(new AbsoluteSizeSpan((int) (0.4f * getTextSize())), format.length() - 3,
                            format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(spanString);

                invalidate();


                long now = SystemClock.uptimeMillis();
                // Schedules the next tick at the next whole second of uptime, the clock postAtTime
                // uses. now = 7,480 gives 8,000, and now = 8,000 gives 9,000, never the same
                // instant.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Draws immediately and starts the once-per-second chain.
        mTicker.run();
    }

    /**
     * Turns Calendar.DAY_OF_WEEK into a localized day name taken from string resources.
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
        // Any tick already queued still runs once, sees the flag and posts nothing further.
        mTickerStopped = true;
    }

    /**
     * Pulls 12/24 mode from system settings
     */
    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    /**
     * Changes only the pattern. The visible text follows at the next tick.
     */
    private void updateFormat() {
        if (get24HourMode()) {
            mFormat = m24;
        } else {
            mFormat = m12;
        }
    }

    /**
     * The Handler passed to super binds to the thread constructing the clock, so onChange and the
     * new mFormat run on that thread.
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
