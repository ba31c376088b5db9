/*
 * One constant with no attached code; only its name or ordinal identifies it.
 */
package com.brivolor.drmdlc.api;

/**
 * Configuration parameters of the DRM client.
 */
public enum EDxConfigurationParams {
	DX_DRM_OPERATION_NETWORK_TIMEOUT
}
