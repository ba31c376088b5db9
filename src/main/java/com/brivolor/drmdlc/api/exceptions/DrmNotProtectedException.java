package com.brivolor.drmdlc.api.exceptions;

/**
 * The content is not DRM protected.
 */
public class DrmNotProtectedException extends Exception {
}
