/*
 * Shows the user's purchase list in a grid. On create it fetches the rentals reply from
 * HttpUtil.ListCurrentRentals on a background thread. Back on the UI thread it either shows a
 * reminder text or parses the reply as XML into PlayableItem entries for a PullAssetAdapter. The
 * assets list is shared by the task, the adapter and the click listener, so a grid position
 * indexes it directly.
 */
package cn.com.mivoria.candytime.accountactivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.candytime.adapter.PullAssetAdapter;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PurchaseActivity extends BaseActivity {
	private GridView purchaseview;
	private TextView remindview;
	private ListingResult<PlayableItem> listingresult;
	private ProgressBar progressbar;
	/**
	 * Recreated empty in onPreExecute, filled after parsing, and read by position when a cell is
	 * tapped.
	 */
	private List<PlayableItem> assets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_replay_asset_layout);
		purchaseview = (GridView) findViewById(R.id.replay_asset_list);
		progressbar = (ProgressBar) findViewById(R.id.progress_bar);
		remindview = (TextView) findViewById(R.id.remind_textview);
		TextView titleview = (TextView) findViewById(R.id.phone_title_text);
		titleview.setText("购买记录");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				assets = new ArrayList<PlayableItem>();
				progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					return HttpUtil.ListCurrentRentals(PurchaseActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions become the string "error" rather than escaping the background
					// task.
					return "error";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				progressbar.setVisibility(View.GONE);
				// The reply is first checked as a status. "0" means no purchases and "404" a
				// failed load; both hide the grid and show the reminder. Any other string is
				// parsed as the XML listing.
				if (result.equals("0")) {
					purchaseview.setVisibility(View.GONE);
					remindview.setText("尚未购买节目");
					remindview.setVisibility(View.VISIBLE);
				} else if(result.equals("404")){
					purchaseview.setVisibility(View.GONE);
					remindview.setText("加载失败...");
					remindview.setVisibility(View.VISIBLE);
				}else {
					purchaseview.setVisibility(View.VISIBLE);
					try {
						//解析xml
						listingresult = XMLAnalyse.getlistingitems(result);
						// The adapter wraps this same list, so grid position equals list index.
						assets.addAll(listingresult.getItems());
						purchaseview.setAdapter(new PullAssetAdapter(ImageLoader.getInstance(),
								assets,PurchaseActivity.this));
						purchaseview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
								Bundle bundle = new Bundle();
								// The tapped item is passed as a Serializable extra under "asset",
								// with type "recommed".
								bundle.putSerializable("asset", assets.get(position));
								bundle.putString("type", "recommed");
								Intent intent = new Intent(PurchaseActivity.this,ReplayDetailActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					} catch (XmlPullParserException parser) {
						// The grid was already made visible, so a parse failure leaves it shown
						// with no adapter set.
						parser.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();

		// 隐藏搜索图标,不显示菜单项
		findViewById(R.id.titleSearch).setVisibility(View.GONE);
		// 返回键点击监听
		findViewById(R.id.phone_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PurchaseActivity.this.finish();
					}
				});
	}

	

}
