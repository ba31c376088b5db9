/*
 * Reads, saves and deletes per-asset playback bookmarks on a server under url_vodstr, each call
 * first fetching a token from HttpUtil.httpgettokenForPersonelity. When no token comes back,
 * nothing is sent and the methods return "0" or status 0. The read methods pass responses through
 * readreponse, whose string codes "404", "0" and "error" callers must check before treating the
 * result as XML.
 */
package cn.com.mivoria.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class HttpPlayUtil {

	// 读取书签列表
	public static String LoadBookMarks(Context context, String url_vodstr)
			throws Exception {
		// Stays "0" when no token is available, the same value readreponse gives for an empty
		// list.
		String result = "0";
		String mdstoken = HttpUtil.httpgettokenForPersonelity(context);
		String url = url_vodstr + "user/bookmarks.xml";
		if (mdstoken != null) {
			HttpResponse httpResponse = HttpUtil.apachehttpget(url, mdstoken,
					6);
			result = readreponse(httpResponse);
		}
		return result;
	}

	// 获取某部影片书签
	public static String getBookMark(Context context, String assetid,
			String url_vodstr) throws Exception {
		String result = "0";
		String mdstoken = HttpUtil.httpgettokenForPersonelity(context);
		String url = url_vodstr + "user/bookmark/" + assetid + ".xml";
		if (mdstoken != null) {
			HttpResponse httpResponse = HttpUtil.apachehttpget(url, mdstoken,
					6);
			httpResponse.getStatusLine().getStatusCode();
			result = readreponse(httpResponse);
			// readreponse turns any non-200 status into "404", so a missing bookmark and a server
			// error both come back as null here; other codes pass through and only real XML
			// reaches the position parser.
			if (result.equals("404")) {
				result = null;
				return result;
			} else if (result.equals("null") || result.equals("0")
					|| result.equals("error")) {
				return result;
			} else {
				result = XMLAnalyse.parseBookMarkTime(result);
			}
		}
		return result;
	}

	// 保存书签位置
	public static int setBookMark(Context context, String assetid,
			String position, String url_vodstr) throws Exception {
		int status = 0;
		String mdstoken = HttpUtil.httpgettokenForPersonelity(context);
		// The position travels as a query parameter; the POST carries only the token header and no
		// body.
		String url = url_vodstr + "user/bookmark/" + assetid + "?position="
				+ position;
		if (mdstoken != null) {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("x-mstv-mds-token", mdstoken);
			httpPost.addHeader("Content-Type", "text/xml");
			HttpResponse httpResponse = HttpUtil.setHttpParams().execute(httpPost);
			// Returns the raw HTTP status, or 0 when no token was obtained.
			status = httpResponse.getStatusLine().getStatusCode();
		}
		return status;
	}

	/**
	 * 删除某个书签（DELETE）
	 * **/
	public static int deleteBookMark(Context context, String assetid,
			String url_vodstr) throws Exception {
		String mdstoken = HttpUtil.httpgettokenForPersonelity(context);
		String url = url_vodstr + "user/bookmark/" + assetid;
		int statuscode = 0;
		if (mdstoken != null) {
			HttpResponse httpResponse = HttpUtil.apachehttpdelete(url, mdstoken);
			statuscode = httpResponse.getStatusLine().getStatusCode();
		}
		return statuscode;
	}

	/**
	 * 删除所有书签（DELETE） return http status code
	 * **/
	public static int DeleteAllBookmarks(Context context, String url_vodstr)
			throws Exception {
		String mdstoken = HttpUtil.httpgettokenForPersonelity(context);
		String url = url_vodstr + "user/bookmarks";
		int statuscode = 0;
		if (mdstoken != null) {
			HttpResponse httpResponse = HttpUtil.apachehttpdelete(url, mdstoken);
			statuscode = httpResponse.getStatusLine().getStatusCode();
		}
		return statuscode;
	}

	// reponse analysis
	public static String readreponse(HttpResponse httpResponse) {
		String result = null;
		try {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				StringBuffer temp = new StringBuffer();
				String line = reader.readLine();
				while (line != null) {
					temp.append(line);
					line = reader.readLine();
				}
				reader.close();
				result = temp.toString();
				if (Pattern.matches(".*TotalCount=\"0\".*", result)) {
					result = "0";
				}
			} else {
				result = "404";
				return result;
			}
		} catch (Exception e) {
			Log.e("http  xml  stream analyze wrong",
					Log.getStackTraceString(e));
			result = "error";
		}
		return result;
	}

}
