/*
 * Lists the signed-in user's favorite on-demand items, fetched from the server on every resume,
 * and lets the user open or delete one. onResume reads the user entity from the "custom"
 * preferences. With no user it empties the list and asks for login. Otherwise a background task
 * loads the favorites, parses them into assetlist and refreshes the adapter. A row's delete view
 * stores its position in index and shows deletedialog, whose confirm button sends a delete request
 * for that item; on success the entry is removed and the list is saved as JSON in the
 * "favoriteasset" preferences. Tapping a row opens ReplayDetailActivity for that item.
 */
package cn.com.mivoria.candytime.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.ixsavo.entities.UserEntity;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播收藏的界面
 *
 */
public class FavoriteAssetFragment extends Fragment {
    /**
     * Last parsed listing from the server; only its item list is used, copied into assetlist.
     */
    private ListingResult<PlayableItem> favoritesresult;
    /**
     * Backing data for the adapter, which reads this field on every call, so replacing the whole
     * list after a fetch shows up once the adapter is notified.
     */
    private List<PlayableItem> assetlist;
    private ListView listview;
    /**
     * Position of the row whose delete view was tapped last; the delete task reads it twice, once
     * for the item id in the background and once to remove the row afterwards.
     */
    private int index;
    private UserEntity userentity;
    private AlertDialog deletedialog;//删除存在于favorite的数据
    /**
     * Private "favoriteasset" preferences; a successful delete writes the remaining list under
     * "fasset" and sets "status" to false.
     */
    private SharedPreferences shared;
    private ProgressBar progress_bar;
    private TextView remind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting with an empty list lets getCount answer before the first fetch finishes.
        assetlist = new ArrayList<PlayableItem>();
        shared = getActivity().getSharedPreferences("favoriteasset", Context.MODE_PRIVATE);
    }


    /**
     * Attached only to the 是 button of deletedialog, so it ignores which and always deletes the
     * row at index.
     */
    class MyDialogOnClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new AsyncTask<Void,Void,Integer>(){

                @Override
                protected void onPostExecute(Integer result) {
                    remind.setVisibility(View.GONE);
                    // 200 removes the row; 400 and -1 (request threw) both show a failure dialog;
                    // any other code shows nothing, though remind is still hidden.
                    switch (result){
                        case 200:
                            // index is an int, so this removes by position, not by object.
                            assetlist.remove(index);
                            Gson gson = new Gson();
                            // The screen may have been left while the request ran; the list and
                            // the saved copy are still updated, only the dialog needs the activity.
                            if (getActivity() != null) {
                                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除成功").setPositiveButton("确定",null).create()
                                        .show();
                            }
                            // Saving after the removal keeps the stored copy equal to the rows on
                            // screen; commit writes synchronously on the UI thread.
                            shared.edit().putString("fasset",gson.toJson(assetlist)).putBoolean("status",false).commit();
                            ((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
                            break;
                        case 400:
                            if (getActivity() != null) {
                                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除失败").setPositiveButton("确定",null).create()
                                        .show();
                            }
                            break;
                        case -1:
                            if (getActivity() != null) {
                                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除失败").setPositiveButton("确定",null).create()
                                        .show();
                            }
                            break;
                    }
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    try {
                        // Sends a "delete" to favorites/<item id>; any exception becomes -1, which
                        // onPostExecute treats as a failed delete.
                        return HttpUtil.vodfavoritemethod(getString(R.string.urlstring_vod),getActivity(),
                                "","favorites/"+assetlist.get(index).getId(),"delete");
                    } catch (Exception e) {
                        return -1;
                    }
                }
            }.execute();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_channel_programs_tabfragment, container, false);
        listview = (ListView) view.findViewById(R.id.programlist);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        remind = (TextView) view.findViewById(R.id.remind_textview);

        deletedialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否删除").setPositiveButton("是",null).setNegativeButton("否",null).create();
        // This dialog is the one kept: 是 starts the delete for the row in index, 否 only closes it.
        deletedialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否删除").setPositiveButton("是",new MyDialogOnClickListener()).setNegativeButton("否",null).create();

        listview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return assetlist.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the item; the click handler reads assetlist
                // directly instead.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                PlayableItem asset = assetlist.get(position);
                AssetViewHolder assetholder;
                // A new row is inflated once and its child views cached in the tag; a recycled row
                // reuses that holder.
                if (convertView == null){
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.favorite_custom_dateview, parent, false);
                    assetholder = new AssetViewHolder();
                    assetholder.title = (TextView) convertView.findViewById(R.id.textView);
                    assetholder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                    assetholder.timeview = (TextView) convertView.findViewById(R.id.dateview);
                    assetholder.deleteview = (TextView) convertView.findViewById(R.id.deleteview);
                    convertView.setTag(assetholder);
                }else{
                    assetholder = (AssetViewHolder) convertView.getTag();
                }


                assetholder.title.setText(asset.getTitle());

                // The listener is replaced on every bind so a recycled row deletes the position it
                // now shows, not the one it was first built for.
                assetholder.deleteview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        index = position;
                        deletedialog.show();
                    }
                });


                // "nodata" marks an item without a poster; visibility is set in both branches
                // because a recycled row may carry the other state.
                if (asset.getPosterUri().equals("nodata")){
                    assetholder.imageview.setVisibility(View.GONE);
                }else{
                    assetholder.imageview.setVisibility(View.VISIBLE);
                    // Display options come from the application object, so the activity's
                    // application context must be a FrontEndApplication.
                    ImageLoader.getInstance().displayImage(asset.getPosterUri(), assetholder.imageview,
                            ((FrontEndApplication) getActivity().getApplicationContext()).getOptions());
                }

                return convertView;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayableItem item = assetlist.get(position);

                Bundle bundle = new Bundle();
                // The item is passed as an Asset, so each favorite must be an Asset instance or
                // this cast throws.
                bundle.putSerializable("asset",(Asset)item);
                bundle.putString("type","replay");
                Intent intent = new Intent(getActivity(), ReplayDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        try{
            // If reading fails, userentity keeps its value from an earlier resume, which is null
            // the first time.
            userentity = HelpUtil.getUserEntity(getActivity().getSharedPreferences("custom",Context.MODE_PRIVATE),
                "userentity");
        }catch (Exception e){
            e.printStackTrace();
        }

        if (userentity == null){
            // Clearing and notifying only when the list has rows avoids a needless redraw.
            if (assetlist.size()!= 0){
                assetlist.clear();
                ((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
            }

            remind.setVisibility(View.VISIBLE);
            remind.setText("请先登陆");
        }else{


            new AsyncTask<Void,Integer,String>(){
                @Override
                protected void onPreExecute() {
                    progress_bar.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try{
                        // Asks the "favorites" resource for only Id, Title, PosterUri and
                        // AvailabilityStartUtc; on error null is returned.
                        return HttpUtil.vodusermethod(getString(R.string.urlstring_vod),
                            getActivity(),"?$select=Id,Title,PosterUri,AvailabilityStartUtc","favorites");
                    }catch (Exception e){
                        Log.e(CategoryListFragment.class.getName(), Log.getStackTraceString(e));
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    try{
                        progress_bar.setVisibility(View.GONE);
                        remind.setVisibility(View.GONE);
                        // "0" and "404" leave the current list untouched; a null result makes
                        // equals throw, which the catch below logs after the progress bar is
                        // already hidden.
                        if (result.equals("0")||result.equals("404")){

                        }else{
                            favoritesresult = XMLAnalyse.getlistingitems(result);
                            // Replaces the list object itself; the adapter picks it up because it
                            // reads the field.
                            assetlist = favoritesresult.getItems();
                            ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                        }
                        // An empty list after either branch, for example zero favorites returned,
                        // shows the failure text.
                        if (assetlist.size() == 0){
                            remind.setVisibility(View.VISIBLE);
                            remind.setText("数据获取失败");
                        }
                        // Writes "replay" under the "replay" key of the "custom" preferences after
                        // every load that gets this far.
                        getActivity().getSharedPreferences("custom",Context.MODE_PRIVATE).edit().putString("replay","replay").commit();
                        cancel(true);
                    }catch (Exception e){
                        Log.e(CategoryListFragment.class.getName(),Log.getStackTraceString(e));
                    }
                }
            }.execute();
        }
    }

    /**
     * Child views of one favorite row, stored in the row's tag for reuse.
     */
    public static class AssetViewHolder{
        public TextView title;
        public ImageView imageview;
        public TextView timeview;
        public TextView deleteview;
    }
}
