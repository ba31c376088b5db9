/*
 * Loads the newest catalog items as raw XML text for the activity. The progress dialog opens
 * before the work, then a token is fetched and items are requested with it. After the dialog
 * closes, the reply body goes to updateTodayNew, or a toast is shown when the result is null.
 */
package cn.com.mivoria.candytime.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.GuidAssetsActivtiy;
import cn.com.mivoria.util.HttpUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class LoadingGuidTask extends AsyncTask<Void, Void, String> {

	private GuidAssetsActivtiy mActivity;

	public LoadingGuidTask(GuidAssetsActivtiy activity) {
		this.mActivity = activity;

	}

	@Override
	protected void onPreExecute() {

		
		mActivity.dialog.show();

		

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			
			mActivity.dialog.dismiss();
			if (null == result) {
				Toast.makeText(mActivity, "主页更新失败，稍后请尝试下拉刷新", Toast.LENGTH_SHORT).show();
			} else {
				mActivity.updateTodayNew(result);
			}
		} catch (Exception e) {
			Log.e("LoadingGuidTask", Log.getStackTraceString(e));
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			String resultstr = null;
			String token;
			token = HttpUtil.httpgettoken(mActivity);
			// A missing token, a status other than 200 or any exception all give null, which
			// onPostExecute reports with a toast.
			if (token != null) {
				int skip = 0;
				// The request asks for the first 18 items of catalog id 2020.
				int top = 18;
				String request = mActivity.getString(R.string.urlstring_vod)
						+ "catalog/items.xml?id=2020&$skip=" + skip + "&$top="
						+ top;
				HttpResponse vodresult = HttpUtil.apachehttpget(request, token, 6);
				StatusLine statusLine = vodresult.getStatusLine();
				int statuscode = statusLine.getStatusCode();
				if (statuscode == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(vodresult.getEntity()
									.getContent()));
					StringBuffer ss = new StringBuffer();
					String read = "";
					// The body is rebuilt line by line, and each line ends in "\r\n" whatever
					// break it had in the reply.
					for (read = reader.readLine(); read != null; read = reader
							.readLine()) {
						ss.append(read + "\r\n");
					}
					reader.close();
					resultstr = ss.toString();
				}
			}
			return resultstr;
		} catch (Exception e) {
			Log.e(LoadingGuidTask.class.getName(), Log.getStackTraceString(e));
			return null;
		}
	}

}
