/*
 * Checks that HelpUtil stores users and devices in SharedPreferences and reads them back, and that
 * it turns schedule pages, dates and UTC strings into local values. The first test works on three
 * named preference stores and one database row. For a device found on the network, the pairing
 * data is put together from both the preferences and that row. The second test sets the default
 * zone to UTC+8 so that every local day and clock value below is fixed, and the @After method puts
 * the zone back.
 */
package cn.com.mivoria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.UserEntity;
import cn.com.mivoria.candytime.application.FrontEndApplication;

/** The user and the box kept in SharedPreferences, the schedule's days and UTC times. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HelpUtilTest {
	/**
	 * Captured when each test instance is built, before any test changes the default, so the zone
	 * that restoreZone puts back is the one the JVM started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// TimeZone.setDefault is JVM-wide, so without this step later tests in the same run would
		// still see Asia/Shanghai.
		TimeZone.setDefault(zone);
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE, and asking again for the same name reaches the same store, which
		// is why a fresh prefs("custom") call can read back what was written earlier.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void userAndDeviceSurvivePreferences() throws Exception {
		SharedPreferences custom = prefs("custom");
		// An empty store gives null rather than an empty entity.
		assertNull(HelpUtil.getUserEntity(custom, "userentity"));
		UserEntity user = new UserEntity("13800000000", "pw");
		HelpUtil.encodedevicemessage(user, custom, "userentity");
		assertEquals("13800000000", HelpUtil.getUserEntity(prefs("custom"), "userentity").getUsername());

		SharedPreferences userpair = prefs("userpair");
		assertNull(HelpUtil.getdevicemessage(userpair));
		CompanionDevice paired = new CompanionDevice();
		paired.setIp("127.0.0.1");
		paired.setKey("k1");
		HelpUtil.encodedevicemessage(paired, userpair);
		assertEquals("k1", HelpUtil.getdevicemessage(userpair).getKey());

		// the box found on the network counts as paired only with its pairing row
		SharedPreferences pairparams = prefs("pairparams");
		// isexist gives 0 before the tempdevice key is written and 1 after it.
		assertEquals(0, HelpUtil.isexist(pairparams, "tempdevice"));
		CompanionDevice found = new CompanionDevice();
		found.setUsn("0a1b2c3d-0000-1111-2222-333344445555");
		found.setIp("127.0.0.1");
		HelpUtil.encodedevicemessage(found, pairparams, "tempdevice");
		assertEquals(1, HelpUtil.isexist(pairparams, "tempdevice"));
		assertEquals("127.0.0.1", HelpUtil.getdevicemessage(pairparams, "tempdevice").getIp());
		// With the device only in preferences and no database row for its usn, sqlitdevice gives
		// null.
		assertNull(HelpUtil.sqlitdevice(pairparams));
		ContentValues row = new ContentValues();
		row.put("usn", found.getUsn());
		row.put("ip", "127.0.0.9");
		row.put("cid", "c7");
		row.put("key", "k7");
		FrontEndApplication.mSQLiteHelper.insertdata(row);
		CompanionDevice device = HelpUtil.sqlitdevice(pairparams);
		assertEquals("127.0.0.1", device.getIp());
		assertEquals("c7", device.getCid());
		assertEquals("k7", device.getKey());
	}

	@Test
	public void scheduleDaysAndUtcTimes() throws Exception {
		// Asia/Shanghai is UTC+8 with no daylight saving, so the day edges used below stay at
		// 16:00Z.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		String today = day.format(cal.getTime());
		// cal now holds yesterday's local date, which page 2 is expected to report.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		// page 2 is today; its UTC+8 day starts at 16:00Z of the day before
		assertEquals(day.format(cal.getTime()), HelpUtil.getWeekDate(2));
		// endMonthDate moves a yyyy-MM-dd string on by one day, so yesterday plus one gives today.
		assertEquals(today, HelpUtil.endMonthDate(HelpUtil.getWeekDate(2)));
		assertEquals(today, HelpUtil.getWeekDate(3));
		// The next three checks cover a year rollover, the leap day of 2016 and the step from that
		// leap day into March.
		assertEquals("2015-01-01", HelpUtil.endMonthDate("2014-12-31"));
		assertEquals("2016-02-29", HelpUtil.endMonthDate("2016-02-28"));
		assertEquals("2016-03-01", HelpUtil.endMonthDate("2016-02-29"));
		String[] week = { "日", "一", "二", "三", "四", "五", "六" };
		String[] pages = HelpUtil.arrayweekdays(week);
		// DAY_OF_WEEK counts Sunday as 1, so subtracting 1 indexes the Sunday-first array, and
		// page 1 must hold today's name.
		assertEquals(week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], pages[1]);
		assertEquals(7, pages.length);

		// 2014-05-01T00:00Z is 1398902400 s, and adding 16 h (57600 s) gives 1398960000 s, which
		// is midnight of 2 May in UTC+8.
		assertEquals(1398960000000L, HelpUtil.utctolong("2014-05-01T16:00:00Z"));
		// gettime shows local HH:mm, so 16:00Z becomes 00:00 in UTC+8.
		assertEquals("00:00", HelpUtil.gettime("2014-05-01T16:00:00Z"));
		assertEquals("2014-05-02", HelpUtil.utctransform("2014-05-01T16:00:00Z"));
		// One second before 16:00Z is still 23:59:59 on 1 May in local time, so the date does not
		// roll over.
		assertEquals("2014-05-01", HelpUtil.utctransform("2014-05-01T15:59:59Z"));
		assertEquals(1398960000000L, HelpUtil.isotimetransform("2014-05-01T16:00:00Z",
				"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		try {
			// Text that does not fit the ISO pattern must throw ParseException, and reaching the
			// next line fails the test.
			HelpUtil.utctolong("yesterday");
			throw new AssertionError("no ParseException");
		} catch (java.text.ParseException expected) {
		}

		// The HH:mm:ss value 01:02:03 is 3600 + 120 + 3 = 3723 s, which is 3723000 ms.
		assertEquals(3723000L, HelpUtil.getplayposition("01:02:03"));
		// A value without colons and a non-numeric value both give 0 rather than an exception.
		assertEquals(0L, HelpUtil.getplayposition("0"));
		assertEquals(0L, HelpUtil.getplayposition("error"));
	}
}
