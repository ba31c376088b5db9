/*
 * Numbers the attributes 0 to 3 in the order declared. swigToEnum finds a constant by scanning, so
 * 1 gives DX_ATTR_SILENT_URL, and an unknown code throws IllegalArgumentException.
 */
package com.brivolor.drmdlc.api;

/**
 * Text attributes set on opened DRM content before rights acquisition.
 */
public enum EDxTextAttribute {
	DX_ATTR_CUSTOM_DATA(0),
	DX_ATTR_SILENT_URL(1),
	DX_ATTR_ADDITIONAL_HEADER(2),
	DX_ATTR_ADDITIONAL_HEADER_VALUE(3);

	private final int swigValue;

	private EDxTextAttribute(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public static EDxTextAttribute swigToEnum(int swigValue) {
		for (EDxTextAttribute e : values()) {
			if (e.swigValue == swigValue) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + EDxTextAttribute.class + " with value " + swigValue);
	}
}
