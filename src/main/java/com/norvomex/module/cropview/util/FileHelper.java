/*
 * Writes a bitmap as a PNG into a directory, creating the directory if it is missing and deleting
 * any file of the same name first. Returns true after the bytes are flushed, or false after
 * printing any exception.
 */
package com.norvomex.module.cropview.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileHelper {
	public  static boolean saveBitmap(Bitmap bitmap,String fileName,String fileDir) {
		BufferedOutputStream bufOS = null;
		ByteArrayOutputStream byteArrayOS = null;
		FileOutputStream fileOS = null;
		try {
			byteArrayOS = new ByteArrayOutputStream();
			// The whole image is encoded into memory before any file is touched; PNG is lossless,
			// so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
			byte[] data = byteArrayOS.toByteArray();
			File file = new File(fileDir);
			if(!file.exists()){
				// The mkdirs result is not checked; if it fails, opening the stream throws and the
				// method returns false.
				file.mkdirs();
			}
			File yourFile = new File(file,fileName);
			if(yourFile.exists()){
				yourFile.delete();
			}
			fileOS = new FileOutputStream(yourFile);
			bufOS = new BufferedOutputStream(fileOS);
			bufOS.write(data);
			bufOS.flush();
			// The finally block still runs after this return and closes the streams.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(byteArrayOS != null){
				try {
					byteArrayOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closing the buffered stream also closes fileOS, and a second close on a
			// FileOutputStream does nothing.
			if(bufOS != null){
				try {
					bufOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(fileOS != null){
				try {
					fileOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
