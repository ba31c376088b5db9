/*
 * A checked exception carrying only the message it is given.
 */
package com.brivolor.drmdlc.api.exceptions;

/**
 * A DRM server could not be reached.
 */
public class DrmCommunicationFailureException extends Exception {

	public DrmCommunicationFailureException(String message) {
		super(message);
	}
}
