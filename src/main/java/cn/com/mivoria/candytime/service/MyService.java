/*
 * Finds a device on the local network by multicast. On creation it joins a group read from a
 * properties asset. One thread sends a fixed search message every three seconds, and another waits
 * for the first reply that carries the expected client notification type. That reply passes
 * through content to the handler, which extracts an IPv4 address and a USN, updates the stored IP
 * of a known USN, saves the pair to shared preferences and stops the service.
 */
package cn.com.mivoria.candytime.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.util.DefaultMessage;
import cn.com.mivoria.util.HelpUtil;
import cn.com.ixsavo.entities.CompanionDevice;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Properties;
import java.util.regex.Matcher;

public class MyService extends Service {
	/**
	 * Static, so handler, usn and ip are shared by every instance in the process; each
	 * boradcastinit call replaces the handler.
	 */
	private static MyHandler handler;
	private InetAddress group;
	private MulticastSocket multicastsocket;
	private byte[] sendData;
	private Properties pro;
	/**
	 * Raw text of the matched reply. The string "null" marks that no reply has arrived yet.
	 */
	private String content;
	private static String usn;
	private static String ip;
	private ContentValues cv;
	private SharedPreferences tempshared;
	public static String SHAREDNAME = "pairparams";

	private Thread searchsender;
	private WifiManager.MulticastLock multicastLock;
	private final IBinder mbinder = new LocalBinder();

	public class LocalBinder extends Binder {
		MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tempshared = getSharedPreferences(SHAREDNAME,
				Context.MODE_PRIVATE);
		boradcastinit();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mbinder;
	}

