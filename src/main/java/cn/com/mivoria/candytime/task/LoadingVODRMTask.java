/*
 * Fetches the on-demand recommendations as a JSON list, retrying up to four more times on null,
 * and passes them to updateVODRM. If every try gives null, it hides linearlayout1 and shows a
 * toast.
 */
package cn.com.mivoria.candytime.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.GuidAssetsActivtiy;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.ixsavo.entities.VODReCommendSub;

import com.google.gson.Gson;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取点播推荐的内容
 * 
 */
public class LoadingVODRMTask extends AsyncTask<Void, Void, String> {

	private GuidAssetsActivtiy mActivity;

	public LoadingVODRMTask(GuidAssetsActivtiy activity) {
		this.mActivity = activity;

	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (null == result) {
				mActivity.findViewById(R.id.linearlayout1).setVisibility(
						View.GONE);
				Toast.makeText(mActivity, "主页更新失败，稍后请尝试下拉刷新", Toast.LENGTH_SHORT).show();
			} else {
				mActivity.updateVODRM(result);
			}
		} catch (Exception e) {
			Log.e("LoadingVODRMTask", Log.getStackTraceString(e));
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// In the worst case this makes five loadData calls. Each is a token request, followed by a
		// SOAP call when the token is usable.
		String data = loadData();
		// 如果返回的为空，最多再调用四次
		int i = 0;
		while (i < 4 && data == null) {
			data = loadData();
			i++;
		}
		return data;
	}

	/**
	 * A missing token, the token text "timeout" or any exception gives null here, which triggers
	 * the next retry.
	 */
	private String loadData() {
		String data = null;
		try {
			String json = null;
			String token = HttpUtil.httpgettoken(mActivity.getString(R.string.origurl),
					mActivity.getString(R.string.tokenurl)); // 获取token

			if (null != token && !"timeout".equals(token)) { // 获取soap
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
		// Starts from the cached JSON, so a call that returns no SOAP object still yields what the
		// cache holds. A successful call converts the parsed list with Gson and replaces the cache
		// before returning.
		String cachestr = ConfigCache.getUrlCache("vodloading");
		try {
			SoapObject soap = HttpUtil.SOAPRequest(
					mActivity.getString(R.string.wsdl),
					"GetAllActivityVodRecommendProject",
					mActivity.getString(R.string.vodrecommend)); // 获取soap
			if (null != soap) {
				// 解析soap对象
				List<VODReCommendSub> list = SOAPAnalyse.vodsubanalyse(soap);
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
