package cn.com.mivoria.candytime.activity;

import static cn.com.mivoria.candytime.activity.LiveChannelsTest.*;
import static cn.com.mivoria.candytime.activity.RemoteTabTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.ixsavo.entities.Channel;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.candytime.base.SubFragment;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.mivoria.widget.ChannelDetailFragment;
import cn.com.mivoria.widget.ChannelProgramsFragment;
import cn.com.mivoria.widget.HandPairingDialog;

/** A channel's week schedule (ChannelProgramsFragment, SubFragment) and a programme's detail (ChannelDetailFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveChannelsTest.DeviceToast.class)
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest added fragment of the type (and day index). */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T find(ChannelActivity a, Class<T> type, int index) {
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
		all.performItemClick(row(a, R.id.allchannellist, position), position, position);
		idle();
		return find(a, ChannelProgramsFragment.class, -1);
	}

	/** The loaded programme list of day page `index` (pager position index - 1). */
	static ListView day(final ChannelActivity a, final int index) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SubFragment day = find(a, SubFragment.class, index);
				return day != null && day.getView() != null
						&& (((ListView) day.getView().findViewById(R.id.programlist)).getCount() > 0
						|| day.getView().findViewById(R.id.remind_textview).getVisibility() == View.VISIBLE);
			}
		});
		return (ListView) find(a, SubFragment.class, index).getView().findViewById(R.id.programlist);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	/** Taps programme `position` of a day: its detail opens once the programme data is shown. */
	static ChannelDetailFragment detail(ChannelActivity a, ListView day, int position) throws Exception {
		day.performItemClick(day.getAdapter().getView(position, null, day), position, position);
		idle();
		final ChannelDetailFragment d = find(a, ChannelDetailFragment.class, -1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.getView().findViewById(R.id.program_play_status)).getText().length() > 0;
			}
		});
		return d;
	}

	@Test
	public void weekTabsAndTheProgrammeOnAir() throws Exception {
		ChannelActivity a = open(3).get();
		ChannelProgramsFragment programs = schedule(a, 0);
		assertEquals("CCTV-1 综合", ((TextView) programs.getView().findViewById(R.id.phone_title_text)).getText().toString());
		ViewPager pager = (ViewPager) programs.getView().findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		String[] names = HelpUtil.arrayweekdays(a.getResources().getStringArray(R.array.week));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) programs.getView().findViewById(R.id.scrollTabs)).getChildAt(0);
		for (int i = 0; i < 7; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// today by the clock's date, or the next page once UTC+8 has passed midnight
		int onAir = -1;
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
		Channel none = new Channel();
		none.setStationId("9999");
		none.setName("无节目");
		Bundle args = new Bundle();
		args.putSerializable("channel", none);
		a.getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, ChannelProgramsFragment.getinstance(args)).commit();
		idle();
		TextView notice = (TextView) find(a, SubFragment.class, 2).getView().findViewById(R.id.remind_textview);
		day(a, 2);
		assertEquals("当天暂无节目单", notice.getText().toString());

		ConfigCache.setUrlCache(a.getSharedPreferences("custom", Context.MODE_PRIVATE), "gettoken", "forged");
		schedule(a, 1);
		ListView failed = day(a, 2);
		notice = (TextView) find(a, SubFragment.class, 2).getView().findViewById(R.id.remind_textview);
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(a.getString(R.string.h11_schedule_failed), notice.getText().toString());
	}

	@Test
	public void programmeOnAirPlaysOnThePhoneAndTheTv() throws Exception {
		ChannelActivity a = open(3).get();
		schedule(a, 0);
		ListView day = day(a, 2);
		int onAir = day.getSelectedItemPosition();
		ChannelDetailFragment d = detail(a, day, onAir);
		assertTrue(((TextView) d.getView().findViewById(R.id.program_play_status)).getText().toString().endsWith(": 节目正播放"));
		d.getView().findViewById(R.id.right_away_tv_program).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/Live/CCTV1.isml/Manifest", play.getStringExtra("location"));
		assertEquals("CCTV1", play.getStringExtra("title"));

		d.getView().findViewById(R.id.play_tv_program).performClick();
		idle();
		assertEquals("未匹配机顶盒，请先匹配机顶盒", lastAlert());
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HandPairingDialog && ShadowDialog.getLatestDialog().isShowing());

		handPaired();
		a.getSupportFragmentManager().popBackStack();
		idle();
		final int before = standin.SetTopBox.commands().size();
		d = detail(a, day, onAir);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return standin.SetTopBox.commands().size() > before;
			}
		});
		Thread.sleep(300);
		d.getView().findViewById(R.id.play_tv_program).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "电视播放成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		List<String> sent = standin.SetTopBox.commands();
		assertEquals("[op=remotekey&key=exit, op=remotekey&key=1, op=remotekey&key=select]",
				sent.subList(sent.size() - 3, sent.size()).toString());
	}
}
