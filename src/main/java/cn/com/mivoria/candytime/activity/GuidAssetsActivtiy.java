/*
 * Runs a home screen whose banner ViewPager advances on its own, with up to eight dot indicators,
 * a custom recommendation grid and a grid of the latest items, all inside a pull-down scroll view.
 * onCreate finds the views and hides the dots. It then either parses a JSON result passed in the
 * intent extras or starts loading tasks. The public update methods take loaded JSON, SOAP or XML
 * data and fill or refresh the adapters. onResume starts a Timer that posts SCROLL_ACTION every
 * five seconds, and onPause cancels it, so the pager only moves while the screen is in front.
 */
package cn.com.mivoria.candytime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.HorizontalListAdapter;
import cn.com.mivoria.candytime.adapter.MyReplayAdapter;
import cn.com.mivoria.candytime.adapter.PullAssetAdapter;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.refreshTool.PullDownElasticImp;
import cn.com.mivoria.candytime.refreshTool.PullDownScrollView;
import cn.com.mivoria.candytime.task.LoadingCustomRMTask;
import cn.com.mivoria.candytime.task.LoadingGuidTask;
import cn.com.mivoria.candytime.task.LoadingTaskForRefresh;
import cn.com.mivoria.candytime.task.LoadingVODRMTask;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.ixsavo.entities.ReCommendProject;
import cn.com.ixsavo.entities.VODReCommendSub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class GuidAssetsActivtiy extends BaseActivity implements ViewPager.OnPageChangeListener,PullDownScrollView.RefreshListener{
	
	private ViewPager viewpager;
	private MyReplayAdapter myadapter;
	private List<ReCommendProject> list;
	private List<View> dots;
	private TextView hotitleview;
	private HorizontalListAdapter commendadapter;
	private GridView customrecommend, todaynews;
	public PullDownScrollView mPullDownScrollView;
	private PullAssetAdapter pulladapter;
	private List<PlayableItem> listasset;
	private ArrayList<VODReCommendSub> commendlist;
	private final String TAG="GuidPage";
	public static final String CLASSSIGN="recommend";
	/**
	 * Raw pager position from the last onPageSelected; it is not wrapped, so the handler's next
	 * page is always this plus one.
	 */
	private int currentItem=0;
	/**
	 * Position of the previously focused item, wrapped into the list range when the list is
	 * non-empty; used to reset that dot's background.
	 */
	private int oldPosition = 0;
	private Timer mTimer;
	public Date lastRefreshDate=new Date();
	
	static final int SCROLL_ACTION = 0;
	
	/**
	 * Built with no arguments, so it uses the Looper of the thread that constructs the activity;
	 * the TimerTask only sends messages, and the view updates run here.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL_ACTION:
				if(list.size()>0){
					// Shows the title of the page about to appear; with three items and
					// currentItem 2 the title is taken from index 0.
					hotitleview.setText(list.get((currentItem+1)%(list.size())).getTitle());
				} 
				viewpager.setCurrentItem(currentItem+1);
				break;
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_guid_media);
		
		dots=new ArrayList<View>();
		
		list=new ArrayList<ReCommendProject>();
		
		FrameLayout framevp = (FrameLayout) findViewById(R.id.framevp);
		framevp.requestFocus();
		framevp.setFocusableInTouchMode(true);
		
		hotitleview=(TextView) findViewById(R.id.phone_mainpage_header_hottitle);
		listasset=new ArrayList<PlayableItem>();
		customrecommend=(GridView) findViewById(R.id.custom_recommend);//自定义推荐（原点推荐）
		setTodaynews((GridView) findViewById(R.id.today_news));//最新节目回看
		viewpager=(ViewPager) this.findViewById(R.id.phone_mainpage_header_viewpager);
		viewpager.setOnPageChangeListener(this);
		
		ImageView searchview = (ImageView) findViewById(R.id.titleSearch);
		TextView backview = (TextView) findViewById(R.id.phone_title_back);
		backview.setVisibility(View.GONE);
		searchview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(GuidAssetsActivtiy.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		// Exactly eight indicator views exist; each stays hidden until updateCustomRM makes
		// visible one per loaded item.
		int[] dotids=new int[]{R.id.v_dot0,R.id.v_dot1,R.id.v_dot2,R.id.v_dot3,R.id.v_dot4,R.id.v_dot5,R.id.v_dot6,R.id.v_dot7};
		for(int i=0;i<dotids.length;i++){
			dots.add(findViewById(dotids[i]));
		}
		
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setVisibility(View.GONE);
		}
		
		Bundle bundle = getIntent().getExtras();
		// With no extras at all, neither updateVODRM nor LoadingVODRMTask runs, and the custom
		// recommendation grid gets no adapter.
		if(bundle!=null){
			String result = bundle.getString("result");
			if(result!=null){
				updateVODRM(result);
			}else{
				new LoadingVODRMTask(this).execute();
			}
		}
		
		new LoadingCustomRMTask(this).execute();
		new LoadingGuidTask(this).execute();
		
		getTodaynews().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes whatever list updateTodayNew last stored, and each item is
				// cast to Asset before it is passed on as a serializable extra.
				Asset asset = (Asset) getListasset().get(position);
				Bundle bundle=new Bundle();
				bundle.putSerializable("asset", asset);
				Intent intent=new Intent(GuidAssetsActivtiy.this,ReplayDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		mPullDownScrollView = (PullDownScrollView)findViewById(R.id.refresh_root);//设置有弹性回滚的ScrollView
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
	}
	
	/**
	 * 5秒换一张
	 */
	private class MyTask extends TimerTask {
	    /**
	     * Runs on the Timer's own thread, so it touches no views and only posts a message.
	     */
	    public void run() {
	    	handler.sendEmptyMessage(SCROLL_ACTION);
	     }
	};
	
	public void onRefresh(PullDownScrollView view) {
		//下拉刷新
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				new LoadingTaskForRefresh(GuidAssetsActivtiy.this).execute();//刷新"最新"点播资产列表
			}
		}, 2000);
	}
	
	/**
	 * 更新完成后处理最新点播资产列表
	 * @param todaynew 
	 */
	public void updateTodayNew(String todaynew) throws XmlPullParserException, IOException {
		// Parse failures are thrown to the caller, and the stored list and the adapter are then
		// left unchanged.
		ListingResult<PlayableItem> resultlist = XMLAnalyse.getlistingitems(todaynew);
		setListasset(resultlist.getItems());
		// The first call creates and attaches the adapter; later calls give the new list to the
		// same adapter and notify it.
		if(getTodaynews().getAdapter()==null){
			setPulladapter(new PullAssetAdapter(imageLoader, getListasset(), this));
			getTodaynews().setAdapter(getPulladapter());
		}else{
			getPulladapter().setAssets(getListasset());
			getPulladapter().notifyDataSetChanged();
		}
	}
	
	public void updateVODRM(String result) {
		Gson gson=new Gson();
		Type listype=new TypeToken<List<VODReCommendSub>>(){}.getType();
		// A null result from Gson hides the whole recommendation section in the else branch.
		commendlist=gson.fromJson(result, listype);
		if(commendlist!=null){
			commendadapter=new HorizontalListAdapter(commendlist,getLayoutInflater());
			customrecommend.setAdapter(commendadapter);
			customrecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Builds a minimal Asset with only the id, poster and title from the clicked
					// recommendation.
					VODReCommendSub vodrecommend = commendlist.get(position);	
					Asset asset=new Asset();
					asset.setId(vodrecommend.getVodId());
					asset.setPosterUri(vodrecommend.getImageUrl());
					asset.setTitle(vodrecommend.getTitle());
					Bundle bundle=new Bundle();
					bundle.putSerializable("asset", asset);
					Intent intent=new Intent(GuidAssetsActivtiy.this,ReplayDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}else{
			findViewById(R.id.linearlayout1).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更新自定义推荐位
	 * @param object 
	 */
	public void updateCustomRM(SoapObject object){
		try {
			// If parsing throws, list keeps its previous value, which is the empty list from
			// onCreate at first, so the code below still runs.
			list=SOAPAnalyse.analyserecommedproject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shows min(list size, 8) dots; with five items, dots 0 to 4 become visible and the rest
		// stay hidden.
		for (int i = 0; i < list.size() && i < dots.size(); i++) {
			dots.get(i).setVisibility(View.VISIBLE);
		}
		if(list.size()>0){
			hotitleview.setText(list.get(0).getTitle());
			myadapter = new MyReplayAdapter(getSupportFragmentManager(),list, ((FrontEndApplication)getApplicationContext()).getOptions());
			viewpager.setAdapter(myadapter);
		}else{
			Toast.makeText(getApplicationContext(), "自定义推荐位空", Toast.LENGTH_SHORT).show();
		}
	}

	
	protected void onPause() {
		// mTimer is assigned in onResume, which the lifecycle runs before onPause. Cancelling
		// stops new SCROLL_ACTION posts, but a message already queued can still be handled.
		mTimer.cancel();
		super.onPause();
		print("onPause");
	};
	
	protected void onRestart() {
		super.onRestart();
		print("onRestart");
	};
	
	public void onResume() {
		super.onResume();
		// A cancelled Timer cannot be scheduled again, so each resume creates a new one. The zero
		// delay posts an advance at once.
		mTimer=new Timer();
		mTimer.scheduleAtFixedRate(new MyTask(), 0, 5000);
		print("onResume");
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		this.currentItem=position;
		if(list.size()>0){
			// Wrap into the list range before indexing titles, and into the eight dots for the dots.
			position%=list.size();
			// With ten items and position 9, the focused dot is 9 % 8 = 1.
			dots.get(oldPosition%dots.size()).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position%dots.size()).setBackgroundResource(R.drawable.dot_focused);
			hotitleview.setText(list.get(position).getTitle());
		} 
		// Stores the wrapped position when the list has items and the raw position otherwise.
		oldPosition=position;
	}
	private void print(String msg) {
		Log.e(TAG,msg );
	}

	public List<PlayableItem> getListasset() {
		return listasset;
	}

	public void setListasset(List<PlayableItem> listasset) {
		this.listasset = listasset;
	}

	public PullAssetAdapter getPulladapter() {
		return pulladapter;
	}

	public void setPulladapter(PullAssetAdapter pulladapter) {
		this.pulladapter = pulladapter;
	}

	public GridView getTodaynews() {
		return todaynews;
	}

	public void setTodaynews(GridView todaynews) {
		this.todaynews = todaynews;
	}
}
