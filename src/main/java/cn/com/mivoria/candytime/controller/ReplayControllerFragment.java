/*
 * Shows a fixed grid of six playback buttons, where button i sends the i-th entry of a
 * string-array resource to the box. A tap takes the same path as in the template panels: vibrate,
 * send on a new thread, then report the status code through the handler, which shows a toast for
 * 400 or 403.
 */
package cn.com.mivoria.candytime.controller;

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
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;

/**
 * 播放控制面板
 */
public class ReplayControllerFragment extends BaseFragment {
    private GridView gv;
    /**
     * The order rewind, pause, forward, retreat, stop, advance has to line up with the key array,
     * or a button sends another key.
     */
    private Integer[] imagebuttons;
    private CompanionDevice device;
    /**
     * Created on the main thread with the fragment, so toasts for replies from worker threads are
     * shown there.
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
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflate.inflate(R.layout.phone_telecontroller_playcontrol_layout, container, false);
        gv = (GridView) rootview.findViewById(R.id.gridView);
        // Cell i sends R.array.play_keyvalue[i].
        imagebuttons = new Integer[]{R.drawable.phone_controller_button_rewind, R.drawable.phone_controller_button_pause,
                R.drawable.phone_controller_button_forward, R.drawable.phone_controller_button_retreat,
                R.drawable.phone_controller_button_stop, R.drawable.phone_controller_button_advance};
        // Without a "companiondevice" argument, getArguments returns null and this line throws.
        device = (CompanionDevice)getArguments().getSerializable("companiondevice");
        gv.setAdapter(new MyAdapter(imagebuttons));
        return rootview;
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
            // A fresh cell is inflated on every call and the recycled view is ignored. Inflating
            // with a null parent drops the root's layout parameters.
            view = getActivity().getLayoutInflater().inflate(R.layout.phone_digit_textview,null);
            ImageView image = (ImageView) view.findViewById(R.id.gridview_item);
            image.setImageResource(images[i]);
            // The key array is read again for each cell and must have at least as many entries as
            // there are images.
            image.setOnClickListener(new MyOnclickListener(getActivity().getResources().getStringArray(R.array.play_keyvalue)[i],device));
            return view;
        }
    }

    /**
     * Keeps its own reference to the device, which is the same object as the fragment's field.
     */
    class MyOnclickListener implements View.OnClickListener, Runnable {
        private String keyvalue;
        private CompanionDevice device;

        public MyOnclickListener(String keyvalue, CompanionDevice device) {
            this.device = device;
            this.keyvalue = keyvalue;
        }

        @Override
        public void onClick(View view) {
            Vibrator viabrator = getVibrator();
            // The pattern waits 0 ms, vibrates 1 ms, pauses 10 ms and vibrates 100 ms, played once
            // because of -1.
            viabrator.vibrate(new long[]{0, 1, 10, 100}, -1);
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Sets the port and parameter name on the shared device before each send, as the
            // template panels do.
            device.setPort("53208");
            device.setParamname("key");
            int code = SlidTabUtil.remotekeyrequest("remotekey",device,keyvalue);
            // The status code becomes the message's what value for the handler.
            myhandler.sendEmptyMessage(code);
        }
    }

}
