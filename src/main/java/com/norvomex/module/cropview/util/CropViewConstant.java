/*
 * Fixed folders under the external storage root for edited pictures, final pictures, crop
 * resources, a picture cache and personal files, built once when the class loads. Each folder is
 * given twice: the Dir forms end in a slash for joining a name by string concatenation, and the
 * Path forms do not. saveFinalPicture passes finalPicturesPath as the directory to
 * FileHelper.saveBitmap.
 */
package com.norvomex.module.cropview.util;

import android.os.Environment;

public class CropViewConstant {
	public static final String editPicturesDir = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.editpictures/";
	public static final String finalPicturesDir = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.finalpictures/";
	public final static String cropResourcesDir = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.cropresources/";
	public final static String pictureCacheDir = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.picturecache/";
	public final static String personalDir = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.personal/";
	//这是以上文件夹的路径
	public final static String editPicturesPath = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.editpictures";
	public final static String finalPicturesPath = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.finalpictures";
	public final static String cropResourcesPath = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.cropresources";
	public final static String pictureCachePath = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.picturecache";
	public final static String personalPath = Environment.getExternalStorageDirectory()+"/.android/.croppicture/.personal";
}
