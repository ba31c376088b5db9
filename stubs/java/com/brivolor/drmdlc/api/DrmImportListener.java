// Stand-in for the DRM SDK's import progress listener (native core).
package com.brivolor.drmdlc.api;

public class DrmImportListener {
}
