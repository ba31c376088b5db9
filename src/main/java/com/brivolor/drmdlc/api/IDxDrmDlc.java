package com.brivolor.drmdlc.api;

import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;

/**
 * The DRM client as the application sees it; DxDrmDlc.getDxDrmDlc hands out the only instance.
 */
public interface IDxDrmDlc {

	/**
	 * Cookies added as a "Cookie" header to later license requests; null clears them.
	 */
	public void setCookies(String[] cookiesArray);

	/**
	 * Builds a license acquisition challenge for the content described by a PlayReady WRMHEADER.
	 */
	public IDxChallenge generateLicenseChallengeFromDrmHeader(String drmHeader) throws DrmGeneralFailureException;
}
