// Stand-in for the DRM SDK's native DRM client: config, cookies, provisioning store and licence store in plain Java; it decrypts nothing.
package com.brivolor.drmdlc.api;

import android.content.Context;
import android.net.Uri;

import com.brivolor.drmdlc.api.exceptions.DrmAssetExistException;
import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmCommunicationFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmInvalidFormatException;
import com.brivolor.drmdlc.api.exceptions.DrmNotProtectedException;
import com.brivolor.drmdlc.api.exceptions.DrmProvisioningFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmServerSoapErrorException;
import com.brivolor.drmdlc.api.exceptions.DrmTagExistsException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class DxDrmClient {
	private static DxDrmClient instance;

	/** Settings read from DxDrmConfig.txt; a later line overrides an earlier one. */
	final Map<String, String> config = new HashMap<String, String>();
	final Map<EDxConfigurationParams, Integer> params = new EnumMap<EDxConfigurationParams, Integer>(EDxConfigurationParams.class);
	private final Map<EDxStoreAsset, byte[]> assets = new EnumMap<EDxStoreAsset, byte[]>(EDxStoreAsset.class);
	private final Map<EDxStoreAsset, String> assetTags = new EnumMap<EDxStoreAsset, String>(EDxStoreAsset.class);
	private String[] cookies;

	/**
	 * The client reads the config file that DxDrmDlc writes into the private "DxDrm" directory;
	 * without a context or that file it cannot start.
	 */
	public static synchronized DxDrmClient getDxDrmClient() throws DrmClientInitFailureException {
		if (instance == null) {
			Context co = DxPlatformUtils.getContext();
			if (co == null) {
				throw new DrmClientInitFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "no context");
			}
			File file = new File(co.getDir("DxDrm", Context.MODE_PRIVATE), "DxDrmConfig.txt");
			DxDrmClient client = new DxDrmClient();
			try {
				for (String line : new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n")) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						client.config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} catch (IOException e) {
				throw new DrmClientInitFailureException(EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR, "cannot read " + file);
			}
			instance = client;
		}
		return instance;
	}

	public void setConfigParam(EDxConfigurationParams param, int value) {
		params.put(param, value);
	}

	int timeoutSec() {
		Integer t = params.get(EDxConfigurationParams.DX_DRM_OPERATION_NETWORK_TIMEOUT);
		return t == null ? 60 : t;
	}

	public void setCookies(String[] cookiesArray) {
		cookies = cookiesArray;
	}

	/** The cookies joined into one Cookie header value, or null when none are set. */
	public String getCookies() {
		if (cookies == null || cookies.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String c : cookies) {
			sb.append(sb.length() == 0 ? "" : " ").append(c);
		}
		return sb.toString();
	}

	public synchronized void provisioningStore(EDxStoreAsset asset, String tag, byte[] data, int size) throws DrmInvalidFormatException,
			DrmTagExistsException, DrmAssetExistException {
		if (data == null || size <= 0 || size > data.length) {
			throw new DrmInvalidFormatException();
		}
		assets.put(asset, Arrays.copyOf(data, size));
		assetTags.put(asset, tag);
	}

	static void storePersonalization(String certificate, String model) throws DrmGeneralFailureException {
		try {
			DxDrmClient c = getDxDrmClient();
			byte[] cert = android.util.Base64.decode(certificate, android.util.Base64.DEFAULT);
			byte[] mod = android.util.Base64.decode(model, android.util.Base64.DEFAULT);
			c.provisioningStore(EDxStoreAsset.DX_STORE_PLAYREADY_CERTIFICATE_TEMPLATE, "PlayReady", cert, cert.length);
			c.provisioningStore(EDxStoreAsset.DX_STORE_PLAYREADY_MODEL, "PlayReady", mod, mod.length);
		} catch (Exception e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_INVALID_FORMAT, "bad personalization data");
		}
	}

	public synchronized void provisioningDelete(EDxDrmScheme scheme, String tag) throws DrmGeneralFailureException {
		if (scheme != EDxDrmScheme.DX_SCHEME_PLAYREADY) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
		}
		for (EDxStoreAsset a : EDxStoreAsset.values()) {
			if (tag.equals(assetTags.get(a))) {
				assets.remove(a);
				assetTags.remove(a);
			}
		}
	}

	/** PlayReady is personalised when its model and certificate template are stored. */
	public synchronized void provisioningVerify(EDxDrmScheme scheme, String tag) throws DrmProvisioningFailureException, DrmGeneralFailureException {
		if (scheme != EDxDrmScheme.DX_SCHEME_PLAYREADY) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
		}
		if (!assets.containsKey(EDxStoreAsset.DX_STORE_PLAYREADY_MODEL)
				|| !assets.containsKey(EDxStoreAsset.DX_STORE_PLAYREADY_CERTIFICATE_TEMPLATE)) {
			throw new DrmProvisioningFailureException("device is not personalized");
		}
	}

	/** Bit 8192 deletes the personalization, bit 16384 the licence store. */
	public synchronized void deleteAssets(long mask) throws DrmGeneralFailureException {
		if ((mask & 8192L) != 0) {
			assets.clear();
			assetTags.clear();
		}
		if ((mask & 16384L) != 0) {
			DxDrmCoreJNI.deleteLicenses(null);
		}
	}

	/** The WRMHEADER of a file (stored as UTF-8 or UTF-16LE text), or null when it has none. */
	static String readHeader(String fileName) throws FileNotFoundException, IOException {
		File f = new File(fileName);
		if (!f.isFile()) {
			throw new FileNotFoundException(fileName);
		}
		byte[] data = Files.readAllBytes(f.toPath());
		String header = DxDrmCoreJNI.findHeader(new String(data, "UTF-8"));
		return header != null ? header : DxDrmCoreJNI.findHeader(new String(data, "UTF-16LE"));
	}

	public IDxDrmContent openDrmContent(String fileName) throws FileNotFoundException, DrmNotProtectedException, DrmInvalidFormatException,
			DrmGeneralFailureException {
		String header;
		try {
			header = readHeader(fileName);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR);
		}
		if (header == null) {
			throw new DrmNotProtectedException();
		}
		if (DxDrmCoreJNI.kidOf(header) == null) {
			throw new DrmInvalidFormatException();
		}
		return new IDxDrmContent(this, header);
	}

	public IDxDrmContent openDrmContent(Context co, Uri uri) throws FileNotFoundException, DrmNotProtectedException, DrmInvalidFormatException,
			DrmGeneralFailureException {
		return openDrmContent(DxDrmUtils.resolveFile(co, uri));
	}

	/** Content info of any file: scheme PlayReady when it carries a WRMHEADER. */
	public IDxDrmContent getContentInfo(String fileName) throws IOException {
		return new IDxDrmContent(this, readHeader(fileName));
	}

	/** Imports an initiator (a document carrying a WRMHEADER): acquires its licence from the header's LA_URL. */
	public void importDrmObject(Context co, Uri uri) throws DrmGeneralFailureException, FileNotFoundException, DrmServerSoapErrorException,
			DrmCommunicationFailureException {
		String scheme = uri.getScheme();
		if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
			String text;
			try {
				InputStream is = new URL(uri.toString()).openStream();
				text = new String(readAll(is), "UTF-8");
				is.close();
			} catch (IOException e) {
				throw new DrmCommunicationFailureException(e.toString());
			}
			importInitiator(text, uri.toString());
		} else {
			importDrmObject(co, DxDrmUtils.resolveFile(co, uri));
		}
	}

	public void importDrmObject(Context co, String fileName) throws DrmGeneralFailureException, FileNotFoundException, DrmServerSoapErrorException,
			DrmCommunicationFailureException {
		String header;
		try {
			header = readHeader(fileName);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR);
		}
		importInitiator(header, fileName);
	}

	private void importInitiator(String text, String name) throws DrmGeneralFailureException, DrmServerSoapErrorException,
			DrmCommunicationFailureException {
		String header = DxDrmCoreJNI.findHeader(text);
		if (header == null) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_INVALID_FORMAT, "no initiator in " + name);
		}
		IDxCoreImportStream[] streams = new IDxCoreImportStream[1];
		new IDxDrmContent(this, header).startRightsAcquisition(streams, EDxRightsAcquisitionMethod.DX_RIGHT_ACQ_METHOD_SILENT);
		try {
			new DrmImportEngine(streams[0], name, timeoutSec()).finish();
		} catch (com.brivolor.drmdlc.api.exceptions.DrmHttpAuthenticationRequired e) {
			throw new DrmCommunicationFailureException(e.getMessage());
		}
	}

	static byte[] readAll(InputStream is) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The stand-in core keeps time with the device clock, so there is nothing to synchronise. */
	public EDxDrmStatus SynchronizeDrmTime(IDxCoreImportStream[] importStreams, EDxDrmScheme scheme) {
		return scheme == EDxDrmScheme.DX_SCHEME_PLAYREADY ? EDxDrmStatus.DX_DRM_SUCCESS : EDxDrmStatus.DX_ERROR_GENERAL_FAILURE;
	}

	/** flags[0] becomes 512 when a licence for the file's KID is stored, else 0. */
	public EDxDrmStatus GetContentFlags(String fileName, long fileHandleOrPtr, long[] flags, long flagsSize) {
		String header;
		try {
			header = readHeader(fileName);
		} catch (IOException e) {
			return EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR;
		}
		if (header == null || DxDrmCoreJNI.kidOf(header) == null) {
			return EDxDrmStatus.DX_ERROR_INVALID_FORMAT;
		}
		flags[0] = DxDrmCoreJNI.licensesOf(DxDrmCoreJNI.kidOf(header)).isEmpty() ? 0 : 512L;
		return EDxDrmStatus.DX_DRM_SUCCESS;
	}
}
