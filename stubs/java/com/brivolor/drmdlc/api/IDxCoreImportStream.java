// Stand-in for the DRM SDK's native import stream: one pending request (challenge, URL, extra header) for DrmImportEngine.
package com.brivolor.drmdlc.api;

public class IDxCoreImportStream {
	final DxChallenge challenge;
	final String url;
	final String headerName;
	final String headerValue;

	IDxCoreImportStream(DxChallenge challenge, String url, String headerName, String headerValue) {
		this.challenge = challenge;
		this.url = url;
		this.headerName = headerName;
		this.headerValue = headerValue;
	}
}
