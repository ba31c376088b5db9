/*
 * Shows a replay video's details and lets the user buy it, open a favourite panel, play it on a
 * paired set-top box or play it on the phone. onCreate starts the DRM client. A background task
 * then fetches the play URL, the item details and the offers. The replies go through
 * handlehttpresult (index 0 holds details, index 1 holds the offer) and then set the price label.
 * Each onResume runs initdata, which reloads the user, probes the set-top box on worker threads
 * and rebuilds the handler. Worker threads and activity results report to that handler through
 * message codes, and it turns each code into a dialog, a toast or a PlaybackActivity launch.
 */
package cn.com.mivoria.candytime.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.mivoria.widget.ReplayDetailFragment;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.AssetOffer;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.Person;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.ixsavo.entities.UserEntity;

import com.brivolor.drmdlc.api.DxDrmDlc;
import com.brivolor.drmdlc.api.DxLogConfig;
import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.serialization.SoapObject;

public class ReplayDetailActivity extends BaseActivity{
	private Asset asset;
	private TextView detail_title;
	private List<PlayableItem> assetlist;
	private AssetOffer offer;
	private TextView textview;
	private ImageView rantview;
	private ImageView favoriteview;
	private SharedPreferences sharedpreferences;
	private CompanionDevice device,paireddevice;
	public static final String KEYVALUE="fasset";
	public static final String DATEFLAG="favoriteasset";
	private UserEntity userentity;
	/**
	 * Play URL from getplay_url, or a reply such as "double" or "402" that onclick(3) treats as
	 * not playable; it stays null when the request throws.
	 */
	private String result;
	/**
	 * Metadata fetched from the asset's metadata URL; onclick(3) overwrites it before testing it.
	 */
	private String right;
	private SharedPreferences loginshared,shared;
	private Dialog backdialog;
	private TextView price_view;
	/**
	 * Built in initdata on every resume; worker threads and onActivityResult post their outcome
	 * codes here.
	 */
	private Handler handler;
	private static final String CUSTOM="main_custom";
	private TextView phone_title_text;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_detail);
		
		sharedpreferences = getSharedPreferences(CUSTOM, MODE_PRIVATE);
		// The two flags are written before and after the DRM client call, so they keep crash=true
		// and status=false if that call never returns.
		sharedpreferences.edit().putBoolean("is_personalization_crash", true).commit(); 
			   
		sharedpreferences.edit().putBoolean("personalization_status", false).commit();
			
	    try {
			DxDrmDlc.getDxDrmDlc(this, new DxLogConfig(DxLogConfig.LogLevel.Info, 8));
			
		} catch (DrmClientInitFailureException e) {
				e.printStackTrace();
		}
		
		sharedpreferences.edit().putBoolean("is_personalization_crash", false)
				.commit();
		
		sharedpreferences.edit().putBoolean("personalization_status", true).commit();
		asset=(Asset) getIntent().getExtras().getSerializable("asset");
		detail_title=(TextView) findViewById(R.id.detail_title);
		textview=(TextView) findViewById(R.id.video_describation);
		rantview=(ImageView) findViewById(R.id.rantview);
		price_view=(TextView) findViewById(R.id.assetprice);
		favoriteview=(ImageView) findViewById(R.id.collectview);
		phone_title_text=(TextView) findViewById(R.id.phone_title_text);
		phone_title_text.setText("");
		//从第三方取得数据
		new AsyncTask<Void, Exception, List<String>>(){
			@Override
			protected void onPreExecute() {
				dialog.setCancelable(true);
				dialog.show();
			}
			
		
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> arr=new ArrayList<String>();
				try {
					// Run before the details are parsed, so it always uses the id from the
					// intent's asset.
					result = HttpUtil.getplay_url(ReplayDetailActivity.this, asset.getId());
					String detailresult=HttpUtil.GetItemDetails(getString(R.string.urlstring_vod), 
							ReplayDetailActivity.this, asset.getId(), "item");
					// "0" and "404" act as failure replies; only other replies are parsed, and the
					// parsed object replaces asset.
					if(!detailresult.equals("0")&&!detailresult.equals("404")){
						InputStream in=new ByteArrayInputStream(detailresult.getBytes());
						asset=XMLAnalyse.analyzeitemdetials(in);
						right=HttpUtil.getMediaData(asset.getMetadataUrl());
					}
					
					// The id here comes from the parsed asset when the details loaded, and
					// otherwise from the intent's asset.
					String offerresult=HttpUtil.ListOffersForItem(ReplayDetailActivity.this, asset.getId(), "offers");
					System.out.println("AAAAAAA获取影片价格："+offerresult);
					// Mapping "404" to "0" makes handlehttpresult return quietly for a missing
					// offer instead of showing the load-failure dialog.
					if(offerresult.equals("404")){
						offerresult="0";
					}
					
					arr.add(detailresult);
					arr.add(offerresult);
				} catch (Exception e) {
					// Passes the exception to the UI thread, where print logs it and turns a
					// connect timeout into a dialog.
					publishProgress(e);
					System.out.println("AAAAAAA请求出现错误："+e.getMessage());
				}
					return arr;
			}
			
			@Override
			protected void onProgressUpdate(Exception... values) {
				print(values[0]);
			}
			
			@Override
			protected void onPostExecute(List<String> result) {
				dialog.dismiss();
				// An empty list means a request threw. backdialog is already built by then,
				// because onPostExecute runs after onCreate returns.
				if(result.size()!=0){
				for(int i=0;i<result.size();i++){
					handlehttpresult(result.get(i),i);
				}
				if(asset.isIsPurchased()){
					price_view.setText("已购买");
				}else{
					if(offer!=null){
						// Example: price "0.00" parses to 0 and shows the free label; price "5"
						// shows "5元" and attaches the purchase listener to rantview.
						if(Float.valueOf(offer.getPrice())==0){
							price_view.setText("免费影片");
							
						}else{
							price_view.setText(offer.getPrice()+"元");
							rantview.setOnClickListener(new PurchaseofferListener());
						}
					}else{
						if(offer==null){
							price_view.setText("免费影片");
						}
					}
				} 
				}else{
					backdialog.show();
				}
			}
			
		
			
		}.execute();
		
		findViewById(R.id.titleSearch).setVisibility(View.GONE);
		findViewById(R.id.phone_title_setting).setVisibility(View.GONE);
		findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backdialog=new  AlertDialog.Builder(this).setTitle("提示")
		.setIcon(getResources().getDrawable(R.drawable.phone_search_ad))
		.setMessage("加载失败")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create();
	}
	
	/**
	 * Applies one HTTP reply to the screen. "0" is ignored, "404" shows the load-failure dialog,
	 * and anything else is handled by flag: 1 parses the offer, 0 fills the title, description,
	 * poster and cast from the already parsed asset.
	 */
	public void handlehttpresult(String result,int flag){
		if(!result.equals("0")&&!result.equals("404")){
			
		}else{
			if(result.equals("404")){
				backdialog.show();
			}
			return;
		}
		try {
			switch (flag) {
			case 1:
				offer=XMLAnalyse.analyseOffer(result);
				break;
			case 0:
				phone_title_text.setText(asset.getTitle());
				// Spaces are removed from the description, and three non-breaking spaces indent it
				// as one paragraph.
				textview.setText(Html.fromHtml(("<p>&nbsp;&nbsp;&nbsp;"+asset.getDescription().replace(" ", "")+"</p>")));
				imageLoader.displayImage(asset.getPosterUri(), (ImageView) findViewById(R.id.imageView), options);
				textview.setMovementMethod(new ScrollingMovementMethod());
				// The cast text is title, then the first director's full name, then at most two
				// actors' first names. Example: actors A, B, C give "A<br>B".
				StringBuffer sb=new StringBuffer(asset.getTitle()+"<br>");
				if(asset.getPeople()!=null){
					List<Person> list=asset.getPeople();
					sb.append("导演:");
					int actorindex=0;
					for(int j=0;j<list.size();j++){
						if(list.get(j).getRole().equalsIgnoreCase("director")){
							sb.append(list.get(j).getFullname());
							break;
						}
					}
					sb.append("<br>演员:");
					for(int i=0;i<list.size();i++){
						if(list.get(i).getRole().equalsIgnoreCase("actor")){
							sb.append(list.get(i).getFirstname());
							actorindex++;
							if(actorindex==1){
								sb.append("<br>");
							}
							if(actorindex==2){
								break;
							}
						}
					}
				}
				detail_title.setText(Html.fromHtml(sb.toString()));
				break;
			}
			} catch (Exception e) {
				print(e);
			}
	}
	
    /**
     * Every exception is logged; only a connect timeout also shows a dialog.
     */
    private void print(Exception e){
    	if(e instanceof ConnectTimeoutException){
    		dialogshow("访问超时");
    	}
    	Log.e("ReplayDetailActivity error", Log.getStackTraceString(e));
    }
  	
	/**
	 * Finds a set-top box to use. A box stored through MyService's preferences is kept unless its
	 * probe fails. Otherwise a paired box from "userpair" is adopted only if its "hello" probe
	 * returns HTTP 200. Both probes run on new threads, so device may change after this method
	 * returns.
	 */
	public void ifexistsdevice() throws StreamCorruptedException, ClassNotFoundException, IOException{
		//判断是否存在机顶盒
		device=HelpUtil.sqlitdevice(getSharedPreferences(MyService.SHAREDNAME, MODE_PRIVATE));
		if(device==null){
			paireddevice=HelpUtil.getdevicemessage(getSharedPreferences("userpair", MODE_PRIVATE));
			if(paireddevice!=null){
				new Thread(){
					public void run() {
						// The port is set on the paired device before the probe request is sent.
						paireddevice.setPort("53208");
						if(SlidTabUtil.remotekeyrequest("hello", paireddevice)==HttpURLConnection.HTTP_OK){
							device=paireddevice;
						}else{
							device=null;
						}
					};
				}.start();
			}
		}else{
			// the probe keeps its own reference: another resume's probe may clear the field
			final CompanionDevice stored=device;
			new Thread(){
				public void run() {
					stored.setPort("53208");
					if(SlidTabUtil.remotekeyrequest("hello", stored)!=HttpURLConnection.HTTP_OK){
						device=null;
					}
				};
			}.start();
		}
	}
	
  /**
   * Reloads the user and the box state on every resume, then replaces the handler. Exceptions from
   * loading are logged and do not stop the handler from being built.
   */
  public void initdata() {
	  try {
		  assetlist = new ArrayList<PlayableItem>();
			loginshared=getSharedPreferences("custom", MODE_PRIVATE);
			shared=getSharedPreferences(DATEFLAG, MODE_PRIVATE);
			userentity=HelpUtil.getUserEntity(loginshared, "userentity");
		ifexistsdevice();
	} catch (Exception e) {
		print(e);
	}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message first closes the shared progress dialog that onclick or a task
				// opened.
				dialog.dismiss();
				switch (msg.what) {
				case 3:
					dialogshow(msg.getData().getString("flag"));
					break;
				case 4: // 播放
					Intent intent = new Intent(getApplicationContext(),
							PlaybackActivity.class);
					intent.putExtras(msg.getData());
					intent.putExtra("type", "vod");
					startActivity(intent);
					break;
				case 5: // 播放失败
					dialogshow("无法播放");
					break;
				case 6:
					new AlertDialog.Builder(ReplayDetailActivity.this)
							.setTitle("提示")
							.setPositiveButton("确定", null)
							.setMessage("匹配机顶盒成功").create().show();
					break;
				case 7:
					new AlertDialog.Builder(ReplayDetailActivity.this)
					.setTitle("提示")
					.setPositiveButton("确定", null)
					.setMessage("匹配机顶盒失败").create().show();
					break;
				case 8:
					dialogshow("订购失败，请重试");
					break;
				// Code 204 is HTTP_NO_CONTENT, forwarded unchanged by the TV playback thread after
				// the box accepted the open request.
				case 204:
					Toast.makeText(ReplayDetailActivity.this, "电视播发", Toast.LENGTH_SHORT).show();
					break;
					
				case 1:
					new AlertDialog.Builder(ReplayDetailActivity.this)
					.setTitle("提示")
					.setIcon(getResources().getDrawable(R.drawable.phone_search_ad))
					.setMessage("购买成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// After a purchase, the buy icon changes, its click is removed and the
							// price label shows purchased.
							rantview.setImageResource(R.drawable.controller_rant_quickly);
							rantview.setOnClickListener(null);
							price_view.setText("已购买");
						}
					}).show();
					break;
				case 2:
					new AlertDialog.Builder(ReplayDetailActivity.this)
					.setTitle("提示")
					.setIcon(getResources().getDrawable(R.drawable.phone_search_ad))
					.setMessage("该影片无法购买").setPositiveButton("确定", null ).show();
					break;
				default:
					break;
				}
			}
		};
    }
  
  	/**
  	 * Dispatches the three buttons: 1 adds the favourite fragment on top of the content, 2 plays
  	 * on the set-top box, 3 plays on the phone.
  	 */
  	public void onclick(int action){
  		switch (action) {
		case 1://点击收藏
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					ReplayDetailFragment.getinstance(asset, getIntent().getStringExtra("type"))).addToBackStack(null).commit();
			break;
		case 2://TV播放
			dialog.show();
			if(device==null){
				dialog.dismiss();
				new AlertDialog.Builder(this)
				.setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Pairing result codes come back through onActivityResult, which uses
						// resultCode rather than the request code 0.
						Intent intent=new Intent(getApplicationContext(), HandPairingActivity.class);
						startActivityForResult(intent, 0);
					}
				}).setNegativeButton("取消", null)
				.setMessage("未匹配机顶盒，请先匹配机顶盒").create().show();
			}else{	
				// the thread keeps its own reference: a probe on resume may clear the field
				final CompanionDevice stored=device;
				new Thread(){
					public void run() {
						try {
							// Looks up the package id by the asset's external id. A null response
							// falls through to failure code 5.
							SoapObject response=HttpUtil.SOAPRequest(getString(R.string.wsdl), "FindAssetPackageID", getString(R.string.findreplayid), asset.getExternalId());
							if(response!=null){
							String playableid=SOAPAnalyse.getassetpackageID(response);
							stored.setPort("53208");
							stored.setParamname("url");
							// Opens "target:vod:<id>" on the box. Only a 204 reply leads, after a
							// three-second pause, to a "select" key press and the 204 code being
							// sent to the handler.
							int status=SlidTabUtil.remotekeyrequest("open", stored,"target:vod:"+playableid);
							if(status==HttpURLConnection.HTTP_NO_CONTENT){
								Thread.sleep(3000);
								stored.setParamname("key");
								SlidTabUtil.remotekeyrequest("remotekey", stored,"select");
								handler.sendEmptyMessage(status);
								return;
							}
							}
							// no package id or another reply from the box: playback failed
							handler.sendEmptyMessage(5);
						} catch (Exception e) {
							// Any exception becomes code 3 with a failure text, which the handler
							// shows with dialogshow.
							Message message=Message.obtain();
							message.what=3;
							Bundle bundle=new Bundle();
							bundle.putString("flag", "播放失败");
							message.setData(bundle);
							handler.sendMessage(message);
						}
					};
				}.start();
			}
			
			break;
		case 3://手机播放
			dialog.show();
			// right is set here, so the null branch below is not reached and the mobile check
			// passes; playback then depends only on result.
			right="mobile,tv";
			if(result==null){
				dialog.dismiss();
				dialogshow("该影片不支持手机播放");
				return;
			}
			//根据影片权限判断是否能进行手机播放
			if(right==null){
				Bundle bundle = new Bundle();
				Message message = Message.obtain();
				message.what = 3;
				bundle.putString("flag", "该影片不支持手机播放");
				message.setData(bundle);
				handler.sendMessage(message);
				return;
			}else if(right!=null&&right.contains("mobile")){
				if(result.equals("double")){
					dialogshow("该影片无法播放");
					return;
				}else if(result.equals("402")){
					dialogshow("该影片无法播放");
					return;
				}else{
					// The thread only packs the bundle: position 0, the play URL as location, the
					// asset id and title. Code 4 makes the handler start PlaybackActivity with
					// type "vod".
					new Thread(){
						public void run() {
							try {
								Message message=Message.obtain();
								Bundle bundle=new Bundle();
								long position=0;
								bundle.putLong("position", position);
								bundle.putString("location", result);
								bundle.putString("assetid", asset.getId());
								bundle.putString("title", asset.getTitle());
								message.setData(bundle);
								message.what=4;
								handler.sendMessage(message);
							} catch (Exception e) {
								Log.e("ReplayDetailActivity", Log.getStackTraceString(e));
								handler.sendEmptyMessage(5);
							}
						};
					}.start();
				}
			}
			break;
		}
  	}
  	
  class PurchaseofferListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			dialogshow("暂不支持手机购买影片!");
		}
	}
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// The switch is on resultCode. 1 re-fetches the play URL after pairing. 6 and 7 reuse the
  		// handler from the earlier onResume to show the pairing outcome, since this callback runs
  		// before the next onResume.
  		switch (resultCode) {
  				case 1:
  					new AsyncTask<Void,Void,Void>(){
  						@Override
  						protected void onPreExecute() {
  							dialog.show();
  						}
  						
  						@Override
  						protected Void doInBackground(Void... arg0) {
  							try {
  								result = HttpUtil.getplay_url(ReplayDetailActivity.this, asset.getId());
  							} catch (Exception e) {
  								e.printStackTrace();
  							}
  							return null;
  						}
  						
  						@Override
  						protected void onPostExecute(Void result) {
  							dialog.dismiss();
  						}
  					}.execute();
  				break;
  				case 6:
  					handler.sendEmptyMessage(6);
  				break;
  				case 7:
  					handler.sendEmptyMessage(7);
  				break;
			}
  	  };
  	  @Override
  		protected void onResume() {
  			super.onResume();
  			initdata();
  		}

	public void FavoriteRecord(View view){
  		onclick(1);
  	}
  	
  	public void TvPlay(View view){
  		onclick(2);
  	}
  	
  	public void MobilePlay(View view){
  		onclick(3);
  	}
  	
  	/**
  	 * Shows a one-button notice whose button also closes the progress dialog if it is still open.
  	 * Any exception from building or showing the notice is ignored.
  	 */
  	public void dialogshow(String message) {
  		try {
  			new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
  			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
  				@Override
  				public void onClick(DialogInterface dialoginterface, int which) {
  					if (dialog.isShowing()) {
  						dialog.dismiss();
  					}
  				}
  			}).create().show();
  		} catch (Exception e) {
  		}

  	}
}
