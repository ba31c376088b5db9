/*
 * Robolectric tests for a channel's week schedule, a programme's detail page and programme
 * reminders, all run inside ChannelActivity from LiveChannelsTest's open(). Tapping a channel row
 * adds ChannelProgramsFragment, whose pager pages are SubFragments keyed by an "index" argument.
 * Tapping a programme adds ChannelDetailFragment over the schedule, and popBackStack returns to
 * it. The tests cover the on-air row, empty and failed days, phone and TV play before and after
 * pairing, and per-programme alarms with their notifications. A forged "gettoken" value in the
 * "custom" preferences is used to make server loads fail.
 */
package cn.com.mivoria.candytime.activity;

import static cn.com.mivoria.candytime.activity.LiveChannelsTest.*;
import static cn.com.mivoria.candytime.activity.RemoteTabTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.ListingsSchedule;
import cn.com.mivoria.candytime.NotificationActivity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.ReceiverActivity;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.candytime.base.SubFragment;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.mivoria.widget.ChannelDetailFragment;
import cn.com.mivoria.widget.ChannelProgramsFragment;
import cn.com.mivoria.widget.HandPairingDialog;

/** A channel's week schedule (ChannelProgramsFragment, SubFragment), a programme's detail (ChannelDetailFragment) and reminders. */
@RunWith(RobolectricTestRunner.class)
public class LiveScheduleTest {
	@BeforeClass
	public static void servers() {
		standin.BackEnd.start();
		standin.SetTopBox.start();
	}

	@Before
	public void cacheDir() {
		new java.io.File(FrontEndApplication.mSdcardDataDir).mkdirs();
	}

