/*
 * Wraps a handle to a DRM core client object. Each public method forwards the stored handle, this
 * wrapper and its own arguments to the like-named static method of DxDrmCoreJNI, then turns the
 * integer result into EDxDrmStatus or EDxRightsStatus through swigToEnum. Enum arguments go down
 * as their swigValue() integers and SWIGTYPE_ wrapper arguments as the handles their getCPtr
 * returns, while arrays and StringBuffers pass through as given. The only state is the handle and
 * an ownership flag. delete(), which finalize also runs, clears the handle, after which every call
 * forwards 0.
 */
package com.brivolor.drmdlc.api;

import java.io.FileDescriptor;

class IDxDrmCoreClient {
  /**
   * Set only from the constructor's cMemoryOwn argument; protected, so subclasses and package code
   * can see it.
   */
  protected boolean swigCMemOwn;
  /**
   * Handle passed as the first argument of every DxDrmCoreJNI call; it is 0 after delete() or when
   * the object is built with the no-argument constructor.
   */
  private long swigCPtr;

  /**
   * Adopts the given handle as-is; nothing here checks that cPtr is nonzero.
   */
  public IDxDrmCoreClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Builds a wrapper with handle 0 and no ownership, so every call on it forwards 0 to
   * DxDrmCoreJNI.
   */
  public IDxDrmCoreClient() {
    this(0, false);
  }

  /**
   * Static rather than an instance method, so a null wrapper maps to 0 instead of throwing:
   * getCPtr(null) is 0, and getCPtr(w) is w's current handle, which is also 0 after w.delete().
   */
  public static long getCPtr(IDxDrmCoreClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * pDrmScheme is an array and so is passed by reference, which is how a scheme value can come
   * back beside the boolean; the boolean is returned without any status conversion.
   */
  public boolean IsDrmMimeType(String pMimeType,
      EDxDrmScheme[] pDrmScheme) {
    return DxDrmCoreJNI.IDxDrmCoreClient_IsDrmMimeType(
        swigCPtr, this, pMimeType, pDrmScheme);
  }

  /**
   * dataLength travels separately from data and is not compared with data.length here, so the pair
   * reaches DxDrmCoreJNI exactly as given; the StringBuffers and arrays are mutable holders
   * supplied by the caller.
   */
  public EDxDrmStatus IsDrmContentByData(byte[] data, long dataLength,
      EDxDrmScheme[] pDrmScheme, StringBuffer pMimeType,
      StringBuffer ppContentID, EDxDrmContentType[] pContentType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_IsDrmContentByData(swigCPtr, this, data, dataLength,
            pDrmScheme, pMimeType, ppContentID, pContentType));
  }

