// Stand-in for the DRM SDK's native IDxWmDrmDLA handle (native core).
package com.brivolor.drmdlc.api;

public class IDxWmDrmDLA {
	private long swigCPtr;

	public IDxWmDrmDLA(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}
}
