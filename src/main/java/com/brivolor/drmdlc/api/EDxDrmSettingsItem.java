/*
 * Declares no constants, so values() is empty and swigToEnum always throws
 * IllegalArgumentException, whatever the code.
 */
package com.brivolor.drmdlc.api;

/**
 * Settings of the core client.
 */
public enum EDxDrmSettingsItem {
	;

	private final int swigValue;

	private EDxDrmSettingsItem(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public static EDxDrmSettingsItem swigToEnum(int swigValue) {
		for (EDxDrmSettingsItem e : values()) {
			if (e.swigValue == swigValue) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + EDxDrmSettingsItem.class + " with value " + swigValue);
	}
}