	/**
	 * Runs all main-looper work that is due, including pending fragment transactions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest added fragment of the type (and day index). */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T find(ChannelActivity a, Class<T> type, int index) {
		// Every attached fragment is scanned and the last match is kept, so the newest added one
		// wins. A negative index ignores the "index" argument; otherwise the argument must match.
		// The result is null when nothing matches.
		T found = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isAdded() && (index < 0 || f.getArguments().getInt("index") == index)) {
				found = (T) f;
			}
		}
		return found;
	}

	/** Taps channel row `position`: its schedule opens over the list. */
	static ChannelProgramsFragment schedule(ChannelActivity a, int position) {
		ListView all = list(a, R.id.allchannellist);
		// Clicks the row view at its own position; the idle commits the added schedule fragment.
		all.performItemClick(row(a, R.id.allchannellist, position), position, position);
		idle();
		return find(a, ChannelProgramsFragment.class, -1);
	}

	/** The loaded programme list of day page `index` (pager position index - 1). */
	static ListView day(ChannelActivity a, int index) throws Exception {
		// The wait also ends when the day's notice is visible, so empty and failed days are
		// returned as well as loaded ones.
		waitFor(() -> {
			SubFragment day = find(a, SubFragment.class, index);
			return day != null && day.getView() != null
					&& (((ListView) day.getView().findViewById(R.id.programlist)).getCount() > 0
					|| day.getView().findViewById(R.id.remind_textview).getVisibility() == View.VISIBLE);
		});
		return (ListView) find(a, SubFragment.class, index).getView().findViewById(R.id.programlist);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	/** Taps programme `position` of a day: its detail opens once the programme data is shown. */
	static ChannelDetailFragment detail(ChannelActivity a, ListView day, int position) throws Exception {
		// Clicks the programme; the detail fragment is the newest one added, and the wait ends
		// once its status text is filled.
		day.performItemClick(day.getAdapter().getView(position, null, day), position, position);
		idle();
		ChannelDetailFragment d = find(a, ChannelDetailFragment.class, -1);
		waitFor(() -> ((TextView) d.getView().findViewById(R.id.program_play_status)).getText().length() > 0);
		return d;
	}

	@Test
	public void weekTabsAndTheProgrammeOnAir() throws Exception {
		ChannelActivity a = open(3).get();
		ChannelProgramsFragment programs = schedule(a, 0);
		assertEquals("CCTV-1 综合", ((TextView) programs.getView().findViewById(R.id.phone_title_text)).getText().toString());
		ViewPager pager = (ViewPager) programs.getView().findViewById(R.id.pager);
		// Seven day pages, opening on page 1.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The tab labels must match HelpUtil.arrayweekdays applied to the week string array, in
		// order.
		String[] names = HelpUtil.arrayweekdays(a.getResources().getStringArray(R.array.week));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) programs.getView().findViewById(R.id.scrollTabs)).getChildAt(0);
		for (int i = 0; i < 7; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// today by the clock's date, or the next page once UTC+8 has passed midnight
		int onAir = -1;
		// Every row marked "正在播放:" (now playing) must be the list's selected row. At least one
		// such row must be found on day 2 or 3.
		for (int index = 2; index <= 3 && onAir < 0; index++) {
			ListView day = day(a, index);
			int selected = day.getSelectedItemPosition();
			for (int i = 0; i < day.getCount(); i++) {
				if (text(day.getAdapter().getView(i, null, day)).contains("正在播放:")) {
					assertEquals(i, selected);
					onAir = i;
				}
			}
		}
		assertTrue(onAir >= 0);
	}

	@Test
	public void emptyAndFailedDaysShowTheirNotices() throws Exception {
		ChannelActivity a = open(3).get();
		// Station 9999 has no programmes, so day 2 shows the no-programmes notice.
		Channel none = new Channel();
		none.setStationId("9999");
		none.setName("无节目");
		Bundle args = new Bundle();
		args.putSerializable("channel", none);
		a.getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, ChannelProgramsFragment.getinstance(args)).commit();
		idle();
		// The notice view is taken right after the commit and read only once day() has seen it
		// become visible.
		TextView notice = (TextView) find(a, SubFragment.class, 2).getView().findViewById(R.id.remind_textview);
		day(a, 2);
		assertEquals("当天暂无节目单", notice.getText().toString());

		// With a forged token the schedule request fails: the day hides its list and shows
		// schedule_failed instead.
		ConfigCache.setUrlCache(a.getSharedPreferences("custom", Context.MODE_PRIVATE), "gettoken", "forged");
		schedule(a, 1);
		ListView failed = day(a, 2);
		notice = (TextView) find(a, SubFragment.class, 2).getView().findViewById(R.id.remind_textview);
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(a.getString(R.string.schedule_failed), notice.getText().toString());
	}

	@Test
	public void programmeOnAirPlaysOnThePhoneAndTheTv() throws Exception {
		ChannelActivity a = open(3).get();
		schedule(a, 0);
		ListView day = day(a, 2);
		// The on-air programme is the day's selected row; when it is not the first row, the row
		// before it has already aired.
		int onAir = day.getSelectedItemPosition();
		if (onAir > 0) {
			View played = detail(a, day, onAir - 1).getView();
			assertTrue(((TextView) played.findViewById(R.id.program_play_status)).getText().toString().endsWith(": 节目已播放"));
			assertEquals(View.GONE, played.findViewById(R.id.timing_remind).getVisibility());
			// An aired programme hides both the reminder and the play buttons.
			assertEquals(View.GONE, played.findViewById(R.id.play_button_layout).getVisibility());
			a.getSupportFragmentManager().popBackStack();
			idle();
		}
		ChannelDetailFragment d = detail(a, day, onAir);
		assertTrue(((TextView) d.getView().findViewById(R.id.program_play_status)).getText().toString().endsWith(": 节目正播放"));
		// Play on the phone starts PlaybackActivity with channel 0's manifest.
		d.getView().findViewById(R.id.right_away_tv_program).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/Live/CCTV1.isml/Manifest", play.getStringExtra("location"));
		assertEquals("CCTV1", play.getStringExtra("title"));

		// Without pairing, a TV play tap asks to pair, and the positive button opens a
		// HandPairingDialog.
		d.getView().findViewById(R.id.play_tv_program).performClick();
		idle();
		assertEquals("未匹配机顶盒，请先匹配机顶盒", lastAlert());
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HandPairingDialog && ShadowDialog.getLatestDialog().isShowing());

		// Once paired, the detail is reopened. It sends its own commands to the box first, so only
		// the last three keys are compared: exit, 1, select.
		CompanionDevice box = handPaired();
		a.getSupportFragmentManager().popBackStack();
		idle();
		int before = standin.SetTopBox.commands().size();
		d = detail(a, day, onAir);
		waitFor(() -> standin.SetTopBox.commands().size() > before);
		Thread.sleep(500);
		d.getView().findViewById(R.id.play_tv_program).performClick();
		waitFor(() -> "电视播放成功".equals(ShadowToast.getTextOfLatestToast()));
		List<String> sent = standin.SetTopBox.commands();
		assertEquals("[op=remotekey&key=exit, op=remotekey&key=1, op=remotekey&key=select]",
				sent.subList(sent.size() - 3, sent.size()).toString());
		// a box that has dropped the pairing refuses the keys: the tap ends with the failure notice
		box.setPort("53208");
		// The device's port is changed and the "unpair" request must return 204 before the same
		// tap is tried again; the progress dialog d.dialog must then be closed.
		assertEquals(204, SlidTabUtil.remotekeyrequest("unpair", box));
		d.getView().findViewById(R.id.play_tv_program).performClick();
		waitForAlert("暂时无法播放");
		assertFalse(d.dialog.isShowing());
		org.robolectric.shadows.ShadowAlertDialog.reset();

		a.getSupportFragmentManager().popBackStack();
		// A forged token makes the reopened on-air detail fail to load: it shows the cannot-play
		// alert and closes its dialog.
		ConfigCache.setUrlCache(a.getSharedPreferences("custom", Context.MODE_PRIVATE), "gettoken", "forged");
		day.performItemClick(day.getAdapter().getView(onAir, null, day), onAir, onAir);
		idle();
		waitForAlert("暂时无法播放");
		assertFalse(find(a, ChannelDetailFragment.class, -1).dialog.isShowing());
	}

	private static TextView tap(ChannelDetailFragment d, String toast) {
		// Taps the reminder, idles so the toast is shown, checks the toast, and returns the label
		// for checking.
		TextView remind = (TextView) d.getView().findViewById(R.id.timing_remind);
		remind.performClick();
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		return remind;
	}

	private static Intent fired(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The intent saved in the alarm's PendingIntent, i.e. what fires at its time.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void eachProgrammeKeepsItsOwnReminder() throws Exception {
		ChannelActivity a = open(3).get();
		ViewPager pager = (ViewPager) schedule(a, 0).getView().findViewById(R.id.pager);
		// Page 3 holds day index 4, where row 0 must be a programme that has not aired yet.
		pager.setCurrentItem(3);
		idle();
		ListView day = day(a, 4);
		// The first six characters of the row text are dropped and the rest trimmed, giving the
		// title that the alarm extras must carry.
		String first = text(day.getAdapter().getView(0, null, day)).substring(6).trim();
		String second = text(day.getAdapter().getView(1, null, day)).substring(6).trim();

		ChannelDetailFragment d = detail(a, day, 0);
		assertTrue(((TextView) d.getView().findViewById(R.id.program_play_status)).getText().toString().endsWith(": 节目未播放"));
		assertTrue(((TextView) d.getView().findViewById(R.id.program_play_time)).getText().toString().startsWith("开始时间: "));
		assertTrue(((TextView) d.getView().findViewById(R.id.program_end_time)).getText().toString().startsWith("结束时间: "));
		assertTrue(((TextView) d.getView().findViewById(R.id.programdescrible)).getText().length() > 0);
		assertEquals("定时器已开启", tap(d, "已成功设置定时器").getText().toString());
		a.getSupportFragmentManager().popBackStack();
		idle();
		tap(detail(a, day, 1), "已成功设置定时器");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		// One alarm per programme, in the order they were set.
		assertEquals(2, set.size());
		assertEquals(first, fired(set.get(0)).getStringExtra("title"));
		assertEquals(second, fired(set.get(1)).getStringExtra("title"));

		// at their times: the latest notification opens its own programme's message
		Robolectric.buildActivity(NotificationActivity.class, new Intent(fired(set.get(0)))).create();
		// Both notifications are posted under id 0, so the later one is the one read back and
		// holds the second title.
		Robolectric.buildActivity(NotificationActivity.class, new Intent(fired(set.get(1)))).create();
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("节目提示", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(second + "开始播放", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The notification opens ReceiverActivity, which shows the alarm's title and "descrip"
		// text.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ReceiverActivity.class.getName(), open.getComponent().getClassName());
		ReceiverActivity message = Robolectric.buildActivity(ReceiverActivity.class, open).setup().get();
		assertEquals(second, ((TextView) message.findViewById(R.id.textview)).getText().toString().trim());
		assertEquals(fired(set.get(1)).getStringExtra("descrip"), ((TextView) message.findViewById(R.id.describeview)).getText().toString());

		a.getSupportFragmentManager().popBackStack();
		idle();
		// A second tap on row 0's reminder cancels only that alarm, leaving the second
		// programme's.
		d = detail(a, day, 0);
		assertEquals("定时提醒", tap(d, "已成功取消定时器").getText().toString());
		set = alarms.getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(second, fired(set.get(0)).getStringExtra("title"));
	}

	/** A programme of a station no channel has (so none is given), from now + from to now + to hours. */
	private static ChannelDetailFragment unlisted(ChannelActivity a, String id, String dataUri, int from, int to) {
		// Times are written as UTC strings relative to now. For example, from -1 and to 1 give a
		// programme that started an hour ago and ends in an hour, i.e. on air.
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		ListingsSchedule s = new ListingsSchedule();
		// Station 9999 matches no listed channel, so no channel is given to the detail.
		s.setStationId("9999");
		s.setProgramId(id);
		s.setTitle("无频道节目");
		s.setProgramDataUri(dataUri);
		s.setStartUtc(utc.format(now + from * 3600000L));
		s.setEndUtc(utc.format(now + to * 3600000L));
		ChannelDetailFragment d = ChannelDetailFragment.getInstance(s);
		a.getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, d).commit();
		idle();
		return d;
	}

	@Test
	public void programmeWithoutChannelOrDetailsStillAnswersItsButtons() throws Exception {
		ChannelActivity a = open(3).get();
		// on air, details unknown to the server
		ChannelDetailFragment d = unlisted(a, "X-1", "/MdsListingsWS/Listings/Program.xml?pid=none", -1, 1);
		waitForAlert("暂时无法播放");
		d.getView().findViewById(R.id.right_away_tv_program).performClick();
		assertEquals("获取播放地址失败", lastAlert());
		// upcoming, without a data address: the reminder is set without details, and the failed load closes the dialog
		d = unlisted(a, "X-2", null, 1, 2);
		assertEquals("定时器已开启", tap(d, "已成功设置定时器").getText().toString());
		waitForAlert("暂时无法播放");
		assertFalse(d.dialog.isShowing());
	}
}
