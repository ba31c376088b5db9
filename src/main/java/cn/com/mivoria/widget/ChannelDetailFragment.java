/*
 * Shows the details of one scheduled programme. It fetches the programme data over HTTP on a
 * worker thread and sorts the schedule into aired, upcoming or airing from its start and end
 * times. It then offers a reminder alarm for upcoming programmes, and for airing ones both
 * on-phone playback and tuning a paired set-top device with remote key requests. Every UI change
 * from worker threads or the pairing dialog goes through DetailHandler, whose message codes 1 to 8
 * choose what to show. The matching channel is found in onCreate and stored in the arguments, so
 * playaction, which runs later from onCreateView, can read it.
 */
package cn.com.mivoria.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.NotificationActivity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ChannelActivity;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.ListingsProgram;
import cn.com.ixsavo.entities.ListingsSchedule;
import cn.com.ixsavo.entities.UserEntity;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.List;

/**
 * 节目单详情界面
 */
public class ChannelDetailFragment extends BaseFragment {

    /**
     * Comes from the "program" argument; onCreate, the fetch thread, the status check and the
     * reminder all read it, so the argument must be present.
     */
    private ListingsSchedule schedule;
    /**
     * Name of the preference file where a programme id stored under its own key marks a reminder
     * as set.
     */
    private static String SHAREDFLAG = "program";
    private TextView titleview;
    private TextView play_time;
    private TextView program_end_time;

    private TextView play_status;
    /**
     * Created in onCreateView, so the pairing callbacks and worker threads can post to it only
     * after the view exists.
     */
    private DetailHandler detailhandler;
    private LinearLayout linearlayout;
    private ImageView imageview;
    private LinearLayout play_button; //播放按钮布局

    /**
     * Stays null until message 1 parses the fetched XML; the reminder click checks for null before
     * reading the description.
     */
    private ListingsProgram program;  //详情对象
    /**
     * Starts at -1 and is set in onCreateView: 0 aired, 1 upcoming, 2 airing. Since -1 matches no
     * case in playaction, neither reminder nor play controls appear if it is never set.
     */
    private int airstate;
    private Channel channel;
    private List<Channel> channellist;
    private TextView remindview; //定时提醒的TextView
    private TextView rightplayview; //立即播放的TextView
    /**
     * May be replaced or cleared by the threads started in ifexistsdevice, so a click made before
     * the hello check ends still sees the stored device.
     */
    private CompanionDevice device;
    private TextView descriptionview;
    public static final String FLAG = "channeldetail";
    private SharedPreferences programshared;
    private SharedPreferences loginshared;
    private UserEntity userentity;
    /**
     * Status text picked together with airstate; message 1 is the only place it is displayed.
     */
    private String statustr;
    private Dialog loading;
    /**
     * Pairing dialog opened from message 5; its listener reports back through messages 6 and 7.
     */
    HandPairingDialog handcustomdialog;
    /**
     * Candidate read from the "userpair" preferences; it is used only when no device is stored
     * under MyService.SHAREDNAME.
     */
    CompanionDevice paireddevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schedule = (ListingsSchedule) getArguments().getSerializable("program");
        // Reset so the state shows "not yet classified" until onCreateView compares the times.
        airstate = -1;

        /*对应设备*/
        ifexistsdevice();

        // This dialog is dismissed only by handler messages 1, 2 and 4.
        dialog.show();

        // Only a ChannelActivity host supplies a channel list. Each station-id match overwrites
        // the "channel" argument, so the last match wins. With no match, any channel already
        // passed through getInstance(Bundle) is kept.
        if (getActivity() instanceof ChannelActivity) {
            channellist = ((ChannelActivity)getActivity()).getChannellist();
        /*根据此节目的StationID与channellist的channel.StationId比较确定对应的channel*/
            if (channellist != null) {
                for (int i = 0; i < channellist.size(); i++) {
                    if (channellist.get(i).getStationId().equals(schedule.getStationId())) {
                        getArguments().putSerializable("channel", channellist.get(i));
                    }
                }
            }
        }
        // Reminder flags are read from here both when the button is drawn and when it is clicked.
        programshared = getActivity().getSharedPreferences(SHAREDFLAG, Activity.MODE_PRIVATE);
        loginshared=getActivity().getSharedPreferences("custom",Activity.MODE_PRIVATE);

