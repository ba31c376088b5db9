/*
 * A checked exception carrying only the message it is given.
 */
package com.brivolor.drmdlc.api.exceptions;

/**
 * A server reply answers another kind of challenge.
 */
public class DrmBadChallengeTypeException extends Exception {

	public DrmBadChallengeTypeException(String message) {
		super(message);
	}
}
