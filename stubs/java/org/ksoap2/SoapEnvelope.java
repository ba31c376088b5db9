// Stand-in for the ksoap2-android library (no registry here serves it): the SOAP envelope base.
package org.ksoap2;

/**
 * A SOAP envelope: bodyOut is written as the request body, bodyIn receives the first element of the
 * reply body.
 */
public class SoapEnvelope {
	/** SOAP 1.1. */
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
