// Stand-in for the VODX (VisualOn-based) video player, a renderer: reads the Smooth Streaming manifest for duration and live window, keeps positions on a clock and sends player events on the UI thread; it renders nothing.
package com.brivolor.vodx;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

public class VODXPlayer {
	private static final VO_OSMP_RETURN_CODE OK = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	private static final VO_OSMP_RETURN_CODE BAD_STATE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;

	private final Handler ui = new Handler(Looper.getMainLooper());
	private VOCommonPlayerListener listener;
	private String source;
	/** Counts open/close calls, so a manifest read for a source closed meanwhile is dropped. */
	private int generation;
	private boolean opened;
	private boolean live;
	/** VOD length in ms. */
	private long duration;
	/** Live time-shift window in ms. */
	private long window;
	private boolean playing;
	private float speed = 1.0f;
	/** Position at clockBase; live positions are offsets (<= 0) from the live edge. */
	private long basePos;
	private long clockBase;
	private VO_OSMP_ASPECT_RATIO aspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_00;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			if (playing && !live && getPosition() >= duration) {
				rebase();
				playing = false;
				event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0);
			}
		}
	};

	public void setOnEventListener(VOCommonPlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the manifest in the background, then sends OPEN_FINISHED (param 0 when the manifest
	 * was read, 1 when not) and, when it was read, VIDEO_STOP_BUFFER.
	 */
	public VO_OSMP_RETURN_CODE open(final String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
		if (url == null || source != null) {
			return BAD_STATE;
		}
		source = url;
		final int gen = ++generation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Element manifest = null;
				try {
					URLConnection con = new URL(url).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					InputStream is = con.getInputStream();
					DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					b.setErrorHandler(new DefaultHandler());
					manifest = b.parse(is).getDocumentElement();
					is.close();
				} catch (Exception e) {
				}
				final Element m = manifest;
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (gen != generation) {
							return;
						}
						if (m == null || !m.getTagName().equals("SmoothStreamingMedia")) {
							event(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, 1);
							return;
						}
						double scale = m.hasAttribute("TimeScale") ? Double.parseDouble(m.getAttribute("TimeScale")) : 10000000;
						live = m.getAttribute("IsLive").equalsIgnoreCase("TRUE");
						duration = live ? 0 : ms(m.getAttribute("Duration"), scale);
						window = live ? ms(m.getAttribute("DVRWindowLength"), scale) : 0;
						basePos = 0;
						clockBase = SystemClock.elapsedRealtime();
						opened = true;
						event(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, 0);
						event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0);
					}
				});
			}
		}).start();
		return OK;
	}

	private static long ms(String ticks, double scale) {
		return ticks.length() == 0 ? 0 : (long) (Double.parseDouble(ticks) * 1000 / scale);
	}

	private void event(final VO_OSMP_CB_EVENT_ID id, final int param1) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onVOEvent(id, param1, 0, null);
				}
			}
		});
	}

	private void rebase() {
		basePos = getPosition();
		clockBase = SystemClock.elapsedRealtime();
	}

	private void scheduleComplete() {
		ui.removeCallbacks(complete);
		if (playing && !live) {
			ui.postDelayed(complete, (long) Math.max(0, (duration - getPosition()) / speed));
		}
	}

	public VO_OSMP_RETURN_CODE start() {
		if (!opened) {
			return BAD_STATE;
		}
		rebase();
		playing = true;
		scheduleComplete();
		return OK;
	}

	public VO_OSMP_RETURN_CODE pause() {
		if (!opened) {
			return BAD_STATE;
		}
		rebase();
		playing = false;
		scheduleComplete();
		return OK;
	}

	/** Stops playback and returns to the start (VOD) or the live edge. */
	public VO_OSMP_RETURN_CODE stop() {
		if (!opened) {
			return BAD_STATE;
		}
		playing = false;
		basePos = 0;
		clockBase = SystemClock.elapsedRealtime();
		scheduleComplete();
		return OK;
	}

	public VO_OSMP_RETURN_CODE close() {
		if (source == null) {
			return BAD_STATE;
		}
		generation++;
		source = null;
		opened = false;
		playing = false;
		basePos = 0;
		ui.removeCallbacks(complete);
		return OK;
	}

	public VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float s) {
		if (s <= 0) {
			return BAD_STATE;
		}
		rebase();
		speed = s;
		scheduleComplete();
		return OK;
	}

	public VO_OSMP_RETURN_CODE setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio) {
		aspectRatio = ratio;
		return OK;
	}

	public boolean isLiveStreaming() {
		return live;
	}

	public long getDuration() {
		return duration;
	}

	public long getMinPosition() {
		return live ? -window : 0;
	}

	public long getMaxPosition() {
		return live ? 0 : duration;
	}

	/**
	 * VOD: ms from the start. Live: ms relative to the live edge; it falls back while paused and
	 * stays while playing at normal speed.
	 */
	public long getPosition() {
		long elapsed = opened ? SystemClock.elapsedRealtime() - clockBase : 0;
		long pos = basePos + (long) ((playing ? speed : 0) * elapsed) - (live ? elapsed : 0);
		return Math.max(getMinPosition(), Math.min(getMaxPosition(), pos));
	}

	/** Seeks (clamped to the range); the seek buffers, so VIDEO_START_BUFFER and VIDEO_STOP_BUFFER follow. */
	public VO_OSMP_RETURN_CODE setPosition(long position) {
		if (!opened) {
			return BAD_STATE;
		}
		basePos = Math.max(getMinPosition(), Math.min(getMaxPosition(), position));
		clockBase = SystemClock.elapsedRealtime();
		scheduleComplete();
		event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0);
		event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0);
		return OK;
	}
}
