// Stand-in for the Umeng share SDK's configuration (the sign-in handlers).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
		handler.addToSocialSDK();
	}

	/** Null: no handler ever starts a sign-in screen, so no result is one of its replies. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		// Umeng returns the handler registered for this request code.
		return null;
	}
}
