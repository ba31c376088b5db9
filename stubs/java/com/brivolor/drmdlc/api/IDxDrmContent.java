// Stand-in for the DRM SDK's native opened-content object: a file's WRMHEADER, its request attributes and its stored licences.
package com.brivolor.drmdlc.api;

import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class IDxDrmContent {
	private final DxDrmClient client;
	private final String header;
	private final Map<EDxTextAttribute, String> attributes = new EnumMap<EDxTextAttribute, String>(EDxTextAttribute.class);

	IDxDrmContent(DxDrmClient client, String header) {
		this.client = client;
		this.header = header;
	}

	public EDxDrmScheme getDrmScheme() {
		return header == null ? EDxDrmScheme.DX_SCHEME_UNKNOWN : EDxDrmScheme.DX_SCHEME_PLAYREADY;
	}

	public void setTextAttribute(EDxTextAttribute attribute, String value, String reserved) {
		attributes.put(attribute, value);
	}

	/** Prepares the licence request: the challenge, posted to the silent URL or else the header's LA_URL. */
	public void startRightsAcquisition(IDxCoreImportStream[] importStreams, EDxRightsAcquisitionMethod method) throws DrmGeneralFailureException {
		String url = attributes.get(EDxTextAttribute.DX_ATTR_SILENT_URL);
		if (url == null) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<LA_URL>\\s*(.*?)\\s*</LA_URL>").matcher(header);
			url = m.find() ? m.group(1) : null;
		}
		long challenge = DxDrmCoreJNI.licenseChallenge(header, attributes.get(EDxTextAttribute.DX_ATTR_CUSTOM_DATA));
		if (url == null || challenge == 0) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_INVALID_FORMAT, "no license URL or KID in header");
		}
		importStreams[0] = new IDxCoreImportStream(new DxChallenge(challenge), url,
				attributes.get(EDxTextAttribute.DX_ATTR_ADDITIONAL_HEADER), attributes.get(EDxTextAttribute.DX_ATTR_ADDITIONAL_HEADER_VALUE));
	}

	public void deleteRights() throws DrmGeneralFailureException {
		DxDrmCoreJNI.deleteLicenses(DxDrmCoreJNI.kidOf(header));
	}

	public void close() {
	}

	public DxRightsObject[] getLicenseInfo() {
		List<String> licenses = DxDrmCoreJNI.licensesOf(DxDrmCoreJNI.kidOf(header));
		DxRightsObject[] rights = new DxRightsObject[licenses.size()];
		for (int i = 0; i < rights.length; i++) {
			rights[i] = new DxRightsObject(licenses.get(i));
		}
		return rights;
	}
}
