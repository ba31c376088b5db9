// Stand-in for the DRM SDK's native IDxDrmCoreContent handle (native core).
package com.brivolor.drmdlc.api;

public class IDxDrmCoreContent {
}
