// Stand-in for the DRM SDK's native challenge wrapper: reads and answers the challenges the stand-in core (DxDrmCoreJNI) holds.
package com.brivolor.drmdlc.api;

import com.brivolor.drmdlc.api.exceptions.DrmBadChallengeTypeException;
import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class DxChallenge implements IDxChallenge {
	private final long swigCPtr;
	/**
	 * The ownership flag is stored but never read, and this class has no delete(); a SWIG proxy
	 * frees the native object it owns in delete().
	 */
	private final boolean swigCMemOwn;

	public DxChallenge(long cPtr) {
		this(cPtr, false);
	}

	public DxChallenge(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
		swigCMemOwn = cMemoryOwn;
	}

	@Override
	public String getChallenge() {
		return DxDrmCoreJNI.challenge(swigCPtr).text;
	}

	@Override
	public void processServerResponse(String response) throws DrmGeneralFailureException, DrmBadChallengeTypeException {
		DxDrmCoreJNI.Challenge c = DxDrmCoreJNI.challenge(swigCPtr);
		Document doc;
		try {
			DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			doc = b.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_INVALID_FORMAT, "server reply is not XML");
		}
		List<Element> faults = elements(doc.getDocumentElement(), "Fault");
		if (!faults.isEmpty()) {
			List<Element> reason = elements(faults.get(0), "faultstring");
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "server fault: "
					+ (reason.isEmpty() ? "" : reason.get(0).getTextContent()));
		}
		List<Element> answer = elements(doc.getDocumentElement(), c.replyElement);
		if (answer.isEmpty()) {
			throw new DrmBadChallengeTypeException("reply does not answer a " + c.replyElement.replace("Response", "") + " challenge");
		}
		List<Element> nonce = elements(answer.get(0), "LicenseNonce");
		nonce.addAll(elements(answer.get(0), "Nonce"));
		if (nonce.isEmpty() || !nonce.get(0).getTextContent().trim().equals(c.nonce)) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_VERIFICATION_FAILURE, "reply answers another challenge");
		}
		if (c.kid != null) {
			List<Element> licenses = elements(answer.get(0), "License");
			if (licenses.isEmpty()) {
				throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "no license in reply");
			}
			for (Element l : licenses) {
				DxDrmCoreJNI.storeLicense(c.kid, l.getTextContent().trim());
			}
		} else if (c.replyElement.equals("PersonalizeResponse")) {
			List<Element> cert = elements(answer.get(0), "Certificate");
			List<Element> model = elements(answer.get(0), "Model");
			if (cert.isEmpty() || model.isEmpty()) {
				throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "no certificate in reply");
			}
			DxDrmClient.storePersonalization(cert.get(0).getTextContent().trim(), model.get(0).getTextContent().trim());
		}
	}

	/** Elements below (and including) root whose local name is name, in document order. */
	private static List<Element> elements(Element root, String name) {
		List<Element> found = new ArrayList<Element>();
		String n = root.getNodeName();
		if (n.substring(n.indexOf(':') + 1).equals(name)) {
			found.add(root);
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				found.addAll(elements((Element) child, name));
			}
		}
		return found;
	}
}
