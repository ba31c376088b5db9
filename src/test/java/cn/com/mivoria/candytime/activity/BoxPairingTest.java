/*
 * Robolectric tests that drive set-top box discovery and pairing through the app. One test runs
 * the background MyService discovery and checks that the found box lands in shared preferences and
 * in the SQLite pairing table. Others submit wrong and then right codes in the pairing dialogs of
 * the remote tab, the manual path and the account page, and check the pairing guide and a stored
 * box whose probe fails. Every test uses helpers from RemoteTabTestSupport and the SetTopBox
 * server started once for the class. Pairing succeeds only with SetTopBox.pairingCode().
 */
package cn.com.mivoria.candytime.activity;

import static cn.com.mivoria.candytime.activity.RemoteTabTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.mivoria.candytime.PairingGuideActivity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.candytime.application.MySqlLiteHelper;
import cn.com.mivoria.candytime.controller.DefaultControllerFragment;
import cn.com.mivoria.candytime.controller.MyControllerActivity;
import cn.com.mivoria.candytime.myaccount.PairingFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;

@RunWith(RobolectricTestRunner.class)
public class BoxPairingTest {
	/**
	 * Started once for the whole class, because every test talks to the same box.
	 */
	@BeforeClass
	public static void box() {
		standin.SetTopBox.start();
	}

	@Test
	public void discoveryStoresTheBoxAndMovesItsKnownRow() throws Exception {
		// The row is seeded at a different address, so the ip assertions below can only pass if
		// discovery rewrote the existing row rather than leaving it alone.
		FrontEndApplication.mSQLiteHelper.insertdata(standin.SetTopBox.USN, "127.0.0.2");
		Robolectric.setupService(MyService.class);
		final Context app = app();
		// Discovery runs in the background after the service is set up, so the test polls until
		// the "tempdevice" entry appears.
		waitFor(() -> HelpUtil.getdevicemessage(app.getSharedPreferences(MyService.SHAREDNAME, 0), "tempdevice") != null);
		CompanionDevice found = HelpUtil.getdevicemessage(app.getSharedPreferences(MyService.SHAREDNAME, 0), "tempdevice");
		assertEquals(standin.SetTopBox.USN, found.getUsn());
		assertEquals("127.0.0.1", found.getIp());
		Cursor row = FrontEndApplication.mSQLiteHelper.select(standin.SetTopBox.USN);
		assertTrue(row.moveToFirst());
		assertEquals("127.0.0.1", row.getString(row.getColumnIndex("ip")));
	}

