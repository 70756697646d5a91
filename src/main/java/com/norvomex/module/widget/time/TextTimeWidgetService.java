/*
 * Keeps the text clock widget current by rebuilding its views once a minute on a Handler loop and
 * pushing them to every TextTimeWidget instance through AppWidgetManager. The loop runs from
 * onStartCommand until onDestroy removes its callbacks.
 */
package com.norvomex.module.widget.time;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

/** 时间widget服务
 * @package com.norvomex.module.widget.time
 */
public class TextTimeWidgetService extends Service {

    private final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final ComponentName componentName = new ComponentName(this, TextTimeWidget.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A new start replaces the loop of the one before.
        handler.removeCallbacksAndMessages(null);
        // Runs at once, then reschedules itself for the next minute boundary. At 10:15:42.500 the
        // remainder is 42500 ms, so the wait is 17500 ms and the clock changes at 10:16:00.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.ivy_module_widget_time_text);
                views.setTextViewText(R.id.ivy_module_widget_time_text_time, UpDateTime.formatTime());
                views.setTextViewText(R.id.ivy_module_widget_time_text_date, UpDateTime.formatDate());
                appWidgetManager.updateAppWidget(componentName, views);
                // 每隔1分钟更新一次
                handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS);
            }
        }, 0);

        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
