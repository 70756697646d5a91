/*
 * Chooses and creates a cache directory. On mounted external storage it is a hidden folder under
 * /myandroid/mycache named from the package name and version code; otherwise it is the app's
 * internal cache directory.
 */
package com.norvomex.module.locks.themecatch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileCache {  
    private File cacheDir;  
      
    public FileCache(Context context){  
        //Find the dir for the cache  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	try {
        		cacheDir = new File(Environment.getExternalStorageDirectory(),"/myandroid/mycache/."+context.getPackageName() + 
        				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);   // hide dir
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        }
        else      cacheDir=context.getCacheDir();  
        // mkdirs also creates any missing parent folders.
        if(!cacheDir.exists())  cacheDir.mkdirs();  
        Log.d("MemoryCache", "cache dir: " + cacheDir.getAbsolutePath());
    }  
      
}
