// Stand-in for the DRM SDK's SWIG pointer wrapper SWIGTYPE_p_p_void (native core).
package com.brivolor.drmdlc.api;

public class SWIGTYPE_p_p_void {
	private long swigCPtr;

	protected SWIGTYPE_p_p_void(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	public static long getCPtr(SWIGTYPE_p_p_void obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
