// Stand-in for the Umeng share SDK's share controller: the share box shows what would be shared and sends nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String content;
	/** One media of each kind, in the order the kinds were first set. */
	private final Map<Class<?>, UMediaObject> media = new LinkedHashMap<Class<?>, UMediaObject>();

	public void setShareContent(String content) {
		this.content = content;
	}

	/** A new media of a kind already set replaces the old one. */
	public void setShareMedia(UMediaObject object) {
		media.put(object.getClass(), object);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder text = new StringBuilder(content == null ? "" : content);
		for (UMediaObject object : media.values()) {
			text.append("\n").append(object.describe());
		}
		text.append("\n\n").append(UMSsoHandler.PLATFORMS.toString());
		new AlertDialog.Builder(activity).setTitle("分享")
				.setMessage(text.toString()).setPositiveButton("关闭", null)
				.show();
	}
}
