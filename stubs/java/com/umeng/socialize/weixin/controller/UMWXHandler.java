// Stand-in for the Umeng share SDK's WeChat handler (friends, or Moments with setToCircle).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private boolean circle;

	public UMWXHandler(Context context, String appId) {
		super("微信");
	}

	public void setToCircle(boolean circle) {
		this.circle = circle;
	}

	@Override
	protected String platform() {
		return circle ? "微信朋友圈" : super.platform();
	}
}