        // The listener posts to detailhandler, which exists only after onCreateView, so it relies
        // on the dialog being shown after the view is created.
        handcustomdialog=new HandPairingDialog(getActivity(),R.style.Transparent,new HandPairingDialog.PriorityListener() {


               @Override
               public void refreshPriorityUI() {
                   // A successful pairing sends message 6, which checks the device again and
                   // confirms with an alert.
                   detailhandler.sendEmptyMessage(6);
               }

               @Override
               public void inforProiotyUI(int code) {
                   // Codes 0 and 1 count as failure (message 7); any other code shows nothing.
                   if(code==0||code==1){
                       detailhandler.sendEmptyMessage(7);
                   }
               }

               @Override
               public void loadingDialog(int code) {
                   // Code 1 shows the loading dialog and any other code hides it; loading itself
                   // is built in onCreateView.
                   if(code==1){
                       loading.show();
                   }
                   else {
                    loading.dismiss();
                   }
               }
           });
    }

    /**
     * Only the schedule is passed; the channel is found later by matching station ids in onCreate.
     */
    public static ChannelDetailFragment getInstance(ListingsSchedule program) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("program", program);
        ChannelDetailFragment cdf = new ChannelDetailFragment();
        cdf.setArguments(bundle);
        return cdf;
    }

    /**
     * The bundle must hold a "program" schedule and may also carry a "channel" to use when no list
     * match is found.
     */
    public static ChannelDetailFragment getInstance(Bundle bundle) {
        ChannelDetailFragment cdf = new ChannelDetailFragment();
        cdf.setArguments(bundle);
        return cdf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_channel_programs_detial_layout, container, false);

        detailhandler = new DetailHandler(this);
        play_time = (TextView) view.findViewById(R.id.program_play_time);
        program_end_time=(TextView) view.findViewById(R.id.program_end_time);
        play_status = (TextView) view.findViewById(R.id.program_play_status);
        titleview = (TextView) view.findViewById(R.id.phone_title_text);
        descriptionview = (TextView) view.findViewById(R.id.programdescrible);
        linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        imageview = (ImageView) view.findViewById(R.id.imageview);
        // Loading dialog that the pairing callbacks show and hide.
        loading =HelpUtil.getDialogInstance(getActivity());

        new Thread() {
            @Override
            public void run() {

                // Starts at "0", the same value the failure check looks for, so a result that is
                // never assigned is handled as a failure.
                String document = "0";
                String host = getString(R.string.urlstring_host);
                String uristring = schedule.getProgramDataUri();
                try {
                    // A URI that already contains the host is used as is; otherwise the host is
                    // put in front, so "/programs/42" becomes host + "/programs/42".
                    if (schedule.getProgramDataUri().contains(host)) {
                        uristring = schedule.getProgramDataUri();
                    } else {
                        uristring = host + schedule.getProgramDataUri();
                    }

                /*数据返回来之后的处理*/
                    document = HttpUtil.getprogrammethod(getActivity(), uristring);

                    // "0" and "404" go to message 2, which hides the loading dialog and shows an
                    // alert. Any other text goes to message 1 as the "result" string for parsing
                    // on the main thread.
                    if (document.equals("0")||document.equals("404")) {
                        detailhandler.sendEmptyMessage(2);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("result", document);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        message.what = 1;
                        detailhandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Exceptions are logged and then shown like a failure result (message 2).
                    ChannelDetailFragment.this.print("ChannelDetailFragment", e);
                    detailhandler.sendEmptyMessage(2);
                }
            }
        }.start();


        // The order matters: ended is checked first, then not started, then in range. For start
        // 20:00 and end 21:00, now 20:30 gives airstate 2, now 21:05 gives 0 and now 19:00 gives
        // 1. A now equal to the end time still counts as airing.
        try {
            long timestart = HelpUtil.utctolong(schedule.getStartUtc());
            long nowtime = System.currentTimeMillis();
            long endtime = HelpUtil.utctolong(schedule.getEndUtc());
            if (endtime < nowtime) {
                statustr = "节目已播放";
                airstate = 0;
            } else if (timestart > nowtime) {
                statustr = "节目未播放";
                airstate = 1;
            } else if (timestart <= nowtime && nowtime <= endtime) {
                statustr = "节目正播放";
                airstate = 2;
            }
            // These lookups sit inside the same try, so if a time fails to parse they stay null
            // and playaction never runs.
            play_button = (LinearLayout) view.findViewById(R.id.play_button_layout);
            TextView playview = (TextView) view.findViewById(R.id.play_tv_program);
            remindview = (TextView) view.findViewById(R.id.timing_remind);
            rightplayview = (TextView) view.findViewById(R.id.right_away_tv_program);
            // Attaches the reminder listener and shows the controls for the chosen airstate; it
            // needs remindview, play_button and rightplayview already set.
            playaction(playview);
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
        view.findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Setting even a null listener makes the root view clickable, so touches on it are not
        // passed to views underneath.
        view.setOnClickListener(null);

        return view;
    }

    public void playaction(TextView playview) {
        // Reads the channel that onCreate stored, or null if none matched.
        channel = (Channel) getArguments().getSerializable("channel");//channel会随着节目单而改变的
        /*定时提醒事件*/
        remindview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The programme id stored under its own key means a reminder exists, so this click
                // cancels it; otherwise it creates one.
                if (programshared.getString(schedule.getProgramId(), null) != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NotificationActivity.class);
                    // The programme's request code matches the PendingIntent created when setting,
                    // because PendingIntent matching ignores extras.
                    PendingIntent pi = PendingIntent.getActivity(getActivity(), schedule.getProgramId().hashCode(), intent, 0);
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                    // Both the id entry and the shared "status" flag are removed, then message 8
                    // resets the button.
                    programshared.edit().remove(schedule.getProgramId()).remove("status").commit();
                    detailhandler.sendEmptyMessage(8);

                } else {
                    Intent intent = new Intent();
                    // The start time is stored as its UTC string, and the same string is parsed
                    // again below for the alarm trigger time.
                    intent.putExtra("time", schedule.getStartUtc());
                    intent.putExtra("title", schedule.getTitle());
                    intent.putExtra("channelname", channel != null ? channel.getName() : null);
                    // program is filled in only by handler message 1; until then there is no
                    // description.
                    intent.putExtra("descrip", program != null ? program.getDescription() : null);
                    intent.setClass(getActivity(), NotificationActivity.class);
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    // Uses the same request code as the cancel branch, with flags 0.
                    PendingIntent pi = PendingIntent.getActivity(getActivity(), schedule.getProgramId().hashCode(), intent, 0);
                    // The flag is committed before the alarm is set. If the time cannot be parsed,
                    // the stack trace is printed and message 3 is still sent.
                    programshared.edit().putString(schedule.getProgramId(), schedule.getProgramId()).
                            putBoolean("status", true).commit();
                    try {
                        am.set(AlarmManager.RTC_WAKEUP, HelpUtil.utctolong(intent.getStringExtra("time")), pi);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    detailhandler.sendEmptyMessage(3);
                }
            }
        });

        switch (airstate) {
            // An aired programme gets neither reminder nor play controls.
            case 0:
                break;
            case 1:
                remindview.setVisibility(View.VISIBLE);
                // The label and background show whether a reminder is already stored for this
                // programme.
                if (programshared.getString(schedule.getProgramId(), null) != null) {
                    remindview.setText("定时器已开启");
                    remindview.setBackgroundResource(R.drawable.phone_userbutton_on);
                }else{
                    remindview.setText("定时提醒");
                    remindview.setBackgroundResource(R.drawable.phone_user_botton_bg);
                }
                break;
            case 2:
                // Only an airing programme shows the play row, with on-phone playback and playback
                // on the paired device.
                play_button.setVisibility(View.VISIBLE);
                playview.setVisibility(View.VISIBLE);
                rightplayview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty tune URL, or no channel, is treated like a missing one.
                        if (channel != null && channel.getLottTuneUrl() != null && !channel.getLottTuneUrl().equals("")) {
                            Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong("position", 0);
                            // PlaybackActivity gets the tune URL as "location", starting at
                            // position 0, along with the channel call sign as title.
                            bundle.putString("location", channel.getLottTuneUrl());
                            intent.putExtra("type", "channel");
                            intent.putExtra("title", channel.getCallSign());
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } else {
                            new AlertDialog.Builder(getActivity()).setTitle("提示").setPositiveButton("确定", null).setMessage("获取播放地址失败").create().show();
                        }
                    }
                });
                playview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no device, message 5 offers to open the pairing dialog. With a
                        // device but no channel number, message 2 shows the failure alert.
                        if (device != null) {
                            if (channel != null && channel.getChannelNumber() != null) {
                                // The loading dialog shown here is hidden only by message 4 or 2.
                                dialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Every key request below uses the "key" parameter
                                            // name; "exit" is sent first, and the rest go ahead
                                            // only if it returns 204.
                                            device.setParamname("key");
                                            String param = "exit";
                                            int status = SlidTabUtil.remotekeyrequest("remotekey", device, param);
                                            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                                                // Each digit is sent as its own key. Channel number
                                                // "105" sends "1", "0", "5", then "select". The
                                                // digit statuses are not checked.
                                                for (int i = 0; i < channel.getChannelNumber().length(); i++) {
                                                    param = String.valueOf((channel.getChannelNumber().charAt(i)));
                                                    SlidTabUtil.remotekeyrequest("remotekey", device, param);
                                                }
                                                param = "select";
                                                int selectedstatus = SlidTabUtil.remotekeyrequest("remotekey", device, param);
                                                // Success (message 4) is reported only when "select"
                                                // returns 204. Otherwise, as when "exit" is refused
                                                // or the request throws, the failure alert
                                                // (message 2) closes the loading dialog.
                                                detailhandler.sendEmptyMessage(selectedstatus == HttpURLConnection.HTTP_NO_CONTENT ? 4 : 2);
                                            } else {
                                                detailhandler.sendEmptyMessage(2);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            detailhandler.sendEmptyMessage(2);
                                        }
                                    }
                                }.start();
                            } else {
                                detailhandler.sendEmptyMessage(2);
                            }

                        } else {
                            detailhandler.sendEmptyMessage(5);
                        }
                    }
                });
                break;

        }
    }

    /**
     * Prefers the device stored under MyService.SHAREDNAME and falls back to the "userpair" entry.
     * Either way, a worker thread sends "hello" and keeps the device only if the reply is 200. The
     * method returns before the check ends, so device keeps its earlier value until then.
     */
    public void ifexistsdevice() {
        try {
            device = HelpUtil.sqlitdevice(getActivity().getSharedPreferences(MyService.SHAREDNAME, Activity.MODE_PRIVATE));
            if (device == null) {
                paireddevice = HelpUtil.getdevicemessage(getActivity().getSharedPreferences("userpair", Activity.MODE_PRIVATE));
                if (paireddevice != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            // The hello request goes to this fixed port, which is set on the
                            // device object before sending.
                            paireddevice.setPort("53208");
                            int status = SlidTabUtil.remotekeyrequest("hello", paireddevice);
                            // The candidate becomes device only on a 200 reply; any other status
                            // leaves device null.
                            if (status == HttpURLConnection.HTTP_OK) {
                                device = paireddevice;
                            } else {
                                device = null;
                            }
                        }
                    }.

                            start();
                }
            }
            else{
                new Thread() {
                    @Override
                    public void run() {
                        device.setPort("53208");
                        int status = SlidTabUtil.remotekeyrequest("hello", device);
                        // Any status other than 200 drops the stored device, so a later play click
                        // gets the pairing prompt (message 5).
                        if (status != HttpURLConnection.HTTP_OK) {
                            device = null;
                        }
                    }
                }.

                        start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that created it, so worker threads post here instead of touching views
     * directly. Each case uses the fields of the fragment captured below.
     */
    static class DetailHandler extends MyHandler<ChannelDetailFragment> {

        /**
         * A field initializer runs after MyHandler's constructor, so this takes the fragment
         * reference once, when the handler is built.
         */
        ChannelDetailFragment detailfragment = (ChannelDetailFragment) getMfragment().get();

        public DetailHandler(ChannelDetailFragment channeldetail) {
            super(channeldetail);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Message 1 hides the loading dialog, reveals the content and parses the XML
                    // body into program. The title is set twice, and the setheadertitle result is
                    // the one that remains.
                    case 1:
                        detailfragment.dialog.dismiss();
                        detailfragment.imageview.setVisibility(View.VISIBLE);
                        detailfragment.linearlayout.setVisibility(View.VISIBLE);
                        detailfragment.titleview.setText(detailfragment.schedule.getTitle());
                        String result = msg.getData().getString("result");
                        detailfragment.program = XMLAnalyse.xmlListingsProgram(result);
                        detailfragment.descriptionview.setText(detailfragment.program.getDescription());
                        detailfragment.titleview.setText(HelpUtil.setheadertitle(detailfragment.schedule.getTitle()));
                        // Shows the status text chosen with airstate in onCreateView, after the
                        // status label resource.
                        detailfragment.play_status.setText(detailfragment.getActivity().getResources().getString(R.string.phone_channel_program_status) + ": " + detailfragment.statustr);
                        detailfragment.play_time.setText(detailfragment.getActivity().getResources().getString(R.string.phone_channel_program_time)+": "+HelpUtil.gettime(detailfragment.schedule.getStartUtc()));
                        detailfragment.program_end_time.setText("结束时间: "+HelpUtil.gettime(detailfragment.schedule.getEndUtc()));

                        break;
                    // Shared failure path: the loading dialog is hidden, then one alert covers
                    // fetch, tuning and missing-channel failures alike.
                    case 2:
                        detailfragment.dialog.dismiss();
                        new AlertDialog.Builder(detailfragment.getActivity()).setTitle("提示").setMessage("暂时无法播放").setPositiveButton("确定", null).show();
                        break;
                    // Reminder set: the button switches to the "on" label and background and a
                    // toast confirms it.
                    case 3:
                        detailfragment.remindview.setText("定时器已开启");
                        detailfragment.remindview.setBackgroundResource(R.drawable.phone_userbutton_on);
                        Toast.makeText(detailfragment.getActivity(), "已成功设置定时器", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        detailfragment.dialog.dismiss();
                        Toast.makeText(detailfragment.getActivity(), "电视播放成功", Toast.LENGTH_SHORT).show();
                        break;
                    // Confirming this alert opens the pairing dialog; cancelling just closes it.
                    case 5:
                        new AlertDialog.Builder(detailfragment.getActivity()).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                detailfragment.handcustomdialog.show();
                            }
                        }).setNegativeButton("取消", null).setMessage("未匹配机顶盒，请先匹配机顶盒").create().show();
                        break;
                    case 6:
                        // After a successful pairing, the device check runs again so the newly
                        // paired device can be used.
                        detailfragment.ifexistsdevice();
                        new AlertDialog.Builder(detailfragment.getActivity()).setTitle("提示").setPositiveButton("确定", null).setMessage("匹配遥控器成功").create().show();
                        break;
                    case 7:
                        new AlertDialog.Builder(detailfragment.getActivity()).setTitle("提示").setPositiveButton("确定", null).setMessage("匹配遥控器失败").create().show();
                        break;
                    // Reminder cancelled: the button goes back to its default label and
                    // background.
                    case 8:
                        detailfragment.remindview.setText("定时提醒");
                        detailfragment.remindview.setBackgroundResource(R.drawable.phone_user_botton_bg);
                        Toast.makeText(detailfragment.getActivity(),"已成功取消定时器",Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                // Any exception in a case, such as getActivity returning null after detach, is
                // logged and that message is dropped.
                Log.e("channeldetailfragment", Log.getStackTraceString(e));
            }
        }
    }

}
