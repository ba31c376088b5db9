/*
 * Declares no constants, so values() is empty and swigToEnum always throws
 * IllegalArgumentException, whatever the code.
 */
package com.brivolor.drmdlc.api;

/**
 * Open mode of DRM content in the core client.
 */
public enum EDxFileOpenMode {
	;

	private final int swigValue;

	private EDxFileOpenMode(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public static EDxFileOpenMode swigToEnum(int swigValue) {
		for (EDxFileOpenMode e : values()) {
			if (e.swigValue == swigValue) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + EDxFileOpenMode.class + " with value " + swigValue);
	}
}