	@Test
	public void pairingStoreKeepsItsRowsAcrossAnAppUpdate() throws Exception {
		// The same database file is opened at version 1 and then at version 2, which runs the
		// helper's upgrade path; the row written under version 1 must still be readable
		// afterwards.
		new MySqlLiteHelper(app(), "update.db", 1).insertdata(standin.SetTopBox.USN, "127.0.0.3");
		Cursor row = new MySqlLiteHelper(app(), "update.db", 2).select(standin.SetTopBox.USN);
		assertTrue(row.moveToFirst());
		assertEquals("127.0.0.3", row.getString(row.getColumnIndex("ip")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void remoteTabPairsWithTheFoundBox() throws Exception {
		// discovered() is called before the tab is built; the tab then reports an unpaired box and
		// lists it as row 0.
		discovered();
		final TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
		waitForAlert("发现未匹配机顶盒,请配置");
		ListView list = (ListView) host.controller().findViewById(R.id.checklist);
		// The row view is built straight from the adapter, so its label can be read without laying
		// out the list.
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.radiobutton);
		assertEquals("设备1(未匹配)", row.getText().toString());
		list.performItemClick(row, 0, 0);
		// the guide comes first until its "don't show again" is ticked
		assertEquals(PairingGuideActivity.class.getName(),
				shadowOf(host.controller()).getNextStartedActivity().getComponent().getClassName());
		// Clicking the row also opens the pairing dialog, which comes pre-filled with the box's
		// address.
		Dialog pairing = ShadowDialog.getLatestDialog();
		assertTrue(pairing.isShowing());
		EditText code = (EditText) pairing.findViewById(R.id.pairing_companionid);
		assertEquals("127.0.0.1", ((EditText) pairing.findViewById(R.id.pairing_ip)).getText().toString());
		// Two rejections: a code that is too short, and a full-length code that is wrong.
		// ShadowAlertDialog.reset clears the alert between them, so each waitForAlert sees a fresh
		// one.
		for (String bad : new String[] { "12", wrongCode() }) {
			code.setText(bad);
			pairing.findViewById(R.id.btn_submit).performClick();
			waitForAlert("匹配失败");
			ShadowAlertDialog.reset();
		}
		code.setText(standin.SetTopBox.pairingCode());
		// Idling lets the layout pass run, so getWidth below returns the laid-out width instead of
		// zero.
		shadowOf(Looper.getMainLooper()).idle();
		float widest = 0; // the field holds any 8-character code
		for (char c : "0123456789abcdefABCDEF".toCharArray())
			widest = Math.max(widest, code.getPaint().measureText(String.valueOf(c)));
		// The widest single hex glyph times 8 gives the worst-case width of a code. It must fit
		// between the compound paddings: if the widest glyph measures 20 px, the content area
		// needs at least 160 px.
		assertTrue(8 * widest <= code.getWidth() - code.getCompoundPaddingLeft() - code.getCompoundPaddingRight());
		pairing.findViewById(R.id.btn_submit).performClick();
		// A correct code gives the success alert and closes the dialog.
		waitForAlert("匹配成功");
		assertFalse(pairing.isShowing());
		// the tab is restarted paired: the controller's pages come up
		waitFor(() -> host.controller().getSupportFragmentManager().findFragmentByTag(ControllerActivity.DEFAULTFALG) instanceof DefaultControllerFragment);
		// A successful pairing leaves a key on the device stored under MyService.SHAREDNAME.
		assertNotNull(HelpUtil.sqlitdevice(app().getSharedPreferences(MyService.SHAREDNAME, 0)).getKey());
	}

	@Test
	public void handPairingWhenNoBoxIsFound() throws Exception {
		guideSeen();
		final TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
		// This test does not call discovered(), so the tab reports that no box was found and
		// offers manual pairing.
		waitForAlert("未找到机顶盒 可手动匹配");
		host.controller().findViewById(R.id.usersetting).performClick();
		Dialog pairing = ShadowDialog.getLatestDialog();
		// In the manual dialog the ip row (linearLayout4) is visible, so the address is typed in
		// by hand.
		assertEquals(View.VISIBLE, pairing.findViewById(R.id.linearLayout4).getVisibility());
		((EditText) pairing.findViewById(R.id.pairing_ip)).setText("127.0.0.1");
		EditText code = (EditText) pairing.findViewById(R.id.pairing_companionid);
		code.setText(wrongCode());
		pairing.findViewById(R.id.btn_submit).performClick();
		waitForAlert("匹配失败");
		code.setText(standin.SetTopBox.pairingCode());
		pairing.findViewById(R.id.btn_submit).performClick();
		waitForAlert("匹配成功");
		// Manual pairing records the device under the "userpair" preferences with a cid; the tab
		// then brings up its controller fragment.
		assertNotNull(HelpUtil.getdevicemessage(app().getSharedPreferences("userpair", 0)).getCid());
		waitFor(() -> host.controller().getSupportFragmentManager().findFragmentByTag(ControllerActivity.DEFAULTFALG) != null);
	}

	@Test
	public void pairingFromMyAccount() throws Exception {
		// PairingFragment is hosted in a plain FragmentActivity outside the tab. The looper is
		// idled so the transaction commits before its views are looked up.
		FragmentActivity account = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		account.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PairingFragment())
				.addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) account.findViewById(R.id.pairing_ip)).setText("127.0.0.1");
		EditText code = (EditText) account.findViewById(R.id.pairing_companionid);
		code.setText(wrongCode());
		account.findViewById(R.id.btn_submit).performClick();
		waitForAlert("匹配失败");
		code.setText(standin.SetTopBox.pairingCode());
		account.findViewById(R.id.btn_submit).performClick();
		waitForAlert("匹配成功");
		// Pairing from the account page also stores a key under "userpair".
		assertNotNull(HelpUtil.getdevicemessage(app().getSharedPreferences("userpair", 0)).getKey());
	}

	@Test
	public void pairingGuideShowsFourPagesAndCanBeTurnedOff() throws Exception {
		PairingGuideActivity guide = Robolectric.buildActivity(PairingGuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The guide has four pages. Ticking the checkbox on the last page writes status=true to
		// "shared_data" and finishes the guide.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) guide.findViewById(R.id.guide_checkbox)).setChecked(true);
		assertTrue(app().getSharedPreferences("shared_data", 0).getBoolean("status", false));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void screensNothingStartsWorkWhenStarted() throws Exception {
		discovered();
		AutoPairingActivity auto = Robolectric.buildActivity(AutoPairingActivity.class).setup().get();
		// AutoPairingActivity opens with the discovered box's address already filled in.
		assertEquals("127.0.0.1", ((EditText) auto.findViewById(R.id.pairing_ip)).getText().toString());
		EditText code = (EditText) auto.findViewById(R.id.pairing_companionid);
		code.setText("1234abcd");
		// Calling the listener directly simulates the field losing focus, with no real focus
		// change in the window; the code typed in shows the cidremind notice.
		code.getOnFocusChangeListener().onFocusChange(code, false);
		assertEquals(View.VISIBLE, auto.findViewById(R.id.cidremind).getVisibility());
		auto.findViewById(R.id.btn_cancel).performClick();
		assertTrue(auto.isFinishing());
		// After cancelling, the controller activity can still be built and set up without failing.
		assertNotNull(Robolectric.buildActivity(MyControllerActivity.class).setup().get());
	}

	private static String wrongCode() {
		// Returns a fixed 8-character code that is never the box's code. If the box's code happens
		// to equal the first value, the second is used instead.
		return "0BADC0DE".equals(standin.SetTopBox.pairingCode()) ? "0BADC0DF" : "0BADC0DE";
	}

	@Test
	public void aStoredBoxWhoseProbeFailsCountsAsUnbound() throws Exception {
		FrontEndApplication.mSQLiteHelper.insertdata(standin.SetTopBox.USN, "127.0.0.1"); // no cid or key: the probe throws
		discovered();
		// With the stored row and discovered(), the binding label of MyManagerActivity settles on
		// "未绑定" (unbound).
		MyManagerActivity tab = Robolectric.buildActivity(MyManagerActivity.class).setup().get();
		final TextView bind = (TextView) tab.findViewById(R.id.binding_device);
		waitFor(() -> "未绑定".equals(bind.getText().toString()));
		// Tapping the label opens PairingFragment in the content area; idling commits that
		// transaction.
		bind.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(page instanceof PairingFragment);
		// The flag is held in a one-element array so the anonymous task can set it from
		// onPostExecute.
		final boolean[] probed = new boolean[1];
		new AsyncTask<Void, Void, Void>() { // tasks run one after another: this one ends after the page's probe
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				probed[0] = true;
			}
		}.execute();
		waitFor(() -> probed[0]);
		// The same PairingFragment is still shown after the page's probe has ended, so the failed
		// probe did not replace it.
		assertSame(page, tab.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}
}
