/*
 * Robolectric tests for the live tab, ChannelActivity: the all-channel and favourite lists and
 * their tab art. They cover favourites kept across a reopen, tuning the box after hand pairing,
 * playing on the phone, and search. The static helpers open, list and row are also imported by
 * LiveScheduleTest. Favourites go through ConfigCache under ChannelActivity.CHANNELFAVORITE, and
 * box commands are read back from SetTopBox.commands(). The tests run against BackEnd and
 * SetTopBox, started once for the class.
 */
package cn.com.mivoria.candytime.activity;

import static cn.com.mivoria.candytime.activity.RemoteTabTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.videoplayer.PlaybackActivity;

/** The live tab (ChannelActivity): channel pages, favourites, TV and phone controls, search. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {
	@BeforeClass
	public static void servers() {
		standin.BackEnd.start();
		standin.SetTopBox.start();
	}

	/** The cache folder, as LoadActivity makes it at start-up. */
	@Before
	public void cacheDir() {
		new java.io.File(FrontEndApplication.mSdcardDataDir).mkdirs();
	}

	/**
	 * Builds and sets up a ChannelActivity, then waits until the all-channel list holds the
	 * expected number of rows. It returns the controller so callers can reach the activity.
	 */
	static ActivityController<ChannelActivity> open(int rows) throws Exception {
		ActivityController<ChannelActivity> c = Robolectric.buildActivity(ChannelActivity.class).setup();
		waitFor(() -> list(c.get(), R.id.allchannellist).getAdapter().getCount() == rows);
		return c;
	}

	static ListView list(ChannelActivity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static View row(ChannelActivity a, int list, int position) {
		ListView l = list(a, list);
		// Builds a fresh row view from the adapter, so rows can be read without laying out the
		// list.
		return l.getAdapter().getView(position, null, l);
	}

	/** The art a tab of the strip shows now. */
	static int tabArt(ChannelActivity a, int tab) {
		TabWidget strip = (TabWidget) a.findViewById(android.R.id.tabs);
		// The tab background's current drawable follows its selected state, so the resource it was
		// created from shows which art is drawn right now.
		return shadowOf(strip.getChildTabViewAt(tab).getBackground().getCurrent()).getCreatedFromResId();
	}

	@Test
	public void twoFavouritesStayAfterReopenAndOneIsDeleted() throws Exception {
		// Three channels come from BackEnd; row 1 is labelled "3 湖南卫视".
		ChannelActivity a = open(3).get();
		assertEquals("3 湖南卫视", ((TextView) row(a, R.id.allchannellist, 1).findViewById(R.id.textView1)).getText().toString());
		for (int position : new int[] { 1, 2 }) {
			// Each favourite tap shows a toast with an image as its first child and disables the
			// box, so a row cannot be added twice.
			CheckBox box = (CheckBox) row(a, R.id.allchannellist, position).findViewById(R.id.favorite_view);
			box.performClick();
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
			assertTrue(((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0) instanceof ImageView);
			assertFalse(box.isEnabled());
		}

		// A second activity reads the favourites the first one stored: row 1 comes up checked and
		// disabled.
		ChannelActivity again = open(3).get();
		CheckBox marked = (CheckBox) row(again, R.id.allchannellist, 1).findViewById(R.id.favorite_view);
		assertTrue(marked.isChecked() && !marked.isEnabled());
		// On opening, the all tab shows its selected art and the favourites tab its default art.
		assertEquals(R.drawable.phone_channel_all_selected, tabArt(again, 0));
		assertEquals(R.drawable.phone_channel_love_default, tabArt(again, 1));
		((TabWidget) again.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		// Switching to the favourites tab swaps the art and the list visibility.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.phone_channel_all_default, tabArt(again, 0));
		assertEquals(R.drawable.phone_channel_love_selected, tabArt(again, 1));
		assertEquals(View.GONE, list(again, R.id.allchannellist).getVisibility());
		assertEquals(View.VISIBLE, list(again, R.id.lovechannellistview).getVisibility());
		assertEquals(2, list(again, R.id.lovechannellistview).getAdapter().getCount());
		// Deleting from the favourites list asks for confirmation first.
		row(again, R.id.lovechannellistview, 0).findViewById(R.id.favorite_view).performClick();
		assertEquals("是否删此除收藏", lastAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(again, R.id.lovechannellistview).getAdapter().getCount());
		// The stored favourites keep 5002 and drop 5003.
		String saved = ConfigCache.getAptoticUrlCache(ChannelActivity.CHANNELFAVORITE);
		assertTrue(saved, saved.contains("5002") && !saved.contains("5003"));
	}

	@Test
	public void controlsTuneTheBoxPlayOnThePhoneAndSearch() throws Exception {
		ChannelActivity unpaired = open(3).get();
		// Before pairing, a TV play tap only raises the unpaired alert.
		row(unpaired, R.id.allchannellist, 1).findViewById(R.id.textView2).performClick();
		waitForAlert("机顶盒未匹配,无法播放");

		handPaired();
		int before = standin.SetTopBox.commands().size();
		ChannelActivity a = open(3).get();
		// Opening the activity while paired already sends commands to the box, so the test waits
		// for those first and later compares only the last three.
		waitFor(() -> standin.SetTopBox.commands().size() > before);
		Thread.sleep(500);
		row(a, R.id.allchannellist, 1).findViewById(R.id.textView2).performClick();
		// The toast confirms the tap; then exit, channel 3 and select are the last keys sent.
		waitFor(() -> "电视播发".equals(ShadowToast.getTextOfLatestToast()));
		List<String> sent = standin.SetTopBox.commands();
		assertEquals("[op=remotekey&key=exit, op=remotekey&key=3, op=remotekey&key=select]",
				sent.subList(sent.size() - 3, sent.size()).toString());

		row(a, R.id.allchannellist, 1).findViewById(R.id.textView3).performClick();
		// The phone player starts asynchronously. Peeking does not consume the intent, so
		// getNextStartedActivity can still read it afterwards.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/Live/HNTV.isml/Manifest", play.getStringExtra("location"));
		assertEquals("channel", play.getStringExtra("type"));
		assertEquals("HNTV", play.getStringExtra("title"));
		// The index extra is the tapped row's position.
		assertEquals(1, play.getIntExtra("index", -1));

		a.findViewById(R.id.titleSearch).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteNotInTheMapCantPlayOnThePhone() throws Exception {
		// A favourite whose station 4999 is not in the three-channel map; playing it on the phone
		// must raise the cannot-play alert.
		ConfigCache.setUrlCache("[{\"Name\":\"旧频道\",\"StationId\":\"4999\",\"ChannelNumber\":\"99\",\"RtpServiceId\":\"999\","
				+ "\"LottTuneUrl\":\"http://127.0.0.1:18080/Live/OLD.isml/Manifest\"}]", ChannelActivity.CHANNELFAVORITE);
		ChannelActivity a = open(3).get();
		((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		row(a, R.id.lovechannellistview, 0).findViewById(R.id.textView3).performClick();
		waitForAlert("该频道无法手机播放");
	}
}
