/*
 * Lists the sub-categories of one category and opens a ReplayProgramFragment in R.id.framelayout
 * for a tapped row. onCreateView either reuses XML cached in the activity's intent under the
 * category id plus "xmldata", or fetches it on a worker thread that then stores it there. Either
 * way the XML reaches the main-thread handler as message 1, which parses it. Unless type is "点播",
 * the handler keeps only entries whose titles are dates later than one week ago, sorted with
 * ListComparator. Message 4 shows the remind text, and clicks arrive as message 2 and index
 * categorydata, the list the adapter shows.
 */
package cn.com.mivoria.candytime.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.MyCategoryAdapter;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.ListComparator;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.widget.MyProgressBar;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 *  * 类说明：回看节目频道，展示频道列表内容
 */
public class SubCategoryFragment extends Fragment {
    private ListingResult<Category> resultlist;
    private List<Category> categorys;
    public String REPLAY = "replay";
    public String TODAYNEW = "todaynews";
    private boolean flag = false;
    private String type = "";
    /**
     * The list handed to MyCategoryAdapter and indexed by clicks; message 1 fills or replaces it.
     */
    private List<Category> categorydata = new ArrayList<Category>();
    private MyCategoryAdapter adapter;
    private Category category;
    private Fragment fragment;
    /**
     * One Message is obtained in onCreate, then filled in and sent by whichever of the two paths
     * in onCreateView runs.
     */
    private Message message;
    private ListView listview;
    private TextView remindview;
    private MyProgressBar progressbar;

    /**
     * An anonymous Handler created with the fragment on the main thread, so every view update
     * below runs there.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = new Bundle();
            Log.e("SubListFragment handler what",msg.what+"");
            switch (msg.what) {
                case 1:
                    try {
                        remindview.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                        // The adapter is attached before parsing, so even if parsing throws, the
                        // list has an adapter, which onResume checks.
                        listview.setAdapter(adapter);
                        String result = msg.getData().getString("result");
                        System.out.println("aaaavvvvvvvvvvvresults"+type);
                        System.out.println("aaaaaaaaaaaaaaaaresult"+result);
                        // Throws for a null result or unparseable XML; the outer catch logs it and
                        // the shown rows stay as they were.
                        resultlist = XMLAnalyse.analysemethod(new ByteArrayInputStream(result.getBytes()));
                        categorys = resultlist.getItems();
                        System.out.println("aaaaaaaacate+"+categorys.size());
                        System.out.println("aaaaccccccccccresults3"+type);
                        if (!type.equals("点播")) {
                            System.out.println("aaaaccccccccccresults2"+type);
                            if (categorys != null) {
                                for (int i = 0 ;i<categorys.size();i++) {
                                    Date d = new Date();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    String nowdate = sdf.format(d); // 当前日期
                                    Calendar cal = Calendar.getInstance();
                                    cal.add(Calendar.DATE, -7); // 7天
                                    // The cutoff is the current moment minus seven days, time of
                                    // day included.
                                    Date date = cal.getTime();
                                    String seventoday = sdf.format(date);
                                    try {
                                        // A title parsed as yyyy-MM-dd is midnight of that day, so
                                        // it passes only if that midnight is after the cutoff. A
                                        // title six days old passes, but one exactly seven days
                                        // old does not. A title that is not a date throws and only
                                        // that entry is skipped.
                                        if (date.before(sdf.parse(categorys.get(i).getTitle()))) {
                                            // Copies title, id and poster into a new Category
                                            // marked with setTime(true); no other fields of the
                                            // source are carried over.
                                            Category category = new Category();
                                            category.setTitle(categorys.get(i).getTitle());
                                            category.setId(categorys.get(i).getId());
                                            category.setPosterUri(categorys.get(i).getPosterUri());
                                            category.setTime(true);
                                            categorydata.add(category);
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                Collections.sort(categorydata, new ListComparator() {
                                });
                                adapter.setCategorys(categorydata);
                            }
                        } else {
                            System.out.println("aaaaccccccccccresults1"+type);
                            // Here categorydata becomes the parsed list itself, so clicks index
                            // the same list the adapter shows.
                            categorydata = categorys;
                            adapter.setCategorys(categorydata);

                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e1) {
                        Log.e(SubCategoryFragment.class.getName(),Log.getStackTraceString(e1));
                        System.out.println("aaaaccerror"+type);
                    }
                    break;
                case 2:
                    System.out.println("aaaaaaaaaaaaa跳转");
                    // The row position matches categorydata because that is the list given to the
                    // adapter in both branches of message 1.
                    category = categorydata.get(msg.getData().getInt("index"));
                    System.out.println("aaaaaaaaaaaaa跳转category：" + category.getTitle());
                    bundle.putSerializable("category", category);
                    bundle.putString("type", type);
                    fragment = new ReplayProgramFragment();
                    fragment.setArguments(bundle);
                    // Added over R.id.framelayout with the category id as its tag and no back
                    // stack entry; commitAllowingStateLoss lets it commit even after state has
                    // been saved.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.framelayout, fragment, category.getId())
                            .commitAllowingStateLoss();
                    break;
                case 4:
                    remindview.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    break;
            }
        };
    };

    /**
     * return a new instance of SubCategoryFragment with the given arguments
     *
     */
    public static SubCategoryFragment getinstance(Bundle bundle){
        // The bundle must carry "category" and "type", which onCreate reads.
        SubCategoryFragment sub = new SubCategoryFragment();
        sub.setArguments(bundle);
        return sub;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultlist= new ListingResult<Category>();
        categorys = new ArrayList<Category>();
        // Category is required here: it is dereferenced in the print below and again in
        // onCreateView.
        category = (Category) getArguments().getSerializable("category");
        type = getArguments().getString("type");

        message = Message.obtain();
        System.out.println("aaaaaaaaaaacategory"+category.getTitle()+" --"+category.getId());
        Log.e("step","oncreate");
    }

