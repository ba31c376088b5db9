// Stand-in for the DRM SDK's native IDxDrmCoreStream handle (native core).
package com.brivolor.drmdlc.api;

public class IDxDrmCoreStream {
}
