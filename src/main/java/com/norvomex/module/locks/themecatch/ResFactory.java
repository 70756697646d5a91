/*
 * Holds an eagerly created singleton whose init sets up the theme resource caches: a FileCache
 * directory, StorageUtil's preferences, a map of weakly held drawables, an external-storage cache
 * path and an in-memory bitmap LRU cache. init must be called before any of these exist.
 */
package com.norvomex.module.locks.themecatch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class ResFactory {
	private FileCache fileCache;
	private String  cachePath;
	private static final ResFactory instance = new ResFactory();
	private Map<String, WeakReference<Drawable>> drawableCache;
	private LruCache<String, Bitmap> bitmapCache;
	private Context context;
	public void init(Context context){
		this.context = context;
		fileCache = new FileCache(this.context);
		StorageUtil.init(context);
		drawableCache=new HashMap<String, WeakReference<Drawable>>();
		try {
	    	  cachePath  = Environment.getExternalStorageDirectory() + "/myandroid/mycache/"+this.context.getPackageName()+this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode+"/";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int maxMemory= (int) Runtime.getRuntime().maxMemory();
		// The budget is in bytes because sizeOf below returns each bitmap's byte count. With a 256
		// MB heap limit the budget is 32 MB, and a 1080x1920 ARGB_8888 bitmap (4320 row bytes x
		// 1920 = 8,294,400 bytes) uses about a quarter of it.
		int cacheSize= maxMemory / 8;
	    bitmapCache = new LruCache<String,Bitmap>(cacheSize)
	    {  
	        @Override  
	        protected int sizeOf(String key, Bitmap value) {  
	            return bitmapSize(key,value);  
	        }  
	 
	        protected int bitmapSize(String key,Bitmap value)
	        {  
	            return value.getRowBytes() * value.getHeight();  
	        }  
	    };
	}
	
	public static ResFactory getInstance(){
		return instance;
	}
}
