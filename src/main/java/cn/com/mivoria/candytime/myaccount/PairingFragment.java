/*
 * Pairs the phone with a companion device from an entered IP address and pairing key. On every
 * resume a background check looks for a device already known to the app, first through
 * HelpUtil.sqlitdevice on MyService.SHAREDNAME and then through the saved pairing in "userpair".
 * It sends that device a "hello" request and pops this screen if the reply is HTTP 200. Submit
 * checks the IP text with a regex and sends a "pair" request through SlidTabUtil.paircompanion. A
 * long enough reply is parsed into a CompanionDevice, stored with the entered IP in "userpair",
 * and confirmed by a dialog that also pops the screen.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PairingFragment extends BaseFragment
{
  private EditText ipedit;
  private EditText pairkeytext;
  /**
   * Reachable device found by the resume check; a non-null value when that check finishes closes
   * this screen.
   */
  private CompanionDevice device;
  /**
   * Device restored from the "userpair" preferences; it is copied into device only if it answers
   * the hello request.
   */
  private CompanionDevice paireddevice;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.pairing_panel_dialog_layout, container, false);

    TextView submit = (TextView)view.findViewById(R.id.btn_submit);
    TextView cancel = (TextView)view.findViewById(R.id.btn_cancel);

    this.ipedit = ((EditText)view.findViewById(R.id.pairing_ip));
    this.pairkeytext = ((EditText)view.findViewById(R.id.pairing_companionid));
    view.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
    // Submit validates the IP, then pairs and saves the device; see MySubmitOnClickListener.
    submit.setOnClickListener(new MySubmitOnClickListener());

    cancel.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Both fields are cleared before the screen is popped.
        PairingFragment.this.ipedit.setText("");
        PairingFragment.this.pairkeytext.setText("");
        PairingFragment.this.getActivity().getSupportFragmentManager().popBackStack();
      }
    });
    view.setOnClickListener(null);
    return view;
  }

  public void onResume()
  {
    super.onResume();
    // Runs on every resume, so coming back to this screen after pairing elsewhere closes it once
    // the device answers.
    new AsyncTask<Void, Void, Void>()
    {
      protected Void doInBackground(Void... params)
      {
        // An exception counts as no reachable device, so the screen stays open.
        try
        {
          // The first source is the device from MyService.SHAREDNAME; the "userpair" record is
          // tried only when this returns null.
          PairingFragment.this.device = HelpUtil.sqlitdevice(PairingFragment.this.getActivity().getSharedPreferences(MyService.SHAREDNAME, Context.MODE_PRIVATE));
          int status;

          if (PairingFragment.this.device == null)
          {
            PairingFragment.this.paireddevice = HelpUtil.getdevicemessage(PairingFragment.this.getActivity().getSharedPreferences("userpair", Context.MODE_PRIVATE));
            if (PairingFragment.this.paireddevice != null)
            {
              // Both paths set the port to "53208" before sending "hello".
              PairingFragment.this.paireddevice.setPort("53208");
              status = SlidTabUtil.remotekeyrequest("hello", PairingFragment.this.paireddevice);
              // Only HTTP 200 counts as reachable; any other status leaves device null and the
              // screen open.
              if (status == HttpURLConnection.HTTP_OK)
                PairingFragment.this.device = PairingFragment.this.paireddevice;
              else
                PairingFragment.this.device = null;
            }
          }
          else
          {
            PairingFragment.this.device.setPort("53208");
            status = SlidTabUtil.remotekeyrequest("hello", PairingFragment.this.device);
            if (status != HttpURLConnection.HTTP_OK)
              PairingFragment.this.device = null;
          }
        }
        catch (Exception e)
        {
          PairingFragment.this.device = null;
        }
        return null;
      }

      protected void onPostExecute(Void result)
      {
        // The task can finish after the fragment has left its activity, so a null activity skips
        // the pop.
        if (PairingFragment.this.device != null && PairingFragment.this.getActivity() != null)
          PairingFragment.this.getActivity().getSupportFragmentManager().popBackStack();
      }
    }
    .execute();
  }

  class MySubmitOnClickListener
    implements View.OnClickListener
  {
    MySubmitOnClickListener()
    {
    }

    public void onClick(View v)
    {
      // Four dot-separated octets; find() accepts a match anywhere in the text, not only the whole
      // input. Text with no match does nothing: no request and no alert.
      Pattern pattern = Pattern.compile("(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");

      Matcher matcher = pattern.matcher(PairingFragment.this.ipedit.getText().toString());
      if (matcher.find())
      {

        new AsyncTask<Void, Void, String>()
        {
          private HashMap<String, Object> map;

          protected void onPreExecute()
          {
            super.onPreExecute();
            // The progress dialog used here is inherited from BaseFragment; it is shown before the
            // request and dismissed in onPostExecute.
            PairingFragment.this.dialog.show();
            // Request parameters: empty "tags", the entered "key", and a "name" for this phone.
            this.map = new HashMap();
            this.map.put("tags", "");
            this.map.put("key", PairingFragment.this.pairkeytext.getText().toString());
            // The name is Build.MODEL with a number from a Random seeded with 10000 appended.
            this.map.put("name", new StringBuilder(String.valueOf(Build.MODEL)).append(new Random(10000L).nextLong()).toString());
          }

          protected String doInBackground(Void... params)
          {
            // The IP and key are read again from the fields on the background thread; the key goes
            // both as an argument and in the map.
            return SlidTabUtil.paircompanion(PairingFragment.this.ipedit.getText().toString(), PairingFragment.this.pairkeytext.getText().toString(), "pair", this.map);
          }

          protected void onPostExecute(String result)
          {
            // If the fragment was detached meanwhile, this returns before dismissing the dialog or
            // showing any alert.
            if (PairingFragment.this.getActivity() == null)
              return;
            PairingFragment.this.dialog.dismiss();
            // A reply of three characters or fewer, such as "404", counts as a failed pairing.
            if (result.length() <= 3)
            {
              new AlertDialog.Builder(PairingFragment.this.getActivity()).setTitle("提示").setIcon(PairingFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("匹配失败").setPositiveButton("是", null).create().show();
            }
            else
            {
              // A parse or save error shows the failure alert instead of the success one.
              try
              {
                CompanionDevice device = SlidTabUtil.analyzepairxml(result);
                SharedPreferences preferences = PairingFragment.this.getActivity().getSharedPreferences("userpair", Context.MODE_PRIVATE);
                // The stored device takes its IP from the entered text.
                device.setIp(PairingFragment.this.ipedit.getText().toString());
                // Saved into "userpair", the same store that onResume reads its fallback device
                // from.
                HelpUtil.encodedevicemessage(device, preferences);
              }
              catch (Exception e)
              {
                Log.e("error", String.valueOf(e.getMessage()));
                new AlertDialog.Builder(PairingFragment.this.getActivity()).setTitle("提示").setIcon(PairingFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("匹配失败").setPositiveButton("是", null).create().show();
                return;
              }
              // Not cancelable, so the user must press the button, which pops this screen.
              new AlertDialog.Builder(PairingFragment.this.getActivity()).setTitle("提示").setCancelable(false).setIcon(PairingFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("匹配成功").setPositiveButton("是", new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  PairingFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                }
              }).create().show();
            }
          }
        }
        .execute();
      }
    }
  }
}
