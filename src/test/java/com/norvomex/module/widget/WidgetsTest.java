/*
 * Robolectric tests for the launcher's clock and weather widgets. Weather is located by IP through
 * UpDateWeatherByIp and cached as a string list under "current". The widgets redraw from that
 * cache when their broadcasts arrive. launcherWithWeather settles the launcher until the refresh
 * services have filled the cache, so the tests read widgets that have already been drawn.
 * WeatherServer.data is static and outlives each test, so the After hook puts back the client
 * entry that one test changes.
 */
package com.norvomex.module.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.Start;
import com.norvomex.launcher.R;
import com.norvomex.module.widget.time.TextTimeWidgetService;
import com.norvomex.module.widget.time.UpDateTime;
import com.norvomex.module.widget.timeweather.TimeWeatherWidgetLargeWidgetService;
import com.norvomex.module.widget.timeweather.TimeWeatherWidgetSmallWidgetService;
import com.norvomex.module.widget.weather.GetWeatherInformation;
import com.norvomex.module.widget.weather.SharedPrefsStrListUtil;
import com.norvomex.module.widget.weather.UpDateWeatherByIp;
import com.norvomex.module.widget.weather.WeatherUpDateWidget;
import com.norvomex.module.widget.weather.WeatherWidgetLargeWeatherService;
import com.norvomex.standin.StandInServers;
import com.norvomex.standin.WeatherServer;
import com.norvomex.widget.LocalDB;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Application context used for preferences, broadcasts and the IP lookup in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void online() throws Exception {
        // Runs before each test so that widget refreshes reach the servers and find the network
        // connected.
        StandInServers.start();
        Start.connect(true);
    }

    @After
    public void parisAgain() throws Exception {
        // Restores the loopback client's entry that aForecastTheServerRefusesLeavesTheCacheAsItWas
        // overwrites. Without this, later tests in the same run would be located somewhere other
        // than Paris.
        WeatherServer.data.getJSONObject("clients").put("127.0.0.1", "615702");
    }

    /**
     * Starts an IP lookup and blocks until onLocation fires, returning the two strings it received
     * in order. The 20-second await fails the test instead of hanging if the handler is never
     * called.
     */
    private String[] locate() throws InterruptedException {
        // An array, so the anonymous handler can write through a final reference.
        final String[] place = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        UpDateWeatherByIp.updateWeatherByIp(app, new UpDateWeatherByIp.IReceiveHandler() {
            @Override
            public void onLocation(String placeCode, String regionCode) {
                place[0] = placeCode;
                place[1] = regionCode;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return place;
    }

    @Test
    public void weatherByIpPicksThePlaceInTheClientsCountryAndCachesItsForecast() throws Exception {
        // One lookup both names the place and fills "current". Its entries are the place name,
        // then the current conditions as code-Fahrenheit-text, then forecast rows, seven entries
        // in all.
        assertEquals(Arrays.asList("Paris", "France"), Arrays.asList(locate()));
        List<String> current = SharedPrefsStrListUtil.getStringList(app, "current");
        assertEquals(7, current.size());
        assertEquals("Paris", current.get(0));
        assertEquals("28-59-Mostly Cloudy", current.get(1));
        assertEquals("14 Dec 2026-Mon-32-52-39-Sunny", current.get(4));
        // The lookup also stores the client's entry in PositionList, as both the key and the int
        // value.
        assertEquals(615702, app.getSharedPreferences("PositionList", Context.MODE_PRIVATE).getInt("615702", 0));
    }

    @Test
    public void aForecastTheServerRefusesLeavesTheCacheAsItWas() throws Exception {
        // Points the loopback client at another entry. The place is still found, but its forecast
        // is refused, so nothing is written to "current".
        WeatherServer.data.getJSONObject("clients").put("127.0.0.1", "862592");
        assertEquals(Arrays.asList("Oslo", "Norway"), Arrays.asList(locate()));
        assertEquals(0, SharedPrefsStrListUtil.getStringList(app, "current").size());
    }

    /** The Launcher with its widgets, once the refresh services have cached the weather. */
    private Launcher launcherWithWeather() throws Exception {
        // Up to 40 settle passes, stopping as soon as the cache holds all seven entries. The bound
        // stops a refresh that never completes from hanging the test, and later view assertions
        // then fail instead.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        for (int i = 0; i < 40 && SharedPrefsStrListUtil.getStringList(app, "current").size() < 7; i++) {
            Start.settle();
        }
        Start.awaitRequests(); // the other refresh services' lookups, and the redraws they send
        return launcher;
    }

    private static android.view.View view(Launcher launcher, int id) {
        return Start.byId(launcher.getWindow().getDecorView(), id);
    }

    private static int centre(ImageView view) {
        // Assumes the widget set a BitmapDrawable; any other drawable type throws
        // ClassCastException. The centre pixel is used as a fingerprint to tell two icons apart.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to its receivers before the caller reads
        // any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void largeTimeWeatherWidgetRedrawsOnItsBroadcastsAndKeepsItsTheme() throws Exception {
        Launcher launcher = launcherWithWeather();
        // A two-entry cache is enough here, because only the current conditions drive the icon.
        // Code 32 here and 12 below should give different icons.
        SharedPrefsStrListUtil.saveStringList(app, "current", Arrays.asList("Paris", "32-80-Sunny"));
        broadcast("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_WEATHER_LARGE");
        int sunny = centre((ImageView) view(launcher, R.id.ivy_module_widget_timeweather_large_icon));
        SharedPrefsStrListUtil.saveStringList(app, "current", Arrays.asList("Paris", "12-50-Rain"));
        // The time broadcast redraws the weather icon too. The next assertion depends on that,
        // since the cache changed after the weather broadcast.
        broadcast("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_TIME_LARGE");
        assertNotEquals(sunny, centre((ImageView) view(launcher, R.id.ivy_module_widget_timeweather_large_icon)));
        assertTrue(((ImageView) view(launcher, R.id.ivy_module_widget_timeweather_large_time)).getDrawable() instanceof BitmapDrawable);

        // The package must exist for the theme broadcast to accept it. The accepted name is then
        // persisted in LocalDB under TIME_WEATHERpackageName.
        shadowOf(app.getPackageManager()).addPackage("com.example.theme");
        app.sendBroadcast(new Intent("com.norvomex.module.widget.timeweather.UPDATE_THEME_LARGE").putExtra("packageName", "com.example.theme"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.theme", LocalDB.getString(app, "TIME_WEATHERpackageName", null));
    }

    @Test
    public void smallTimeWeatherWidgetRedrawsThroughItsOwnHooks() throws Exception {
        Launcher launcher = launcherWithWeather();
        SharedPrefsStrListUtil.saveStringList(app, "current", Arrays.asList("Paris", "32-80-Sunny"));
        broadcast("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_WEATHER_SMALL");
        int sunny = centre((ImageView) view(launcher, R.id.ivy_module_widget_timeweather_small_icon));
        SharedPrefsStrListUtil.saveStringList(app, "current", Arrays.asList("Paris", "12-50-Rain"));
        broadcast("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_TIME_SMALL");
        assertNotEquals(sunny, centre((ImageView) view(launcher, R.id.ivy_module_widget_timeweather_small_icon)));
    }

    @Test
    public void textClockWidgetShowsTheTimeEachMinute() throws Exception {
        // This widget needs no weather, so a single settle is enough.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Start.settle();
        String before = UpDateTime.formatTime(); // the clock may pass a minute while the loop runs
        // Advancing the looper clock by a minute runs the widget's per-minute tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        String shown = ((TextView) view(launcher, R.id.ivy_module_widget_time_text_time)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(UpDateTime.formatTime()));
        // The date has no minute race, so it must match the current format exactly.
        assertEquals(UpDateTime.formatDate(), ((TextView) view(launcher, R.id.ivy_module_widget_time_text_date)).getText().toString());
    }

    @Test
    public void largeWeatherWidgetShowsTheCachedWeatherInCelsius() throws Exception {
        Launcher launcher = launcherWithWeather();
        assertEquals("Paris", ((TextView) view(launcher, R.id.ivy_module_widget_weather_large_city_name)).getText().toString());
        // The cached "28-59-Mostly Cloudy" is shown in Celsius: (59 − 32) × 5 / 9 = 15, so "15°".
        // The leading 28 picks drawable ivy_module_widget_weather_28.
        assertEquals("15°", ((TextView) view(launcher, R.id.ivy_module_widget_weather_large_temperature)).getText().toString());
        assertEquals("Mostly Cloudy", ((TextView) view(launcher, R.id.ivy_module_widget_weather_large_weather_text)).getText().toString());
        ImageView icon = (ImageView) view(launcher, R.id.ivy_module_widget_weather_large_icon);
        assertEquals(R.drawable.ivy_module_widget_weather_28, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Below zero Fahrenheit, and with the mode preference off.
        app.getSharedPreferences("Data", Context.MODE_PRIVATE).edit().putBoolean("mode", false).commit();
        // Splitting "16--4-Snow" on dashes gives code 16, temperature -4 and text Snow, because
        // the doubled dash carries the minus sign. -4°F converts to (-4 − 32) × 5 / 9 = -20.
        SharedPrefsStrListUtil.saveStringList(app, "current", Arrays.asList("Oslo", "16--4-Snow"));
        // Redraws straight from the cache, with no broadcast involved.
        WeatherUpDateWidget.updateWidget(app, 2);
        assertEquals("-20°", ((TextView) view(launcher, R.id.ivy_module_widget_weather_large_temperature)).getText().toString());
        assertEquals("Snow", ((TextView) view(launcher, R.id.ivy_module_widget_weather_large_weather_text)).getText().toString());
        // GetWeatherInformation derives the same Celsius text from the cache that the widget
        // shows.
        assertEquals("-20°", GetWeatherInformation.getWeatherInfo(app).get(3));
        assertEquals("Snow", GetWeatherInformation.getWeatherInfo(app).get(4));
    }

    @Test
    public void updateServicesStartedTwiceLeaveNothingRunningOnceDestroyed() throws Exception {
        // The four update services, each given the same lifecycle below.
        List<ServiceController<? extends Service>> services = Arrays.asList(Robolectric.buildService(TextTimeWidgetService.class),
                Robolectric.buildService(TimeWeatherWidgetLargeWidgetService.class), Robolectric.buildService(TimeWeatherWidgetSmallWidgetService.class),
                Robolectric.buildService(WeatherWidgetLargeWeatherService.class));
        for (ServiceController<? extends Service> service : services) {
            // Two start commands per service check that a second start leaves nothing behind once
            // the service is destroyed.
            service.create().startCommand(0, 1).startCommand(0, 2);
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        Start.awaitRequests();
        // Duration.ZERO means no task is left pending on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        for (Thread thread : Thread.getAllStackTraces().keySet()) { // no update thread stays in Looper.loop
            StackTraceElement[] frames = thread.getStackTrace();
            // frames[i - 1] is the method that frames[i] called. A service frame directly under
            // Looper.loop means a thread is still looping for that service.
            for (int i = 1; i < frames.length; i++) {
                assertFalse(frames[i].getClassName().startsWith(WeatherWidgetLargeWeatherService.class.getName())
                        && frames[i - 1].getClassName().equals("android.os.Looper") && frames[i - 1].getMethodName().equals("loop"));
            }
        }
    }
}
