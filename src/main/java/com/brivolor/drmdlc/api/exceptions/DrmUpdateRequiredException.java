package com.brivolor.drmdlc.api.exceptions;

/**
 * The product version does not match the DRM version.
 */
public class DrmUpdateRequiredException extends Exception {
}
