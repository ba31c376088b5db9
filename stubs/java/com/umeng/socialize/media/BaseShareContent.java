// Stand-in for the Umeng share SDK's platform share content (text, title, link, image).
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	private String content;
	private String title;
	private String targetUrl;
	private UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	@Override
	public String describe() {
		return title + ": " + content + " " + targetUrl
				+ (image == null ? "" : " " + image.describe());
	}
}
