/*
 * Builds a grid of remote-control buttons from a list of WidgetEntity. The list is loaded once in
 * onCreate, either from JSON saved by the settings screen or from the bundled XML layout, and the
 * grid adapter draws one image per entry. A tap vibrates, then sends the entry's key value to the
 * box on a new thread. The request's status code comes back through the handler, which shows a
 * toast for 400 or 403. Subclasses change only the template key and the fallback layout.
 */
package cn.com.mivoria.candytime.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.SettingButtonActivity;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.WidgetEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义遥控器的操作面板：按设置界面保存在 "customdata" 中的布局显示按钮，未保存时用 R.xml.operatemap
 */
public class OperateTemplateFragment extends BaseFragment {
    /**
     * Taken from the "companiondevice" argument. When it is absent, buttons are drawn but get no
     * click listener.
     */
    private CompanionDevice device;
    private List<WidgetEntity> lists;
    private String type;
    private int map;
    /**
     * Created with the fragment on the main thread, so the toasts run there even though each
     * request runs on a worker thread.
     */
    private Handler myhandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // a reply that arrives after the screen was left has no activity to show a toast in
            if (getActivity() == null) {
                return;
            }
            // Any other code, success included, shows nothing.
            switch (msg.what) {
                case 400:
                    Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
                    break;
                case 403:
                    Toast.makeText(getActivity(),"访问被禁止",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public OperateTemplateFragment() {
        this(SettingButtonActivity.TEMPLATE1, R.xml.operatemap);
    }

    /**
     * type is the template key in "customdata", map the built-in layout used while none is saved.
     */
    OperateTemplateFragment(String type, int map) {
        this.type = type;
        this.map = map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty, so the grid has zero cells if the built-in layout fails to load.
        lists = new ArrayList<WidgetEntity>();
        // Arguments must be set before onCreate; a fragment created without them throws
        // NullPointerException here.
        device = (CompanionDevice) getArguments().getSerializable("companiondevice");
        // The saved JSON is looked up under this fragment's own template key, so each panel keeps
        // its own layout.
        String content = getActivity().getSharedPreferences("customdata", Activity.MODE_PRIVATE).getString(type, null);
        if (content != null) {
            // The TypeToken keeps the element type, so Gson builds WidgetEntity objects rather
            // than maps.
            Type listtype = new TypeToken<List<WidgetEntity>>(){}.getType();
            lists = new Gson().fromJson(content, listtype);
        } else {
            try {
                // A parse failure is only logged and leaves the empty list built above.
                lists = XMLAnalyse.analyseentity(getResources().getXml(map));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.custom_template_two, container, false);
        GridView gridview = (GridView) rootview.findViewById(R.id.gridview);
        gridview.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new ImageView is built on every call; convertView is not reused, so scrolling
                // creates fresh views.
                ImageView image = new ImageView(getActivity());
                WidgetEntity entity = lists.get(position);
                // "empty" slots stay blank and send nothing.
                if (!"empty".equals(entity.getKeyvalue())) {
                    // The drawable is looked up by name. An unknown name gives id 0, which leaves
                    // the cell without an image.
                    image.setImageResource(getResources().getIdentifier(entity.getResouresname(), "drawable", getActivity().getPackageName()));
                    if (device != null) {
                        image.setOnClickListener(new RemoteOnClickListener(entity.getKeyvalue()));
                    }
                }
                return image;
            }

            @Override
            public long getItemId(int position) {
                // Position serves as both id and item, since entries are addressed only by index.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return lists.size();
            }
        });
        return rootview;
    }

    /**
     * One listener per cell, holding that cell's key value; it is both the click handler and the
     * worker's body.
     */
    class RemoteOnClickListener implements View.OnClickListener,Runnable{
        private String keyvalue;
        public RemoteOnClickListener(String keyvalue) {
            this.keyvalue = keyvalue;
        }

        @Override
        public void onClick(View view) {
            Vibrator vibrator = getVibrator();
            // The pattern waits 0 ms, vibrates 1 ms, pauses 10 ms and vibrates 100 ms; -1 plays it
            // once without repeating.
            vibrator.vibrate(new long[]{0,1,10,100},-1);
            // The request blocks on the network, so it runs off the main thread; every tap starts
            // its own thread.
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Port and parameter name are written into the shared device object before each send,
            // so every panel that holds it sees these values.
            device.setPort("53208");
            device.setParamname("key");
            // The returned status code becomes the message's what value, which the handler maps to
            // a toast.
            myhandler.sendEmptyMessage(SlidTabUtil.remotekeyrequest("remotekey",device,keyvalue));
        }
    }
}
