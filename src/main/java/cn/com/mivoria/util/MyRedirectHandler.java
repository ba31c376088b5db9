/*
 * Makes Apache HttpClient leave every redirect response to the caller, as an ordinary result.
 */
package cn.com.mivoria.util;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Follows no redirect, so the caller reads the 301/302 and its Location header itself.
 */
public class MyRedirectHandler implements RedirectHandler {

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context)
			throws ProtocolException {
		// HttpClient asks for a location only after isRedirectRequested returns true, which never
		// happens here.
		return null;
	}
}
