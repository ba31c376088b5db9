/*
 * A single constant with no attached code, identified only by its name or ordinal.
 */
package com.brivolor.drmdlc.api;

/**
 * How rights are acquired.
 */
public enum EDxRightsAcquisitionMethod {
	DX_RIGHT_ACQ_METHOD_SILENT
}
