/*
 * Builds the small time-and-weather home-screen widget from the resources of a theme package
 * chosen at runtime, and rebuilds it when broadcasts ask for a theme change or a refresh. The
 * theme package name is cached in a field and persisted in LocalDB under
 * "TIME_WEATHERpackageName", and this app's own package is used whenever the stored theme is not
 * installed. buildRemoteViews looks up every layout, drawable, view id and color by name in that
 * package. It fills the views from GetWeatherInformation and UpDateTime, drawing text into bitmaps
 * when the theme ships a font and setting plain colored text otherwise. startUpdateService and
 * stopUpdateService also start and stop TimeWeatherWidgetSmallWidgetService, whose broadcasts
 * arrive in onReceive and lead to updateWidget.
 */
package com.norvomex.module.widget.timeweather;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.norvomex.module.widget.time.UpDateTime;
import com.norvomex.module.widget.weather.GetWeatherInformation;
import com.norvomex.widget.BaseWidget;
import com.norvomex.widget.LocalDB;
import com.norvomex.widget.WidgetFont;

public class TimeWeatherSmallWidget extends BaseWidget {
	/**
	 * Null until the first build reads the stored choice, or until an UPDATE_THEME_SMALL broadcast
	 * sets it; after that each build reuses this value without reading LocalDB again.
	 */
	private String themePackageName = null;
	@Override
	protected RemoteViews buildRemoteViews(Context context, int appWidgetId) {

		if(themePackageName==null){
			// When nothing has been stored yet, the default is this app's own package, so its
			// bundled theme resources are used.
			themePackageName = LocalDB.getString(context, "TIME_WEATHERpackageName", context.getPackageName());
		}
		int color;
		// The weather data is keyed 1 = place, 2 = condition code, 3 = temperature with a degree
		// sign, 4 = condition text.
		SparseArray<String> weatherinformation = GetWeatherInformation.getWeatherInfo(context);
		
		RemoteViews views = null;
		int layoutResId = 0; 
		Resources themeResource = null;	
		Bitmap bitmap = null;
		Bitmap bitmapIcon = null;
		Bitmap bitmapBG = null;
		Bitmap bitmapTime = null;
		Bitmap bitmapDate = null;
		Bitmap bitmapTem = null;
		Bitmap bitmapLoc = null;
		int widgetImgId = 0;
		int viewId = 0;
		
		try {		 
			 try{
				 // Used only as an existence check: the call throws NameNotFoundException when the
				 // theme package is no longer installed.
				 context.getPackageManager().getPackageInfo(themePackageName, PackageManager.GET_ACTIVITIES) ;
			 }catch(PackageManager.NameNotFoundException e){
				 // the theme package is gone, fall back to this package
				 themePackageName = context.getPackageName();
				// Persisting the fallback means later builds, and fresh receiver instances, read
				// this app's package instead of the missing theme.
				LocalDB.put(context.getApplicationContext(), "TIME_WEATHERpackageName", themePackageName);
				LocalDB.flush(context.getApplicationContext());
				
			   	e.printStackTrace();
			 }
	    	    	
		    //Open the theme shop when you click on the widget
	    	Intent leIntent = new Intent("com.norvomex.module.widget.themeshop.THEME_ACTIVITY");
   		 	// Request code 0 and no flags; the same PendingIntent is attached to the click target
   		 	// further down.
   		 	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, leIntent, 0);
		    
   		 	if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
   		 	if(bitmapIcon != null && !bitmapIcon.isRecycled()) bitmapIcon.recycle();
   		 	if(bitmapBG != null && !bitmapBG.isRecycled()) bitmapBG.recycle();
   		 	if(bitmapTime != null && !bitmapTime.isRecycled()) bitmapTime.recycle();
   		 	if(bitmapDate != null && !bitmapDate.isRecycled()) bitmapDate.recycle();
   		 	if(bitmapTem != null && !bitmapTem.isRecycled()) bitmapTem.recycle();
   		 	if(bitmapLoc != null && !bitmapLoc.isRecycled()) bitmapLoc.recycle();
   		 	
	    	// If the package context cannot be created, the outer catch handles it and views stays
	    	// null, so this method returns null.
	    	themeResource = context.createPackageContext(themePackageName,Context.CONTEXT_IGNORE_SECURITY).getResources();
			try {
				// Every resource is resolved by name in the theme package, so a theme must define
				// the same layout, drawable, id and color names as this code asks for.
				layoutResId = themeResource.getIdentifier("ivy_module_time_weather_small_widget", "layout",themePackageName);
				views = new RemoteViews(themePackageName, layoutResId);
				
				//bounds of real image
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// The drawable name carries the condition code, so code "1" looks up
				// "ivy_module_widget_weather_1".
				widgetImgId = themeResource.getIdentifier("ivy_module_widget_weather_"  + weatherinformation.get(2), "drawable",themePackageName);
				// With inJustDecodeBounds set, the decoder returns no pixels and only fills in the
				// image size in options.
				bitmap = BitmapFactory.decodeResource(themeResource, widgetImgId, options);
				// Subsamples the icon to save memory. The decoder rounds sample sizes down to a
				// power of two, so 3 acts as 2 and a 300x300 drawable decodes to 150x150.
				options.inSampleSize = 3;
				//decode
				options.inJustDecodeBounds = false;
		        // Same options object as the bounds pass, now with pixel decoding enabled and the
		        // sample size applied.
		        bitmapIcon = BitmapFactory.decodeResource(themeResource, widgetImgId, options);
		        
		        //decode the background of widget
		        bitmapBG = BitmapFactory.decodeResource(themeResource, 
		        		themeResource.getIdentifier("ivy_module_widget_timeweather_background_large", "drawable",themePackageName));
		        
		        //create bitmap for icon weather condition and background
		        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_icon", "id", themePackageName);
		        views.setImageViewBitmap(viewId, bitmapIcon);
		        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_background", "id", themePackageName);
		        // The background bitmap is decoded at full size, without the options used for the
		        // icon.
		        views.setImageViewBitmap(viewId, bitmapBG);
			
			
				//create bitmap of text/fonts with correct color for wigdet if the font is installed or using default style of fonts
				
				// if the font of the theme is installed
				if (WidgetFont.isFontInstalled(context, themePackageName)) {				
					// Text is rendered into bitmaps at sizes 15, 12, 10 and 45, with the time
					// right-aligned and the other three left-aligned.
					bitmapTime = WidgetFont.createTextBitmap(context, themePackageName,
							UpDateTime.formatTime(), 15, Paint.Align.RIGHT);
					bitmapDate = WidgetFont.createTextBitmap(context, themePackageName,
							UpDateTime.formatFullDate(), 12, Paint.Align.LEFT);
					// The location line shows the condition followed by the place, for example
					// "Sunny Cabbana" with the default data.
					bitmapLoc = WidgetFont.createTextBitmap(context, themePackageName, weatherinformation.get(4)+" "+ weatherinformation.get(1), 10, Paint.Align.LEFT);
					bitmapTem = WidgetFont.createTextBitmap(context, themePackageName, weatherinformation.get(3), 45, Paint.Align.LEFT);
					
					viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_time", "id", themePackageName);
			        views.setImageViewBitmap(viewId, bitmapTime);
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_date", "id", themePackageName);
			        views.setImageViewBitmap(viewId, bitmapDate);
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_weacity", "id", themePackageName);
			        views.setImageViewBitmap(viewId, bitmapLoc);
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_temp", "id", themePackageName);
			        views.setImageViewBitmap(viewId, bitmapTem);

				} else { // if not
					// In this path the theme must define the color "timeWeatherWidgetText". If it
					// is absent, getIdentifier returns 0 and getColor throws. The inner catch then
					// returns views with only the icon and background set.
					color = themeResource.getColor(themeResource.getIdentifier(
							"timeWeatherWidgetText",
							"color", themePackageName));
					
					viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_time", "id", themePackageName);
			        // Without the theme font, the time view shows the time followed by the place
			        // name, and the weacity view shows only the condition.
			        views.setTextViewText(viewId, UpDateTime.formatTime()+" "+ weatherinformation.get(1));
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_date", "id", themePackageName);
			        views.setTextViewText(viewId, UpDateTime.formatFullDate());
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_weacity", "id", themePackageName);
			        views.setTextViewText(viewId, weatherinformation.get(4));
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_temp", "id", themePackageName);
			        views.setTextViewText(viewId, weatherinformation.get(3));
					
					viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_time", "id", themePackageName);
			        // The same theme color is applied to the four text views that were just
			        // filled.
			        views.setTextColor(viewId, color);
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_date", "id", themePackageName);
			        views.setTextColor(viewId, color);
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_weacity", "id", themePackageName);
			        views.setTextColor(viewId, color);
			        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_temp", "id", themePackageName);
			        views.setTextColor(viewId, color);
				}
		        // start onclick event when the user click on the widget
		        viewId = themeResource.getIdentifier("ivy_module_widget_timeweather_small_wheal", "id", themePackageName);
		        // Tapping the "_wheal" view launches the theme shop activity.
		        views.setOnClickPendingIntent(viewId, pendingIntent);
			} catch (Exception e) {
				// Any failure here leaves views holding whatever was set before the failure, and
				// that partial view is still returned.
				e.printStackTrace();
			}
				
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Null only when the theme package context could not be created.
		return views;
	}
	
