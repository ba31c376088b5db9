/*
 * Reads the asset, channel list, start position and stream location from the launching intent,
 * then makes a PlaybackControl the whole screen and wires its buttons. Every stream goes through
 * play. A background task checks the licence, and only on success is the single VODXPlayer created
 * if needed and opened asynchronously; on failure a dialog ends the activity. Zapping moves index
 * round the channel list, and onDestroy stops the player and, for type "vod", sends the reached
 * position as a bookmark.
 */
package cn.com.mivoria.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.ixsavo.entities.Channel;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HttpPlayUtil;
import cn.com.mivoria.util.HttpUtil;

import com.brivolor.vodx.VODXPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;

import java.util.List;

/**
 * Plays a VOD asset or a channel under the PlaybackControl overlay. A protected manifest gets its
 * licence first; leaving a VOD saves its position as a bookmark.
 */
public class PlaybackActivity extends Activity {
	/**
	 * True from onCreate until onDestroy, readable from other classes.
	 */
	public static boolean active;
	private PlaybackControl control;
	private VODXPlayer player;
	private GestureDetector gestures;
	private String type;
	private String assetid;
	private List<Channel> channels;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		assetid = intent.getStringExtra("assetid");
		index = intent.getIntExtra("index", 0);
		// With no "channelstr" extra, Gson returns null, and the next and previous buttons get no
		// listeners.
		channels = new Gson().fromJson(intent.getStringExtra("channelstr"),
				new TypeToken<List<Channel>>() {}.getType());
		// The start position goes to PlaybackControl through a static field, set before the
		// control is created.
		PlaybackControl.breakingpoint = intent.getLongExtra("position", 0);
		control = new PlaybackControl(this);
		setContentView(control);
		control.setType(type);
		control.setvodtitle(intent.getStringExtra("title"));
		control.startPlayer();
		if (channels != null) {
			control.setNextonclick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zap(index + 1);
				}
			});
			control.setPreviousonclick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zap(index - 1);
				}
			});
		}
		control.setBitrateOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				control.clearBtnTextColor();
				((TextView) v).setTextColor(Color.YELLOW);
				control.hideBitrateLayout();
			}
		});
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			// Computed as level times 100 over scale, in integers: level 45 of 100 shows "45%". A
			// missing scale defaults to 100.
			control.setBatteryLevel(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%");
		}
		// A horizontal fling jumps 30 s forward (to the right) or back (to the left).
		gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A positive x velocity means the finger moved right. Flings before the player
				// exists do nothing.
				if (player != null && vx > 0) {
					control.speedup30();
				} else if (player != null) {
					control.speedown30();
				}
				return true;
			}
		});
		play(intent.getStringExtra("location"));
	}

	/** Plays the channel at position i of the passed list, wrapping round at either end. */
	private void zap(int i) {
		// Adding the size first keeps the result non-negative: with 5 channels, -1 becomes 4 and 5
		// becomes 0.
		index = (i + channels.size()) % channels.size();
		Channel channel = channels.get(index);
		control.setvodtitle(channel.getCallSign());
		// The current stream is stopped and closed before play opens the next one on the same
		// player instance.
		player.stop();
		player.close();
		play(channel.getLottTuneUrl());
	}

	/** Gets the licence when the manifest carries a ProtectionHeader, then opens the stream. */
	private void play(final String location) {
		control.setPlayBackPath(location);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Runs off the UI thread. A null header counts as unprotected and plays
					// without a licence, while any exception counts as a failure.
					String header = HttpUtil.getWRHeader(location);
					return header == null
							|| "200".equals(HttpUtil.getwrlicense(header, PlaybackActivity.this));
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean licensed) {
				if (!licensed) {
					new AlertDialog.Builder(PlaybackActivity.this)
							.setTitle(R.string.str_ErrPlay_Title)
							.setMessage(R.string.str_ErrPlay_Message)
							.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
					return;
				}
				// The player is created on the first licensed stream only and handed to the
				// control. Later streams reuse it.
				if (player == null) {
					player = new VODXPlayer();
					control.setPlayer(player);
				}
				player.open(location, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
						VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, new VOOSMPOpenParam());
			}
		}.execute();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gets only the touches that no view in the window consumed.
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
		control.hideController();
		if (player == null) {
			return;
		}
		// The position is read in ms before stop and close, then truncated to whole seconds.
		final long seconds = player.getPosition() / 1000;
		player.stop();
		player.close();
		if ("vod".equals(type)) {
			// Runs on its own thread, since network I/O cannot run on the UI thread. The activity
			// is already being destroyed.
			new Thread() {
				public void run() {
					try {
						// Formats as hh:mm:ss: 3725 seconds gives "01:02:05".
						HttpPlayUtil.setBookMark(getApplicationContext(), assetid,
								String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
								getString(R.string.urlstring_vod));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
