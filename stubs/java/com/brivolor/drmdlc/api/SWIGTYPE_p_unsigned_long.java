// Stand-in for the DRM SDK's SWIG pointer wrapper SWIGTYPE_p_unsigned_long (native core).
package com.brivolor.drmdlc.api;

public class SWIGTYPE_p_unsigned_long {
	private long swigCPtr;

	protected SWIGTYPE_p_unsigned_long(long cPtr, boolean futureUse) {
		swigCPtr = cPtr;
	}

	public static long getCPtr(SWIGTYPE_p_unsigned_long obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
