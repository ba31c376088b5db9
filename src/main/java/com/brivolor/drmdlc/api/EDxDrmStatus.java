/*
 * Pairs each status with an integer code: 0 for success and 1 to 4 for errors. swigToEnum maps a
 * code back by scanning, for example 3 to DX_ERROR_FILE_ACCESS_ERROR, and throws for any other
 * code.
 */
package com.brivolor.drmdlc.api;

/**
 * Result of a DRM core operation.
 */
public enum EDxDrmStatus {
	DX_DRM_SUCCESS(0),
	DX_ERROR_GENERAL_FAILURE(1),
	DX_ERROR_INVALID_FORMAT(2),
	DX_ERROR_FILE_ACCESS_ERROR(3),
	DX_ERROR_VERIFICATION_FAILURE(4);

	private final int swigValue;

	private EDxDrmStatus(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public static EDxDrmStatus swigToEnum(int swigValue) {
		for (EDxDrmStatus e : values()) {
			if (e.swigValue == swigValue) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + EDxDrmStatus.class + " with value " + swigValue);
	}
}