	public void boradcastinit() {
		try {
			handler = new MyHandler(this);
			WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			multicastLock = mWifiManager.createMulticastLock("myservice");
			// Wi-Fi drops incoming multicast packets unless a multicast lock is held. The lock is
			// released in cusorinsertorupdate, or else in onDestroy.
			multicastLock.acquire();
			pro = new Properties();
			content = "null";
			// The port and group address come from this class-path asset. Any failure here is
			// logged by the catch below, and the rest of setup is skipped.
			pro.load(MyService.class
					.getResourceAsStream("/assets/multiboradcast.properties"));
			multicastsocket = new MulticastSocket(
					Integer.valueOf(pro.getProperty("multicast_port")));
			group = InetAddress.getByName(pro.getProperty("multicastip"));
			cv = new ContentValues();
			StringBuffer sb = new StringBuffer();
			sb.append("M-SEARCH * HTTP/1.1 \r\n");
			sb.append("HOST:239.255.255.250:1900 \r\n");
			sb.append("NTS:ssdp:alive \r\n");
			sb.append("NT:urn:microsoft:mediaroom:remote:1 \r\n");
			sb.append("x-mediaroom-device-id:* \r\n");
			// Each line of the search message ends in "\r\n", and the text is encoded in the
			// platform default charset.
			sendData = sb.toString().getBytes();
			// For MulticastSocket, true asks to disable loopback, so this host's own search
			// packets are not meant to reach the receiver thread.
			multicastsocket.setLoopbackMode(true);
			multicastsocket.joinGroup(group);

		} catch (Exception e1) {
			Log.e("error", Log.getStackTraceString(e1));
		}
		searchsender = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(sendData,
								sendData.length, group, Integer.valueOf(pro
										.getProperty("multicast_port")));
						multicastsocket.send(packet);
						// Repeats the search every three seconds until onDestroy interrupts the
						// sleep or a closed socket makes send throw. Either exception ends the
						// loop.
						sleep(3000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		searchsender.start();
		new Thread() {
			@Override
			public void run() {
				DatagramPacket packet = null;
				try {
					while (true) {
						// DatagramPacket cuts replies longer than 1024 bytes to that size.
						byte[] buf = new byte[1024];
						packet = new DatagramPacket(buf, buf.length, group,
								Integer.valueOf(pro
										.getProperty("multicast_port")));
						multicastsocket.receive(packet);
						String reply = new String(packet.getData(), 0,
								packet.getLength()).trim();
						// Only the first reply with this notification type is kept, and the thread
						// then stops. Other replies are read and dropped one second apart.
						if (reply
								.contains("NT:urn:microsoft:mediaroom:client:")) {
							content = reply;
							handler.sendEmptyMessage(1);
							break;
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		searchsender.interrupt();
		// Closing the socket ends a receive still waiting for a reply; the lock is released unless
		// a found device already released it.
		if (multicastsocket != null)
			multicastsocket.close();
		if (multicastLock.isHeld())
			multicastLock.release();
		Log.e("myservice", "ondestroy");
		return;
	}

	static class MyHandler extends Handler {
		WeakReference<MyService> mservice;

		public MyHandler(MyService service) {
			mservice = new WeakReference<MyService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Matcher ipmatcher = null;
			Matcher usnmatcher = null;
			try {
				switch (msg.what) {
				case 1: {
					Log.e("MyService", "handlemessage");
					if (!mservice.get().content.equals("null")) {
						// Only this reply's lines count, not those of an earlier run in the process.
						usn = null;
						ip = null;
						String[] arrstr = mservice.get().content.split("\r\n");
						for (int i = 0; i < arrstr.length; i++) {
							String tempstr = arrstr[i];
							// On a line containing ":53208", the first dotted quad whose four
							// parts each fall in 0 to 255 becomes ip and is put into cv.
							if (tempstr.contains(":53208")) {
								ipmatcher = DefaultMessage
										.getmatch(
												tempstr,
												"(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");
								if (ipmatcher.find()) {
									ip = ipmatcher.group(0);
									mservice.get().cv.put("ip", ip);
								}
							}
							if (tempstr.contains("USN:")) {
								// The USN is the first run of 8-4-4-4-12 characters from 0-9 and
								// a-z joined by hyphens.
								usnmatcher = DefaultMessage
										.getmatch(
												tempstr,
												"[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}");
								if (usnmatcher.find()) {
									usn = usnmatcher.group(0);
									mservice.get().cv.put("usn", usn);
								}
							}
						}
						// Both are set only when this reply named them, and then cv holds them too.
						if ((usn != null) && (ip != null)) {
							Cursor cursor = FrontEndApplication.mSQLiteHelper
									.select(usn);
							cusorinsertorupdate(mservice.get().cv, cursor);
						}
					}
					// Closing the socket after any handled reply also makes the sender thread's
					// next send fail, which ends that thread.
					mservice.get().multicastsocket.close();
				}
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Takes the row found for usn. When the row exists and its stored ip differs, the database
		 * gets the new ip. In every case the method then releases the multicast lock, saves a
		 * device with the static usn and ip to preferences under "tempdevice", and stops the
		 * service. An unknown USN is therefore saved there too, but it is not written to the
		 * database here.
		 */
		public void cusorinsertorupdate(ContentValues cv, Cursor cursor)
				throws IOException {
			CompanionDevice device = null;
			// An empty cursor means there is no row for this USN, so no update runs.
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				String tempip = cursor.getString(cursor.getColumnIndex("ip"));
				if (!cv.getAsString("ip").equals(tempip)) {
					// 数据库中的Ip地址与查找出来的Ip地址不同时，更新数据库
					FrontEndApplication.mSQLiteHelper.update(usn,
							cv.getAsString("ip"));
					device = new CompanionDevice();
					device.setIp(cv.getAsString("ip"));
					device.setUsn(cv.getAsString("usn"));
					device.setCid(cursor.getString(cursor
							.getColumnIndex("cid")));
					device.setKey(cursor.getString(cursor
							.getColumnIndex("key")));
				}
			}
			mservice.get().multicastLock.release();
			device = new CompanionDevice();
			device.setUsn(usn);
			device.setIp(ip);
			Log.e("usn and ip", usn + " and " + ip);
			try {
				HelpUtil.encodedevicemessage(device, mservice.get().tempshared,
						"tempdevice");
			} catch (IOException e) {
				e.printStackTrace();
			}
			mservice.get().stopSelf();
		}
	}
}
