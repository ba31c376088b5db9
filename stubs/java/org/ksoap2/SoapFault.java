// Stand-in for the ksoap2-android library (no registry here serves it): a SOAP Fault reply.
package org.ksoap2;

import java.io.IOException;

/**
 * The Fault element of a reply; the message is its faultstring.
 */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1011001L;
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
