/*
 * Fetches the manually recommended content with a SOAP call on a background thread. The result
 * goes to the activity's updateCustomRM, or a toast is shown if every try failed.
 */
package cn.com.mivoria.candytime.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.GuidAssetsActivtiy;
import cn.com.mivoria.util.HttpUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * 调用webservice获取人工推荐的内容
 * 
 */
public class LoadingCustomRMTask extends AsyncTask<Void, Void, SoapObject> {

	private GuidAssetsActivtiy mActivity;

	public LoadingCustomRMTask(GuidAssetsActivtiy activity) {
		this.mActivity = activity;

	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if (result != null) {
			mActivity.updateCustomRM(result);
		} else
			Toast.makeText(mActivity, "主页更新失败，稍后请尝试下拉刷新", Toast.LENGTH_SHORT)
					.show();
		
	}

	@Override
	protected SoapObject doInBackground(Void... params) {
		SoapObject data = loadData();
		// 如果返回的为空，最多再调用四次
		int i = 0;
		while (i < 4 && data == null) {
			data = loadData();
			i++;
		}
		return data;
	}

	/**
	 * Turns any exception into null, so the retry loop in doInBackground covers both call errors
	 * and empty results. At most five calls run in all.
	 */
	private SoapObject loadData() {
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

}