    /**
     * inflate the view and set OnItemClickListener for ListView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_categorylist_layout, container,false);

        remindview = (TextView) view.findViewById(R.id.remind_textview);
        progressbar = (MyProgressBar) view.findViewById(R.id.progress_bar);
        progressbar.setLoaction();

        listview = (ListView) view.findViewById(android.R.id.list);
        adapter = new MyCategoryAdapter(getActivity(),categorydata);
        // The worker below stores a successful result under this same key, so creating the view
        // again in the same activity skips the network.
        String content = getActivity().getIntent().getStringExtra(category.getId()+"xmldata");
        if(content!=null){
            Bundle bundle = new Bundle();
            bundle.putString("result", content);
            message.setData(bundle);
            message.what = 1;
            // Even when sent from the main thread, the message is queued, so parsing runs after
            // onCreateView returns and the view fields are set.
            handler.sendMessage(message);
        }else{
            new Thread() {
                @Override
                public void run() {
                    String[] params = new String[] { getResources().getString(
                            R.string.urlstring_vod), category.getId(), "categories"};
                    try {
                        String result = HttpUtil.vodcategories(params[0], getActivity(), params[1], params[2]);
                        // The sentinel results "0" and "404", like any exception, become message
                        // 4.
                        if(result.equals("0") | result.equals("404")){
                            message.what = 4;
                        }else{
                            Bundle bundle = new Bundle();
                            // Caches the raw XML in the activity's intent for the lookup above.
                            getActivity().getIntent().putExtra(category.getId()+"xmldata",result);
                            bundle.putString("result", result);
                            message.setData(bundle);
                            message.what = 1;
                        }
                    } catch (Exception e) {
                        message.what = 4;
                    }
                    handler.sendMessage(message);
                }
            }.start();
        }
        listview.setOnItemClickListener(new SubOnItemClickListener());
        // Registering even a null listener makes the root clickable, so touches on empty space are
        // consumed here.
        view.setOnClickListener(null);
        return view;
    }

    /**
     * loading the data when come back from the child Fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // What 5 matches no case in the handler's switch, so this message only produces a log
        // line.
        if(listview.getAdapter()!=null)
            handler.sendEmptyMessage(5);
        // On return, the spinner is hidden when rows are already loaded.
        if(!adapter.isEmpty())
            progressbar.setVisibility(View.GONE);
    }

    /**
     * it is a OnItemClickListener for ListView
     */
    class SubOnItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            Message message = Message.obtain();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    // view holder for a category list item
    static class CategoryViewHolder {
        public TextView title;
        public TextView socal;
    }
}
