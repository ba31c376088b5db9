// Stand-in for the DRM SDK's native core bridge (JNI): challenges and licences live in plain Java tables; it decrypts nothing.
package com.brivolor.drmdlc.api;

import java.io.FileDescriptor;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Base64;

public class DxDrmCoreJNI {

	/** A challenge held by the "native" side; DxChallenge refers to it by handle. */
	static final class Challenge {
		String text;
		/** Local name of the reply element that answers this challenge. */
		String replyElement;
		String nonce;
		String kid;
	}

	private static final String SOAP_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
	private static final String SOAP_TAIL = "</soap:Body></soap:Envelope>";
	private static final Pattern HEADER = Pattern.compile("<WRMHEADER[\\s>].*?</WRMHEADER>", Pattern.DOTALL);
	private static final Pattern KID = Pattern.compile("<KID>\\s*([A-Za-z0-9+/=]+)\\s*</KID>");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final Map<Long, Challenge> challenges = new HashMap<Long, Challenge>();
	private static long nextHandle = 1;
	/** Licences stored by KID. */
	static final Map<String, List<String>> licenses = new HashMap<String, List<String>>();

	static synchronized Challenge challenge(long cPtr) {
		return challenges.get(cPtr);
	}

	private static synchronized long store(Challenge c) {
		long handle = nextHandle++;
		challenges.put(handle, c);
		return handle;
	}

	/** The WRMHEADER inside a text, or null. */
	static String findHeader(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = HEADER.matcher(text);
		return m.find() ? m.group() : null;
	}

	/** The KID of a WRMHEADER, or null when it has none. */
	static String kidOf(String header) {
		Matcher m = KID.matcher(header);
		return m.find() ? m.group(1) : null;
	}

	static synchronized void storeLicense(String kid, String license) {
		List<String> l = licenses.get(kid);
		if (l == null) {
			l = new ArrayList<String>();
			licenses.put(kid, l);
		}
		l.add(license);
	}

