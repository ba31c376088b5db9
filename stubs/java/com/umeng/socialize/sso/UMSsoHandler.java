// Stand-in for the Umeng share SDK's platform sign-in handler: no sign-in is ever started.
package com.umeng.socialize.sso;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class UMSsoHandler {
	/** Platforms added with addToSocialSDK, in order; the share box lists them. */
	public static final List<String> PLATFORMS = new ArrayList<String>();

	private final String platform;

	protected UMSsoHandler(String platform) {
		this.platform = platform;
	}

	protected String platform() {
		return platform;
	}

	public void addToSocialSDK() {
		if (!PLATFORMS.contains(platform())) {
			PLATFORMS.add(platform());
		}
	}

	/**
	 * Empty here, so the result is dropped; Umeng's handler uses it to finish the SSO sign-in.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