	@Override
	protected void startUpdateService(Context context) {
		super.startUpdateService(context);

		// Starts the service that sends the minute and weather broadcasts handled in onReceive.
		Intent intent = new Intent(context, TimeWeatherWidgetSmallWidgetService.class);
		context.startService(intent);
	}

	@Override
	protected void stopUpdateService(Context context) {
		super.stopUpdateService(context);

		Intent intent = new Intent(context, TimeWeatherWidgetSmallWidgetService.class);
		// Stopping the service cancels its handler loops, so the periodic broadcasts stop.
		context.stopService(intent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class handles the broadcast first, before the actions specific to this widget
		// are checked.
		super.onReceive(context, intent);
		String action;	
				if (intent != null) {
			
					action = intent.getAction() ; 
		
			// if shop theme action :user click on the theme of new theme then it will update the widget
				
		if(action.equals("com.norvomex.module.widget.timeweather.UPDATE_THEME_SMALL")){
	    	   // The new package name is set before updateWidget runs so that the rebuild uses the
	    	   // new theme, and it is persisted afterwards for later instances.
	    	   themePackageName = intent.getStringExtra("packageName");
	    	   updateWidget(context);
			   LocalDB.put(context.getApplicationContext(), "TIME_WEATHERpackageName", themePackageName);
			   LocalDB.flush(context.getApplicationContext());				
				
		}
			  //if action is update time : update everty minutes (time)	
			 else if(action.equals("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_TIME_SMALL")){
	    	  Log.d("TAG", "smalltimeupdate");
	    	   // Sent once a minute by the small widget service, so the time text is redrawn.
	    	   updateWidget(context);
	    	  
	      }
			 //if action is weather update : update for new weather update
		else if(action.equals("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_WEATHER_SMALL")){
			  // Sent after the service's weather refresh reports a location, so the rebuild reads
			  // the newly cached weather.
			  updateWidget(context);
			}
		}
						
	}

}
