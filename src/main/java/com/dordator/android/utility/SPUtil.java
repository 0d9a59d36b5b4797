package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.app.HuaXiaMOAApplication;

/**
 * SharedPreferences 读取使用工具类
 */
public class SPUtil {

	/**
	 * 获取共享参数实例
	 * 
	 * @return
	 */
	public static final SharedPreferences getSP() {
		// Looked up on every call via the application context. This is the same file
		// NotificationUtil writes its counters to.
		return HuaXiaMOAApplication.getAppContext().getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
	}

	/**
	 * 保存参数
	 * 
	 * @param key
	 * @param data
	 */
	public static final void saveData(String key, String data) {
		// commit writes synchronously on the calling thread; its success flag is ignored. The
		// other saveData overloads behave the same.
		getSP().edit().putString(key, data).commit();
	}

	/**
	 * 保存参数
	 * 
	 * @param key
	 * @param data
	 */
	public static final void saveData(String key, int data) {
		getSP().edit().putInt(key, data).commit();
	}

	/**
	 * 保存参数
	 * 
	 * @param key
	 * @param data
	 */
	public static final void saveData(String key, boolean data) {
		getSP().edit().putBoolean(key, data).commit();
	}

	/**
	 * 保存参数
	 * 
	 * @param key
	 * @param data
	 */
	public static final void saveData(String key, float data) {
		getSP().edit().putFloat(key, data).commit();
	}

	/**
	 * 保存参数
	 * 
	 * @param key
	 * @param data
	 */
	public static final void saveData(String key, long data) {
		getSP().edit().putLong(key, data).commit();
	}

	/**
	 * 读取参数
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public static final String getSaveStringData(String key,
			String defaultValue) {
		// The default is returned only when the key is missing. A value stored under another type
		// throws ClassCastException.
		return getSP().getString(key, defaultValue);
	}

	/**
	 * 读取参数
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public static final int getSaveIntData(String key, int defaultValue) {
		return getSP().getInt(key, defaultValue);
	}

	/**
	 * 读取参数
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public static final boolean getSaveBooleanData(String key,
			boolean defaultValue) {
		return getSP().getBoolean(key, defaultValue);
	}

	/**
	 * 读取参数
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public static final float getSaveFloatData(String key, float defaultValue) {
		return getSP().getFloat(key, defaultValue);
	}

	/**
	 * 读取参数
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public static final long getSaveLongData(String key, long defaultValue) {
		return getSP().getLong(key, defaultValue);
	}

}
