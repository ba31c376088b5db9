/*
 * A checked exception built from a status and a message; getMessage returns the given message.
 */
package com.brivolor.drmdlc.api.exceptions;

import com.brivolor.drmdlc.api.EDxDrmStatus;

/**
 * The DRM client could not be initialised, or a DRM server answered with an error.
 */
public class DrmClientInitFailureException extends Exception {

	public DrmClientInitFailureException(EDxDrmStatus result, String message) {
		super(message);
	}
}
