// Stand-in for the Umeng share SDK's share image (a URL or a bitmap; nothing is uploaded).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
	private String url;
	private Bitmap bitmap;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String describe() {
		return url != null ? url : "[image " + (bitmap == null ? 0 : bitmap.getWidth()) + "x"
				+ (bitmap == null ? 0 : bitmap.getHeight()) + "]";
	}
}
