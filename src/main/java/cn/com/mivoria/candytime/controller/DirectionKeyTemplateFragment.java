/*
 * Shows a direction-key panel whose buttons are bound from a list of WidgetEntity records.
 * onCreate takes the device from the "companiondevice" argument and builds the list either from a
 * JSON "content" argument or, when that is absent, from the directionkeymap XML resource.
 * onCreateView finds each record's view by its id name in the custom_template_three layout and
 * attaches a RemoteOnClickListener carrying the record's key value. A tap vibrates, sends the key
 * request on a new thread and posts the result code to myhandler, which shows a toast for 400 or
 * 403.
 */
package cn.com.mivoria.candytime.controller;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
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
 * 方向键面板
 */
public class DirectionKeyTemplateFragment extends BaseFragment {
    private CompanionDevice device;
    private List<WidgetEntity> lists;
    private Gson gson;
    /**
     * Codes other than 400 and 403 are ignored.
     */
    private Handler myhandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // a reply that arrives after the screen was left has no activity to show a toast in
            if (getActivity() == null) {
                return;
            }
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
    public DirectionKeyTemplateFragment() {
        //  空的构造函数
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty, so if the XML parse throws, the list stays empty and onCreateView wires no
        // buttons.
        lists = new ArrayList<WidgetEntity>();
        gson = new Gson();
        // getArguments() must be non-null here, for example the bundle CustomControllerFragment
        // passes to its pages; otherwise this line throws.
        device = (CompanionDevice) getArguments().getSerializable("companiondevice");
        String content = getArguments().getString("content");
        if (content != null) {
            // The anonymous TypeToken keeps the generic element type, so Gson builds WidgetEntity
            // objects rather than plain maps.
            Type type = new TypeToken<List<WidgetEntity>>(){}.getType();
            lists = gson.fromJson(content,type);
        } else {
            try {
                XmlResourceParser xmlResourceParser = getResources().getXml(R.xml.directionkeymap);
                lists = XMLAnalyse.analyseentity(xmlResourceParser);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.custom_template_three,container,false);
        for (int i = 0; i <lists.size() ; i++) {
            WidgetEntity entity = lists.get(i);
            // Records without an id name are skipped.
            if (entity.getWidgetidname() != null) {
                String idname = entity.getWidgetidname();
                // Resolves the id name from the JSON or XML to a view id at runtime; if no
                // ImageView is found for it, the record is skipped below.
                int id = getResources().getIdentifier(idname,"id",getActivity().getPackageName());
                ImageView imageView = (ImageView) rootview.findViewById(id);
                if (imageView != null) {
                    imageView.setOnClickListener(new RemoteOnClickListener("remotekey",entity.getKeyvalue(),device));
                }
            }
        }
        return rootview;
    }

    class RemoteOnClickListener implements View.OnClickListener,Runnable{
        private String keyvalue;
        private CompanionDevice device;
        private String operate;
        public RemoteOnClickListener(String operate, String keyvalue,CompanionDevice device) {
            this.keyvalue = keyvalue;
            this.operate = operate;
            this.device = device;
        }

        @Override
        public void onClick(View view) {
            Vibrator vibrator = getVibrator();
            // Same pattern as the other panels: wait 0 ms, vibrate 1 ms, pause 10 ms, vibrate 100
            // ms, no repeat.
            vibrator.vibrate(new long[]{0,1,10,100},-1);
            new Thread(this).start();
        }

        @Override
        public void run() {
            // The port and parameter name are set on the device at each tap, before the request is
            // sent.
            device.setPort("53208");
            device.setParamname("key");
            // operate is always "remotekey" here, since onCreateView makes the only constructor
            // call and passes that value.
            int actioncode = SlidTabUtil.remotekeyrequest(operate,device,keyvalue);
            myhandler.sendEmptyMessage(actioncode);
        }
    }
}
