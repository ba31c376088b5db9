/*
 * A checked exception with no message; getResult always reports DX_ERROR_INVALID_FORMAT.
 */
package com.brivolor.drmdlc.api.exceptions;

import com.brivolor.drmdlc.api.EDxDrmStatus;

/**
 * DRM content or data has an invalid structure.
 */
public class DrmInvalidFormatException extends Exception {

	public EDxDrmStatus getResult() {
		return EDxDrmStatus.DX_ERROR_INVALID_FORMAT;
	}
}
