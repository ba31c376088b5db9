/*
 * Only code 0 is defined, so swigToEnum returns DX_RIGHTS_STATUS_UNKNOWN for 0 and throws
 * IllegalArgumentException for every other code.
 */
package com.brivolor.drmdlc.api;

/**
 * Rights status of a content as the core client reports it.
 */
public enum EDxRightsStatus {
	DX_RIGHTS_STATUS_UNKNOWN(0);

	private final int swigValue;

	private EDxRightsStatus(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public static EDxRightsStatus swigToEnum(int swigValue) {
		for (EDxRightsStatus e : values()) {
			if (e.swigValue == swigValue) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + EDxRightsStatus.class + " with value " + swigValue);
	}
}
