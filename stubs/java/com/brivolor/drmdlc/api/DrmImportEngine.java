// Stand-in for the DRM SDK's native import engine: posts an import stream's challenge over HTTP and hands the reply to the challenge.
package com.brivolor.drmdlc.api;

import com.brivolor.drmdlc.api.exceptions.DrmBadChallengeTypeException;
import com.brivolor.drmdlc.api.exceptions.DrmCommunicationFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmHttpAuthenticationRequired;
import com.brivolor.drmdlc.api.exceptions.DrmServerSoapErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DrmImportEngine {
	private final IDxCoreImportStream stream;
	private final String fileName;
	private final int timeoutSec;
	private DrmImportListener listener;

	public DrmImportEngine(IDxCoreImportStream stream, String fileName, int timeoutSec) {
		this.stream = stream;
		this.fileName = fileName;
		this.timeoutSec = timeoutSec;
	}

	public void setImportListener(DrmImportListener listener) {
		this.listener = listener;
	}

	public void finish() throws DrmHttpAuthenticationRequired, DrmGeneralFailureException, DrmServerSoapErrorException,
			DrmCommunicationFailureException {
		String reply = post(stream.url, stream.challenge.getChallenge(), stream.headerName, stream.headerValue, timeoutSec);
		try {
			stream.challenge.processServerResponse(reply);
		} catch (DrmBadChallengeTypeException e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, e.getMessage());
		}
	}

	/** POSTs a SOAP body; 401 asks for authentication, a 500 SOAP fault is a server error. */
	static String post(String url, String body, String headerName, String headerValue, int timeoutSec) throws DrmHttpAuthenticationRequired,
			DrmServerSoapErrorException, DrmCommunicationFailureException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeoutSec * 1000);
			con.setReadTimeout(timeoutSec * 1000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			if (headerName != null && headerValue != null) {
				con.setRequestProperty(headerName, headerValue);
			}
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			int status = con.getResponseCode();
			InputStream is = status < 400 ? con.getInputStream() : con.getErrorStream();
			String reply = is == null ? "" : new String(DxDrmClient.readAll(is), "UTF-8");
			con.disconnect();
			if (status == 401) {
				throw new DrmHttpAuthenticationRequired("HTTP 401 from " + url);
			}
			if (status == 500 && reply.contains("Fault")) {
				throw new DrmServerSoapErrorException(reply);
			}
			if (status != 200) {
				throw new DrmCommunicationFailureException("HTTP " + status + " from " + url);
			}
			return reply;
		} catch (IOException e) {
			throw new DrmCommunicationFailureException(e.toString());
		}
	}
}
