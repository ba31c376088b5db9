/*
 * A checked exception carrying only the message it is given.
 */
package com.brivolor.drmdlc.api.exceptions;

/**
 * The device is not (or not correctly) personalised.
 */
public class DrmProvisioningFailureException extends Exception {

	public DrmProvisioningFailureException(String message) {
		super(message);
	}
}
