package cn.com.mivoria.candytime.activity;

import static cn.com.mivoria.candytime.activity.LiveChannelsTest.*;
import static cn.com.mivoria.candytime.activity.LiveScheduleTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.mivoria.candytime.NotificationActivity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.ReceiverActivity;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.widget.ChannelDetailFragment;

/** Reminders of upcoming programmes: the alarm, its notification (NotificationActivity) and its message (ReceiverActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveChannelsTest.DeviceToast.class)
public class LiveReminderTest {
	@BeforeClass
	public static void servers() {
		standin.BackEnd.start();
	}

	@Before
	public void cacheDir() {
		new java.io.File(FrontEndApplication.mSdcardDataDir).mkdirs();
	}

	private static TextView tap(ChannelDetailFragment d, String toast) {
		TextView remind = (TextView) d.getView().findViewById(R.id.timing_remind);
		remind.performClick();
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		return remind;
	}

	private static Intent fired(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void eachProgrammeKeepsItsOwnReminder() throws Exception {
		ChannelActivity a = open(3).get();
		ViewPager pager = (ViewPager) schedule(a, 0).getView().findViewById(R.id.pager);
		pager.setCurrentItem(3);
		idle();
		ListView day = day(a, 4);
		String first = text(day.getAdapter().getView(0, null, day)).substring(6).trim();
		String second = text(day.getAdapter().getView(1, null, day)).substring(6).trim();

		ChannelDetailFragment d = detail(a, day, 0);
		assertTrue(((TextView) d.getView().findViewById(R.id.program_play_status)).getText().toString().endsWith(": 节目未播放"));
		assertEquals("定时器已开启", tap(d, "已成功设置定时器").getText().toString());
		a.getSupportFragmentManager().popBackStack();
		idle();
		tap(detail(a, day, 1), "已成功设置定时器");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		assertEquals(first, fired(set.get(0)).getStringExtra("title"));
		assertEquals(second, fired(set.get(1)).getStringExtra("title"));

		// at their times: the latest notification opens its own programme's message
		Robolectric.buildActivity(NotificationActivity.class, new Intent(fired(set.get(0)))).create();
		Robolectric.buildActivity(NotificationActivity.class, new Intent(fired(set.get(1)))).create();
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("节目提示", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(second + "开始播放", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ReceiverActivity.class.getName(), open.getComponent().getClassName());
		ReceiverActivity message = Robolectric.buildActivity(ReceiverActivity.class, open).setup().get();
		assertEquals(second, ((TextView) message.findViewById(R.id.textview)).getText().toString().trim());
		assertEquals(fired(set.get(1)).getStringExtra("descrip"), ((TextView) message.findViewById(R.id.describeview)).getText().toString());

		a.getSupportFragmentManager().popBackStack();
		idle();
		d = detail(a, day, 0);
		assertEquals("定时提醒", tap(d, "已成功取消定时器").getText().toString());
		set = alarms.getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(second, fired(set.get(0)).getStringExtra("title"));
	}
}
