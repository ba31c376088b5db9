// Stand-in for the DRM SDK's native device utilities: a random device id, kept in the client's private DxDrm directory.
package com.brivolor.drmdlc.api;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class DxNativeSpUtils {
	private static String deviceId;

	public static synchronized String GetDeviceUniqueID() {
		if (deviceId != null) {
			return deviceId;
		}
		Context co = DxPlatformUtils.getContext();
		String id = UUID.randomUUID().toString().replace("-", "");
		if (co != null) {
			File f = new File(co.getDir("DxDrm", Context.MODE_PRIVATE), "DeviceId");
			try {
				if (f.isFile()) {
					id = new String(Files.readAllBytes(f.toPath()), "UTF-8").trim();
				} else {
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(id.getBytes("UTF-8"));
					fos.close();
				}
			} catch (IOException e) {
			}
		}
		deviceId = id;
		return deviceId;
	}
}
