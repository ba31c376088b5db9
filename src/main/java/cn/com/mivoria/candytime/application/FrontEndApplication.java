/*
 * Runs once per process before any screen. It sets the process-wide statics that other code reads,
 * keeps the network type current from connectivity broadcasts, and initialises the shared
 * ImageLoader, which has to happen before any adapter uses it.
 */
package cn.com.mivoria.candytime.application;

import java.io.File;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FrontEndApplication extends Application {
	/** Folder of ConfigCache's file cache. */
	public static String mSdcardDataDir;
	/** Current network type (ConnectivityManager.TYPE_*), -1 when there is none. */
	public static int mNetWorkState = -1;
	/** The pairing store. */
	public static MySqlLiteHelper mSQLiteHelper;

	private static final String DB_NAME = "pairing.db";
	private static final int DB_VERSION = 1;

	private DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		// Only the path is computed here under external storage; the folder is not created here.
		mSdcardDataDir = new File(Environment.getExternalStorageDirectory(),
				"cache").getPath();
		mSQLiteHelper = new MySqlLiteHelper(this, DB_NAME, DB_VERSION);
		// Read once at start-up, so the value is correct before the first broadcast arrives.
		updateNetWorkState(this);
		// The receiver is registered on the application and never unregistered, so it lives as
		// long as the process.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateNetWorkState(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// These become the loader's defaults. Unlike the adapters' own options, they set no
		// placeholder images.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	private static void updateNetWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network instead of crashing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as none, e.g. one still connecting
		// gives -1.
		mNetWorkState = info != null && info.isConnected() ? info.getType() : -1;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}
}