	static synchronized List<String> licensesOf(String kid) {
		List<String> l = licenses.get(kid);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	static synchronized void deleteLicenses(String kid) {
		if (kid == null) {
			licenses.clear();
		} else {
			licenses.remove(kid);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String nonce() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	/** A licence challenge for a WRMHEADER, or 0 when the header has no KID. */
	static long licenseChallenge(String header, String customData) {
		header = findHeader(header);
		String kid = header == null ? null : kidOf(header);
		if (kid == null) {
			return 0;
		}
		Challenge c = new Challenge();
		c.kid = kid;
		c.nonce = nonce();
		c.replyElement = "AcquireLicenseResponse";
		c.text = SOAP_HEAD + "<AcquireLicense xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge>"
				+ "<Challenge xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols/messages\">"
				+ "<LA xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\" Id=\"SignedData\"><Version>1</Version>"
				+ "<ContentHeader>" + header + "</ContentHeader>"
				+ "<CLIENTINFO><CLIENTVERSION>" + DxDrmVersion.getDrmVersion() + "</CLIENTVERSION></CLIENTINFO>"
				+ (customData == null ? "" : "<CustomData>" + escape(customData) + "</CustomData>")
				+ "<LicenseNonce>" + c.nonce + "</LicenseNonce>"
				+ "<ClientTime>" + (System.currentTimeMillis() / 1000) + "</ClientTime>"
				+ "<DeviceID>" + DxNativeSpUtils.GetDeviceUniqueID() + "</DeviceID>"
				+ "</LA></Challenge></challenge></AcquireLicense>" + SOAP_TAIL;
		return store(c);
	}

	public static long DxChallengeController_generateLicenseChallengeFromDrmHeader(String drmHeader) {
		return licenseChallenge(drmHeader, null);
	}

	public static long DxChallengeController_generateChallengeFromInitiator(String initiator) {
		return licenseChallenge(initiator, null);
	}

	public static long DxChallengeController_generateLicenseChallengeFromContent(String fileName) {
		try {
			return licenseChallenge(DxDrmClient.readHeader(fileName), null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static long DxChallengeController_generateSecClockChallenge() {
		Challenge c = new Challenge();
		c.nonce = nonce();
		c.replyElement = "GetSecureClockResponse";
		c.text = SOAP_HEAD + "<GetSecureClock><DeviceID>" + DxNativeSpUtils.GetDeviceUniqueID() + "</DeviceID><Nonce>" + c.nonce
				+ "</Nonce></GetSecureClock>" + SOAP_TAIL;
		return store(c);
	}

	public static long DxChallengeController_generatePersonalizationChallenge(String stub, String dataoffset) {
		Challenge c = new Challenge();
		c.nonce = nonce();
		c.replyElement = "PersonalizeResponse";
		c.text = SOAP_HEAD + "<Personalize><Stub>" + escape(stub == null ? "" : stub) + "</Stub><SessionId>"
				+ escape(dataoffset == null ? "" : dataoffset) + "</SessionId><DeviceID>" + DxNativeSpUtils.GetDeviceUniqueID()
				+ "</DeviceID><Nonce>" + c.nonce + "</Nonce></Personalize>" + SOAP_TAIL;
		return store(c);
	}

	/** Every IDxDrmCoreClient call gets this: the stand-in core hands out no core client objects. */
	private static int noClient() {
		return EDxDrmStatus.DX_ERROR_GENERAL_FAILURE.swigValue();
	}

	/**
	 * Returns false for every MIME type and never fills pDrmScheme, while the SDK's SWIG bridge
	 * declares its IDxDrmCoreClient functions native and passes them to the core.
	 */
	public static boolean IDxDrmCoreClient_IsDrmMimeType(long jCPtr, IDxDrmCoreClient jarg1_, String pMimeType, EDxDrmScheme[] pDrmScheme) {
		return false;
	}

	public static int IDxDrmCoreClient_IsDrmContentByData(long jCPtr, IDxDrmCoreClient jarg1_, byte[] data, long dataLength, EDxDrmScheme[] pDrmScheme, StringBuffer pMimeType, StringBuffer ppContentID, EDxDrmContentType[] pContentType) {
		return noClient();
	}

	public static int IDxDrmCoreClient_IsDrmContentByFileName(long jCPtr, IDxDrmCoreClient jarg1_, String pFileName, EDxDrmScheme[] pDrmScheme, StringBuffer ppMimeType, StringBuffer ppContentID, EDxRightsStatus[] pRightsStatus, EDxDrmContentType[] pContentType) {
		return noClient();
	}

	public static int IDxDrmCoreClient_IsDrmContentByFileHandle(long jCPtr, IDxDrmCoreClient jarg1_, FileDescriptor FD, EDxDrmScheme[] pDrmScheme, StringBuffer ppMimeType, StringBuffer ppContentID, EDxDrmContentType[] pContentType) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmContentByName__SWIG_0(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreContent[] ppDrmContent, String fileName, int fileOpenMode) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmContentByName__SWIG_1(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreContent[] ppDrmContent, String fileName) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmFileByName__SWIG_0(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] ppDrmFile, String fileName, int fileOpenMode) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmFileByName__SWIG_1(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] ppDrmFile, String fileName) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_0(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] ppDrmFile, FileDescriptor FD, String mimeType) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_1(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreFile[] ppDrmFile, FileDescriptor FD) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmStreamByName__SWIG_1(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreStream[] ppDrmStream, String pFileName) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmStreamByName__SWIG_0(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreStream[] ppDrmStream, String pFileName, long threshold) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OpenDrmStreamFromData(long jCPtr, IDxDrmCoreClient jarg1_, IDxDrmCoreStream[] ppDrmStream, byte[] data, long dataLength) {
		return noClient();
	}

	public static int IDxDrmCoreClient_CreateImportStream(long jCPtr, IDxDrmCoreClient jarg1_, IDxCoreImportStream[] ppDrmImportStream, String fileName) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OnNewFile__SWIG_0(long jCPtr, IDxDrmCoreClient jarg1_, String pFilePath, String pMimeType) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OnNewFile__SWIG_1(long jCPtr, IDxDrmCoreClient jarg1_, String pFilePath) {
		return noClient();
	}

	public static int IDxDrmCoreClient_OnFileDelete(long jCPtr, IDxDrmCoreClient jarg1_, String pFilePath) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProvisioningVerify(long jCPtr, IDxDrmCoreClient jarg1_, int schemeId, byte[] challenge, long challengeSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProvisioningStore(long jCPtr, IDxDrmCoreClient jarg1_, int assetId, byte[] DeviceSpecificStaticData, long DeviceSpecificStaticDataSize, byte[] Certificate, long CertificateSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProvisioningDelete(long jCPtr, IDxDrmCoreClient jarg1_, int schemeId, byte[] challenge, long challengeSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_SynchronizeDrmTime(long jCPtr, IDxDrmCoreClient jarg1_, IDxCoreImportStream[] ppImportStream, int schemeId) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetMeterCertChallenge(long jCPtr, IDxDrmCoreClient jarg1_, long pChallenge, long challengeSize, long pChallengeDomain, long ChallengeDomainSize, byte[] ppCertChallenge) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProcessMeterCertResponse(long jCPtr, IDxDrmCoreClient jarg1_, long pCertResponse, long responseSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetMeteringChallenge(long jCPtr, IDxDrmCoreClient jarg1_, long pMeteringData, long meteringDataSize, long pRevocationInfo, long revocationInfoSize, long plainChallengeBuffer, long plainChallengeSizePtr, byte[] ppMeteringChallenge) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProcessMeteringResponse(long jCPtr, IDxDrmCoreClient jarg1_, long pMeteringResponse, long responseSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetLicenseAcq_GenerateAck(long jCPtr, IDxDrmCoreClient jarg1_, long ack, byte[] ackLen) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProcessLicenseAcq_AckResponse(long jCPtr, IDxDrmCoreClient jarg1_, long AckResponse, long AckResponseLen) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProcessLicenseAcqResponse(long jCPtr, IDxDrmCoreClient jarg1_, long pProtocolResponse, long responseSize, long ppAckProtocol, long pAckProtocolSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetJoinDomainChallenge(long jCPtr, IDxDrmCoreClient jarg1_, long DomainID, long DomainIDLen, long DomainNameUrl, long DomainNameUrlLength, long pDomainNameRightsLen, long DomainNameRights, long DomainNameRightsLength, long AccountID, long AccountIDLen, byte[] ppSignedJoinDomainChallenge) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProcessJoinDomainResponse(long jCPtr, IDxDrmCoreClient jarg1_, long pProtocolResponse, long responseSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetLeaveDomainChallenge(long jCPtr, IDxDrmCoreClient jarg1_, long DomainID, long DomainIDLen, long DomainNameUrl, long DomainNameUrlLength, long pDomainNameRightsLen, long DomainNameRights, long DomainNameRightsLength, byte[] ppLeaveDomainChallenge) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProcessLeaveDomainResponse(long jCPtr, IDxDrmCoreClient jarg1_, long pProtocolResponse, long responseSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_0(long jCPtr, IDxDrmCoreClient jarg1_, byte[] DomainPublicKey, long DomainPublicKeySize, byte[] AccountID, long AccountIDLen, byte[] DomainNameRights, long DomainNameRightsLen, byte[] PrevDeviceCred, long PrevDeviceCredLen) {
		return noClient();
	}

	public static int IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_1(long jCPtr, IDxDrmCoreClient jarg1_, byte[] DomainPublicKey, long DomainPublicKeySize, byte[] AccountID, long AccountIDLen, byte[] DomainNameRights, long DomainNameRightsLen, byte[] PrevDomainPublicKey, long PrevDomainPublicKeySize, byte[] PrevDeviceCredKey, long PrevDeviceCredKeySize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_SetDrmSettingsValue(long jCPtr, IDxDrmCoreClient jarg1_, int settingId, long settingValue) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetDrmSettingsValue(long jCPtr, IDxDrmCoreClient jarg1_, int settingId, long[] pSettingValue) {
		return noClient();
	}

	public static int IDxDrmCoreClient_AddHttpAuthenticationInfo(long jCPtr, IDxDrmCoreClient jarg1_, String host, String realm, String login, String password) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetHttpAuthenticationInfo(long jCPtr, IDxDrmCoreClient jarg1_, String host, String realm, StringBuffer login, StringBuffer password) {
		return noClient();
	}

	public static int IDxDrmCoreClient_GetContentFlags(long jCPtr, IDxDrmCoreClient jarg1_, String pFileName, long nFileHandleOrPtr, long[] ppFlags, long fileFlagsSize) {
		return noClient();
	}

	public static int IDxDrmCoreClient_DetectMimeType(long jCPtr, IDxDrmCoreClient jarg1_, byte[] data, long dataLength, StringBuffer outMimeType, long[] pRecognitionFlags) {
		return noClient();
	}

	public static long IDxDrmCoreClient_GetWhiteList(long jCPtr, IDxDrmCoreClient jarg1_) {
		return 0;
	}

	public static long IDxDrmCoreClient_GetWmDrmDLA(long jCPtr, IDxDrmCoreClient jarg1_) {
		return 0;
	}

	public static int IDxDrmCoreClient_GetRightsStatus(long jCPtr, IDxDrmCoreClient jarg1_, String pFileName) {
		return EDxRightsStatus.DX_RIGHTS_STATUS_UNKNOWN.swigValue();
	}

	public static int IDxDrmCoreClient_GetTextAttribute(long jCPtr, IDxDrmCoreClient jarg1_, int attributeType, String pFileName, long pFileOrFileHandle) {
		return noClient();
	}

	public static int IDxDrmCoreClient_MasterClockHasChanged(long jCPtr, IDxDrmCoreClient jarg1_) {
		return noClient();
	}

}
