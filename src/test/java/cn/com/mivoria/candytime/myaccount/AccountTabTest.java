/*
 * Drives the account screens end to end under Robolectric against a back end started once for the
 * class. Each test builds an activity, types into its fields and clicks, then waits through the
 * shared helpers for the alert, toast or started intent that follows. Results are checked on
 * screen and in the "custom" preferences, where the signed-in user is kept under "userentity". The
 * account page reads that entry, so storing or clearing it decides whether a tab opens on the
 * login form or the account page. Alerts are matched by message text and cleared as they are
 * taken, so each test must take them in the order the app shows them.
 */
package cn.com.mivoria.candytime.myaccount;

import static cn.com.mivoria.candytime.myaccount.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixsavo.entities.UserEntity;
import cn.com.mivoria.candytime.ActivityLoginChange;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.accountactivity.*;
import cn.com.mivoria.candytime.activity.MyManagerActivity;
import cn.com.mivoria.candytime.activity.SettingButtonActivity;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The account tab: login, registration, passwords, mode switch and the account page's rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
	@BeforeClass
	public static void backEnd() {
		// Runs once before any test, because every login, registration, password and mode request
		// in this class goes to this back end.
		standin.BackEnd.start();
	}

	@Test
	public void loginFromTheAccountTabShowsTheUser() throws Exception {
		// No user is stored yet, so the tab opens on its login form and the account name row is
		// not shown.
		MyManagerActivity tab = Robolectric.buildActivity(MyManagerActivity.class).setup().get();
		assertFalse(tab.findViewById(R.id.account_username).isShown());
		// A password with no username gets the username alert, so the username check runs before
		// the password check.
		type(tab, R.id.passwrod, "123456");
		tab.findViewById(R.id.submit).performClick();
		alert("用户名不能为空！");
		type(tab, R.id.username, "zhangwei");
		// A single space gets the empty-password alert, so the password is judged blank after
		// trimming.
		type(tab, R.id.passwrod, " ");
		tab.findViewById(R.id.submit).performClick();
		alert("密码不能为空！");
		type(tab, R.id.passwrod, "654321");
		tab.findViewById(R.id.submit).performClick();
		alert("用户名或密码错误");
		type(tab, R.id.passwrod, "123456");
		tab.findViewById(R.id.submit).performClick();
		// Confirming the success alert swaps the login form for the account page, which is why the
		// submit button is gone afterwards.
		yes(alert("登录成功,该手机成功绑定了用户名 zhangwei"));
		assertNull(tab.findViewById(R.id.submit));
		TextView name = (TextView) tab.findViewById(R.id.account_username);
		assertTrue(name.isShown());
		assertEquals("账号:zhangwei", name.getText().toString());
		// The login stores the user together with its SSO token, whose external account id is
		// checked here, and also caches an MDS token in the same preferences.
		SharedPreferences custom = tab.getSharedPreferences("custom", 0);
		assertEquals("A1001", HelpUtil.getUserEntity(custom, "userentity").getSsotoken().getAccountExternalId());
		assertNotNull(ConfigCache.getUrlCache(custom, "mdstoken"));
	}

	/** Going to the background and a recreation (rotation) keep one page of each kind. */
	@Test
	public void accountScreensPauseAndRecreateWithOnePageEach() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// A dynamic proxy records the name of every lifecycle callback in order without
		// implementing each method; returning null is fine because every callback returns void.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
				Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
						(proxy, method, args) -> {
							seen.add(method.getName());
							return null;
						}));
		ActivityController<MyManagerActivity> tab = Robolectric.buildActivity(MyManagerActivity.class).setup().pause();
		// Only callbacks after the last resume count: pause() alone must report a pause but no
		// stop.
		List<String> sinceResumed = seen.subList(seen.lastIndexOf("onActivityResumed"), seen.size());
		assertTrue(sinceResumed.toString(), sinceResumed.contains("onActivityPaused") && !sinceResumed.contains("onActivityStopped"));
		// After recreation the restored fragments are counted, so a page added a second time on
		// restore would show up as a count of 2.
		tab.resume().recreate();
		assertEquals(1, pages(tab.get(), ManagementFragment.class));
		assertEquals(1, pages(tab.get(), LoginFragment.class));
		assertEquals(2, tab.get().getSupportFragmentManager().getBackStackEntryCount());
		// The login-change screen is held to the same rule, with one login page and one back stack
		// entry after recreation.
		ActivityLoginChange change = Robolectric.buildActivity(ActivityLoginChange.class).setup().recreate().get();
		assertEquals(1, pages(change, LoginFragment.class));
		assertEquals(1, change.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Counts the activity's fragments that are instances of kind, subclasses included, and returns
	 * 0 when none match.
	 */
	private static int pages(FragmentActivity a, Class<?> kind) {
		int n = 0;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (kind.isInstance(f))
				n++;
		return n;
	}

	@Test
	public void loginActivityStoresTheUserAndFinishes() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, "zhangwei");
		type(login, R.id.passwrod, "123456");
		login.findViewById(R.id.submit).performClick();
		yes(alert("登录成功,该手机成功绑定了用户名 zhangwei"));
		// Once the success alert is confirmed, this standalone login screen finishes and leaves
		// the user stored under "userentity".
		assertTrue(login.isFinishing());
		assertEquals("zhangwei", HelpUtil.getUserEntity(login.getSharedPreferences("custom", 0), "userentity").getUsername());
	}

	@Test
	public void registerFromTheLoginPage() throws Exception {
		MyManagerActivity tab = Robolectric.buildActivity(MyManagerActivity.class).setup().get();
		tab.findViewById(R.id.btn_zhuce).performClick();
		// The click only schedules the fragment transaction, so the looper must run before the
		// registration page can be found in android.R.id.content.
		idle();
		View page = tab.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		// Appending the last five digits of nanoTime (for example h9user42137) gives each run a
		// fresh name of 6 to 11 characters, within the 6 to 16 rule, so the success row never hits
		// a name that is already registered.
		String user = "h9user" + System.nanoTime() % 100000;
		// Each row holds username, password, confirmation, phone, ID card and the expected alert
		// text: a name too short, a mismatched confirmation, an ID with no customer record, then a
		// matching phone and ID that succeed.
		String[][] tries = {
				{ "abc", "secret1", "secret1", "13711112222", "110101199001010099", "用户名长度应该介于6~16字符之间" },
				{ user, "secret1", "secret2", "13711112222", "110101199001010099", "密码和确认密码不一致" },
				{ user, "secret1", "secret1", "13711112222", "110101199001010099", "无客户资料" },
				{ user, "secret1", "secret1", "13700000003", "110101199001010033", "注册成功" } };
		// Field ids in the same order as the first five columns of each row; every row is typed
		// into the same page.
		int[] fields = { R.id.username, R.id.passwrod, R.id.currentpasswrod, R.id.phonenumber, R.id.Icard };
		for (String[] t : tries) {
			for (int i = 0; i < fields.length; i++)
				((EditText) page.findViewById(fields[i])).setText(t[i]);
			page.findViewById(R.id.submit).performClick();
			AlertDialog shown = alert(t[5]);
			// The no-record alert reveals the name and address fields; they are filled before
			// confirming and stay filled for the final row.
			if (t[5].equals("无客户资料")) {
				assertTrue(page.findViewById(R.id.ed_resultname).isShown());
				((EditText) page.findViewById(R.id.ed_resultname)).setText("王小明");
				((EditText) page.findViewById(R.id.ed_address)).setText("北京");
			}
			yes(shown);
		}
		// After the success alert the registration page is detached from its parent, which shows
		// that the page was removed.
		assertNull(page.getParent());
	}

	@Test
	public void accountPageRowsAndLogout() throws Exception {
		SharedPreferences custom = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("custom", 0);
		// Storing the user before the activity is built makes the tab open straight on the account
		// page.
		HelpUtil.encodedevicemessage(new UserEntity("zhangwei", "123456"), custom, "userentity");
		MyManagerActivity tab = Robolectric.buildActivity(MyManagerActivity.class).setup().get();
		assertEquals("账号:zhangwei", ((TextView) tab.findViewById(R.id.account_username)).getText().toString());
		// Each row id is paired with the activity class its click must start; started() consumes
		// one intent per click, so each row is checked against its own start.
		Object[][] rows = { { R.id.change_device, CutoverDeviceActivity.class }, { R.id.modify_password, ModifyPasswordActivity.class },
				{ R.id.find_password, FindPasswordActivity.class }, { R.id.favorite_collect, FavoriteAssetActivity.class },
				{ R.id.breakpoint, ReplayRecordActivity.class }, { R.id.rentrecord, PurchaseActivity.class },
				{ R.id.channel_love, FavoriteChannelActivity.class }, { R.id.custom_controller, SettingButtonActivity.class } };
		for (Object[] row : rows) {
			tab.findViewById((Integer) row[0]).performClick();
			Intent next = started(tab);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
		}
		tab.findViewById(R.id.modify_password).performClick();
		// The password row hands the stored user to the next screen as a serializable "userentity"
		// extra.
		assertEquals("zhangwei", ((UserEntity) started(tab).getSerializableExtra("userentity")).getUsername());
		tab.findViewById(R.id.downloadRootableAppsTV).performClick();
		Intent browser = started(tab);
		// The download row starts a browser VIEW intent for a web address, not one of the app's
		// activities.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.tvportal.example/webservice/downloadapplication2.aspx", browser.getDataString());
		tab.findViewById(R.id.about_device).performClick();
		// The update check answers asynchronously, so the test polls until the up-to-date toast
		// appears.
		waitFor(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		com.umeng.update.UmengUpdateAgent.setUpdateListener(null); // static: later tests' checks stay theirs
		tab.findViewById(R.id.feedback).performClick();
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		tab.findViewById(R.id.share_to_friend).performClick();
		assertEquals("分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		tab.findViewById(R.id.change_controller).performClick();
		// The controller row stores its flag in the separate "customdata" preferences.
		assertTrue(tab.getSharedPreferences("customdata", 0).getBoolean("mSendAccessibilityEventViewClickedType", false));
		tab.findViewById(R.id.replaycontinue).performClick();
		// The continue-play row pushes a fragment page, and idling commits it before the page is
		// looked up.
		idle();
		View page = tab.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals("继续播放设置", ((TextView) page.findViewById(R.id.phone_title_text)).getText().toString());
		tab.findViewById(R.id.logout).performClick();
		yes(alert("是否注销账户"));
		// Confirming logout clears the stored user and brings back the login form on the same tab.
		assertNull(HelpUtil.getUserEntity(custom, "userentity"));
		assertTrue(tab.findViewById(R.id.submit).isShown());
		type(tab, R.id.username, "zhangwei");
		type(tab, R.id.passwrod, "123456");
		tab.findViewById(R.id.submit).performClick();
		yes(alert("登录成功,该手机成功绑定了用户名 zhangwei"));
		tab.findViewById(R.id.share_to_friend).performClick();
		// The share list is read after a second login on the same tab; equal list and set sizes
		// mean no item appears twice, and a list such as [a, b, a] gives 3 against 2 and fails,
		// printing the list.
		java.util.List<String> items = java.util.Arrays.asList(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).split("\n"));
		assertEquals(items.toString(), items.size(), new java.util.HashSet<String>(items).size());
	}

	@Test
	public void findAndChangePassword() throws Exception {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		find.findViewById(R.id.submit).performClick();
		alert("用户名不能为空");
		type(find, R.id.username, "zhangwei");
		type(find, R.id.phone_number, "13800000001");
		find.findViewById(R.id.submit).performClick();
		// The success alert shows the phone number masked to its first three and last four digits,
		// and the screen then finishes.
		yes(alert("密码已通过短信发送至138****0001"));
		assertTrue(find.isFinishing());

		// The confirmation differs in its last digit, so the mismatch alert comes before any
		// request; the confirmation is then corrected and resubmitted on the same screen.
		ModifyPasswordActivity modify = modify(new UserEntity("lina", "654321"), "654321", "654321", "654322");
		alert("密码和确认密码不一致");
		type(modify, R.id.currentnew_password, "654321");
		modify.findViewById(R.id.submit).performClick();
		yes(alert("密码修改成功"));
		assertTrue(modify.isFinishing());
		// no signed-in user: a refusal, no crash
		modify(null, "654321", "654321", "654321");
		alert("密码修改失败，请确认旧密码是否正确");
	}

	/**
	 * Builds the password screen with user as its "userentity" extra, which may be null, types the
	 * old, new and confirmation passwords and submits; the caller waits for the resulting alert.
	 */
	private static ModifyPasswordActivity modify(UserEntity user, String old, String nw, String confirm) {
		Intent intent = new Intent().putExtra("userentity", user);
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
		type(modify, R.id.old_password, old);
		type(modify, R.id.new_password, nw);
		type(modify, R.id.currentnew_password, confirm);
		modify.findViewById(R.id.submit).performClick();
		return modify;
	}

	@Test
	public void cutoverSwitchesTheAuthorisationMode() throws Exception {
		MyManagerActivity tab = login("zhangwei", "123456");
		tab.findViewById(R.id.change_device).performClick();
		// The cutover screen is launched with the exact intent the tab started, so it receives the
		// same user extra.
		final CutoverDeviceActivity cut = Robolectric.buildActivity(CutoverDeviceActivity.class, started(tab)).setup().get();
		final ListView list = (ListView) cut.findViewById(R.id.replay_asset_list);
		// The adapter is set only after the mode list has loaded asynchronously, so the test waits
		// for it before counting two modes.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) first.findViewById(R.id.textView1)).getText().toString().endsWith("(当前模式)"));
		// Choosing the mode marked current still asks for confirmation, and is refused afterwards.
		list.performItemClick(first, 0, 0);
		yes(alert("是否切换模式"));
		alert("不能切换当前的授权模式，请选择其他模式");
		// Choosing the other mode succeeds and rewrites the stored user with that mode's PCON and
		// account number.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		yes(alert("是否切换模式"));
		alert("模式切换成功");
		UserEntity stored = HelpUtil.getUserEntity(cut.getSharedPreferences("custom", 0), "userentity");
		assertEquals("8001234567", stored.getSsotoken().getPCON());
		assertEquals("A1002", stored.getAccountnumber());
		// without a signed-in user the list only fails to load
		Robolectric.buildActivity(CutoverDeviceActivity.class, new Intent().putExtra("userentity", (UserEntity) null)).setup();
		waitFor(() -> "加载权限列表失败，请返回重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateCheckAnsweredAfterTheAccountPageIsGone() throws Exception {
		ActivityController<MyManagerActivity> tab = Robolectric.buildActivity(MyManagerActivity.class).setup();
		tab.get().findViewById(R.id.about_device).performClick();
		// The update check started by the click is still pending when the activity is destroyed.
		tab.pause().stop().destroy();
		idle(); // the answer arrives now: no crash
	}
}
