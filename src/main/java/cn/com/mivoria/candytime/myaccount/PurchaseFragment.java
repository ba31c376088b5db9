/*
 * Shows the user's purchase records in a grid. onCreateView starts a task that fetches the listing
 * with HttpUtil.ListCurrentRentals off the main thread. The reply then picks one of three
 * outcomes: a no-purchases message, a load-failure message, or an XML listing parsed by XMLAnalyse
 * into PlayableItems and shown through PullAssetAdapter. Tapping an item opens
 * ReplayDetailActivity with that item.
 */
package cn.com.mivoria.candytime.myaccount;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.candytime.adapter.PullAssetAdapter;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PurchaseFragment extends Fragment
{
  private GridView purchaseview;
  private TextView remindview;
  private ProgressBar progressbar;
  /**
   * Replaced with a new empty list in onPreExecute and filled only after parsing; the adapter and
   * the click handler share this list, so grid positions index straight into it.
   */
  private List<PlayableItem> assets;
  /**
   * Most recent parsed listing; only its items are used here.
   */
  private ListingResult<PlayableItem> listingresult;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.phone_replay_asset_layout, container, false);

    this.purchaseview = ((GridView)view.findViewById(R.id.replay_asset_list));
    this.progressbar = ((ProgressBar)view.findViewById(R.id.progress_bar));
    this.remindview = ((TextView)view.findViewById(R.id.remind_textview));
    ((TextView)view.findViewById(R.id.phone_title_text)).setText("购买记录");
    // A new task starts each time the view is created, so every visit reloads the list from the
    // server.
    new AsyncTask<Void, Void, String>()
    {
      protected void onPreExecute()
      {
        // A fresh list per load, so items from an earlier view are never added twice.
        PurchaseFragment.this.assets = new ArrayList();
        PurchaseFragment.this.progressbar.setVisibility(View.VISIBLE);
      }

      protected String doInBackground(Void... params) {
        String result = "";
        try 
        {
          // The activity is passed to HttpUtil as context; the call runs on the background thread.
          result = HttpUtil.ListCurrentRentals(PurchaseFragment.this.getActivity());
        }
        catch (Exception e)
        {
          // "error" is shown as a failed load, like "404".
          result = "error";
          e.printStackTrace();
        }
        return result;
      }

      protected void onPostExecute(String result)
      {
        // The progress bar hides before the branch, whatever the outcome.
        PurchaseFragment.this.progressbar.setVisibility(View.GONE);
        // "0" means no purchases and "404" or "error" means loading failed. Any other reply is
        // parsed as a listing.
        if (result.equals("0"))
        {
          PurchaseFragment.this.purchaseview.setVisibility(View.GONE);
          // "0" means no purchases, so the grid is hidden and the empty-state text shown.
          PurchaseFragment.this.remindview.setText("尚未购买节目");
          PurchaseFragment.this.remindview.setVisibility(View.VISIBLE);
        } else if (result.equals("404") || result.equals("error")) {
          PurchaseFragment.this.purchaseview.setVisibility(View.GONE);
          PurchaseFragment.this.remindview.setText("加载失败...");
          PurchaseFragment.this.remindview.setVisibility(View.VISIBLE);
        } else {
          // The grid is made visible before parsing; XmlPullParserException and IOException from
          // parsing are only printed.
          PurchaseFragment.this.purchaseview.setVisibility(View.VISIBLE);
          try {
            PurchaseFragment.this.listingresult = XMLAnalyse.getlistingitems(result);
            // Items are appended to the list reset in onPreExecute, so it holds only this reply's
            // items.
            PurchaseFragment.this.assets.addAll(PurchaseFragment.this.listingresult.getItems());
            PurchaseFragment.this.purchaseview.setAdapter(new PullAssetAdapter(ImageLoader.getInstance(), PurchaseFragment.this.assets, PurchaseFragment.this.getActivity()));
            PurchaseFragment.this.purchaseview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
              public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Bundle bundle = new Bundle();
                // The item at the tapped position goes to the detail screen as the serializable
                // "asset" extra.
                bundle.putSerializable("asset", PurchaseFragment.this.assets.get(position));
                // The "type" extra is sent with the value "recommed" as it stands.
                bundle.putString("type", "recommed");
                Intent intent = new Intent(PurchaseFragment.this.getActivity(), ReplayDetailActivity.class);
                intent.putExtras(bundle);
                PurchaseFragment.this.startActivity(intent);
              }
            });
          } catch (XmlPullParserException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    .execute(new Void[0]);
    // Setting even a null listener marks the root clickable, so taps don't fall through to views
    // beneath this fragment.
    view.setOnClickListener(null);
    // The shared title bar's search element is hidden on this screen.
    view.findViewById(R.id.titleSearch).setVisibility(View.GONE);

    view.findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The back button pops this fragment off the support back stack.
        PurchaseFragment.this.getActivity().getSupportFragmentManager().popBackStack();
      }
    });
    return view;
  }
}
