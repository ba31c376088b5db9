/*
 * Pairs each scheme with an integer code, and swigToEnum finds a constant by scanning values(). So
 * 1 gives DX_SCHEME_PLAYREADY, and 2 throws IllegalArgumentException.
 */
package com.brivolor.drmdlc.api;

/**
 * DRM scheme of a content or provisioning operation.
 */
public enum EDxDrmScheme {
	DX_SCHEME_UNKNOWN(0),
	DX_SCHEME_PLAYREADY(1);

	private final int swigValue;

	private EDxDrmScheme(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public static EDxDrmScheme swigToEnum(int swigValue) {
		for (EDxDrmScheme e : values()) {
			if (e.swigValue == swigValue) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + EDxDrmScheme.class + " with value " + swigValue);
	}
}
