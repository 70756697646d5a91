/*
 * Persists lists of strings in the private "SharedPrefsStrList" preferences file, with one int
 * entry under key + "size" and one string entry per element under key + index. For example,
 * ["A","B"] saved as "current" becomes currentsize=2, current0="A" and current1="B".
 * saveStringList clears the old entries before writing, and getStringList rebuilds the list from
 * the stored count. savePosition writes a single int to a separate "PositionList" file. Every
 * write opens its own editor and calls commit, so each entry is stored synchronously before the
 * next one starts.
 */
package com.norvomex.module.widget.weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefsStrListUtil {
	/**
	 * Stores data under name; UpDateWeatherByIp passes the woeid string as the key and its parsed
	 * int as the value.
	 */
	public static void savePosition(Context context,String name,int data){
		SharedPreferences saves = context.getSharedPreferences("PositionList", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = saves.edit();
    	
   		editor.putInt(name, data);
    	
    	editor.commit();
	}
    /**
     * 保存List. Saving and reading hold the class's lock, so a reader never sees a list that a
     * refresh thread is rewriting (the refresh services fetch the weather side by side).
     */
    public static synchronized void saveStringList(Context context,String key, List<String> datalist) {
    	
        
     
        // A null list leaves the stored list unchanged, while an empty list clears it and stores a
        // size of 0.
        if (null == datalist)
            return;
     
        // Clearing first removes element keys beyond the new size, so saving two items over five
        // drops current2 through current4.
        clearStringList(context,key);
     
        int size = datalist.size();
        // 保存list的大小
        putInt(context,key + "size", size);
     
        // 保存list的每一个元素
        for (int i = 0; i < size; i++) {
            putString(context,key + i, datalist.get(i));
        }
    }
     
    /**
     * 清除原有的列表数据
     * @param key
     *            列表的key值
     */
    public static void clearStringList(Context context,String key) {
    	
 
        int size = getIntPref(context,key + "size", 0);
     
        // A missing size entry reads as 0, so clearing a key that was never saved does nothing.
        if (0 == size)
            return;
     
        // 删除list的大小
        removeString(context,key + "size");
     
        // 删除list元素
        for (int i = 0; i < size; i++) {
            removeString(context,key + i);
        }
     
    }
    /** 保存int */
    private static void putInt(Context context,String key, int value) {
    	
		SharedPreferences saves = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = saves.edit();
    	
   		editor.putInt(key, value);
    	
    	editor.commit();
	}
    /** 保存String */
    private static void putString(Context context,String key, String data) {
    	
		SharedPreferences saves = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = saves.edit();
    	
   		editor.putString(key, data);
    	
    	editor.commit();
	}
    
    /**
     * 读取List
     * @param key
     *            列表的key值
     * @return datalist
     */
    public static synchronized List<String> getStringList(Context context,String key) {
    	
        List<String> datalist = new ArrayList<String>();
        int size = getIntPref(context,key + "size", 0);
        for (int i = 0; i < size; i++) {
            // A missing element key yields null in that slot instead of shortening the list.
            datalist.add(getStringPref(context,key + i, null));
        }
     
        return datalist;
    }
    /**
     * 删除一个以键值为key的SharedPreferences
     * @param key
     *            列表的key值
     */
    public static void removeString(Context context,String key) {
		SharedPreferences saves = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = saves.edit();
    	
   		editor.remove(key);
    	
    	editor.commit();
	}
    private static int getIntPref(Context context,String key, int defaultVal) {
    	
		SharedPreferences saves = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE);
		
   		return saves.getInt(key, defaultVal);
	}
    /** 读取String */
    private static String getStringPref(Context context,String key, String defaultVal) {
    	
		SharedPreferences saves = context.getSharedPreferences("SharedPrefsStrList", Context.MODE_PRIVATE);
		
   		return saves.getString(key, defaultVal);
	}
}
