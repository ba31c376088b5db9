// Stand-in for the VisualOn OSMP player SDK's type constants (player renderer).
package com.visualon.OSMPPlayer;

public class VOOSMPType {

	public enum VO_OSMP_ASPECT_RATIO {
		VO_OSMP_RATIO_00, VO_OSMP_RATIO_169
	}

	public enum VO_OSMP_RETURN_CODE {
		VO_OSMP_ERR_NONE,
		/** The call does not fit the player's state (e.g. start before the source is open). */
		VO_OSMP_ERR_STATUS
	}

	public enum VO_OSMP_SRC_FLAG {
		VO_OSMP_FLAG_SRC_OPEN_ASYNC
	}

	public enum VO_OSMP_SRC_FORMAT {
		VO_OSMP_SRC_AUTO_DETECT
	}
}
