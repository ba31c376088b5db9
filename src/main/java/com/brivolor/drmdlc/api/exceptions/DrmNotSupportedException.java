package com.brivolor.drmdlc.api.exceptions;

/**
 * The DRM scheme does not support the operation.
 */
public class DrmNotSupportedException extends Exception {
}
