/*
 * Renders the large time-and-weather widget from the resources of a theme package chosen at run
 * time, falling back to this app's own package. createRemoteViews resolves that package, opens its
 * resources and looks up the layout, drawables, ids and color by name. It fills in the time from
 * UpDateTime and the weather from GetWeatherInformation, as font-drawn bitmaps when WidgetFont
 * finds a font in the theme and as colored text otherwise. onReceive switches the theme or
 * triggers a rebuild, while the enable and disable hooks start and stop the refresh service.
 */
package com.norvomex.module.widget.timeweather;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint.Align;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.norvomex.module.widget.time.UpDateTime;
import com.norvomex.module.widget.weather.GetWeatherInformation;
import com.norvomex.widget.BaseWidget;
import com.norvomex.widget.LocalDB;
import com.norvomex.widget.WidgetFont;

/** 时间天气widget
 * @package com.norvomex.module.widget.timeweather
 */
public class TimeWeatherLargeWidget extends BaseWidget {

    /**
     * Shared by every build and by onReceive. Null means not yet loaded; the first build fills it
     * from LocalDB, defaulting to this app's package.
     */
    private static String widgetPackageName = null;

    @Override
    protected RemoteViews createRemoteViews(Context context, int appWidgetId) {
        if (widgetPackageName == null) {
            widgetPackageName = LocalDB.getString(context, "TIME_WEATHERpackageName", context.getPackageName());
        }
        // Indexes used below: 2 completes the icon drawable name, 4 fills the weather line, and 1
        // and 3 are joined with a space for the citytemp line.
        SparseArray<String> weatherInfo = GetWeatherInformation.getWeatherInfo(context);
        // Checks that the theme package is still installed. If it is gone, the widget falls back
        // to this app's package and stores that choice, so later loads skip the missing package.
        try {
            context.getPackageManager().getPackageInfo(widgetPackageName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            widgetPackageName = context.getPackageName();
            LocalDB.put(context.getApplicationContext(), "TIME_WEATHERpackageName", widgetPackageName);
            LocalDB.flush(context.getApplicationContext());
            e.printStackTrace();
        }

        // No component is set, so a tap on the view with id
        // ivy_module_widget_timeweather_large_wheal opens whichever activity matches this action.
        Intent weatherIntent = new Intent("com.norvomex.module.widget.themeshop.THEME_ACTIVITY");

        PendingIntent pendingWeatherIntent = PendingIntent.getActivity(context, 0, weatherIntent, 0);
        Log.d("TAG", "appWidgetId" + appWidgetId);

        Resources res = null;
        Bitmap bgIcon = null;
        Bitmap bgBottom = null;
        Bitmap bgTop = null;
        Bitmap icon = null;
        Bitmap time = null;
        Bitmap date = null;
        Bitmap weather = null;
        Bitmap citytemp = null;
        if (bgIcon != null && !bgIcon.isRecycled()) {
            bgIcon.recycle();
        }
        if (bgBottom != null && !bgBottom.isRecycled()) {
            bgBottom.recycle();
        }
        if (bgTop != null && !bgTop.isRecycled()) {
            bgTop.recycle();
        }
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        if (time != null && !time.isRecycled()) {
            time.recycle();
        }
        if (date != null && !date.isRecycled()) {
            date.recycle();
        }
        if (weather != null && !weather.isRecycled()) {
            weather.recycle();
        }
        if (citytemp != null && !citytemp.isRecycled()) {
            citytemp.recycle();
        }
        // Stays null if the theme package's context can't be created, and null is then what the
        // method returns.
        RemoteViews views = null;
        // 未安装主题
        try {
            // CONTEXT_IGNORE_SECURITY lets this app load another package's resources. Every
            // resource is then found by name with getIdentifier, so a theme package only needs the
            // same resource names.
            res = context.createPackageContext(widgetPackageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
            try {
                // The RemoteViews names the theme package, so the host inflates the layout from
                // that package rather than from this app.
                views = new RemoteViews(widgetPackageName, res.getIdentifier("ivy_module_time_weather_large_widget", "layout", widgetPackageName));
                // Two-pass decode: the first pass with inJustDecodeBounds only reads sizes and
                // returns no bitmap. The second decodes at inSampleSize 2, halving each side, so a
                // 200x200 icon arrives as 100x100 with a quarter of the pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                //将其设置为 true 以达到只取尺寸信息的目的
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res,
                        res.getIdentifier("ivy_module_widget_weather_" + weatherInfo.get(2), "drawable", widgetPackageName), options);

                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                Bitmap weatherIcon = BitmapFactory.decodeResource(res,
                        res.getIdentifier("ivy_module_widget_weather_" + weatherInfo.get(2), "drawable", widgetPackageName), options);
                views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_icon", "id", widgetPackageName), weatherIcon);
                // With a font in the theme, each line is drawn into a bitmap at a fixed size (61
                // for time, 18 for date and citytemp, 20 for weather), with citytemp
                // right-aligned. Otherwise plain text is set and tinted with the theme's
                // timeWeatherWidgetText color.
                if (WidgetFont.isFontInstalled(context, widgetPackageName)) {
                    time = WidgetFont.createTextBitmap(context, widgetPackageName, UpDateTime.formatTime(), 61f, Align.LEFT);
                    date = WidgetFont.createTextBitmap(context, widgetPackageName, UpDateTime.formatFullDate(), 18f, Align.LEFT);
                    weather = WidgetFont.createTextBitmap(context, widgetPackageName, weatherInfo.get(4), 20f, Align.LEFT);
                    citytemp = WidgetFont.createTextBitmap(context, widgetPackageName, weatherInfo.get(1) + " " + weatherInfo.get(3), 18f, Align.RIGHT);
                    views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_time", "id", widgetPackageName), time);
                    views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_date", "id", widgetPackageName), date);
                    views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_weather", "id", widgetPackageName), weather);
                    views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_citytemp", "id", widgetPackageName), citytemp);
                } else {
                    int color = res.getColor(res.getIdentifier("timeWeatherWidgetText", "color", widgetPackageName));
                    views.setTextViewText(res.getIdentifier("ivy_module_widget_timeweather_large_time", "id", widgetPackageName), UpDateTime.formatTime());
                    views.setTextViewText(res.getIdentifier("ivy_module_widget_timeweather_large_date", "id", widgetPackageName), UpDateTime.formatFullDate());
                    views.setTextViewText(res.getIdentifier("ivy_module_widget_timeweather_large_weather", "id", widgetPackageName), weatherInfo.get(4));
                    views.setTextViewText(res.getIdentifier("ivy_module_widget_timeweather_large_citytemp", "id", widgetPackageName), weatherInfo.get(1) + " " + weatherInfo.get(3));

                    views.setTextColor(res.getIdentifier("ivy_module_widget_timeweather_large_time", "id", widgetPackageName), color);
                    views.setTextColor(res.getIdentifier("ivy_module_widget_timeweather_large_date", "id", widgetPackageName), color);
                    views.setTextColor(res.getIdentifier("ivy_module_widget_timeweather_large_weather", "id", widgetPackageName), color);
                    views.setTextColor(res.getIdentifier("ivy_module_widget_timeweather_large_citytemp", "id", widgetPackageName), color);
                }

                views.setOnClickPendingIntent(res.getIdentifier("ivy_module_widget_timeweather_large_wheal", "id", widgetPackageName), pendingWeatherIntent);
            } catch (Exception e) {
                // Any failure after the package context opens is only logged, so the background
                // steps below still run on whatever views holds.
                e.printStackTrace();
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return views;
        }
        // The top and bottom backgrounds sit in their own try block, apart from the full
        // background, so a failure in one group leaves the other group set.
        try {
            bgTop = BitmapFactory.decodeResource(res, res.getIdentifier("ivy_module_widget_timeweather_background_large_top", "drawable", widgetPackageName));
            bgBottom = BitmapFactory.decodeResource(res, res.getIdentifier("ivy_module_widget_timeweather_background_large_bottom", "drawable", widgetPackageName));

            views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_background_top", "id", widgetPackageName), bgTop);
            views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_background_bottom", "id", widgetPackageName), bgBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bgIcon = BitmapFactory.decodeResource(res, res.getIdentifier("ivy_module_widget_timeweather_background_large", "drawable", widgetPackageName));

            views.setImageViewBitmap(res.getIdentifier("ivy_module_widget_timeweather_large_background", "id", widgetPackageName), bgIcon);

            // Both exits return the same views; a failure here only leaves the full background
            // unset.
            return views;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return views;
    }

    @Override
    protected void onWidgetEnabled(Context context) {
        super.onWidgetEnabled(context);
        // The refresh service runs only between this hook and onWidgetDisabled, which stops it
        // with a matching Intent.
        context.startService(new Intent(context, TimeWeatherWidgetLargeWidgetService.class));
    };

    @Override
    protected void onWidgetDisabled(Context context) {
        super.onWidgetDisabled(context);
        context.stopService(new Intent(context, TimeWeatherWidgetLargeWidgetService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // A theme change sets the static package first, so the rebuild already draws from the new
        // theme, and only then persists it for later loads. The other two actions just rebuild,
        // which rereads the time and weather inside createRemoteViews.
        if (intent != null && intent.getAction().equals("com.norvomex.module.widget.timeweather.UPDATE_THEME_LARGE")) {
            widgetPackageName = intent.getStringExtra("packageName");
            updateWidgets(context);
            LocalDB.put(context.getApplicationContext(), "TIME_WEATHERpackageName", widgetPackageName);
            LocalDB.flush(context.getApplicationContext());
        } else if (intent.getAction().equals("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_WEATHER_LARGE")) {
            updateWidgets(context);
        } else if (intent.getAction().equals("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_TIME_LARGE")) {
            updateWidgets(context);
        }
    }
}
