/*
 * Numbers the storable assets 0 to 4 in the order declared. swigToEnum finds a constant by
 * scanning, so 3 gives DX_STORE_PLAYREADY_MODEL, and an unknown code throws
 * IllegalArgumentException.
 */
package com.brivolor.drmdlc.api;

/**
 * Provisioning assets the client can store.
 */
public enum EDxStoreAsset {
	DX_STORE_WM_GROUP_PRIVATE_KEY(0),
	DX_STORE_WM_FALLBACK_KEY(1),
	DX_STORE_WM_CERTIFICATE_TEMPLATE(2),
	DX_STORE_PLAYREADY_MODEL(3),
	DX_STORE_PLAYREADY_CERTIFICATE_TEMPLATE(4);

	private final int swigValue;

	private EDxStoreAsset(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public static EDxStoreAsset swigToEnum(int swigValue) {
		for (EDxStoreAsset e : values()) {
			if (e.swigValue == swigValue) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + EDxStoreAsset.class + " with value " + swigValue);
	}
}
