/*
 * A checked exception carrying only the message it is given.
 */
package com.brivolor.drmdlc.api.exceptions;

/**
 * A DRM server answered with a SOAP fault.
 */
public class DrmServerSoapErrorException extends Exception {

	public DrmServerSoapErrorException(String message) {
		super(message);
	}
}
