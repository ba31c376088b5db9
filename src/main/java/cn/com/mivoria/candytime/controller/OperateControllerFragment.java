/*
 * Builds the operation panel of the remote, choosing between a saved custom layout and the
 * built-in one. onCreate loads the saved JSON and the package name. When the "customtemplate"
 * argument is true and JSON exists, onCreateView parses it into WidgetEntity records and sets each
 * named view's drawable and key; otherwise it binds thirteen fixed image views to the
 * operate_keyvalue array. In both branches listeners are attached only when a device came in the
 * "companiondevice" argument. A tap vibrates, runs the key request on a new thread and posts the
 * result code to myhandler, which shows a toast on 400 or 403.
 */
package cn.com.mivoria.candytime.controller;

import android.app.Activity;
import android.content.SharedPreferences;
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
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.WidgetEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 操作面板：自定义模版时按保存的布局设置按键，否则使用默认按键值
 */
public class OperateControllerFragment extends BaseFragment {
    /**
     * Filled only in the default branch of onCreateView.
     */
    private ImageView imageviews[];
    /**
     * Filled only in the custom branch of onCreateView.
     */
    private List<WidgetEntity> widgetlist;
    private String content;
    private String packagename;
    /**
     * Handles codes posted from request threads; any other code shows nothing.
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
    /**
     * Saved custom layout JSON from preferences "customdata", key "operate", opened in private
     * mode. It is null if nothing was saved.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("customdata",Activity.MODE_PRIVATE);
        content = sharedPreferences.getString("operate",null);
        // Kept for the getIdentifier lookups in onCreateView.
        packagename = getActivity().getPackageName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.phone_telecontroller_operate_layout, container, false);
        CompanionDevice device = (CompanionDevice) getArguments().getSerializable("companiondevice");
        boolean isCustom = getArguments().getBoolean("customtemplate",false);
        // Both conditions are needed: the flag selects the custom layout, and without saved JSON
        // the defaults are used even when the flag is set.
        if (isCustom && content != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<WidgetEntity>>(){}.getType();
            widgetlist = gson.fromJson(content,type);
            for (int i = 0; i < widgetlist.size(); i++) {
                WidgetEntity widgetEntity = widgetlist.get(i);
                // Each record names a view id and a drawable by resource name; both are resolved
                // in this app's package at runtime.
                ImageView imageView = (ImageView) rootview.findViewById(getResources().getIdentifier(widgetEntity.getWidgetidname(),"id",packagename));
                imageView.setImageResource(getResources().getIdentifier(widgetEntity.getResouresname(),"drawable",packagename));
                if (device != null) {
                    // Unlike the default branch, this one does not set the port or parameter name,
                    // so the device keeps the values it arrived with.
                    imageView.setOnClickListener(new MyRemoteOnClickListener("remotekey",widgetEntity.getKeyvalue(),device));
                }
            }
        } else {
            // Order matters: imageView1 gets operate_keyvalue[0] and imageView13 gets [12], so
            // that array needs at least 13 entries.
            int[] ids = {R.id.imageView1,R.id.imageView2,R.id.imageView3,R.id.imageView4,
                    R.id.imageView5,R.id.imageView6,R.id.imageView7,
                    R.id.imageView8,R.id.imageView9,R.id.imageView10,
                    R.id.imageView11,R.id.imageView12,R.id.imageView13};
            imageviews = new ImageView[ids.length];
            for (int i = 0; i <ids.length ; i++) {
                imageviews[i] = (ImageView) rootview.findViewById(ids[i]);
            }
            if (device != null) {
                // Set once when the view is built; every listener shares this device object, so
                // all taps use these values.
                device.setPort("53208");
                device.setParamname("key");
                String[] keyvalues = getActivity().getResources().getStringArray(R.array.operate_keyvalue);
                for (int i = 0; i < imageviews.length; i++) {
                    imageviews[i].setOnClickListener(new MyRemoteOnClickListener("remotekey",keyvalues[i],device));
                }
            }
        }
        return rootview;
    }


    /**
     * 功能面板中响应事件
     */
    class  MyRemoteOnClickListener implements View.OnClickListener,Runnable {
        private String keyvalue;
        private CompanionDevice device;
        private String operate;
        public MyRemoteOnClickListener(String operate, String keyvalue,CompanionDevice device) {
            this.keyvalue = keyvalue;
            this.operate = operate;
            this.device = device;
        }

        @Override
        public void onClick(View view) {
            Vibrator viabrator = getVibrator();
//           第一个参数为交替的停止/振动时长,第2个参数为重复起始下标,-1代表不重复.
            viabrator.vibrate(new long[]{0, 1, 10, 100}, -1);
            // The request must not run on the UI thread, so run executes on a new thread for each
            // tap.
            new Thread(this).start();
        }

        @Override
        public void run() {
            int code = SlidTabUtil.remotekeyrequest(operate,device,keyvalue);
            // Sent as msg.what only; the handler decides whether a toast is shown.
            myhandler.sendEmptyMessage(code);
        }
    };
}
