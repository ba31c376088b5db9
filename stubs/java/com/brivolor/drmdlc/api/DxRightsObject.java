// Stand-in for the DRM SDK's native rights object: one licence held by the stand-in core, without play constraints.
package com.brivolor.drmdlc.api;

public class DxRightsObject {
	final String license;

	DxRightsObject(String license) {
		this.license = license;
	}
}
