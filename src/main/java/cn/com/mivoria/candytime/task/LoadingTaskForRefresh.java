/*
 * Runs one pull-down refresh of the home page. The background step loads the manual
 * recommendations, the on-demand recommendations and the newest catalog items one after another
 * into fields. The UI step then hands each non-null result to its activity update method. A single
 * toast reports any missing result, and the pull-down view is finished with the refresh time even
 * when all three loads failed.
 */
package cn.com.mivoria.candytime.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.GuidAssetsActivtiy;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.ixsavo.entities.VODReCommendSub;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.ksoap2.serialization.SoapObject;

/**
 * 同时调用获取人工推荐和点播推荐以及今日最新的内容，用于异步下拉刷新
 */
public class LoadingTaskForRefresh extends AsyncTask<Void, Void, String> {

	private GuidAssetsActivtiy mActivity;
	private SoapObject customRM;
	/**
	 * JSON text of the on-demand recommendation list, taken from the network or from the cache.
	 */
	private String vodRM;
	private String todayNew;
	/**
	 * Starts true and is cleared by any null result. A task instance runs only once, so the flag
	 * is never reset.
	 */
	private boolean updateSuccess = true;

	public LoadingTaskForRefresh(GuidAssetsActivtiy activity) {
		this.mActivity = activity;

	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Each result is checked on its own, so one missing result does not stop the other two
			// updates.
			if (customRM != null) {
				mActivity.updateCustomRM(customRM);
			} else {
				updateSuccess = false;
			}
			if (vodRM != null) {
				mActivity.updateVODRM(vodRM);
			} else {
				updateSuccess = false;
			}
			if (todayNew != null) {
				mActivity.updateTodayNew(todayNew);
			} else {
				updateSuccess = false;
			}

			if (!updateSuccess) {
				Toast.makeText(mActivity, "下拉更新失败，请稍后尝试", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Log.e("LoadingTaskForRefresh", Log.getStackTraceString(e));
		}
		
		// The header shows the time of this refresh in "MM-dd HH:mm" form.
		mActivity.lastRefreshDate=new Date();
		SimpleDateFormat simpledateformat=new SimpleDateFormat("MM-dd HH:mm"); 
    	String date=simpledateformat.format(mActivity.lastRefreshDate);
    	mActivity.mPullDownScrollView.finishRefresh("更新于:"+date);
		
	}

	@Override
	protected String doInBackground(Void... args) {
		customRM = loadCustomRM();
		vodRM = loadVODRM();
		todayNew = loadTodayNew();
		// The return value is not used. The results travel in the three fields, which are written
		// here and read in onPostExecute.
		return "success";
	}

	private String loadTodayNew() {
		try {
			String resultstr = null;
			String token;
			token = HttpUtil.httpgettoken(mActivity);
			// Same request as LoadingGuidTask: the first 18 items of catalog id 2020. A missing
			// token, a non-200 status or an exception gives null.
			if (token != null) {
				int skip = 0;
				int top = 18;
				String request = mActivity.getString(R.string.urlstring_vod)
						+ "catalog/items.xml?id=2020&$skip=" + skip + "&$top="
						+ top;
				HttpResponse vodresult = HttpUtil.apachehttpget(request, token,
						6);
				StatusLine statusLine = vodresult.getStatusLine();
				int statuscode = statusLine.getStatusCode();
				if (statuscode == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(vodresult.getEntity()
									.getContent()));
					StringBuffer ss = new StringBuffer();
					String read = "";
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

	private SoapObject loadCustomRM() {
		SoapObject so;
		try {
			so = HttpUtil.SOAPRequest(mActivity.getString(R.string.wsdl),
					"GetAllActivityPerformanceRecommendProject",
					mActivity.getString(R.string.customrecommend));
		} catch (Exception e) {
			Log.e(LoadingCustomRMTask.class.getName(), Log.getStackTraceString(e));
			so = null;
		}
		return so;
	}

	private String loadVODRM() {
		String data = null;
		try {
			String json = null;
			String token = HttpUtil.httpgettoken(mActivity.getString(R.string.origurl),
					mActivity.getString(R.string.tokenurl)); // 获取token

			// A null token or the text "timeout" skips the SOAP call and gives null.
			if (null != token && !"timeout".equals(token)) { 
				json = vodloadxml();

			}
			data = json;
		} catch (Exception e) {
			Log.e(LoadingVODRMTask.class.getName(), Log.getStackTraceString(e));
			data = null;
		}
		return data;
	}

	

	/**
	 * 获取点播推荐并写入缓存，出错时返回null
	 */
	private String vodloadxml() {
		// The cached JSON is the fallback. It is returned unchanged when the call gives no SOAP
		// object, and it is replaced and rewritten when the call succeeds. Only an exception
		// yields null.
		String cachestr = ConfigCache.getUrlCache("vodloading");
		try {
			SoapObject so;

			so = HttpUtil.SOAPRequest(mActivity.getString(R.string.wsdl),
					"GetAllActivityVodRecommendProject",
					mActivity.getString(R.string.vodrecommend)); // 获取soap
			if (null != so) {
				// 解析soap对象
				List<VODReCommendSub> list = SOAPAnalyse.vodsubanalyse(so);
				// 转换为json
				Gson gson = new Gson();
				String jsonstr = gson.toJson(list);
				cachestr = jsonstr;
				ConfigCache.setUrlCache(jsonstr, "vodloading");
			}

		} catch (Exception e) {
			cachestr = null;
		}
		return cachestr;
	}

}
