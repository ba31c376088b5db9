/*
 * Tunes a paired device to a channel by sending it remote-key requests. It first picks a device
 * from stored preferences and probes it with a "hello" request on port 53208, then sends the
 * channel number one digit at a time.
 */
package cn.com.mivoria.util;

import android.content.Context;
import android.os.Bundle;

import cn.com.mivoria.candytime.service.MyService;
import cn.com.ixsavo.entities.CompanionDevice;

import java.net.HttpURLConnection;

public class MyRemoteRunnable implements Runnable {
	private Context context;
	private CompanionDevice pairedDevice;
	private CompanionDevice device;
	private Bundle bundle;
	int status;

	public MyRemoteRunnable getInstance(Bundle bundle, Context context) {
		MyRemoteRunnable remote = new MyRemoteRunnable(bundle, context);
		return remote;
	}

	public MyRemoteRunnable(Bundle bundle, Context context) {
		this.bundle = bundle;
		this.context = context;
	}

	@Override
	public void run() {

		try {
			device = HelpUtil.sqlitdevice(context.getSharedPreferences(
					MyService.SHAREDNAME, Context.MODE_PRIVATE));
			// With no device in the MyService preferences, the one saved under "userpair" is tried
			// instead; a device is kept only if its probe answers HTTP 200.
			if (device == null) {
				pairedDevice = HelpUtil.getdevicemessage(context
						.getSharedPreferences("userpair", Context.MODE_PRIVATE));
				if (pairedDevice != null) {
					pairedDevice.setPort("53208");

					int status = SlidTabUtil.remotekeyrequest("hello", pairedDevice);
					if (status == HttpURLConnection.HTTP_OK) {
						device = pairedDevice;
					} else {
						device = null;
					}
				}
			} else {
				device.setPort("53208");
				int status = SlidTabUtil.remotekeyrequest("hello", device);
				if (status != HttpURLConnection.HTTP_OK) {
					device = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (device != null) {
			device.setPort("53208");
			device.setParamname("key");
			// The bundle must hold "channelnumber". Example: "105" sends exit, 1, 0, 5, then
			// select.
			String channelnumber = bundle.getString("channelnumber");
			if (device != null) {
				SlidTabUtil.remotekeyrequest("remotekey", device, "exit");
				for (int i = 0; i < channelnumber.length(); i++) {
					SlidTabUtil.remotekeyrequest("remotekey", device,
							String.valueOf(channelnumber.charAt(i)));
				}
				SlidTabUtil.remotekeyrequest("remotekey", device,"select");
			}
		}
	}

}
