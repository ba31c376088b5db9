/*
 * Turns the launching intent into a status-bar notification, then closes without showing anything.
 * The same intent, retargeted at ReceiverActivity, becomes the notification's tap action, so the
 * "title" and other extras reach that screen.
 */
package cn.com.mivoria.candytime;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

public class NotificationActivity extends Activity {
	Notification m_Notification;
	Intent m_Intent;
	PendingIntent m_PendingIntent;
	NotificationManager m_NotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = getIntent();
		// setClass changes the intent object getIntent returns, so the getIntent call on the next
		// line already points at ReceiverActivity.
		intent.setClass(this, ReceiverActivity.class);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
		// 0, so a tap opens the latest title.
		m_PendingIntent = PendingIntent.getActivity(this, 0, this.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification = new Notification();
		m_Notification.icon = R.drawable.phone_search_ad;
		// The ticker reads channelname, a colon, then title; a missing extra appears as the text
		// null.
		m_Notification.tickerText = getIntent().getStringExtra("channelname")+":"+ getIntent().getStringExtra("title");
		m_Notification.defaults = Notification.DEFAULT_SOUND;
		// Vibration pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 100 ms.
		m_Notification.vibrate = new long[] { 0, 1000, 500, 100 };// 设置震动
		m_Notification.ledARGB = Color.BLUE;// 设置通知灯
		m_Notification.ledOffMS = 0;
		m_Notification.ledOnMS = 2;
		m_Notification.setLatestEventInfo(this, "节目提示", getIntent().getStringExtra("title")+"开始播放", m_PendingIntent);
		// The fixed id 0 makes each new notification replace the one shown before.
		m_NotificationManager.notify(0, m_Notification);
		finish();
	}

}
