/*
 * Draws a video player's on-screen controls over a VODXPlayer and keeps them in step with
 * playback. setPlayer registers this view as the player's event listener, and a touch posts show
 * messages to the Handler; showing the controls starts a Timer whose 200 ms ticks post UI updates
 * that move the seek bar and time labels. The controls hide after 3 s unless playback is paused.
 * Player events toggle the buffering indicator and start playback once an async open finishes,
 * then resume at the static breakingpoint. setPlayer and setType must be called before the jump,
 * seek and startPlayer methods, which use mPlayer and type without a null check.
 */
package cn.com.mivoria.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;

import com.brivolor.vodx.VODXPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackControl extends LinearLayout implements
		OnSeekBarChangeListener, VOCommonPlayerListener {
	private static final String TAG = "cn.com.candytime.secureplayer";
	/**
	 * Message codes handled by the Handler below; all control show, hide and refresh work goes
	 * through it.
	 */
	private static final int MSG_SHOW_CONTROLLER = 1;
	private static final int MSG_HIDE_CONTROLLER = 2;
	private static final int MSG_UPDATE_UI = 3;
	private static final int MSG_PLAYCOMPLETE = 5;
	private Context mContext = null;
	private ImageButton mBtnPause = null;
	private ImageButton mBtnStretch = null;
	private SeekBar mSeekBar = null;
	private LinearLayout mLayoutControls = null;
	private LinearLayout mLayoutTime = null;
	private TextView mPositionText = null;
	private TextView mDurationText = null;
	private Button mBtnZapping = null;
	private ImageButton mBtnHighSpeedAudio = null;
	private ImageButton mBtnLowSpeed = null;
	/**
	 * Reset to 1.0 on zapping and whenever the player rejects a new speed in updateAudioSpeed.
	 */
	private float mAudioSpeed = 1.0f;
	private TextView mAudioSpeedTxt = null;
	private LinearLayout mWaitIcon = null;
	/**
	 * Created when the controls are shown and cancelled and nulled when they hide, so each show
	 * from hidden builds a fresh Timer.
	 */
	private Timer mTimer = null;
	private TimerTask tmTask = null;
	private VODXPlayer mPlayer = null;
	/**
	 * Read from the player each time the controls appear; the seek-bar mapping and the VOD
	 * progress use it.
	 */
	private long mDuration;
	/**
	 * Resume point in milliseconds, shared by all instances; when it is at least 1000, seekTo runs
	 * after an open finishes.
	 */
	static long breakingpoint;
	/**
	 * True while the user drags the seek bar, so the periodic refresh leaves the bar and position
	 * text alone.
	 */
	private boolean mTrackProgressing = false;
	/**
	 * Refreshed on every show request; the 3-second auto-hide counts from it.
	 */
	private Date mLastUpdateTime;
	private boolean mIsPaused = false;
	private boolean mIsStop = false;
	private boolean mIsStretched = false;
	private String PlayBackPath;
	public long mPos = 0;
	// topbar
	private RelativeLayout topbar = null;
	private TextView sys_battery = null;
	private TextView tv_title = null;
	private TextView sys_time = null;
	private String vodtitle = "";

	// bitrate selection
	private int bitrateCount = 0;
	private RelativeLayout brLayout;
	private TextView br1, br2, br3, br4, br5;
	private View line1, line2;
	private TextView brbtn;
	private boolean brLayoutFlag = false;
	// 30 s jump indicators
	private ImageView speedup, speedown;
	private boolean speedupFlag = false;
	private boolean speedownFlag = false;
	private String type;

	private OnClickListener nextonclick;
	private OnClickListener previousonclick;

	public PlaybackControl(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PlaybackControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Formats an epoch time in the default time zone as hour:minute:second, padding only the
	 * seconds, so 9:05:07 prints as "9:5:07".
	 */
	public String getDateStr(long milltime) {
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(milltime);
		int second = calender.get(Calendar.SECOND);
		String str = calender.get(Calendar.HOUR_OF_DAY) + ":"
				+ calender.get(Calendar.MINUTE) + ":"
				+ (second <= 9 ? "0" + second : second)
				;
		return str;
	}

	// current system time
	public String getDateStrShort() {
		// "hh" is the 12-hour clock, so 14:30 shows as "02:30".
		final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
		String str = sdf.format(new Date());
		return str;
	}

	public String getPlayBackPath() {
		return PlayBackPath;
	}

	public void setPlayBackPath(String playbackpath) {
		PlayBackPath = playbackpath;
	}

	/**
	 * Inflates the layout, caches every child view and sets the start state: controls and top bar
	 * hidden, buffering indicator shown until the first buffering-stopped event.
	 */
	public void init() {
		Log.i(TAG, "DxVoExamplePlayerView onCreate");        
		// Inflate main layout for the view
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.phone_videoplayer_layout, null, false);
		addView(v, lp);
        
        mBtnPause = (ImageButton) findViewById(R.id.pause);
        mBtnStretch = (ImageButton) findViewById(R.id.stretch);
		mSeekBar = (SeekBar) findViewById(R.id.SeekBar01);
		mLayoutControls = (LinearLayout) findViewById(R.id.layout1);
		mLayoutTime = (LinearLayout) findViewById(R.id.layout2);
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		sys_battery = (TextView) findViewById(R.id.sys_battery);
		tv_title = (TextView) findViewById(R.id.tv_title);
		sys_time = (TextView) findViewById(R.id.sys_time);
		mPositionText = (TextView) findViewById(R.id.CurrentPosition);
		mDurationText = (TextView) findViewById(R.id.Duration);
		mWaitIcon = (LinearLayout) findViewById(R.id.bufferLayout);
		mSeekBar.setOnSeekBarChangeListener(this);
		mBtnZapping = (Button) findViewById(R.id.zapButton);
		// Restarts the current source: resets speed, pause and stretch state, then stops, closes
		// and reopens the player. Failures are only logged, so the sequence always continues to
		// the next step.
		mBtnZapping.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null) {
					mAudioSpeed = 1.0f;
					mPlayer.setAudioPlaybackSpeed(mAudioSpeed);
					mAudioSpeedTxt.setText("1.0");
					mBtnPause.setImageResource(R.drawable.player_default_pause);
					mIsPaused = false;
					mBtnStretch.setImageResource(R.drawable.player_default_stretch);
					mIsStretched = false;
					VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
					nRet = mPlayer.stop();
					if (nRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
						Log.e(TAG, "Zap sequence - STOP failed " + nRet);
					}

					nRet = mPlayer.close();
					if (nRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
						Log.e(TAG, "Zap sequence - CLOSE failed " + nRet);
					}

					VOOSMPOpenParam openParam = new VOOSMPOpenParam();

					String mPlaybackPath = getPlayBackPath();
					// The async flag makes open return before the source is ready; playback begins
					// in onVOEvent when the open-finished event arrives.
					nRet = mPlayer.open(mPlaybackPath,
							VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
							VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT,
							openParam);
					if (nRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
						Log.e(TAG, "Zap sequence - OPEN failed " + nRet);
					}
				}
			}

		});
		mBtnHighSpeedAudio = (ImageButton) findViewById(R.id.ibHighSpeed);
		mBtnLowSpeed = (ImageButton) findViewById(R.id.ibLowSpeed);
		mAudioSpeedTxt = (TextView) findViewById(R.id.tvAudioSpeed);
		mAudioSpeedTxt.setText("1.0");

		mLayoutControls.setVisibility(View.GONE);
		mLayoutTime.setVisibility(View.GONE);
		mWaitIcon.setVisibility(View.VISIBLE);
		topbar.setVisibility(View.GONE);

		mBtnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playerPauseRestart();
			}
		});
		
		mBtnStretch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stretchScreen();
			}
		});

		// bitrate choice
		brLayout = (RelativeLayout) findViewById(R.id.brLayout);
		br1 = (TextView) findViewById(R.id.br1);
		br2 = (TextView) findViewById(R.id.br2);
		br3 = (TextView) findViewById(R.id.br3);
		br4 = (TextView) findViewById(R.id.br4);
		br5 = (TextView) findViewById(R.id.br5);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		brbtn = (TextView) findViewById(R.id.brButton);
		// One button toggles the bitrate panel; brLayoutFlag records which state it is in.
		brbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!brLayoutFlag) {
					showBitrateLayout();
				} else {
					hideBitrateLayout();
				}
			}
		});
		// speed up / speed down indicators
		speedup = (ImageView) findViewById(R.id.speedup30);
		speedown = (ImageView) findViewById(R.id.speedown30);

	}

	/**
	 * Hides the controls as well, so the panel and the controls are never shown together.
	 */
	public void showBitrateLayout() {
		brLayout.setVisibility(View.VISIBLE);
		brLayoutFlag = true;
		hideController();
	}

	public void hideBitrateLayout() {
		brLayout.setVisibility(View.GONE);
		brLayoutFlag = false;
	}

	public void setBitrateCount(int count) {
		this.bitrateCount = count;
		initBitrateCount();
	}

	// init br layout's item.
	private void initBitrateCount() {
		// A count of 3 hides br4, br5 and both dividers, 4 shows br4 with line1, and 5 shows all;
		// any other count leaves visibility as it was.
		switch (bitrateCount) {
		case 3:
			br4.setVisibility(View.GONE);
			br5.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			break;
		case 4:
			br4.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			br5.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			break;
		case 5:
			br4.setVisibility(View.VISIBLE);
			br5.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * All five items share one listener, which must tell them apart by the clicked view.
	 */
	public void setBitrateOnclickListener(OnClickListener onclick) {
		br1.setOnClickListener(onclick);
		br2.setOnClickListener(onclick);
		br3.setOnClickListener(onclick);
		br4.setOnClickListener(onclick);
		br5.setOnClickListener(onclick);
	}

	public void clearBtnTextColor() {
		br1.setTextColor(getResources().getColor(R.color.white));
		br2.setTextColor(getResources().getColor(R.color.white));
		br3.setTextColor(getResources().getColor(R.color.white));
		br4.setTextColor(getResources().getColor(R.color.white));
		br5.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Toggles between the 16:9 ratio and the player's ratio 00 and swaps the icon to match;
	 * without a player nothing changes.
	 */
	private void stretchScreen() {
		if(mPlayer != null) {
			if(!mIsStretched) {
				mPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169);
				mBtnStretch.setImageResource(R.drawable.player_selected_stretch);
				mIsStretched = true;
			} else if(mIsStretched) {
				mPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_00);
				mBtnStretch.setImageResource(R.drawable.player_default_stretch);
				mIsStretched = false;
			}
		}
	}
	
	/**
	 * Resets only the icon and the flag; the player's aspect ratio is not touched.
	 */
	public void resetStretch() {
		mBtnStretch.setImageResource(R.drawable.player_default_stretch);
		mIsStretched = false;
	}
	
	public boolean ismIsStretched() {
		return mIsStretched;
	}
	
	// re-apply the 16:9 stretch if it is active
	public void stayStretched() {
		// Does nothing when not stretched, so the current ratio is kept.
		if(mPlayer != null) {
			if(mIsStretched) {
				mPlayer.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169);
			}
		}
	}

	// jump 30 s forward / backward
	public void speedup30() {
		// For VOD it jumps only when more than 30000 ms remain before the max position: at 100000
		// with max 125000 only 25000 remain, so nothing happens. For live it needs the position's
		// magnitude above 30000. speedupFlag shows the indicator at the next buffering start.
		int position = (int) mPlayer.getPosition();
		int newposition = position + 30*1000;
		if (mPlayer.isLiveStreaming()) {
			if (Math.abs(position) > 30*1000) {
				speedupFlag = true;
				mPlayer.setPosition(newposition);
			}
		} else {
			if(mPlayer.getMaxPosition()-position>30*1000){
				speedupFlag=true;
				mPlayer.setPosition(newposition);
			}
		}
	}

	/**
	 * Live: jumps when the distance from the window start, abs(min) minus abs(position), exceeds
	 * 30000; with min -600000 and position -100000 that is 500000, so it seeks to -130000. VOD:
	 * jumps only past 30000 ms.
	 */
	public void speedown30() {
		int position = (int) mPlayer.getPosition();
		int newposition = (int) (mPlayer.getPosition() - 30*1000);
		if (mPlayer.isLiveStreaming()) {
			if (Math.abs(mPlayer.getMinPosition()) - Math.abs(position) > 30*1000) {
				speedownFlag = true;
				mPlayer.setPosition(newposition);
			}
		} else {
			if (position > 30*1000) {
				speedownFlag = true;
				mPlayer.setPosition(newposition);
			}
		}
	}

	// set title text and zap button style
	public void startPlayer() {
		// Non-"channel" content hides the two speed buttons, which carry the next and previous
		// listeners, and uses the restart icon.
		tv_title.setText(vodtitle);
		if (!type.equals("channel")) {
			mBtnHighSpeedAudio.setVisibility(View.GONE);
			mBtnLowSpeed.setVisibility(View.GONE);
			mBtnZapping
					.setBackgroundResource(R.drawable.player_controll_restart);
			System.out.println("challnel");
		} else {
			mBtnZapping
					.setBackgroundResource(R.drawable.player_controll_restart2);

		}

	}

	/**
	 * Shows the speed to one decimal, e.g. 1.5 as "1.5"; if the player rejects it, both label and
	 * field fall back to 1.0.
	 */
	private void updateAudioSpeed() {
		VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		mAudioSpeedTxt.setText(String.format("%.1f", mAudioSpeed));
		if (null != mPlayer) {
			ret = mPlayer.setAudioPlaybackSpeed(mAudioSpeed);
			if (ret != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				mAudioSpeedTxt.setText("1.0");
				mAudioSpeed = 1.0f;
			}
		}
	}

	/**
	 * Registering here is what routes player callbacks into onVOEvent; a null player makes the
	 * Handler drop every message.
	 */
	void setPlayer(VODXPlayer voPlayer) {
		mPlayer = voPlayer;
		if (null != mPlayer)
			mPlayer.setOnEventListener(this);
	}

	/**
	 * Posts to the Handler instead of changing views directly; ignored while no player is set.
	 */
	public void showMediaController() {
		if (mPlayer != null) {
			handler.sendEmptyMessage(MSG_SHOW_CONTROLLER);
		}
	}

	public void hideController() {
		handler.sendEmptyMessage(MSG_HIDE_CONTROLLER);
	}

	/**
	 * Cancels the Timer so refresh ticks stop; it is nulled because a cancelled Timer cannot
	 * schedule again.
	 */
	private void hideControllerImpl() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			tmTask = null;
		}
		mLayoutControls.setVisibility(View.GONE);
		mLayoutTime.setVisibility(View.GONE);
		topbar.setVisibility(View.GONE);
	}

	/**
	 * Only acts when the controls are hidden; if they are already visible it just refreshes
	 * mLastUpdateTime, which pushes the auto-hide back.
	 */
	private void showMediaControllerImpl() {
		Log.i(TAG, "Touch screen, layout status is "
				+ mLayoutControls.getVisibility());
		mLastUpdateTime = new Date(System.currentTimeMillis());
		if (mLayoutControls.getVisibility() == View.GONE) {
			Log.i(TAG, "mIsStop is " + mIsStop);
			if (!mIsStop) {
				mDuration = mPlayer.getDuration();
				mPos = 0;
				final String str = DateUtils.formatElapsedTime(mDuration / 1000);
				// Live streams show the wall-clock time instead of a duration.
				if(mPlayer.isLiveStreaming()){
					mDurationText.setText(getDateStr(System.currentTimeMillis()));					
				}else{
					mDurationText.setText(str);					
				}

				Log.i(TAG, String.format("Duration is %s.", str));
			}
			if (tmTask != null)
				tmTask = null;
			tmTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_UPDATE_UI);
				}
			};
			if (mTimer == null)
			{
				mTimer = new Timer();
			}
			// First tick runs at once, then one every 200 ms.
			mTimer.schedule(tmTask, 0, 200);

			mLayoutControls.setVisibility(View.VISIBLE);
			mLayoutTime.setVisibility(View.VISIBLE);
			mLayoutTime.bringToFront();
			topbar.setVisibility(View.VISIBLE);

			Log.i(TAG, "mLayoutTime show " + mLayoutTime.getVisibility());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch while the bitrate panel is open only closes it. Otherwise it posts two show
		// requests 100 ms apart; the second, handled once the controls are visible, renews the
		// auto-hide start time.
		if (brLayoutFlag) {
			hideBitrateLayout();
		} else {
			showMediaController();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showMediaController();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancels the refresh task so ticks do not move the bar under the finger; a new task comes
		// only from the buffering-stopped event or from showing the controls when they were
		// hidden.
		mTrackProgressing = true;
		if (mTimer != null) {
			tmTask.cancel();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (null != mPlayer && mTrackProgressing) {
			if (mPlayer.isLiveStreaming())
				return;
			// Progress 50 of max 100 with a 600000 ms duration gives 300000 ms, shown as "05:00";
			// the product is computed as long, so it cannot overflow int.
			int iCurrent = (int) ((progress * mDuration) / mSeekBar.getMax());
			final String str = DateUtils.formatElapsedTime(
					new StringBuilder("HH:MM:SS"), iCurrent / 1000);
			mPositionText.setText(str);
		}
	}

	public String getpositionText() {
		return mPositionText.getText().toString();
	}

	// seek to the saved resume point
	public void seekTo() {
		int iCurrent;
		int iMax = mSeekBar.getMax();
		if (mPlayer.isLiveStreaming()) {
			iCurrent = (int) ((breakingpoint * mPlayer.getMinPosition()) / iMax);
			mTrackProgressing = false;

		} else {
			iCurrent = (int) ((breakingpoint * mDuration) / iMax);
			mTrackProgressing = false;
		}
		if (null != mPlayer) {
			// breakingpoint is used directly as a millisecond position.
			long seekPosMs = breakingpoint;
			Log.i(TAG, "Seek To " + seekPosMs);
			long iEndTime = mPlayer.getMaxPosition();
			long iStartTime = mPlayer.getMinPosition();
			// Seeks only when the resume point lies inside the player's range; otherwise it logs
			// and stays put.
			if (seekPosMs <= iEndTime && seekPosMs >= iStartTime) {

				mPlayer.setPosition(breakingpoint);

			} else {

				Log.e(TAG, "Seek out of bounds [" + iStartTime + ", "
						+ iEndTime + "]");
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// VOD maps progress linearly onto the duration. Live maps it onto the min position and
		// seeks to min minus that value: min -600000 and progress 25 of 100 give -150000, and the
		// seek goes to -450000, matching the progress the refresh shows for that position.
		int iCurrent = seekBar.getProgress();
		int iMax = seekBar.getMax();
		int iNewPosition;
		if (mPlayer.isLiveStreaming()) {
			iNewPosition = (int) ((iCurrent * mPlayer.getMinPosition()) / iMax);
			mTrackProgressing = false;
		} else {
			iNewPosition = (int) ((iCurrent * mDuration) / iMax);
			mTrackProgressing = false;
		}
		if (null != mPlayer) {
			long iEndTime = mPlayer.getMaxPosition();
			long iStartTime = mPlayer.getMinPosition();
			if (iNewPosition <= iEndTime && iNewPosition >= iStartTime) {
				if (mPlayer.isLiveStreaming()) {
					mPlayer.setPosition(mPlayer.getMinPosition() - iNewPosition);
				} else {
					mPlayer.setPosition(iNewPosition);
				}
			} else {

				Log.e(TAG, "Seek out of bounds [" + iStartTime + ", "
						+ iEndTime + "]");
			}
		}
	}

	/**
	 * Created without a Looper argument, so messages run on the thread that built the view, where
	 * its widgets may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPlayer == null)
				return;
			if (msg.what == MSG_SHOW_CONTROLLER)
				showMediaControllerImpl();
			else if (msg.what == MSG_HIDE_CONTROLLER)
				hideControllerImpl();
			else if (msg.what == MSG_UPDATE_UI) {
				if (mLayoutControls.getVisibility() != View.GONE) {
					sys_time.setText(getDateStrShort());
					// While stopped or dragging only the clock is updated.
					if (mIsStop)
						return;
					if (mTrackProgressing)
						return;
					Date timeNow = new Date(System.currentTimeMillis());
					// Whole seconds are compared, so the controls hide on the first tick 3000 ms
					// or more after the last show request, unless paused.
					if ((timeNow.getTime() - mLastUpdateTime.getTime()) / 1000 >= 3) {
						if (!mIsPaused) {
							hideController();
							return;
						}
					}
					mPos = mPlayer.getPosition();
					if (mPlayer.isLiveStreaming()) {
						long totalBuff = Math
								.abs(mPlayer.getMinPosition());
						long timemills = System.currentTimeMillis();

						// The live position label is wall-clock time plus the position offset.
						String str = getDateStr(mPos + timemills);
						if (totalBuff == 0)
							mSeekBar.setProgress(0);
						else {
							// Maps the position across the window to 0..100: with a window of
							// 600000 and position -450000 this gives 150000 / 6000 = 25.
							mSeekBar.setProgress((int) ((mPos + totalBuff) / (totalBuff / 100)));
						}
						if (!mIsPaused) {
							mPositionText.setText(str);
							mDurationText.setText(getDateStr(timemills));
						}
					} else {
						if (mDuration > 0) {
							// Percent of duration: 150000 of 600000 gives 150000 / 6000 = 25.
							mSeekBar.setProgress((int) (mPos / 
								(mDuration / 100)));
							final String str = DateUtils
								.formatElapsedTime(mPos / 1000);
							mPositionText.setText(str);
						}
					}
				}
			} else if (msg.what == MSG_PLAYCOMPLETE) {
				if (mPlayer != null) {
					// Completion pauses rather than stops the player, so it stays open.
					mPlayer.pause();
				}
			}
		}
	};

	/**
	 * Pausing also shows the controls, which then stay up because the auto-hide skips paused
	 * playback; speed is reapplied after either action.
	 */
	private void playerPauseRestart() {
		if (null != mPlayer) {
			if (!mIsPaused) {
				mPlayer.pause();
				showMediaController();
				mBtnPause.setImageResource(R.drawable.player_playbutton);
				mIsPaused = true;
			} else {
				if (mIsPaused) {
					mPlayer.start();
					mBtnPause
							.setImageResource(R.drawable.player_default_pause);
					mIsPaused = false;
				}
			}

			updateAudioSpeed();
		}
	}

	@Override
	public VO_OSMP_RETURN_CODE onVOEvent(
			VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
		switch (nID) {
		// Shows the jump indicators requested by speedup30 or speedown30 while the player buffers.
		case VO_OSMP_CB_VIDEO_START_BUFFER:
			if (speedupFlag) {
				speedup.setVisibility(View.VISIBLE);
			}
			if (speedownFlag) {
				speedown.setVisibility(View.VISIBLE);
			}
			mWaitIcon.setVisibility(View.VISIBLE);
			break;
		case VO_OSMP_CB_VIDEO_STOP_BUFFER:
			mWaitIcon.setVisibility(View.GONE);
			speedup.setVisibility(View.GONE);
			speedown.setVisibility(View.GONE);
			speedownFlag=false;
			speedupFlag=false;
			// Schedules a fresh refresh task on the existing Timer, restoring the updates
			// cancelled when a drag began.
			if (mTimer != null) {
				tmTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_UPDATE_UI);
					}
				};
				mTimer.schedule(tmTask, 0, 200);
			}
			break;
		case VO_OSMP_CB_AUDIO_START_BUFFER:
			mWaitIcon.setVisibility(View.VISIBLE);
			break;
		case VO_OSMP_CB_AUDIO_STOP_BUFFER:
			mWaitIcon.setVisibility(View.GONE);
			break;
		case VO_OSMP_CB_PLAY_COMPLETE:
			handler.sendEmptyMessage(MSG_PLAYCOMPLETE);
			break;
		case VO_OSMP_SRC_CB_DOWNLOAD_FAIL_WAITING_RECOVER: {
			Log.v(TAG,
					"OnEvent VOOSMP_SRC_CB_Download_Fail_Waiting_Recover, param is "
							+ nParam1);
			break;
		}
		case VO_OSMP_SRC_CB_DOWNLOAD_FAIL_RECOVER_SUCCESS: {
			Log.v(TAG,
					"OnEvent VOOSMP_SRC_CB_Download_Fail_Recover_Success, param is "
							+ nParam1);
			break;
		}
		case VO_OSMP_SRC_CB_OPEN_FINISHED: {
			Log.v(TAG,
					"OnEvent VOOSMP_SRC_CB_Open_Finished, param is " + nParam1);
			Log.i(TAG, "Starting playback");			
			// Playback starts here because the source was opened asynchronously; a resume point
			// below 1000 ms is ignored.
			mPlayer.start();
			if(PlaybackControl.breakingpoint >= 1000) {
				seekTo();							
			}
			break;
		}
		case VO_OSMP_SRC_CB_BA_HAPPENED: {
			Log.v(TAG, "OnEvent VOOSMP_SRC_CB_BA_Happened, param is " + nParam1);
			break;
		}
		case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO: {

			// Adaptive-streaming events are only logged, and every event returns the no-error
			// code.
			VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT event = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT
					.valueOf(nParam1);
			switch (event) {
			case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE: {
				Log.v(TAG,
						"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE, param2 is "
								+ nParam2);

				break;
			}
			case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE:
			{
				Log.v(TAG,
						"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, param2 is "
								+ nParam2);

				VO_OSMP_AVAILABLE_TRACK_TYPE type = VO_OSMP_AVAILABLE_TRACK_TYPE
						.valueOf(nParam2);
				switch (type) {
				case VO_OSMP_AVAILABLE_PUREAUDIO: {
					Log.v(TAG,
							"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_PUREAUDIO");
				}

					break;
				case  VO_OSMP_AVAILABLE_PUREVIDEO:{
					Log.v(TAG,
							"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_PUREVIDEO");
				}
					break;
				case VO_OSMP_AVAILABLE_AUDIOVIDEO:{
					Log.v(TAG,
							"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_AUDIOVIDEO");	
				}
					
					break;
				default:
					break;
				}

				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VO_OSMP_RETURN_CODE onVOSyncEvent(
			VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
		// Synchronous events are ignored and acknowledged as successful.
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getvodtitle() {
		return vodtitle;
	}

	/**
	 * Updates the label at once; startPlayer sets it again from the stored title.
	 */
	public void setvodtitle(String title) {
		this.vodtitle = title;
		tv_title.setText(vodtitle);
	}

	public OnClickListener getNextonclick() {
		return nextonclick;
	}

	public void setNextonclick(OnClickListener nextonclick) {
		this.nextonclick = nextonclick;
		// The next listener goes on the high-speed audio button, which then acts as "next".
		mBtnHighSpeedAudio.setOnClickListener(getNextonclick());
	}

	public OnClickListener getPreviousonclick() {
		return previousonclick;
	}

	public void setPreviousonclick(OnClickListener previousonclick) {
		this.previousonclick = previousonclick;
		// The previous listener goes on the low-speed button.
		mBtnLowSpeed.setOnClickListener(getPreviousonclick());
	}

	public void setBatteryLevel(String percentage) {
		// The text is shown exactly as given; no formatting is added.
		sys_battery.setText(percentage);
	}

}
