// Stand-in for the VisualOn OSMP player SDK's event listener and its event ids (player renderer).
package com.visualon.OSMPPlayer;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerListener {

	enum VO_OSMP_CB_EVENT_ID {
		VO_OSMP_CB_VIDEO_START_BUFFER,
		VO_OSMP_CB_VIDEO_STOP_BUFFER,
		VO_OSMP_CB_AUDIO_START_BUFFER,
		VO_OSMP_CB_AUDIO_STOP_BUFFER,
		VO_OSMP_CB_PLAY_COMPLETE,
		VO_OSMP_SRC_CB_DOWNLOAD_FAIL_WAITING_RECOVER,
		VO_OSMP_SRC_CB_DOWNLOAD_FAIL_RECOVER_SUCCESS,
		VO_OSMP_SRC_CB_OPEN_FINISHED,
		VO_OSMP_SRC_CB_BA_HAPPENED,
		VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO
	}

	enum VO_OSMP_CB_SYNC_EVENT_ID {
	}

	enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
		VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE,
		VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE;

		/** The event whose number is value, or null. */
		public static VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT valueOf(int value) {
			return value >= 0 && value < values().length ? values()[value] : null;
		}
	}

	enum VO_OSMP_AVAILABLE_TRACK_TYPE {
		VO_OSMP_AVAILABLE_PUREAUDIO,
		VO_OSMP_AVAILABLE_PUREVIDEO,
		VO_OSMP_AVAILABLE_AUDIOVIDEO;

		/** The track type whose number is value, or null. */
		public static VO_OSMP_AVAILABLE_TRACK_TYPE valueOf(int value) {
			return value >= 0 && value < values().length ? values()[value] : null;
		}
	}

	VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object obj);

	VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object obj);
}
