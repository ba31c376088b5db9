// Stand-in for the DRM SDK's native core version query.
package com.brivolor.drmdlc.api;

public class DxDrmVersion {
	public static String getDrmVersion() {
		return "stand-in core 1.0";
	}
}
