// Stand-in for the DRM SDK's file utilities: turns a file Uri into a path.
package com.brivolor.drmdlc.api;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;

public class DxDrmUtils {
	public static String resolveFile(Context co, Uri uri) throws FileNotFoundException {
		String scheme = uri.getScheme();
		if ((scheme == null || scheme.equals("file")) && uri.getPath() != null) {
			return uri.getPath();
		}
		throw new FileNotFoundException("not a file: " + uri);
	}
}
