/*
 * A checked exception with no message; it carries the status it was built with, read back through
 * getResult.
 */
package com.brivolor.drmdlc.api.exceptions;

import com.brivolor.drmdlc.api.EDxDrmStatus;

/**
 * A provisioning tag is already present.
 */
public class DrmTagExistsException extends Exception {

	private final EDxDrmStatus result;

	public DrmTagExistsException(EDxDrmStatus result) {
		this.result = result;
	}

	public EDxDrmStatus getResult() {
		return result;
	}
}
