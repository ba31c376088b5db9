/*
 * A checked exception carrying only the message it is given.
 */
package com.brivolor.drmdlc.api.exceptions;

/**
 * A DRM server asked for HTTP authentication.
 */
public class DrmHttpAuthenticationRequired extends Exception {

	public DrmHttpAuthenticationRequired(String message) {
		super(message);
	}
}
