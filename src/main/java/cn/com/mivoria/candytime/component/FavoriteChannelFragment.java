/*
 * Shows the favorite channels saved as JSON in ConfigCache under CHANNELFAVORITE and lets the user
 * remove one. On each resume the cached string is decoded with Gson into lovelist; an empty list
 * shows a hint, otherwise the adapter is refreshed. Every row shows its favorite box checked, and
 * tapping it opens a confirmation dialog through MyChannelListener. Confirming removes the row at
 * tempindex, writes the remaining list back under the same key and refreshes the list, so the next
 * resume reads the shortened list.
 */
package cn.com.mivoria.candytime.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.ConfigCache;
import cn.com.ixsavo.entities.Channel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoriteChannelFragment extends Fragment {
    /**
     * Cache key for the JSON favorite list, read on resume and rewritten after each removal.
     */
    public static final String CHANNELFAVORITE = "channelfavorite";

    private ListView listview;
    /**
     * Position copied from the tapped row's listener so the dialog callback knows which entry to
     * remove.
     */
    private int tempindex;
    /**
     * Empty until the cache is read; onResume replaces it with the decoded list whenever a cached
     * string exists.
     */
    public List<Channel> lovelist;
    private ProgressBar progress_bar;
    private TextView remindview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lovelist = new ArrayList<Channel>();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_channel_programs_tabfragment, container, false);
        listview = (ListView) view.findViewById(R.id.programlist);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        remindview = (TextView) view.findViewById(R.id.remind_textview);

        listview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return  lovelist.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final Channel channel = lovelist.get(position);

                ViewHolder viewholder;
                if (convertView == null){
                    viewholder = new ViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.play_channellist_item,parent,false);
                    viewholder.mobileplay = (TextView) convertView.findViewById(R.id.textView3);
                    viewholder.title = (TextView) convertView.findViewById(R.id.textView1);
                    viewholder.favorite = (CheckBox) convertView.findViewById(R.id.favorite_view);
                    viewholder.tvplay = (TextView) convertView.findViewById(R.id.textView2);

                    convertView.setTag(viewholder);
                }else{
                    viewholder = (ViewHolder) convertView.getTag();
                }

                viewholder.title.setText(channel.getName());
                viewholder.favorite.setChecked(true);
                // A fresh listener on each bind carries the row's current position, so recycled
                // rows remove the right entry.
                viewholder.favorite.setOnClickListener(new MyChannelListener(channel,position,3));

                return convertView;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String lovecachestr = ConfigCache.getAptoticUrlCache(CHANNELFAVORITE);
        // A missing cache entry keeps the previous list, which is the empty list from onCreate on
        // the first resume.
        if (lovecachestr!=null){
            // The TypeToken subclass keeps the generic type List<Channel> at runtime so Gson
            // builds Channel objects and not maps.
            Type type = new TypeToken<List<Channel>>() {
            }.getType();
            Gson gson = new Gson();
            lovelist = gson.fromJson(lovecachestr, type);
        }


        // The hint is HTML so it can carry the grey colour and a line break.
        if (lovelist.size() == 0){
            remindview.setText(Html.fromHtml("<p><font size='11' color='#C8C8C8'>没有收藏的频道,如需收藏频道，<br>请切换选项卡到全部频道</font></p>"));
            remindview.setVisibility(View.VISIBLE);
        }else{
            remindview.setVisibility(View.GONE);
            ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
        }
    }


    /**
     * Click handler for a row's favorite box; holds the channel, its position and a type code.
     */
    class MyChannelListener implements View.OnClickListener {
        private Channel channel;
        private int type;
        private int index;

        public MyChannelListener(Channel channel, int index, int type) {
            this.channel = channel;
            this.type = type;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Saved to the fragment field because the dialog callback runs later, after this click
            // returns.
            tempindex = index;
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否删此除收藏")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Channel channel = lovelist.get(tempindex);
                            lovelist.remove(tempindex);
                            if (lovelist != null) {
                                Gson gson = new Gson();
                                // Rewriting the whole list under the same key keeps the cache in
                                // step with the rows, so the removed channel does not come back on
                                // the next resume.
                                ConfigCache.setUrlCache(gson.toJson(lovelist), CHANNELFAVORITE);
                            }
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                            ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                        }
                    }).setNegativeButton("否", null).create()
                    .show();

        }
    }

    /**
     * Child views of one channel row, kept in the row's tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        public CheckBox favorite;
        public TextView title;
        public TextView mobileplay;
        public TextView tvplay;
    }
}
