package com.brivolor.drmdlc.api;

/**
 * Debugging face of the DRM client (DxDrmDlc.getDebugInterface).
 */
public interface IDxDrmDlcDebug {
}
