// Stand-in for the DRM SDK's native IDxWhiteList handle (native core).
package com.brivolor.drmdlc.api;

public class IDxWhiteList {
	private long swigCPtr;

	public IDxWhiteList(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}
}
