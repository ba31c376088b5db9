// Stand-in for the Umeng share SDK's share controller: the share box shows what would be shared and sends nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private final List<UMediaObject> media = new ArrayList<UMediaObject>();

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMediaObject object) {
		media.add(object);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder text = new StringBuilder(content == null ? "" : content);
		for (UMediaObject object : media) {
			text.append("\n").append(object.describe());
		}
		text.append("\n\n").append(UMSsoHandler.PLATFORMS.toString());
		new AlertDialog.Builder(activity).setTitle("分享")
				.setMessage(text.toString()).setPositiveButton("关闭", null)
				.show();
	}
}
