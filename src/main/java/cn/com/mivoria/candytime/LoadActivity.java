/*
 * Splash screen that makes a cache directory, fades in an image, then loads startup data on a
 * worker thread and reports the outcome through MyHandler on the UI thread. LoadData first fetches
 * a token and caches it in the "custom" preferences, then loads the recommendation list through
 * vodloadxml. Code 1 opens MainActivityGroup with the list as extras; codes 2, 4 and 5 show a
 * dialog that closes the app screen; code 3 asks before using mobile data; code 6 shows a notice
 * after an exception. The static hander field is shared between onCreate, the worker threads and
 * the dialog listeners.
 */
package cn.com.mivoria.candytime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.mivoria.candytime.activity.MainActivityGroup;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.ixsavo.entities.VODReCommendSub;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class LoadActivity extends BaseActivity {
	/**
	 * Static so the worker threads and the static handler's dialog listeners can reach it; each
	 * onCreate replaces it.
	 */
	static MyHandler hander;
	public static String LOAD_FILE_NAME = "loadcache";
	private static final String VODCACHE = "vodloading";
	private File cache ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//如果cache文件夹不存在就创建
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		setContentView(R.layout.loading_layout);
		// Created on the main thread, so messages posted from worker threads are handled on the UI
		// thread, where dialogs and startActivity may run.
		hander = new MyHandler(this);
		ProgressBar bar = (ProgressBar) findViewById(R.id.loading_process_progressBar);
		bar.setVisibility(View.VISIBLE);
		ImageView imageview = (ImageView) findViewById(R.id.phone_loading_image);
		// Fades the image from 10% to full opacity over 600 ms; loading starts only when the fade
		// ends.
		AlphaAnimation fadein = new AlphaAnimation(0.1f, 1.0f);
		fadein.setDuration(600);
		imageview.setAnimation(fadein);
		fadein.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Network calls run on a separate thread because Android forbids them on the main
				// thread.
				new Thread() {
					@Override
					public void run() {
						// Without Wi-Fi nothing loads yet; code 3 asks the user first and only the
						// continue button starts LoadData.
						if (!HelpUtil.checkwifi(LoadActivity.this)) {
							hander.sendEmptyMessage(3);
						} else {
							LoadData(LoadActivity.this, LoadActivity.hander);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Holds the activity through a weak reference so the static handler does not keep a finished
	 * activity in memory.
	 */
	static class MyHandler extends Handler {
		private Intent intent;
		WeakReference<LoadActivity> load;
		public MyHandler(LoadActivity activity) {
			load = new WeakReference<LoadActivity>(activity);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 正常加载
				intent = new Intent();
				// The message data carries the "result" JSON string, which is passed on as extras
				// to the main screen.
				intent.putExtras(msg.getData()).setClass(load.get(),
						MainActivityGroup.class);
				load.get().startActivity(intent);
				load.get().finish();
				break;
			// Cases 2, 4 and 5 each show a non-cancelable dialog whose only button finishes the
			// activity.
			case 2:
				new AlertDialog.Builder(load.get())
						.setTitle("网络提示")
						.setMessage("数据加载失败,请检查网络后重新打开程序！")
						.setCancelable(false)
						.setIcon(
								load.get().getResources()
										.getDrawable(R.drawable.phone_search_ad))
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										load.get().finish();
									}
								}).create().show();
				break;
			case 3:
				new AlertDialog.Builder(load.get())
						.setTitle("网络提示")
						.setMessage("未连接WIFI网络，如继续访问，将使用手机（2G/3G/4G）流量！")
						.setCancelable(false)
						.setIcon(
								load.get().getResources()
										.getDrawable(R.drawable.phone_search_ad))
						.setPositiveButton("继续",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// Continuing runs the same load as the Wi-Fi path, again
										// off the main thread.
										new Thread() {
											@Override
											public void run() {
												LoadData(load.get(),hander);
											}
										}.start();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										load.get().finish();
									}
								}).create().show();
				break;
			case 4:
				new AlertDialog.Builder(load.get())
						.setTitle("网络提示")
						.setMessage("网络访问失败，请检查网络后重新打开程序！")
						.setCancelable(false)
						.setIcon(
								load.get().getResources()
										.getDrawable(R.drawable.phone_search_ad))
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										load.get().finish();
									}
								}).create().show();
				break;
			case 5:
				new AlertDialog.Builder(load.get())
						.setTitle("网络提示")
						.setMessage("网络访问超时，请检查网络后请重新打开程序！")
						.setCancelable(false)
						.setIcon(
								load.get().getResources()
										.getDrawable(R.drawable.phone_search_ad))
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										load.get().finish();
									}
								}).create().show();
				break;
			// Unlike the other dialogs, this one's button only dismisses it, so the loading screen
			// stays open.
			case 6:
				new AlertDialog.Builder(load.get())
						.setTitle("温馨提示")
						.setMessage("root的手机可能无法正常使用！")
						.setCancelable(false)
						.setIcon(
								load.get().getResources()
										.getDrawable(R.drawable.phone_search_ad))
						.setPositiveButton("确定", null).create().show();
				break;
			}
		}

	}

	/**
	 * Fetches a token, then the recommendation list, and always ends by posting one message to
	 * hander. A null token posts 4, the string "timeout" posts 5, otherwise the token is cached
	 * under "gettoken" and the list is loaded.
	 */
	public static void LoadData(Context context, MyHandler hander) {
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		String errormessage = "Personalization faild";
		try {
			String token = HttpUtil
					.httpgettoken(context.getString(R.string.origurl),
							context.getString(R.string.tokenurl));
			// The null test comes first so token.equals is never called on null.
			if (token == null) {
				hander.sendEmptyMessage(4);
			} else if (token.equals("timeout")) {
				hander.sendEmptyMessage(5);
			} else {
				// 缓存获取到的token
				SharedPreferences loginshared = context.getSharedPreferences("custom", Context.MODE_PRIVATE);
				String key = "gettoken";
				// The token is cached before vodloadxml runs.
				ConfigCache.setUrlCache(loginshared,key,token);

				String result = vodloadxml(context);
				bundle.putString("result", result);
				message.setData(bundle);
				// Both branches choose 1, so a null result still opens the main screen, with a
				// null "result" in the extras.
				if (result == null) {
					message.what = 1;
				} else {
					message.what = 1;
				}
			}

		} catch (Exception e) {
			// Any exception thrown while fetching or caching the token leads to code 6.
			message.what = 6;
			bundle.putString("errormessage", errormessage);
		}
		// Sent on every path; after codes 4 or 5 the message still has what 0, which handleMessage
		// has no case for, so it does nothing.
		hander.sendMessage(message);
	}

	/**
	 * Returns the recommendation list as JSON, from the cache when present, otherwise from the
	 * GetAllActivityVodRecommendProject SOAP call, storing the new JSON before returning it.
	 */
	public static String vodloadxml(Context context) {
		String cachestr = ConfigCache.getUrlCache(VODCACHE);
		if (cachestr == null) {
			try {
				SoapObject soap = HttpUtil.SOAPRequest(
						context.getString(R.string.wsdl),
						"GetAllActivityVodRecommendProject",
						context.getString(R.string.vodrecommend));
				if (soap != null) {
					List<VODReCommendSub> list = SOAPAnalyse
							.vodsubanalyse(soap);
					Gson gson = new Gson();
					String jsonstr = gson.toJson(list);
					cachestr = jsonstr;
					ConfigCache.setUrlCache(jsonstr, VODCACHE);
				}
			} catch (Exception e) {
				// A failed request returns null and writes nothing to the cache, so the next call
				// tries the service again.
				cachestr = null;
			}
		}
		return cachestr;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
