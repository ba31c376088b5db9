/*
 * Builds a numeric keypad: a GridView of twelve key images plus four colored buttons, each of
 * which sends a remote key request for one device when tapped. onCreateView reads the device from
 * the "companiondevice" argument, fills the grid through MyAdapter and wires the colored buttons.
 * A tap vibrates, then MyOnclickListener runs the request on a new thread and posts the returned
 * code to myhandler, which shows a toast for codes 400 and 403 and ignores all others.
 */
package cn.com.mivoria.candytime.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;

import java.util.ArrayList;

/**
 * 数字键盘
 */
public class DigitalControllerFragment extends BaseFragment {
    private GridView gv;
    private MyAdapter myadapter;
    private ArrayList<ImageView> imagelist;
    private Integer[] imagebuttons;
    private CompanionDevice device;
    /**
     * Receives result codes posted from request threads; only 400 and 403 produce a message.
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
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflate.inflate(R.layout.phone_telecontroller_digit_layout, container, false);
        gv = (GridView) rootview.findViewById(R.id.gridView);
        // Matched by index with R.array.color_button: entry j of that array is the key sent by the
        // button at colorids[j], so the array needs at least four entries.
        int[] colorids = {R.id.image_button_r, R.id.image_button_b, R.id.image_button_g, R.id.image_button_y};
        // getView indexes both this array and R.array.button_keyvalue by grid position, so the key
        // values must be listed in this same order with at least twelve entries.
        imagebuttons = new Integer[]{R.drawable.controller_button_1, R.drawable.controller_button_2, R.drawable.controller_button_3,
                R.drawable.controller_button_4, R.drawable.controller_button_5, R.drawable.controller_button_6,
                R.drawable.controller_button_7, R.drawable.controller_button_8, R.drawable.controller_button_9,
                R.drawable.controller_button_search, R.drawable.controller_button_0, R.drawable.controller_button_ok};
        imagelist = new ArrayList<ImageView>();
        for (int i = 0; i < colorids.length; i++) {
            imagelist.add((ImageView) rootview.findViewById(colorids[i]));
        }
        myadapter = new MyAdapter(imagebuttons);
        device = (CompanionDevice)getArguments().getSerializable("companiondevice");
        gv.setAdapter(myadapter);
        // Without a device the colored buttons get no listener; grid items are given listeners in
        // getView regardless.
        if (device != null) {
            for (int j = 0; j < imagelist.size(); j++) {
                imagelist.get(j).setOnClickListener(new MyOnclickListener(getActivity().getResources().getStringArray(R.array.color_button)[j], device));
            }
        }
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the grid size, which is 12, the length of imagebuttons.
        Log.e("onresume() data count", "" + gv.getAdapter().getCount());
    }

    class MyAdapter extends BaseAdapter {
        private Integer[] images;

        public MyAdapter(Integer[] images) {
            this.images = images;
        }

        public int getCount() {
            return images.length;
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup parent) {
            // A new item view is inflated on every call instead of reusing view, so each item is
            // built with its own listener.
            view = getActivity().getLayoutInflater().inflate(R.layout.phone_digit_textview,null);
            ImageView image = (ImageView) view.findViewById(R.id.gridview_item);
            image.setImageResource(images[i]);
            // Example: position 10 shows controller_button_0 and sends entry 10 of
            // button_keyvalue.
            image.setOnClickListener(new MyOnclickListener(getActivity().getResources().getStringArray(R.array.button_keyvalue)[i],device));
            return view;
        }
    }

    class MyOnclickListener implements View.OnClickListener, Runnable {
        private String keyvalue;
        private CompanionDevice device;

        public MyOnclickListener(String keyvalue, CompanionDevice device) {
            this.device = device;
            this.keyvalue = keyvalue;
        }

        @Override
        public void onClick(View view) {
            // With this pattern the device waits 0 ms, vibrates 1 ms, pauses 10 ms and vibrates
            // 100 ms, once.
            Vibrator viabrator = getVibrator();
//           第一个参数为交替的停止/振动时长,第2个参数为重复起始下标,-1代表不重复.
            viabrator.vibrate(new long[]{0, 1, 10, 100}, -1);
            // The request runs off the UI thread; run reports back through myhandler.
            new Thread(this).start();

        }

        @Override
        public void run() {
            // Each tap sets the port and parameter name on the device object before the request,
            // so every key on this panel sends with the same settings.
            device.setPort("53208");
            device.setParamname("key");
            int code = SlidTabUtil.remotekeyrequest("remotekey",device,keyvalue);
            // The returned code becomes msg.what of an empty message.
            myhandler.sendEmptyMessage(code);
        }
    }

}
