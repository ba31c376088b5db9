/*
 * Gathers static helpers that keep no state beyond constants. Stored objects go into
 * SharedPreferences as Java serialization wrapped in Base64 under a key. encodedevicemessage
 * writes them, and decode, behind the typed getters, reads them back, returning null for an absent
 * key. Schedule times arrive as UTC text, are parsed by parseutc with the zone set to UTC, and are
 * formatted back in the device's zone. The title helpers all end in subtitle.
 */
package cn.com.mivoria.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.UserEntity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.widget.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: network state, loading dialogs, schedule dates and UTC times, the user and
 * the set-top box stored serialized (Base64) in SharedPreferences, title and text helpers.
 */
public class HelpUtil {
	/** Key of the device stored by the two-argument encodedevicemessage. */
	private static final String PAIRED_DEVICE = "userpair";
	private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String DAY_PATTERN = "yyyy-MM-dd";
	/**
	 * Character count at which setheadertitle cuts a header.
	 */
	private static final int HEADER_LENGTH = 10;

	public static boolean checkwifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network or when the active one is mobile rather
		// than Wi-Fi.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static Dialog getDialogInstance(Context context) {
		return getDialogInstance(context, context.getString(R.string.loading));
	}

	public static Dialog getDialogInstance(Context context, String text) {
		return new LoadingDialog(context, R.style.MyThemeDialog, text);
	}

	// ---- serialized objects in SharedPreferences ----

	public static void encodedevicemessage(Object object,
			SharedPreferences sp, String key) throws IOException {
		// The object must be Serializable. Base64 without line breaks fits the bytes into one
		// preference string, and commit writes it before returning.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		oos.close();
		sp.edit().putString(key,
				Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP))
				.commit();
	}

	public static void encodedevicemessage(CompanionDevice device,
			SharedPreferences sp) throws IOException {
		encodedevicemessage(device, sp, PAIRED_DEVICE);
	}

	private static Object decode(SharedPreferences sp, String key)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		// An absent key gives null rather than an exception. Corrupt text makes Base64 or the
		// stream throw.
		String text = sp.getString(key, null);
		if (text == null) {
			return null;
		}
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
				Base64.decode(text, Base64.NO_WRAP)));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	public static UserEntity getUserEntity(SharedPreferences sp, String key)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		// The cast throws if the key holds an object of another class.
		return (UserEntity) decode(sp, key);
	}

	public static CompanionDevice getdevicemessage(SharedPreferences sp)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		return getdevicemessage(sp, PAIRED_DEVICE);
	}

	public static CompanionDevice getdevicemessage(SharedPreferences sp,
			String key) throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		return (CompanionDevice) decode(sp, key);
	}

	/**
	 * The box found on the network ("tempdevice") when it is also paired: its pairing row gives
	 * cid and key. Null when either is missing.
	 */
	public static CompanionDevice sqlitdevice(SharedPreferences sp)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		CompanionDevice temp = getdevicemessage(sp, "tempdevice");
		if (temp == null || temp.getUsn() == null) {
			return null;
		}
		// The row is found by the discovered box's usn. The discovered IP wins, and the row's ip
		// is used only when discovery gave none.
		Cursor cursor = FrontEndApplication.mSQLiteHelper.select(temp.getUsn());
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			CompanionDevice device = new CompanionDevice();
			device.setUsn(temp.getUsn());
			device.setIp(temp.getIp() != null ? temp.getIp() : cursor
					.getString(cursor.getColumnIndex("ip")));
			device.setCid(cursor.getString(cursor.getColumnIndex("cid")));
			device.setKey(cursor.getString(cursor.getColumnIndex("key")));
			return device;
		} finally {
			// The cursor is closed in every case, including the early null return.
			cursor.close();
		}
	}

	public static int isexist(SharedPreferences sp, String key) {
		// Returns 1 or 0, not a boolean.
		return sp.contains(key) ? 1 : 0;
	}

	// ---- files ----

	public static String readTextFile(File file) throws IOException {
		// Reads the whole file into memory. Decoding happens only after all bytes are in, so a
		// UTF-8 character split across two reads still decodes correctly.
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeTextFile(File file, String text) throws IOException {
		// Opening without append truncates an existing file before writing.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	// ---- schedule days and UTC times ----

	/**
	 * Day pages 1..7, page 2 being today. A page's day is queried in UTC from 16:00 of the day
	 * before, so this returns the day before the page's day (today + index - 3).
	 */
	public static String getWeekDate(int index) {
		Calendar calendar = Calendar.getInstance();
		// For example, if today is the 10th, index 2 gives the 9th and index 7 gives the 14th.
		calendar.add(Calendar.DAY_OF_MONTH, index - 3);
		return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(calendar
				.getTime());
	}

	/** The day after the given yyyy-MM-dd day. */
	public static String endMonthDate(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
		Calendar calendar = Calendar.getInstance();
		// Calendar carries over month and year ends, so the last day of a month gives the first of
		// the next.
		calendar.setTime(format.parse(date));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return format.format(calendar.getTime());
	}

	/** Week-day names of the 7 day pages (page 2 is today); week holds Sunday to Saturday. */
	public static String[] arrayweekdays(String[] week) {
		String[] days = new String[7];
		Calendar calendar = Calendar.getInstance();
		// Starts one day back because page 1 is yesterday. DAY_OF_WEEK runs from 1 for Sunday to
		// 7, so subtracting 1 indexes the week array; if today is Wednesday, days[0] is week[2].
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		for (int i = 0; i < 7; i++) {
			days[i] = week[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/** Epoch ms of a UTC time such as 2014-05-01T16:00:00Z (a fraction of seconds is ignored). */
	public static long utctolong(String utc) throws ParseException {
		return parseutc(utc).getTime();
	}

	private static Date parseutc(String utc) throws ParseException {
		if (utc == null) {
			// A null value becomes a ParseException at offset 0, so callers handle a single
			// exception type.
			throw new ParseException("null", 0);
		}
		SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
		// The pattern has no zone letter, so the zone must be set here or the text would be read
		// as local time. Parsing stops after the seconds, and a trailing Z or fraction is ignored.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(utc);
	}

	/** Local clock time (HH:mm) of a UTC time. */
	public static String gettime(String utc) throws ParseException {
		// Formats in the default zone: 16:00 UTC on a UTC+8 device gives "00:00".
		return new SimpleDateFormat("HH:mm", Locale.US).format(parseutc(utc));
	}

	/** Local date (yyyy-MM-dd) of a UTC time. */
	public static String utctransform(String utc) throws ParseException {
		return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(parseutc(utc));
	}

	/** Parses a UTC time with the given pattern. */
	public static Date isotimetransform(String text, String pattern)
			throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(text);
	}

	/** Formats the date in local time with the given pattern. */
	public static String isotimetransform(String text, Date date, String pattern)
			throws ParseException {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Bookmark position (hh:mm:ss[.fffffff], or seconds) in ms; "0", "null" or "error" give 0. */
	public static long getplayposition(String position) {
		if (position == null) {
			return 0;
		}
		// Drops any fraction, then splits the rest on colons. "01:02:03.5000000" gives the parts
		// 01, 02 and 03.
		String[] parts = position.trim().split("\\.")[0].split(":");
		long seconds = 0;
		try {
			for (String part : parts) {
				// Each part shifts the previous total by 60: 1, then 62, then 3723 seconds,
				// returned as 3723000 ms. A bare "90" gives 90000. Any non-numeric part such as
				// "null" returns 0.
				seconds = seconds * 60 + Long.parseLong(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds * 1000;
	}

	// ---- titles and text ----

	public static String subtitle(String text, int length) {
		// The length counts chars, and the "..." makes a cut result three longer than length. Null
		// and short text come back unchanged.
		if (text == null || text.length() <= length) {
			return text;
		}
		return text.substring(0, length) + "...";
	}

	public static String settextviewcotent(String text, int length) {
		return subtitle(text, length);
	}

	public static String setheadertitle(String title) {
		return subtitle(title, HEADER_LENGTH);
	}

	/** Header of a category: the last part of its '/' path. */
	public static String gettitle(String title) {
		if (title == null) {
			return null;
		}
		// split drops trailing empty strings, so "a/b/" gives "b". A title of only slashes splits
		// to an empty array, and the whole title is kept.
		String[] parts = title.split("/");
		return setheadertitle(parts.length == 0 ? title : parts[parts.length - 1]);
	}

	public static boolean iscontanted(String[] values, String key) {
		// Exact, case-sensitive match. A null key gives false.
		for (String value : values) {
			if (value.equals(key)) {
				return true;
			}
		}
		return false;
	}

	// ---- views ----

	public static int getphonewidth(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static View createtabView(Context context, int layoutId,
			TabWidget parent, int drawableId) {
		// Passing the parent while not attaching gives the view layout params of the parent's type
		// but leaves adding it to the caller.
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setBackgroundResource(drawableId);
		return view;
	}

	public static void setTabWidgetTitle(TabWidget tabWidget, int textSize,
			int color) {
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// A tab whose indicator has no android.R.id.title TextView is skipped. setTextSize
			// takes the size in sp.
			View title = tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (title instanceof TextView) {
				((TextView) title).setTextSize(textSize);
				((TextView) title).setTextColor(color);
			}
		}
	}

	public static Bitmap initialize(Resources resources, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(resources, resId, opts);
	}
}
