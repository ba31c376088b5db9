/*
 * Lets the signed-in user change their password. The submit handler checks that the old,
 * confirmation and new fields are all filled and that new and confirmation match. Only then does a
 * background task encode the old and new passwords with CryptoTools and send them, with the
 * username, to SSOService.ModifyPassword. The user comes from the "userentity" argument read in
 * onCreate, so the fragment must be created with that argument. The reply's status code picks
 * either a success dialog that pops the back stack or an error dialog showing the service's
 * message.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.WebServices.SSOService.RequestResult;
import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.CryptoTools;
import cn.com.ixsavo.entities.UserEntity;

public class ModifyPasswordFragment extends Fragment
{
  private EditText new_password;
  private EditText old_password;
  /**
   * Confirmation input: its text must equal new_password's text before any request is sent.
   */
  private EditText current_newpassword;
  /**
   * Created once in onCreate and reused by every submit on this fragment.
   */
  private SSOService ssoservice;
  private UserEntity userentity;
  private TextView titletext;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.ssoservice = new SSOService();
    // getArguments() must hold a UserEntity under "userentity"; its username is what the submit
    // handler sends to the service.
    this.userentity = ((UserEntity)getArguments().getSerializable("userentity"));
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.phone_passwrod_modfiy, container, false);
    // The shared title layout has a search element that this screen hides.
    view.findViewById(R.id.titleSearch).setVisibility(View.GONE);

    this.titletext = ((TextView)view.findViewById(R.id.phone_title_text));
    this.titletext.setText(getString(R.string.modify_password));
    this.new_password = ((EditText)view.findViewById(R.id.new_password));
    this.old_password = ((EditText)view.findViewById(R.id.old_password));
    this.current_newpassword = ((EditText)view.findViewById(R.id.currentnew_password));
    view.findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The back button just pops this fragment off the support back stack.
        ModifyPasswordFragment.this.getActivity().getSupportFragmentManager().popBackStack();
      }
    });
    view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        String newpassstr = ModifyPasswordFragment.this.new_password.getText().toString();
        String currentpass = ModifyPasswordFragment.this.current_newpassword.getText().toString();
        String oldpass = ModifyPasswordFragment.this.old_password.getText().toString();
        // Checks run in the order old, confirmation, new, so only the first empty field gets an
        // alert; with all three empty, only the old-password message appears.
        if (oldpass.equals(""))
        {
          new AlertDialog.Builder(ModifyPasswordFragment.this.getActivity()).setTitle("提示").setIcon(ModifyPasswordFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("旧的密码不能为空").setPositiveButton("确定", null).create().show();
        }
        else if (currentpass.equals(""))
        {
          new AlertDialog.Builder(ModifyPasswordFragment.this.getActivity()).setTitle("提示").setIcon(ModifyPasswordFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("确认密码不能为空").setPositiveButton("确定", null).create().show();
        }
        else if (newpassstr.equals(""))
        {
          new AlertDialog.Builder(ModifyPasswordFragment.this.getActivity()).setTitle("提示").setIcon(ModifyPasswordFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("新的密码不能为空").setPositiveButton("确定", null).create().show();
        }
        else if ((!newpassstr.equals("")) && (!currentpass.equals("")) && (!oldpass.equals("")))
        {
          // Re-reads both fields instead of using the strings captured above; a mismatch shows the
          // "passwords differ" alert and sends nothing.
          if (ModifyPasswordFragment.this.new_password.getText().toString().equals(ModifyPasswordFragment.this.current_newpassword.getText().toString()))
          {
            new AsyncTask<Void, Void, RequestResult>()
            {
              // Runs off the main thread, so the network call in SSOService does not block the UI;
              // it reads the fields again while encoding.
              protected RequestResult doInBackground(Void... params)
              {
                String pwdString = "";
                String oldpwd = "";
                try
                {
                  CryptoTools cTools = new CryptoTools();
                  // Only the new and old passwords are encoded and sent; the confirmation text
                  // never leaves the device.
                  pwdString = cTools.encode(ModifyPasswordFragment.this.new_password.getText().toString());
                  oldpwd = cTools.encode(ModifyPasswordFragment.this.old_password.getText().toString());
                  System.out.println("AAAAAAA pwd encode done");
                }
                catch (Exception e1)
                {
                  e1.printStackTrace();
                  System.out.println("AAAAAAA pwd encode error:");
                }

                // The fourth argument to ModifyPassword is passed as null.
                return ModifyPasswordFragment.this.ssoservice.ModifyPassword(ModifyPasswordFragment.this.userentity.getUsername(), oldpwd, pwdString, null);
              }

              protected void onPostExecute(RequestResult result)
              {
                // Success means the status code contains "00000" anywhere, so a code such as
                // "1000001" also takes this branch.
                if (result.statusCodek__BackingField.contains("00000"))
                {
                  new AlertDialog.Builder(ModifyPasswordFragment.this.getActivity()).setTitle("提示").setIcon(ModifyPasswordFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("修改成功").setPositiveButton("确定", new DialogInterface.OnClickListener()
                  {
                    public void onClick(DialogInterface dialog, int which)
                    {
                      // Closing the success dialog returns to the screen that opened this one.
                      ModifyPasswordFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    }
                  }).create().show();
                }
                else
                {
                  System.out.println("AAAAAA Modify PassWord:" + result.messagek__BackingField);
                  // On failure the dialog shows the service's own message text, and the screen
                  // stays open so the user can retry.
                  new AlertDialog.Builder(ModifyPasswordFragment.this.getActivity()).setTitle("提示").setIcon(ModifyPasswordFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(result.messagek__BackingField).setPositiveButton("确定", null).create().show();
                }
              }
            }.execute();
          }
          else
          {
            new AlertDialog.Builder(ModifyPasswordFragment.this.getActivity()).setTitle("提示").setIcon(ModifyPasswordFragment.this.getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("密码和确认密码不一致").setPositiveButton("确定", null).create().show();
          }
        }
      }
    });
    // Setting even a null listener marks the root view clickable, so taps on empty areas stay in
    // this fragment instead of reaching views behind it.
    view.setOnClickListener(null);

    return view;
  }
}
