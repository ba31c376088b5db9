/*
 * Shows the detail screen for one video-on-demand asset and lets the user play it on the phone,
 * send it to a paired device, buy it, or add it to favorites. onCreate reads the asset from the
 * arguments and shows the loading dialog, onCreateView binds the views and play buttons, and
 * onResume starts a worker thread that loads item details, the offer and the favorites. Worker
 * threads never touch views: they post numeric codes to the Handler, which dismisses the dialog
 * and updates the screen on the main thread. The favorites list is cached as JSON in the
 * "favoriteasset" preferences. The fields asset, offer, assetlist, device and right are shared
 * between those threads and the handler.
 */
package cn.com.mivoria.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpPlayUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.AssetOffer;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.Person;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.ixsavo.entities.UserEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ReplayDetailFragment extends BaseFragment{
	
	/**
	 * Starts as the argument passed to the fragment, then the load thread replaces it with the
	 * object parsed from the item-details response.
	 */
	private Asset asset;
	
	private ImageView posterview,favoriteview,rantview;
	
	private TextView descriptionview,assetprice,titleview;
	
	public static final String DATEFLAG="favoriteasset";
	
	public static final String KEYVALUE="fasset";
	
	/**
	 * Snapshot of the favorites cache taken in initdata; null means nothing has been cached yet,
	 * which makes the load thread fetch favorites from the server.
	 */
	private String favoritecachestr;
	
	private SharedPreferences shared,loginshared;
	
	/**
	 * device is the play-on-TV target and null means none is usable; initdata fills it from a
	 * stored or paired device and clears it asynchronously if the "hello" probe fails.
	 */
	private CompanionDevice device,paireddevice;
	
	/**
	 * keyflag is the bundle key that carries the dialog text for message code 4; right holds the
	 * rights string from the asset metadata, tested for "mobile".
	 */
	private String keyflag="prompt",right;
	
	private ListingResult<PlayableItem> favoritesresult;
	
	/**
	 * Favorites list, rebuilt from the server or the JSON cache, appended to after a successful
	 * favorite and written back to the cache.
	 */
	private List<PlayableItem> assetlist;
	
	/**
	 * Stays null when the offer listing returns "0" or "404"; the price display and the purchase
	 * listener depend on it.
	 */
	private AssetOffer offer;
	
	private LinearLayout linear;
	
	private UserEntity userentity;
	
	/**
	 * Set once the current asset id is found in the cached favorites.
	 */
	private boolean status=false;
	
	/**
	 * Main-thread dispatcher for the codes posted by worker threads and by the favorite request,
	 * where code 0 means details are loaded, 3 means loading failed, 4 shows text from the bundle,
	 * 5 starts playback, 6 and 7 report a purchase, and 200 and 400 report a favorite request.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including codes with no case such as 34, so any posted message
			// clears the loading dialog.
			dialog.dismiss();
			switch (msg.what) {
			case 200:
				Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
				asset.setFavoriterecord(true);
				assetlist.add(asset);
				if(asset.isFavoriterecord()){
					favoriteview.setImageResource(R.drawable.controller_my_favorited_selected);
					favoriteview.setOnClickListener(null);
				}
				Gson gson=new Gson();
				// Saves the list with the new asset appended and a "status" flag, so the next
				// initdata sees a non-null cache and skips the server fetch.
				shared.edit().putString(KEYVALUE, gson.toJson(assetlist)).putBoolean("status", true).commit();
				break;
			// Price rules run in order: with no user the price says purchase needs login; a
			// purchased asset says bought; with no offer the text stays unchanged. Otherwise the
			// price string is parsed as a float: "0.00" shows "free", while "5" shows "5元" and
			// enables the purchase button.
			case 0:
				if(userentity==null){
					assetprice.setText("未登录账户无法购买");
				}else{
					if(asset.isIsPurchased()){
						assetprice.setText("已购买");
					}else{
						if(offer!=null){
							if(Float.valueOf(offer.getPrice())==0){
								assetprice.setText("免费影片");
							}else{
								assetprice.setText(offer.getPrice()+"元");
								rantview.setImageResource(R.drawable.controller_rant_quickly_selected);
								rantview.setOnClickListener(new PurchaseofferListener());
							}
						}
					}
				}
				
				// Wraps the description in a paragraph starting with three non-breaking spaces to
				// indent the first line.
				descriptionview.setText(Html.fromHtml("<p>&nbsp;&nbsp;&nbsp;"+asset.getDescription() + "</p>"));
				imageLoader.displayImage(asset.getPosterUri(), posterview, options);
				descriptionview.setMovementMethod(new ScrollingMovementMethod());
				if(asset.isFavoriterecord()){
					favoriteview.setImageResource(R.drawable.controller_my_favorited_selected);
					favoriteview.setOnClickListener(null);
				}
				// Builds the title, the first person with role director (full name), then at most
				// two actors (first names) with a break after the first. For example, people
				// [actor A, director D, actor B, actor C] gives "Title<br>导演:D<br>演员:A<br>B".
				StringBuffer sb=new StringBuffer(asset.getTitle()+"<br>");
				if(asset.getPeople() != null){
					List<Person> people=asset.getPeople();
					sb.append("导演:");
					for(int j=0;j<people.size();j++){
						if(people.get(j).getRole().equalsIgnoreCase("director")){
							sb.append(people.get(j).getFullname());
							break;
						}
					}
					sb.append("<br>演员:");
					for(int i=0,actorindex=0;i<people.size();i++){
						if(people.get(i).getRole().equalsIgnoreCase("actor")){
							actorindex++;
							sb.append(people.get(i).getFirstname());
							if(actorindex==1){
								sb.append("<br>");
							}
							if(actorindex==2){
								break;
							}
						}
					}
				}
				titleview.setText(Html.fromHtml(sb.toString()));
				// The content block is made visible only here, after all fields are filled.
				linear.setVisibility(View.VISIBLE);
				break;
			case 400:
				Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Load failure; pressing OK pops this fragment off the back stack.
				new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("加载失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}).show();
				break;
			case 4:
				new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
				.setMessage(msg.getData().getString(keyflag)).setPositiveButton("确定",null).show();
				break;
			case 5:
				// The bundle posted by the phone-play thread (position, location, assetid, title)
				// becomes the intent extras, with type "vod" added.
				Intent intent = new Intent(getActivity(), PlaybackActivity.class);
         		intent.putExtras(msg.getData());
         		intent.putExtra("type", "vod");
         		getActivity().startActivity(intent);
				break;
			case 6:
				// The purchase button and price text are updated only when the user presses OK,
				// not when the dialog appears.
				new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("购买成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rantview.setImageResource(R.drawable.controller_rant_quickly);
						rantview.setOnClickListener(null);
						assetprice.setText("已购买");
					}
				}).show();
				break;
			case 7:
				new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
				.setMessage("该影片被锁，无法购买").setPositiveButton("确定",null).show();
				break;
			}
		}
	};
	
	/**
	 * Attached to the purchase button only after case 0 finds a non-zero price, but it checks
	 * offer again before calling the network.
	 */
	class PurchaseofferListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			if(offer==null){
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("本片暂时无法购买").setPositiveButton("确定", null).create().show();
				assetprice.setText("本片暂时无法购买");
			}else{
				new Thread(){
					@Override
					public void run() {
						try {
							// The offer is identified by its quote id and quote provider id in a
							// query-style string. A "success" result posts 6 and "blocked" posts
							// 7; any other result or an exception posts nothing.
							String result=HttpUtil.PurchaseOffer(getActivity(), asset.getId(), "offer", "quoteId="+offer.getQuoteId()+"&quoteProviderId="+offer.getQuoteProviderId());
							if(result.equals("success")){
								handler.sendEmptyMessage(6);
							}else if(result.equals("blocked")){
								handler.sendEmptyMessage(7);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Reads the favorites cache and picks the device for TV play. A stored device is assigned at
	 * once and cleared later if its probe fails; a paired device from "userpair" is assigned only
	 * after its probe returns HTTP OK. Both probes send "hello" on a fixed port on their own
	 * threads, so device may change after this method returns.
	 */
	public void initdata(){
		try{
			shared=getActivity().getSharedPreferences(DATEFLAG, Context.MODE_PRIVATE);
			favoritecachestr=shared.getString(KEYVALUE, null);
			device=HelpUtil.sqlitdevice(getActivity().getSharedPreferences(MyService.SHAREDNAME, Context.MODE_PRIVATE));
			if(device==null){
				paireddevice=HelpUtil.getdevicemessage(getActivity().getSharedPreferences("userpair", Context.MODE_PRIVATE));
				if(paireddevice!=null){
					new Thread(){
						@Override
						public void run() {
							paireddevice.setPort("53208");
							if(SlidTabUtil.remotekeyrequest("hello", paireddevice)==HttpURLConnection.HTTP_OK){
								device=paireddevice;
							}else{
								device=null;
							}
						}
					}.start();
				}
			}else{
				new Thread(){
					@Override
					public void run() {
						device.setPort("53208");
						if(SlidTabUtil.remotekeyrequest("hello", device)!=HttpURLConnection.HTTP_OK){
							device=null;
						}
					}
				}.start();
			}
		}catch(Exception ex){
			// Failures in the synchronous part, such as reading preferences, show the load-failure
			// dialog.
			handler.sendEmptyMessage(3);
		}
	}
	
	/*
	 * 创建实例
	 */
	public static ReplayDetailFragment getinstance(Bundle bundle){
		// The bundle must hold a Serializable Asset under "asset", because onCreate reads and
		// casts that key.
		ReplayDetailFragment rdf=new ReplayDetailFragment();
		rdf.setArguments(bundle);
		return rdf;
	}
	
	/*
	 * activity类型
	 */
	public static ReplayDetailFragment getinstance(Asset asset,String activitytype){
		// Stores the asset and activity type under the same keys that onCreate reads.
		Bundle bundle=new Bundle();
		bundle.putSerializable("asset", asset);
		bundle.putString("type", activitytype);
		ReplayDetailFragment rdf=new ReplayDetailFragment();
		rdf.setArguments(bundle);
		return rdf;
	}
	
	/*
	 * activity类型
	 */
	public static ReplayDetailFragment getinstance(PlayableItem asset,String activitytype){
		Bundle bundle=new Bundle();
		bundle.putSerializable("asset", asset);
		bundle.putString("type", activitytype);
		ReplayDetailFragment rdf=new ReplayDetailFragment();
		rdf.setArguments(bundle);
		return rdf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is shown here and stays up until the load thread posts its first code.
		asset=(Asset) getArguments().getSerializable("asset");
		loginshared = getActivity().getSharedPreferences("custom", Context.MODE_PRIVATE);
		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.media_detail_layout,container,false);
		ImageView tv_play=(ImageView)view.findViewById(R.id.tvplayview);
		TextView title_setting=(TextView)view.findViewById(R.id.phone_title_setting);
		TextView head_title=(TextView)view.findViewById(R.id.phone_title_text);
		head_title.setTextSize(25);
		assetprice=(TextView)view.findViewById(R.id.assetprice);
		rantview=(ImageView) view.findViewById(R.id.rantview);
		ImageView searchview=(ImageView)view.findViewById(R.id.titleSearch);
		ImageView mobileview=(ImageView)view.findViewById(R.id.replay_quickly);
		titleview=(TextView) view.findViewById(R.id.titleview);
		// Phone playback: it needs a logged-in user, then a worker thread fetches the play URL and
		// the saved bookmark before posting code 5.
		mobileview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
				// right is assigned here, before the checks, so a logged-in user always reaches
				// the mobile branch.
				right="mobile,tv";
				if(userentity==null){
					Bundle bundle=new Bundle();
					Message message=Message.obtain();
					message.what=4;
					bundle.putString(keyflag, "未登录账号，无法直接播放节目");
					message.setData(bundle);
					handler.sendMessage(message);
				}else if(right==null){
					Bundle bundle=new Bundle();
					Message message=Message.obtain();
					message.what=4;
					bundle.putString(keyflag, "无法手机播放节目");
					message.setData(bundle);
					handler.sendMessage(message);
				}
				else if(right!=null && right.contains("mobile")){
					new Thread(){
						@Override
						public void run() {
							Bundle bundle=new Bundle();
							try{
								String result=HttpUtil.getplay_url(getActivity(), asset.getId());
								// A null or "double" result means the asset can't be played now,
								// and "402" means payment is needed. Any other value is used as
								// the play location, and nothing is posted if PlaybackActivity is
								// already active.
								if(result == null || result.equals("double")){
									Message message=Message.obtain();
									message.what=4;
									bundle.putString(keyflag, "暂时无法播放");
									message.setData(bundle);
									handler.sendMessage(message);
								}else if(result.equals("402")){
									Message message=Message.obtain();
									Bundle data=new Bundle();
									data.putString(keyflag, "亲，本片需要付款播放");
									message.setData(data);
									message.what=4;
									handler.sendMessage(message);
								}else if(!PlaybackActivity.active){
									Message message=Message.obtain();
									Bundle data=new Bundle();
									String timestr=HttpPlayUtil.getBookMark(getActivity(),asset.getId(), getString(R.string.urlstring_vod));
									long playerposition=0;
									// With no bookmark the position stays 0, so playback starts
									// from the beginning.
									if(timestr!=null){
										playerposition=HelpUtil.getplayposition(timestr);
									}
									data.putLong("position", playerposition);
									data.putString("location", result);
									data.putString("assetid", asset.getId());
									data.putString("title", asset.getTitle());
									System.out.println("AAAAAAtitle111111"+asset.getTitle());
									message.setData(data);
									message.what=5;
									handler.sendMessage(message);
								}
							}catch(Exception e){
								Message message=Message.obtain();
								Bundle data=new Bundle();
								message.what=4;
								data.putString(keyflag, "获取播放路径失败");
								message.setData(data);
								handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		});
		searchview.setVisibility(View.GONE);
		posterview=(ImageView) view.findViewById(R.id.imageView);
		descriptionview=(TextView) view.findViewById(R.id.video_describation);
		if(asset!=null){
			head_title.setText(HelpUtil.subtitle(HelpUtil.setheadertitle(asset.getTitle()), 7));
		}
		title_setting.setVisibility(View.GONE);
		// TV playback: it needs a login and a device, looks up the package id by the asset's
		// external id through the SOAP call, and asks the device to open "target:vod:<id>".
		tv_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
				if(userentity==null){
					Bundle bundle=new Bundle();
					Message message=Message.obtain();
					message.what=4;
					bundle.putString(keyflag, "未登录账号，无法直接播放节目");
					message.setData(bundle);
					handler.sendMessage(message);
				}else if(device!=null){
					new Thread(){
						@Override
						public void run() {
							try{
								SoapObject soap=HttpUtil.SOAPRequest(getString(R.string.wsdl),"FindAssetPackageID"
										,getString(R.string.findreplayid), asset.getExternalId());
								if(soap!=null){
									String playableid=SOAPAnalyse.getassetpackageID(soap);
									// The port and parameter name are set on the shared device
									// object before each request, because other requests change
									// them.
									device.setPort("53208");
									device.setParamname("url");
									// Only 204 No Content counts as opened. After a 3-second wait
									// a "select" key is sent, and code 34 is posted, which only
									// dismisses the dialog.
									if(SlidTabUtil.remotekeyrequest("open", device, "target:vod:"+playableid)==HttpURLConnection.HTTP_NO_CONTENT){
										Thread.sleep(3000);
										device.setParamname("key");
										SlidTabUtil.remotekeyrequest("remotekey", device, "select");
										handler.sendEmptyMessage(34);
										return;
									}
								}
								// No package found, or the box refused to open it.
								Message message=Message.obtain();
								message.what=4;
								Bundle bundle=new Bundle();
								bundle.putString(keyflag, "暂时无法播放");
								message.setData(bundle);
								handler.sendMessage(message);
							}catch(Exception e){
								Message message=Message.obtain();
								message.what=4;
								Bundle bundle=new Bundle();
								bundle.putString(keyflag, "播放出现异常");
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}
					}.start();
				}else{
					Message message=Message.obtain();
					message.what=4;
					Bundle bundle=new Bundle();
					bundle.putString(keyflag, "遥控器未匹配，暂时无法播放");
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
		
		favoriteview=(ImageView) view.findViewById(R.id.collectview);
		TextView back=(TextView)view.findViewById(R.id.phone_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		linear=(LinearLayout)view.findViewById(R.id.linear);
		// Setting a listener, even null, makes the root view clickable, so taps on empty areas are
		// consumed instead of reaching views beneath this fragment.
		view.setOnClickListener(null);
		return view;
	}
	
	@Override
	public void onResume() {
		// Reloads the user on every resume so a login made elsewhere takes effect; if that read
		// fails, the previous userentity is kept.
		super.onResume();
		Log.e("step", "onResume");
		try {
			userentity=HelpUtil.getUserEntity(loginshared, "userentity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run before the block below, which reads the shared preferences that initdata
		// assigns.
		initdata();
		new Thread(){
			
			@Override
			public void run() {
				try {
					String urlstring_vod=getString(R.string.urlstring_vod);
					String result=HttpUtil.GetItemDetails(urlstring_vod, getActivity(), asset.getId(),"item");
					Log.e("asset",result);
					String offerresult=HttpUtil.ListOffersForItem(getActivity(), asset.getId(), "offers");
					// "0" and "404" mean no offer, so offer keeps its earlier value, null on first
					// load.
					if(!offerresult.equals("0") && !offerresult.equals("404")){
						offer=XMLAnalyse.analyseOffer(offerresult);
					}
					if(favoritecachestr==null){
						// With no cache, favorites come from the server. "0" renders the asset as
						// not a favorite, "404" shows the load failure, and any other response is
						// parsed, written to the cache and scanned for this asset's id.
						String favorites=HttpUtil.vodusermethod(getString(R.string.urlstring_vod), getActivity(), "?$select=Id,Title,PosterUri,AvailabilityStartUtc", "favorites");
						if(result!=null){
							InputStream in=new ByteArrayInputStream(result.getBytes());
							asset=XMLAnalyse.analyzeitemdetials(in);
							// Fetched only on this path; with a cache present, right keeps its
							// previous value.
							right=HttpUtil.getMediaData(asset.getMetadataUrl());
							if(favorites.equals("0") || favorites.equals("404")){
								if(favorites.equals("0")){
									asset.setFavoriterecord(false);
									handler.sendEmptyMessage(0);
								}else{
									handler.sendEmptyMessage(3);
								}
							}else{
								favoritesresult=XMLAnalyse.getlistingitems(favorites);
								assetlist=favoritesresult.getItems();
								Gson gson=new Gson();
								shared.edit().putString(KEYVALUE, gson.toJson(assetlist)).commit();
								for(int i=0;i<assetlist.size();i++){
									if(asset.getId().equals(assetlist.get(i).getId())){
										asset.setFavoriterecord(true);
									}
								}
								handler.sendEmptyMessage(0);
							}
						}
					}else{
						Gson gson=new Gson();
						Type type=new TypeToken<List<PlayableItem>>(){}.getType();
						// With a cache, the JSON is decoded back into PlayableItem objects through
						// the TypeToken, and the server favorites request is skipped.
						assetlist=gson.fromJson(favoritecachestr, type);
						if(result!=null){
							InputStream in=new ByteArrayInputStream(result.getBytes());
							asset=XMLAnalyse.analyzeitemdetials(in);
							for(int i=0;i<assetlist.size();i++){
								if(asset.getId().equals(assetlist.get(i).getId())){
									asset.setFavoriterecord(true);
								}
							}
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					// Any exception in the load sequence, such as a parse error, shows the
					// load-failure dialog.
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
		
		// Runs on the main thread while the load thread above is still running, and sets the
		// favorite button from the cache (none yet reads as an empty list). Cached items disable
		// the button. Otherwise a tap sends a PUT to favorites/<id> and posts the returned status
		// as the message code.
		if(asset!=null){
				Gson gson=new Gson();
				Type type=new TypeToken<List<PlayableItem>>(){}.getType();
				assetlist=gson.fromJson(shared.getString(KEYVALUE, "[]"), type);
				for(int i=0;i<assetlist.size();i++){
					if(asset.getId().equals(assetlist.get(i).getId())){
						asset.setFavoriterecord(true);
						// Never reset in the shown code, so once a match is found the field stays
						// true on later resumes.
						status=true;
						break;
					}
				}
				if(status){
					if(asset.isFavoriterecord()){
						favoriteview.setImageResource(R.drawable.controller_my_favorited_selected);
						favoriteview.setOnClickListener(null);
					}else{
						favoriteview.setImageResource(R.drawable.controller_my_favorited);
						favoriteview.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								new Thread(){
									@Override
									public void run() {
										try {
											// This local status hides the field; the HTTP status
											// from the PUT becomes the message code, so 200 and
											// 400 reach their cases and any other code only
											// dismisses the dialog.
											int status=HttpUtil.vodfavoritemethod(getResources().getString(R.string.urlstring_vod), getActivity(),
													"","favorites/"+asset.getId(),"put");
											Message message=Message.obtain();
											message.what=status;
											handler.sendMessage(message);
										} catch (Exception e) {
											Message message=Message.obtain();
											message.what=3;
											handler.sendMessage(message);
										}
									}
								}.start();
							}
						});
					}
				}else{
					favoriteview.setImageResource(R.drawable.controller_my_favorited);
					favoriteview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Thread(){
								@Override
								public void run() {
									try {
										// Same PUT as in the branch above, used when the asset was
										// not found in the cache.
										int status=HttpUtil.vodfavoritemethod(getResources().getString(R.string.urlstring_vod), getActivity(),
												"","favorites/"+asset.getId(),"put");
										Message message=Message.obtain();
										message.what=status;
										handler.sendMessage(message);
									} catch (Exception e) {
										Message message=Message.obtain();
										message.what=3;
										handler.sendMessage(message);
									}
								}
							}.start();
						}
					});
				}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so codes posted before destruction don't update this fragment's
		// views afterwards.
		handler.removeCallbacksAndMessages(null);
	}
}
