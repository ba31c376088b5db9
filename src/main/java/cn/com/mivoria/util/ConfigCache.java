/*
 * Caches text either as files named after a key under FrontEndApplication.mSdcardDataDir or as a
 * data-plus-expiry pair in SharedPreferences. File readers judge freshness from the file's
 * last-modified time and the network type in FrontEndApplication.mNetWorkState.
 */
package cn.com.mivoria.util;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import cn.com.mivoria.candytime.application.FrontEndApplication;

import java.io.File;
import java.io.IOException;

public class ConfigCache {
	private static final String TAG = ConfigCache.class.getName();
	/**
	 * One hour in milliseconds: the WiFi age limit for cache files and the lifetime of preference
	 * entries.
	 */
	public static final int CONFIG_CACHE_WIFI_TIMEOUT = 3600000;
	public static final int ONE_DAY_TIME = 1000 * 60 * 60 * 24;

	/**
	 * Gives null for a null url, a missing file, a stale file or a read error. On a mobile
	 * connection a file of any age is returned.
	 */
	public static String getUrlCache(String url) {
		String result = null;
		if (url == null)
			return result;

		File destFile = new File(FrontEndApplication.mSdcardDataDir + "/"
				+ url + ".xml");
		Log.e("file path", destFile.getPath());
		Log.e("file isFile", destFile.isFile() + "");
		if (destFile.exists() && destFile.isFile()) {
			long expiredTime = System.currentTimeMillis()
					- destFile.lastModified();
			Log.d(TAG, destFile.getAbsolutePath() + " expiredTime:"
					+ expiredTime / (60 * 1000) + "min");

			if (FrontEndApplication.mNetWorkState != ConnectivityManager.TYPE_MOBILE
					&& expiredTime < 0) {
				return result;
			}

			// Example: on WiFi a file written 61 minutes ago is 3,660,000 ms old, over the limit,
			// so null is returned.
			if (FrontEndApplication.mNetWorkState == ConnectivityManager.TYPE_WIFI
					&& expiredTime > CONFIG_CACHE_WIFI_TIMEOUT) {
				return result;
			}

			try {
				result = HelpUtil.readTextFile(destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
	
	/**
	 * Same checks, but the WiFi age limit is the caller's existstime in milliseconds.
	 */
	public static String getUrlCache(String url,long existstime) {
		String result = null;
		if (url == null)
			return result;

		File destFile = new File(FrontEndApplication.mSdcardDataDir + "/"
				+ url + ".xml");
		Log.e("file path", destFile.getPath());
		Log.e("file isFile", destFile.isFile() + "");
		if (destFile.exists() && destFile.isFile()) {
			long expiredTime = System.currentTimeMillis()
					- destFile.lastModified();
			Log.d(TAG, destFile.getAbsolutePath() + " expiredTime:"
					+ expiredTime / (60 * 1000) + "min");

			if (FrontEndApplication.mNetWorkState != ConnectivityManager.TYPE_MOBILE
					&& expiredTime < 0) {
				return result;
			}

			if (FrontEndApplication.mNetWorkState == ConnectivityManager.TYPE_WIFI
					&& expiredTime > existstime) {
				return result;
			}

			try {
				result = HelpUtil.readTextFile(destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
	
	/**
	 * Reads the file with no age or network check; an IOException gives null.
	 */
	public static String getAptoticUrlCache(String url){
		String result = null;
		File destFile = new File(FrontEndApplication.mSdcardDataDir + "/"
				+ url + ".xml");
		try {
			result = HelpUtil.readTextFile(destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The expiry under key+"time" is set to now plus one hour only when absent or past; otherwise
	 * only the data is replaced. Example: a first write at T sets expiry T+1h and a rewrite at
	 * T+30min keeps it, so rewrites never extend the lifetime.
	 */
	public static void setUrlCache(SharedPreferences preferences,String key,String jsondata) {
		String time = preferences.getString(key+"time", null);
		if(time == null){
			preferences.edit().putString(key+"time", String.valueOf(System.currentTimeMillis()+CONFIG_CACHE_WIFI_TIMEOUT)).commit();
			preferences.edit().putString(key+"jsondata", jsondata).commit();
		}else if(Long.valueOf(time)<System.currentTimeMillis()){
			preferences.edit().putString(key+"time", String.valueOf(System.currentTimeMillis()+CONFIG_CACHE_WIFI_TIMEOUT)).commit();
			preferences.edit().putString(key+"jsondata", jsondata).commit();
		}else{
			preferences.edit().putString(key+"jsondata", jsondata).commit();
		}
	}
	
	/**
	 * Returns the data only if it and its expiry exist and the expiry has not passed; otherwise
	 * null.
	 */
	public static String getUrlCache(SharedPreferences preferences,String key) {
		String result = null;
		result = preferences.getString(key+"jsondata", null);
		String time = preferences.getString(key+"time", null);
		if(result == null){
			return result;
		}else if(time == null){
			result = null;
			return result;
		}else if(Long.valueOf(time)<System.currentTimeMillis()){
			result = null;
			return result;
		}
		return result;
	}

	/**
	 * Skipped when the cache directory is unset; the directory is created only while external
	 * storage is mounted, and write failures are logged and swallowed.
	 */
	public static void setUrlCache(String json, String url) {
		if (FrontEndApplication.mSdcardDataDir != null) {
			File cacheDir = new File(FrontEndApplication.mSdcardDataDir);
			if (!cacheDir.exists()) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					cacheDir.mkdirs();
				}
			}
			File destFile = new File(FrontEndApplication.mSdcardDataDir + "/"
					+ url + ".xml");
			Log.e("file path", destFile.getPath());
			try {
				HelpUtil.writeTextFile(destFile, json);
			} catch (IOException e) {
				Log.d(TAG, "write " + destFile.getAbsolutePath() + " data failed!");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
