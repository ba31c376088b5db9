/*
 * Shows the child categories of one category in a list and opens a ReplayProgramFragment for the
 * row the user taps. Each onResume starts a worker thread that fetches the category listing over
 * HTTP and parses it, then posts the outcome to RootFragmentHandler. The handler runs on the main
 * thread, where it swaps in the new list, attaches CategoryAdapter and shows either the list or
 * the remind text. Row clicks also go through the handler, as message 2, so list reads and
 * navigation happen on the main thread. The arguments bundle must carry a Category under
 * "category" and a String under "type".
 */
package cn.com.mivoria.candytime.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.MyCategoryAdapter;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SecondMenuFragment extends Fragment{
    private RootFragmentHandler handler;
	private ListingResult<Category> resultlist;
	private Category category;
	private List<Category> categorys;
	public static final String FLAG = "root";
	/**
	 * Static, so all instances share one value: each onCreate overwrites it, and the static
	 * handler reads it when it builds the child's arguments.
	 */
	private static String type = "";
	private ListView listview;
	private TextView remindview;
	private ProgressBar progressbar;
	/**
	 * Reads the enclosing fragment's categorys field, so reassigning categorys changes what the
	 * adapter shows on its next layout pass.
	 */
	private CategoryAdapter categoryadapter;
	
	/**
	 * get the parameter from the father fragment and get the instance of RootFragmentHandler and CategoryAdapter
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required: category is dereferenced in the print below and again in
		// onCreateView and loaddata.
		category = (Category) getArguments().getSerializable("category");
		type = getArguments().getString("type");
		categorys = new ArrayList<Category>();
		categoryadapter = new CategoryAdapter();
		// Created on the thread running onCreate, the main thread, so messages sent from the
		// loader thread are handled there.
		handler = new RootFragmentHandler(this);
		System.out.println("aaaaaaa category:"+category.getTitle()+"  -"+category.getId());
	}

	/**
	 * return a instance of SecondMenuFragment
	 */
	public static SecondMenuFragment getinstance(Bundle bundle)
	{
		// The bundle becomes the fragment's arguments and is read back in onCreate.
		SecondMenuFragment fragment = new SecondMenuFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * inflate the view and set OnItemClickListener for ListView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_channel_categories_layout, container, false);
		remindview = (TextView) view.findViewById(R.id.remind_textview);
		progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progressbar.setVisibility(View.VISIBLE);
		
		final ImageView searchview = (ImageView) view.findViewById(R.id.titleSearch);
		TextView backview = (TextView) view.findViewById(R.id.phone_title_back);
		// The search icon in the title bar is hidden on this screen.
		searchview.setVisibility(View.GONE);
		
		listview = (ListView) view.findViewById(android.R.id.list);
		TextView headview = (TextView) view.findViewById(R.id.phone_title_text);
		headview.setText(HelpUtil.gettitle(category.getTitle()));
		
		listview.setOnItemClickListener(new CategoryItemListener());
		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the top entry of the activity's back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		return view;
	}
	
	/**
	 * the thread for loading the data from the server
	 */
    public void loaddata(){
        // The HTTP call runs off the main thread. The three params are the VOD base URL from
        // resources, this category's id and the resource name "categories". Each path ends in one
        // sendMessage: what 1 with the item list in obj on success, or 3 for a sentinel result or
        // any exception.
        new Thread(){
            public void run(){
				String[] params = new String[] { getResources().getString(
						R.string.urlstring_vod), category.getId(),"categories" };
                Message message = Message.obtain();
				try {
					String result = HttpUtil.vodcategories(params[0], getActivity(), params[1], params[2]);
                    // The sentinel results "0" and "404" are treated like an exception and become
                    // message 3.
                    if(result.equals("0") | result.equals("404")){
                        message.what = 3;
                    }else{
                        // categorys is replaced only when message 1 arrives on the main thread, where
                        // the adapter is attached to the list.
                        resultlist = XMLAnalyse.analysemethod(new ByteArrayInputStream(result.getBytes()));
                        message.obj = resultlist.getItems();
                        message.what = 1;
                    }
				} catch (Exception e) {
                    message.what = 3;
				}
				handler.sendMessage(message);
            }
        }.start();
    }

	/**
	 * reload the data every time the fragment resumes
	 */
    @Override
    public void onResume() {
        // Each resume shows the progress bar, hides the remind text and fetches again, so
        // returning from a child screen reloads the list.
        super.onResume();
        progressbar.setVisibility(View.VISIBLE);
        remindview.setVisibility(View.GONE);
        loaddata();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback of this handler, so queued
        // results or clicks are dropped when the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
	 * it is the adapter of the ListView for the list Fragment
	 *
	 */
    class CategoryAdapter extends BaseAdapter{

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            // Positions index categorys directly; getCount returns its size.
            final Category category = categorys.get(position);
			MyCategoryAdapter.CategoryViewHolder categoryholder ;
            if(convertView==null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.play_list_item, group,false);
				categoryholder = new MyCategoryAdapter.CategoryViewHolder();
				categoryholder.title = (TextView) convertView.findViewById(R.id.textView1);
				categoryholder.socal = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(categoryholder);
			}else{
				categoryholder = (MyCategoryAdapter.CategoryViewHolder) convertView.getTag();
			}
            // Only the title is set, after passing through HelpUtil.settextviewcotent with 16; the
            // holder's socal view keeps its inflated content.
            categoryholder.title.setText(HelpUtil.settextviewcotent(category.getTitle(), 16));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed, not the Category; the click path reads categorys by
            // index instead.
            return position;
        }

        @Override
        public int getCount() {
            return categorys.size();	
        }
        
    }
    
    /**
	 * it is a OnItemClickListener for ListView
	 */
    class CategoryItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click is forwarded as message 2 with the row position under "index", and the
			// child fragment is built in handleMessage.
			Message message = Message.obtain();
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			message.setData(bundle);
			handler.sendMessage(message);
		}
    	
    }
    
    /**
	 * define a RootFragmentHandler extend Handler and rewrite the handleMessage
	 */
    static class RootFragmentHandler extends Handler{
    	/**
    	 * A weak reference keeps a queued message from holding the fragment in memory;
    	 * handleMessage calls get() for each field it touches.
    	 */
    	WeakReference<SecondMenuFragment> reference;
    	public RootFragmentHandler(SecondMenuFragment fragment){
    		reference = new WeakReference<SecondMenuFragment>(fragment);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Runs for every message, clicks included, so the progress bar is hidden whatever
    		// arrives.
    		reference.get().progressbar.setVisibility(View.GONE);
        	switch (msg.what) {
			// search success
			case 1:
                reference.get().listview.setVisibility(View.VISIBLE);
                reference.get().remindview.setVisibility(View.GONE);
                // The list is replaced only here, on the main thread; setAdapter then rebuilds the
                // rows from it.
                reference.get().categorys = (List<Category>) msg.obj;
				reference.get().listview.setAdapter(reference.get().categoryadapter);
				break;
			case 2:
				// The index from message 2 is looked up in the list that is current when the
				// message is handled.
				Category tempcategory = reference.get().categorys.get(msg.getData().getInt("index"));
				Bundle bundle = new Bundle();
				bundle.putSerializable("category", tempcategory);
				System.out.println("aaaajjjjjjjjjjjjjjjjjjjjj2"+type);
				bundle.putString("type", type);
				Fragment fragment = new ReplayProgramFragment();
				fragment.setArguments(bundle);
                // The child is added with the category id as its tag and no container view id;
                // commitAllowingStateLoss lets the commit run even after the activity state has
                // been saved.
                reference.get().getActivity().getSupportFragmentManager().beginTransaction().add(fragment, tempcategory.getId()).commitAllowingStateLoss();
				break;
			case 3:
                reference.get().remindview.setVisibility(View.VISIBLE);
                reference.get().listview.setVisibility(View.GONE);
				break;
			}
    	}
    	
    }
	
}
