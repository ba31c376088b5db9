package com.brivolor.drmdlc.api;

/**
 * Type of DRM content reported by the core client.
 */
public enum EDxDrmContentType {

}
