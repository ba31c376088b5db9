// Stand-in for the DRM SDK's native IDxDrmCoreFile handle (native core).
package com.brivolor.drmdlc.api;

public class IDxDrmCoreFile {
}
