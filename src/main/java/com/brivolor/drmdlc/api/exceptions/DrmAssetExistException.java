/*
 * A checked exception with no message; it carries the status it was built with, read back through
 * getResult.
 */
package com.brivolor.drmdlc.api.exceptions;

import com.brivolor.drmdlc.api.EDxDrmStatus;

/**
 * A provisioning asset is already present.
 */
public class DrmAssetExistException extends Exception {

	private final EDxDrmStatus result;

	public DrmAssetExistException(EDxDrmStatus result) {
		this.result = result;
	}

	public EDxDrmStatus getResult() {
		return result;
	}
}