  /**
   * Same pattern as IsDrmContentByData but keyed by a path, with one extra holder array,
   * pRightsStatus.
   */
  public EDxDrmStatus IsDrmContentByFileName(String pFileName,
      EDxDrmScheme[] pDrmScheme, StringBuffer ppMimeType,
      StringBuffer ppContentID, EDxRightsStatus[] pRightsStatus,
      EDxDrmContentType[] pContentType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_IsDrmContentByFileName(swigCPtr, this, pFileName,
            pDrmScheme, ppMimeType, ppContentID, pRightsStatus, pContentType));
  }

  /**
   * Takes an already open FileDescriptor; this method neither opens nor closes it.
   */
  public EDxDrmStatus IsDrmContentByFileHandle(FileDescriptor FD,
      EDxDrmScheme[] pDrmScheme, StringBuffer ppMimeType,
      StringBuffer ppContentID, EDxDrmContentType[] pContentType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_IsDrmContentByFileHandle(swigCPtr, this, FD,
            pDrmScheme, ppMimeType, ppContentID, pContentType));
  }

  /**
   * fileOpenMode.swigValue() is evaluated before the call, so a null mode throws
   * NullPointerException in Java; the overload below omits the mode and calls a separate entry
   * point (_SWIG_1) instead of passing a default.
   */
  public EDxDrmStatus OpenDrmContentByName(IDxDrmCoreContent[] ppDrmContent,
      String fileName, EDxFileOpenMode fileOpenMode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmContentByName__SWIG_0(swigCPtr, this,
            ppDrmContent, fileName, fileOpenMode.swigValue()));
  }

  /**
   * Leaves the open mode to the _SWIG_1 entry point; this class supplies no default value of its
   * own.
   */
  public EDxDrmStatus OpenDrmContentByName(IDxDrmCoreContent[] ppDrmContent,
      String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmContentByName__SWIG_1(swigCPtr, this,
            ppDrmContent, fileName));
  }

  /**
   * Same split as OpenDrmContentByName: the form with a mode goes to _SWIG_0 and the form without
   * goes to _SWIG_1, with ppDrmFile as the holder array.
   */
  public EDxDrmStatus OpenDrmFileByName(IDxDrmCoreFile[] ppDrmFile,
      String fileName, EDxFileOpenMode fileOpenMode) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmFileByName__SWIG_0(swigCPtr, this, ppDrmFile,
            fileName, fileOpenMode.swigValue()));
  }

  public EDxDrmStatus OpenDrmFileByName(IDxDrmCoreFile[] ppDrmFile,
      String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmFileByName__SWIG_1(swigCPtr, this, ppDrmFile,
            fileName));
  }

  /**
   * mimeType is forwarded unchanged; the two-argument overload below calls a different entry point
   * rather than passing null.
   */
  public EDxDrmStatus OpenDrmFileByHandle(IDxDrmCoreFile[] ppDrmFile, FileDescriptor FD,
      String mimeType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_0(swigCPtr, this, ppDrmFile,
            FD, mimeType));
  }

  public EDxDrmStatus OpenDrmFileByHandle(IDxDrmCoreFile[] ppDrmFile, FileDescriptor FD) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmFileByHandle__SWIG_1(swigCPtr, this, ppDrmFile,
            FD));
  }

  /**
   * The suffixes are reversed here: this two-argument form uses _SWIG_1 and the threshold form
   * below uses _SWIG_0, so any change must keep each overload bound to its own entry point.
   */
  public EDxDrmStatus OpenDrmStreamByName(
      IDxDrmCoreStream[] ppDrmStream, String pFileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmStreamByName__SWIG_1(swigCPtr, this,
            ppDrmStream, pFileName));
  }

  public EDxDrmStatus OpenDrmStreamByName(
      IDxDrmCoreStream[] ppDrmStream, String pFileName, long threshold) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmStreamByName__SWIG_0(swigCPtr, this,
            ppDrmStream, pFileName, threshold));
  }

  /**
   * Opens a stream over an in-memory buffer; as elsewhere, dataLength is not checked against
   * data.length in Java.
   */
  public EDxDrmStatus OpenDrmStreamFromData(
      IDxDrmCoreStream[] ppDrmStream, byte[] data, long dataLength) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI
        .IDxDrmCoreClient_OpenDrmStreamFromData(swigCPtr, this, ppDrmStream,
            data, dataLength));
  }

  public EDxDrmStatus CreateImportStream(
      IDxCoreImportStream[] ppDrmImportStream, String fileName) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_CreateImportStream(
        swigCPtr, this, ppDrmImportStream, fileName));
  }

  /**
   * The one-argument overload below goes to _SWIG_1 with no MIME type instead of passing null.
   */
  public EDxDrmStatus OnNewFile(String pFilePath, String pMimeType) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OnNewFile__SWIG_0(
        swigCPtr, this, pFilePath, pMimeType));
  }

  public EDxDrmStatus OnNewFile(String pFilePath) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OnNewFile__SWIG_1(
        swigCPtr, this, pFilePath));
  }

  public EDxDrmStatus OnFileDelete(String pFilePath) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_OnFileDelete(
        swigCPtr, this, pFilePath));
  }

  /**
   * schemeId is converted with swigValue(), so a null scheme fails in Java before DxDrmCoreJNI is
   * reached; challengeSize is sent as given.
   */
  public EDxDrmStatus ProvisioningVerify(EDxDrmScheme schemeId,
      byte[] challenge, long challengeSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningVerify(
        swigCPtr, this, schemeId.swigValue(), challenge, challengeSize));
  }

  /**
   * Each byte array travels with its own size argument, and neither size is checked against its
   * array here.
   */
  public EDxDrmStatus ProvisioningStore(EDxStoreAsset assetId,
      byte[] DeviceSpecificStaticData,
      long DeviceSpecificStaticDataSize,
      byte[] Certificate, long CertificateSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningStore(
        swigCPtr, this, assetId.swigValue(), DeviceSpecificStaticData,
        DeviceSpecificStaticDataSize, Certificate, CertificateSize));
  }

  public EDxDrmStatus ProvisioningDelete(EDxDrmScheme schemeId,
      byte[] challenge, long challengeSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningDelete(
        swigCPtr, this, schemeId.swigValue(), challenge, challengeSize));
  }

  public EDxDrmStatus SynchronizeDrmTime(
      IDxCoreImportStream[] ppImportStream,
      EDxDrmScheme schemeId) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_SynchronizeDrmTime(
        swigCPtr, this, ppImportStream, schemeId.swigValue()));
  }

  /**
   * Pointer-typed inputs arrive as wrapper objects and are reduced to raw handles with
   * SWIGTYPE_p_void.getCPtr before the call, while ppCertChallenge stays a Java byte array.
   */
  public EDxDrmStatus GetMeterCertChallenge(
      SWIGTYPE_p_void pChallenge,
      long challengeSize,
      SWIGTYPE_p_void pChallengeDomain,
      long ChallengeDomainSize,
      byte[] ppCertChallenge) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetMeterCertChallenge(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(pChallenge), challengeSize,
        SWIGTYPE_p_void.getCPtr(pChallengeDomain), ChallengeDomainSize,
        ppCertChallenge));
  }

  public EDxDrmStatus ProcessMeterCertResponse(
      SWIGTYPE_p_void pCertResponse, long responseSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProcessMeterCertResponse(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(pCertResponse), responseSize));
  }

  /**
   * plainChallengeSizePtr is a wrapped pointer to an unsigned long and is passed as a raw handle,
   * unlike the long[] holders used by GetDrmSettingsValue and GetContentFlags.
   */
  public EDxDrmStatus GetMeteringChallenge(
      SWIGTYPE_p_void pMeteringData,
      long meteringDataSize,
      SWIGTYPE_p_void pRevocationInfo,
      long revocationInfoSize,
      SWIGTYPE_p_void plainChallengeBuffer,
      SWIGTYPE_p_unsigned_long plainChallengeSizePtr,
      byte[] ppMeteringChallenge) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetMeteringChallenge(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(pMeteringData),
        meteringDataSize,
        SWIGTYPE_p_void.getCPtr(pRevocationInfo), revocationInfoSize,
        SWIGTYPE_p_void.getCPtr(plainChallengeBuffer),
        SWIGTYPE_p_unsigned_long.getCPtr(plainChallengeSizePtr),
        ppMeteringChallenge));
  }

  public EDxDrmStatus ProcessMeteringResponse(
      SWIGTYPE_p_void pMeteringResponse, long responseSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProcessMeteringResponse(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(pMeteringResponse),
        responseSize));
  }

  /**
   * ack is a pointer-to-pointer wrapper passed down by handle, while ackLen is a byte array rather
   * than a numeric holder.
   */
  public EDxDrmStatus GetLicenseAcq_GenerateAck(
      SWIGTYPE_p_p_void ack, byte[] ackLen) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetLicenseAcq_GenerateAck(
        swigCPtr, this, SWIGTYPE_p_p_void.getCPtr(ack), ackLen));
  }

  public EDxDrmStatus ProcessLicenseAcq_AckResponse(
      SWIGTYPE_p_void AckResponse,
      long AckResponseLen) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProcessLicenseAcq_AckResponse(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(AckResponse), AckResponseLen));
  }

  /**
   * Both outputs, ppAckProtocol and pAckProtocolSize, arrive as pointer wrappers and are reduced
   * to handles in the same order as declared.
   */
  public EDxDrmStatus ProcessLicenseAcqResponse(
      SWIGTYPE_p_void pProtocolResponse,
      long responseSize, SWIGTYPE_p_p_void ppAckProtocol,
      SWIGTYPE_p_unsigned_long pAckProtocolSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProcessLicenseAcqResponse(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(pProtocolResponse),
        responseSize,
        SWIGTYPE_p_p_void.getCPtr(ppAckProtocol),
        SWIGTYPE_p_unsigned_long.getCPtr(pAckProtocolSize)));
  }

  /**
   * The arguments are forwarded in the order they are declared; each pointer wrapper becomes a
   * handle through its getCPtr, and every length is passed beside its pointer without a check.
   */
  public EDxDrmStatus GetJoinDomainChallenge(
      SWIGTYPE_p_void DomainID,
      long DomainIDLen,
      SWIGTYPE_p_void DomainNameUrl,
      long DomainNameUrlLength,
      SWIGTYPE_p_unsigned_long pDomainNameRightsLen,
      SWIGTYPE_p_void DomainNameRights,
      long DomainNameRightsLength,
      SWIGTYPE_p_void AccountID, long AccountIDLen,
      byte[] ppSignedJoinDomainChallenge) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetJoinDomainChallenge(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(DomainID), DomainIDLen,
        SWIGTYPE_p_void.getCPtr(DomainNameUrl),
        DomainNameUrlLength,
        SWIGTYPE_p_unsigned_long.getCPtr(pDomainNameRightsLen),
        SWIGTYPE_p_void.getCPtr(DomainNameRights),
        DomainNameRightsLength, SWIGTYPE_p_void.getCPtr(AccountID),
        AccountIDLen, ppSignedJoinDomainChallenge));
  }

  public EDxDrmStatus ProcessJoinDomainResponse(
      SWIGTYPE_p_void pProtocolResponse,
      long responseSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProcessJoinDomainResponse(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(pProtocolResponse),
        responseSize));
  }

  /**
   * Same argument layout as GetJoinDomainChallenge minus the account pair, with the challenge
   * returned through a byte array.
   */
  public EDxDrmStatus GetLeaveDomainChallenge(
      SWIGTYPE_p_void DomainID, long DomainIDLen,
      SWIGTYPE_p_void DomainNameUrl,
      long DomainNameUrlLength,
      SWIGTYPE_p_unsigned_long pDomainNameRightsLen,
      SWIGTYPE_p_void DomainNameRights,
      long DomainNameRightsLength, byte[] ppLeaveDomainChallenge) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetLeaveDomainChallenge(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(DomainID), DomainIDLen,
        SWIGTYPE_p_void.getCPtr(DomainNameUrl),
        DomainNameUrlLength,
        SWIGTYPE_p_unsigned_long.getCPtr(pDomainNameRightsLen),
        SWIGTYPE_p_void.getCPtr(DomainNameRights),
        DomainNameRightsLength, ppLeaveDomainChallenge));
  }

  public EDxDrmStatus ProcessLeaveDomainResponse(
      SWIGTYPE_p_void pProtocolResponse,
      long responseSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProcessLeaveDomainResponse(
        swigCPtr, this, SWIGTYPE_p_void.getCPtr(pProtocolResponse),
        responseSize));
  }

  /**
   * The eight-argument form goes to _SWIG_0 with a single previous-credential buffer; the
   * ten-argument form below goes to _SWIG_1 and takes a previous domain public key and a previous
   * credential key instead.
   */
  public EDxDrmStatus ProvisioningDeviceCredentials(
      byte[] DomainPublicKey,
      long DomainPublicKeySize, byte[] AccountID,
      long AccountIDLen,
      byte[] DomainNameRights,
      long DomainNameRightsLen, byte[] PrevDeviceCred,
      long PrevDeviceCredLen) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_0(
        swigCPtr, this, DomainPublicKey, DomainPublicKeySize, AccountID,
        AccountIDLen, DomainNameRights, DomainNameRightsLen, PrevDeviceCred,
        PrevDeviceCredLen));
  }

  public EDxDrmStatus ProvisioningDeviceCredentials(
      byte[] DomainPublicKey,
      long DomainPublicKeySize, byte[] AccountID,
      long AccountIDLen,
      byte[] DomainNameRights,
      long DomainNameRightsLen,
      byte[] PrevDomainPublicKey,
      long PrevDomainPublicKeySize,
      byte[] PrevDeviceCredKey,
      long PrevDeviceCredKeySize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_ProvisioningDeviceCredentials__SWIG_1(
        swigCPtr, this, DomainPublicKey, DomainPublicKeySize, AccountID,
        AccountIDLen, DomainNameRights, DomainNameRightsLen,
        PrevDomainPublicKey, PrevDomainPublicKeySize, PrevDeviceCredKey,
        PrevDeviceCredKeySize));
  }

  public EDxDrmStatus SetDrmSettingsValue(EDxDrmSettingsItem settingId,
      long settingValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_SetDrmSettingsValue(
        swigCPtr, this, settingId.swigValue(), settingValue));
  }

  /**
   * pSettingValue is a long[] and so is passed by reference, the only way a value can come back
   * here, since the method's result is the status.
   */
  public EDxDrmStatus GetDrmSettingsValue(EDxDrmSettingsItem settingId,
      long[] pSettingValue) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetDrmSettingsValue(
        swigCPtr, this, settingId.swigValue(), pSettingValue));
  }

  /**
   * The host, realm, login and password are handed to DxDrmCoreJNI as immutable Strings;
   * GetHttpAuthenticationInfo below takes StringBuffers for login and password, so that they can
   * be written.
   */
  public EDxDrmStatus AddHttpAuthenticationInfo(String host, String realm,
      String login, String password) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_AddHttpAuthenticationInfo(
        swigCPtr, this, host, realm, login, password));
  }

  public EDxDrmStatus GetHttpAuthenticationInfo(String host, String realm,
      StringBuffer login, StringBuffer password) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetHttpAuthenticationInfo(
        swigCPtr, this, host, realm, login, password));
  }

  /**
   * nFileHandleOrPtr is a plain long, not a FileDescriptor, and ppFlags is a long[] whose size the
   * caller states separately in fileFlagsSize.
   */
  public EDxDrmStatus GetContentFlags(String pFileName,
      long nFileHandleOrPtr, long[] ppFlags,
      long fileFlagsSize) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetContentFlags(
        swigCPtr, this, pFileName, nFileHandleOrPtr, ppFlags,
        fileFlagsSize));
  }

  public EDxDrmStatus DetectMimeType(byte[] data, long dataLength,
      StringBuffer outMimeType,
      long[] pRecognitionFlags) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_DetectMimeType(
        swigCPtr, this, data, dataLength, outMimeType,
        pRecognitionFlags));
  }


  /**
   * A zero handle from DxDrmCoreJNI becomes null; otherwise a new IDxWhiteList with ownership
   * false is built on every call, so two calls return two distinct wrapper objects.
   */
  public IDxWhiteList GetWhiteList() {
    long cPtr = DxDrmCoreJNI.IDxDrmCoreClient_GetWhiteList(swigCPtr, this);
    return (cPtr == 0) ? null
        : new IDxWhiteList(cPtr, false);
  }

  /**
   * Same null-on-zero rule as GetWhiteList, building a fresh IDxWmDrmDLA with ownership false.
   */
  public IDxWmDrmDLA GetWmDrmDLA() {
    long cPtr = DxDrmCoreJNI.IDxDrmCoreClient_GetWmDrmDLA(swigCPtr, this);
    return (cPtr == 0) ? null
        : new IDxWmDrmDLA(cPtr, false);
  }

  /**
   * Unlike the other methods, this result converts through EDxRightsStatus.swigToEnum, not
   * EDxDrmStatus.
   */
  public EDxRightsStatus GetRightsStatus(String pFileName) {
    return EDxRightsStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetRightsStatus(
        swigCPtr, this, pFileName));
  }

  /**
   * Both pFileName and pFileOrFileHandle are forwarded; this class does not choose which one is
   * used.
   */
  public EDxDrmStatus GetTextAttribute(EDxTextAttribute attributeType,
      String pFileName, long pFileOrFileHandle) {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_GetTextAttribute(
        swigCPtr, this, attributeType.swigValue(), pFileName,
        pFileOrFileHandle));
  }

  /**
   * Takes no input beyond the handle, and the status is the only result.
   */
  public EDxDrmStatus MasterClockHasChanged() {
    return EDxDrmStatus.swigToEnum(DxDrmCoreJNI.IDxDrmCoreClient_MasterClockHasChanged(
        swigCPtr, this));
  }

  /**
   * Runs delete() when the collector finalizes this wrapper, so the handle is also cleared at that
   * point.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Only zeroes the handle, so repeated calls are harmless; afterwards every call on this wrapper
   * forwards 0 and getCPtr returns 0.
   */
  public void delete() {
    swigCPtr = 0;
  }
}
