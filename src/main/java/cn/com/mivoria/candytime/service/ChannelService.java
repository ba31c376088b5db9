/*
 * Downloads the full channel list in pages on a background thread when the service is created,
 * then caches it as JSON and stops itself. A first request asks for one channel only to read the
 * total count. Pages of 30 are then fetched from the current list size until the list reaches that
 * count. Only then is message 0 sent to the handler, which stops the service and writes the list
 * to the cache named by CHANNEL_CACHE_FILE.
 */
package cn.com.mivoria.candytime.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.ChannelMap;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelService extends Service {

	public class LocalBinder extends Binder {
		ChannelService getService() {
			return ChannelService.this;
		}
	}

	private ChannelMap<Channel> channelmap;
	private List<Channel> channellist;
	private ChannelHandler handler;
	/**
	 * Cache key under which handleMessage stores the channel list as JSON.
	 */
	public static final String CHANNEL_CACHE_FILE = "channelmap";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new ChannelHandler(this);
		channellist = new ArrayList<Channel>();
		Thread thread = new Thread() {
			@Override
			public void run() {
				String urlstr = null;
				urlstr = getString(R.string.urlstring_listing);
				// A page of one is enough because only getTotalCount is read from this reply, and
				// its items are not added to channellist.
				String param = "&$skip=0&$top=1&$orderby=ChannelNumber";
				String channelstr;
				try {
					channelstr = HttpUtil.listingsmethod(urlstr,
							getBaseContext(), param, "ChannelMap");
					if (!channelstr.equals("404") && !channelstr.equals("0")) {
						channelmap = XMLAnalyse.xmlchannel(channelstr);
						synchronized (this) {
							while (channelmap != null
									&& channellist.size() < channelmap
											.getTotalCount()) {
								// Each page starts where the list ends. With a total of 75, pages
								// start at 0, 30 and 60, and the loop stops after the third page
								// adds 15 items.
								int skip = channellist.size();
								param = "&$skip=" + skip
										+ "&$top=30&$orderby=ChannelNumber";
								channelstr = HttpUtil.listingsmethod(urlstr,
										getBaseContext(), param, "ChannelMap");
								if (channelstr.equals("404")
										|| channelstr.equals("0")) {
									// A "404" or "0" reply nulls channelmap, which ends the loop
									// and skips the message below.
									channelmap = null;
								} else {
									channelmap = XMLAnalyse
											.xmlchannel(channelstr);
									channellist.addAll(channelmap.getItems());
								}
							}
						}
						if (null != channelmap
								&& channellist.size() == channelmap
										.getTotalCount())
							handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Receives message 0 from the worker thread and reaches the service only through a weak
	 * reference.
	 */
	static class ChannelHandler extends Handler {
		WeakReference<ChannelService> service;

		public ChannelHandler(ChannelService channelsevice) {
			service = new WeakReference<ChannelService>(channelsevice);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			service.get().stopSelf();
			Gson gson = new Gson();
			ConfigCache.setUrlCache(gson.toJson(service.get().channellist),
					CHANNEL_CACHE_FILE);
		}
	}
}
