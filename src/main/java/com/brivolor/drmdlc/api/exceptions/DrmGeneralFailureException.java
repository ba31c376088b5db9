/*
 * A checked exception whose message is either the given text or the status constant's name.
 */
package com.brivolor.drmdlc.api.exceptions;

import com.brivolor.drmdlc.api.EDxDrmStatus;

/**
 * A DRM operation failed; the message names the status.
 */
public class DrmGeneralFailureException extends Exception {

	public DrmGeneralFailureException(EDxDrmStatus result) {
		// Example: DX_ERROR_INVALID_FORMAT gives that name as the message, and null gives "null".
		super(String.valueOf(result));
	}

	public DrmGeneralFailureException(EDxDrmStatus result, String message) {
		super(message);
	}
}
