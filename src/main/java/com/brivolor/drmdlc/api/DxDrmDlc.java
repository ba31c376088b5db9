package com.brivolor.drmdlc.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.brivolor.drmdlc.api.exceptions.DrmAssetExistException;
import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmCommunicationFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmHttpAuthenticationRequired;
import com.brivolor.drmdlc.api.exceptions.DrmInvalidFormatException;
import com.brivolor.drmdlc.api.exceptions.DrmNotProtectedException;
import com.brivolor.drmdlc.api.exceptions.DrmNotSupportedException;
import com.brivolor.drmdlc.api.exceptions.DrmProvisioningFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmServerSoapErrorException;
import com.brivolor.drmdlc.api.exceptions.DrmTagExistsException;
import com.brivolor.drmdlc.api.exceptions.DrmUpdateRequiredException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A single instance is handed out by getDxDrmDlc. The client, log config, timeout, init flag and
 * clock flag are static, so they are shared by the whole process.
 */
public final class DxDrmDlc implements IDxDrmDlc, IDxDrmDlcDebug {

	// Constants
	private static final String	  TAG							  = "DxDrmDlc";
	/**
	 * These lines always open the config file. prepareConfigFileString may repeat some of these
	 * keys further down.
	 */
	private static final String	  DEFAULT_CONFIG				  = "DisabledModules = 10\n" + "DebugLevel = 40\n"
																		+ "LogcatLogs = True\n" + "PeriodicObsoleteRightsCleanup = False\n"
																		+ "SkipContentDownloadAfterLicAcq = True\n"
																		+ "FirstPlayExpirationOneDateAsEndDate = True\n";
	/**
	 * performPersonalization leaves URLs with these schemes unchanged and compares against them in
	 * lowercase.
	 */
	private static final String	  URI_SCHEME_HTTP				  = "http";
	private static final String	  URI_SCHEME_HTTPS				  = "https";
	private static final String	  URI_SCHEME_MMS				  = "mms";
	private static final String	  URI_SCHEME_RSTP				  = "rstp";
	private static final String	  URI_SCHEME_FILE				  = "file";
	/**
	 * priv.dat holds two keys of this length back to back, so at least 2 * 20 = 40 bytes are read
	 * from it.
	 */
	private static final int      PRIV_KEY_SIZE                   = 20;

    // Members
	private Context				  context;
	private static IDxDrmDlc	  g_dxDrmDlc					  = null;
	private static boolean		  bInitialized					  = false;
	private static DxLogConfig	  mLogConfig				      = null;
	private static DxDrmClient	  mDrmClient					  = null;
	private static boolean        g_isClockSet                    = false;
    /**
     * The default is 60 seconds. setConfigurationParams keeps it within 5..300.
     */
    private static int            mHttpTimeoutInSec               = 60;
    private boolean               mPerformClientTestPersonalization = false;

	/**
	 * Private constructor of the only instance of DxDrmDlc.
	 * 
	 * @param co
	 *            the application context.
	 * @exception DrmClientInitFailureException
	 *                is thrown if initialization of Drm client failed.
	 * @see DxDrmClient#getDxDrmClient()
	 */
	private DxDrmDlc(Context co) throws DrmClientInitFailureException {
		context = co;
		DxPlatformUtils.setContext(context);
		init();
	}

	/**
	 * Generates a configuration file with the default configuration followed
	 * by the given configuration data.
	 * 
	 * @param dealerData
	 *            is a string containing the configuration data.
	 * @exception IOException
	 *                in case the file cannot be written.
	 */
	private void generateConfigFile(String dealerData) throws IOException {
		// Context.getDir creates the private "DxDrm" directory if it is missing. FileOutputStream
		// truncates an existing file, so each write replaces the whole file.
		String configFilePath = context.getDir("DxDrm", Context.MODE_PRIVATE) + "/DxDrmConfig.txt";
		FileOutputStream fos = new FileOutputStream(configFilePath);
		// The defaults are written first and dealerData is appended after them. Keys such as
		// LogcatLogs, DebugLevel and DisabledModules can therefore appear twice in the file.
		fos.write(DEFAULT_CONFIG.getBytes());
		if (dealerData != null) {
			fos.write(dealerData.getBytes());
		}
		fos.close();
	}

	/**
	 * Same as getDxDrmDlc(co, null), which keeps whatever log configuration was stored before.
	 */
	public static synchronized IDxDrmDlc getDxDrmDlc(Context co) throws DrmClientInitFailureException {
		return getDxDrmDlc(co, null);
	}

	/**
	 * Returns the only instance of DxDrmDlc. If an instance already exists, the
	 * reference to that object is returned. Otherwise, a new instance is
	 * created and returned.
	 * 
	 * @param co
	 *            the application context.
	 * @param logConfig
	 *            DxLogConfig object containing values for settings regarding
	 *            logging.<br>
	 *            this parameter can be null.
	 * 
	 * @return IDxDrmDlc instance
	 * @exception DrmClientInitFailureException
	 *                is thrown if initialization of Drm client failed
	 */
    public synchronized static IDxDrmDlc getDxDrmDlc(Context co, DxLogConfig logConfig) throws DrmClientInitFailureException {
		printTraceString("getDxDrmDlc");

        // A null logConfig keeps the earlier one. A new one is stored, but init has already run
        // once, so the config file and log directories are not rebuilt from it.
        if (logConfig != null) {
			mLogConfig = logConfig;
		}

		// Only the first call creates the instance, and its context stays the instance context.
		// Later calls only update the broadcast receiver's context.
		if (g_dxDrmDlc == null) {
			g_dxDrmDlc = new DxDrmDlc(co);
		}
		
        DxBroadcastReceiver.getDxBroadcastReceiver().setContext(co);
        return g_dxDrmDlc;
	}

	/**
	 * Returns the software version of this DLC as read from the bundled
	 * version file, or "N/A" if it cannot be read.
	 * 
	 * @return String containing this DLC version.
	 */
	private String getSoftwareVersion() {
		// Any failure, including a missing version.info resource, leaves "N/A".
		String strVersion = "N/A";
		InputStream is = null;
		
		try {
            is = DxDrmDlc.class.getResourceAsStream("/assets/version.info");
			byte[] buffer = new byte[4096];
			int read;

			if (is != null) {
				read = is.read(buffer);
				strVersion = new String(buffer, 0, read);
			}
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
                    is.close();
                } catch (IOException ignore) {
                }
				is = null;
			}
		}

		return strVersion;
	}

	/**
	 * This method initializes project configurations files, log settings and
	 * sort of Adaptation settings
	 * 
	 * @throws DrmClientInitFailureException
	 *             is thrown if initialization of Drm client failed
	 */
	private void init() throws DrmClientInitFailureException {
		// The flag is static, so client setup and the config file write happen at most once per
		// process.
		if (bInitialized) {
			return;
		}

		// The config file and log directories are prepared before the client is obtained and
		// before the timeout is pushed to it.
		initLogSettings();
		mDrmClient = DxDrmClient.getDxDrmClient();

        // Use the setConfigurationParams to modify the http \ non-drm timeouts
        mDrmClient.setConfigParam(EDxConfigurationParams.DX_DRM_OPERATION_NETWORK_TIMEOUT, mHttpTimeoutInSec);
		bInitialized = true;
	}

	/**
     * The method generates default dxdrm config file, and creates directories for HTTP and PlayReady log files if needed 
	 */
	private void initLogSettings() {
        try {
			// A failed write is ignored, so init goes on without a fresh config file.
			generateConfigFile(prepareConfigFileString());
		} catch (IOException e) {
		}

		if (mLogConfig != null) {
			// HTTP Directory
			if (mLogConfig.getHttpLogPath() != null) {
				File httpDir = new File(mLogConfig.getHttpLogPath());
				// The result of mkdirs is not checked, so a directory that cannot be created does
				// not stop init.
				httpDir.mkdirs();
			}

			// PlayReady Directory
			if (mLogConfig.getPlayReadyLogPath() != null) {
				File prDir = new File(mLogConfig.getPlayReadyLogPath());
				prDir.mkdirs();
			}
		}
	}

	/**
	 * perform local personalization from provisioning configuration files.<br>
	 * This method reads the following asset files and stores them as provisioning assets:<br>
	 * priv.dat, devcerttemplate.dat, bgroupcert.dat, zgpriv.dat
	 * 
	 * @throws DrmGeneralFailureException
	 *             - in case of Drm internal error.<br>
	 *             error code: DX_ERROR_GENERAL_FAILURE
	 */
	private void performLocalPersonalization() throws DrmGeneralFailureException {

		try {
			byte[] groupPrivateKey   = new byte[PRIV_KEY_SIZE];
			byte[] fallbackKey       = new byte[PRIV_KEY_SIZE];
			byte[] bGroupCert        = new byte[4096];
			byte[] certTemplate      = new byte[4096];
			byte[] zgPriv            = new byte[4096];
			byte[] devCertTemplate   = new byte[4096];

            InputStream devCertTemplateIs = context.getAssets().open("PlayReady/devcerttemplate.dat");
			int certTemplateFileSize = devCertTemplateIs.read(certTemplate);

			// priv.dat holds the group private key followed by the fallback key
			InputStream privIs       = context.getAssets().open("PlayReady/priv.dat");
			privIs.read(devCertTemplate);
            // Bytes 0..19 of priv.dat become the group private key and bytes 20..39 become the
            // fallback key, each PRIV_KEY_SIZE long.
            System.arraycopy(devCertTemplate , 0,           groupPrivateKey, 0, PRIV_KEY_SIZE);
            System.arraycopy(devCertTemplate , PRIV_KEY_SIZE , fallbackKey, 0, PRIV_KEY_SIZE);

            // get PR certificates and templates
            InputStream bGroupCertis          = context.getAssets().open("PlayReady/bgroupcert.dat");
			int bGroupCertFileSize            = bGroupCertis.read(bGroupCert);

            InputStream zgPrivIs = context.getAssets().open("PlayReady/zgpriv.dat");
			int zgPrivFileSize = zgPrivIs.read(zgPriv);

			// The two keys are always stored with their fixed length of 20. The other assets are
			// stored with the byte count their single read returned.
			mDrmClient.provisioningStore(EDxStoreAsset.DX_STORE_WM_GROUP_PRIVATE_KEY, "PlayReady", groupPrivateKey, groupPrivateKey.length);
            mDrmClient.provisioningStore(EDxStoreAsset.DX_STORE_WM_FALLBACK_KEY, "PlayReady", fallbackKey, fallbackKey.length);
            mDrmClient.provisioningStore(EDxStoreAsset.DX_STORE_WM_CERTIFICATE_TEMPLATE, "PlayReady", certTemplate, certTemplateFileSize);
            mDrmClient.provisioningStore(EDxStoreAsset.DX_STORE_PLAYREADY_MODEL, "PlayReady", zgPriv, zgPrivFileSize);
            mDrmClient.provisioningStore(EDxStoreAsset.DX_STORE_PLAYREADY_CERTIFICATE_TEMPLATE, "PlayReady", bGroupCert, bGroupCertFileSize);

		} catch (FileNotFoundException e1) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
		} catch (IOException e1) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
		} catch (DrmInvalidFormatException e) {
			throw new DrmGeneralFailureException(e.getResult(), "Local personalization failed with error: " + e.getResult());
		} catch (DrmTagExistsException e) {
			throw new DrmGeneralFailureException(e.getResult(), "Local personalization failed with error: " + e.getResult());
		} catch (DrmAssetExistException e) {
			throw new DrmGeneralFailureException(e.getResult(), "Local personalization failed with error: " + e.getResult());
		}
	}
	
	/**
	 * Prepares log configurations String for writing into config file
	 * 
	 * @return Configuration String for config file
	 */
	private String prepareConfigFileString() {
		String configString = "";
		configString += "EnableLaunchBrowser = False\n";
        configString += "ClearPlayReadyStoreAutomatically = False\n";

		// With a log config, its level, disabled modules and any log paths are written after the
		// defaults. HttpLog and PlayReadyLog lines appear only when their paths are not null.
		if (mLogConfig != null) {
			// logcat mode
			configString += "LogcatLogs = True\n";
			// debug level
            configString += "DebugLevel = " + mLogConfig.getLogLevel().getIntLogLevel() + "\n";
			// disable modules
            configString += "DisabledModules = " + mLogConfig.getDisableModules() + "\n";
			// httpLog
			if (mLogConfig.getHttpLogPath() != null) {
                configString += "HttpLog = " + mLogConfig.getHttpLogPath() + "\n";
			}
			// PlayReadyLog
			if (mLogConfig.getPlayReadyLogPath() != null) {
                configString += "PlayReadyLog = " + mLogConfig.getPlayReadyLogPath() + "\n";
			}

		} else {
			// With no log config, this line follows the default "LogcatLogs = True" from
			// DEFAULT_CONFIG.
			configString += "LogcatLogs = False\n";
		}
		
		return configString;
	}

	/**
	 * This method has an empty body, so every trace message is discarded. The argument expressions
	 * at the call sites are still evaluated.
	 */
	private static void printTraceString(String str) {
	}

	/**
	 * Acquires rights silently for the DRM content at the path of the given Uri.
	 * 
	 * @param context
	 *            application context.
	 * @param uri
	 *            Uri related to DRM protected content; its path is used as
	 *            the file name.
	 * 
	 * @param challenge
	 *            custom data to be sent to the server in order to acquire
	 *            rights.<br>
	 *            this parameter can be null.
	 * 
	 * @param silentUrl
	 *            a silent url for the rights acquisition.<br>
	 *            this parameter can be null.
	 * 
	 * @exception DrmGeneralFailureException
	 *                in case of Drm internal error.
	 * @exception FileNotFoundException
	 *                in case that the file path doesn't exist.
	 * @exception DrmNotProtectedException .
	 * @exception DrmInvalidFormatException
	 *                in case that file to open is not DRM protected, or if
	 *                license does not exists, or license is corrupted.
	 * @exception DrmServerSoapErrorException
	 *                in case that server returned error in SOAP reply.
	 * @exception DrmCommunicationFailureException .
	 * @exception IOException
	 *                in case of IO error.
	 */
	public void acquireRights(Context context, Uri uri, String challenge, String silentUrl) throws DrmGeneralFailureException, FileNotFoundException,
            DrmNotProtectedException, DrmInvalidFormatException, IOException, DrmServerSoapErrorException, DrmCommunicationFailureException {
        
        // printTraceString does nothing, but its argument is still built. A null uri therefore
        // throws a NullPointerException here before any DRM work.
        printTraceString("acquireRights() uri = " + uri.getPath());

        // Only the path part of the Uri is used, so the scheme and authority are dropped.
        // deleteRights passes the whole Uri to the client instead.
        acquireRights(uri.getPath(), challenge, silentUrl);
	}

	/**
	 * Acquires rights silently for a DRM file.
	 * 
	 * @param fileName
	 *            Drm file path, including path and file name.
	 * 
	 * @param challenge
	 *            custom data to be sent to the server in order to acquire
	 *            rights.<br>
	 *            this parameter can be null.
	 * 
	 * @param silentUrl
	 *            a silent url for the rights acquisition.<br>
	 *            this parameter can be null.
	 * 
	 * @exception DrmGeneralFailureException
	 *                in case of Drm internal error.
	 * @exception FileNotFoundException
	 *                in case that the file path doesn't exist.
	 * @exception DrmNotProtectedException .
	 * @exception DrmInvalidFormatException
	 *                in case that file to open is not DRM protected, or if
	 *                license does not exists, or license is corrupted.
	 * @exception DrmServerSoapErrorException
	 *                in case that server returned error in SOAP reply.
	 * @exception DrmCommunicationFailureException .
	 * @exception IOException
	 *                in case of IO error.
	 */
	public void acquireRights(String fileName, String challenge, String silentUrl) throws DrmGeneralFailureException, FileNotFoundException, DrmNotProtectedException,
			DrmInvalidFormatException, IOException, DrmServerSoapErrorException, DrmCommunicationFailureException {

        printTraceString("acquireRights() fileName = " + fileName);
        IDxDrmContent dxDrmProtectedFile = mDrmClient.openDrmContent(fileName);
        try {
			// Prepare for Acquisition
            if (challenge != null) {
                dxDrmProtectedFile.setTextAttribute(EDxTextAttribute.DX_ATTR_CUSTOM_DATA, challenge, null);
            }
        
            if (silentUrl != null) {
                dxDrmProtectedFile.setTextAttribute(EDxTextAttribute.DX_ATTR_SILENT_URL, silentUrl, null);
            }
        
            // The cookie header name is set before its value, both as attributes of the opened
            // content, so the server request carries "Cookie: <cookies>". A null or empty cookie
            // string adds no header.
            String cookiesString = mDrmClient.getCookies();
            if (cookiesString != null && !cookiesString.isEmpty()) {
                String header = "Cookie";
            	dxDrmProtectedFile.setTextAttribute(EDxTextAttribute.DX_ATTR_ADDITIONAL_HEADER, header, null);
                dxDrmProtectedFile.setTextAttribute(EDxTextAttribute.DX_ATTR_ADDITIONAL_HEADER_VALUE, cookiesString, null);
            }
			// Generating import stream for the content
            IDxCoreImportStream[] importStreams = new IDxCoreImportStream[1];
            dxDrmProtectedFile.startRightsAcquisition(importStreams, EDxRightsAcquisitionMethod.DX_RIGHT_ACQ_METHOD_SILENT);

            if (importStreams[0] != null) {
                DrmImportEngine engine = new DrmImportEngine(importStreams[0], fileName, mHttpTimeoutInSec);
                engine.setImportListener(new DrmImportListener());

                // An authentication request from the server is swallowed, so the call returns normally
                // without rights in that case.
                try {
					engine.finish();
				} catch (DrmHttpAuthenticationRequired e) {
					// ignored
				}
			}
        } finally {
            dxDrmProtectedFile.close();
        }
    }

	/**
	 * deletes the Drm personalization secrets and certificates,
	 * e.g. playready personalization secrets and certificates
	 */
	public void deletePersonalization() {
        printTraceString("deletePersonlization()");
        try {
            mDrmClient.provisioningDelete(EDxDrmScheme.DX_SCHEME_PLAYREADY, "PlayReady");
		} catch (DrmGeneralFailureException e) {
		}
	}

	/**
     * Deletes all playready local storage
	 */
	public void deletePlayReadyStore() {
        printTraceString("deletePlayReadyStore()");
        try {
            mDrmClient.deleteAssets(16384L);
		} catch (DrmGeneralFailureException e) {
		}
	}

	/**
	 * deletes all the available rights related to the given content.
	 * 
	 * @param context
	 *            application context.
	 * @param uri
	 *            Uri related to DRM protected content.
	 * 
	 * @exception FileNotFoundException
	 *                in case that the resolved file path doesn't exist.
	 * @exception DrmNotProtectedException .
	 * @exception DrmInvalidFormatException
	 *                in case that file to open is not DRM protected, or if
	 *                license does not exists, or license is corrupted.
	 * @exception DrmGeneralFailureException
	 *                in case of internal error.
	 * @exception IOException
	 *                in case of IO error.
	 */
	public void deleteRights(Context context, Uri uri) throws DrmGeneralFailureException, FileNotFoundException, DrmNotProtectedException,
			DrmInvalidFormatException, IOException {

        printTraceString("deleteRights() uri = " + uri.getPath());

		IDxDrmContent dxDrmProtectedFile = mDrmClient.openDrmContent(context, uri);
        dxDrmProtectedFile.deleteRights();
        dxDrmProtectedFile.close();
	}

	/**
	 * deletes all the available rights related to the given file.
	 * 
	 * @param fileName
	 *            Drm file path, including path and file name.
	 * 
	 * @exception FileNotFoundException
	 *                in case that the file path doesn't exist.
     * @exception DrmNotProtectedException .
	 * @exception DrmInvalidFormatException
	 *                in case that file to open is not DRM protected, or if
	 *                license does not exists, or license is corrupted.
	 * @exception DrmGeneralFailureException
	 *                in case of internal error.
	 */
	public void deleteRights(String fileName) throws DrmGeneralFailureException, FileNotFoundException, DrmNotProtectedException, DrmInvalidFormatException {
        IDxDrmContent dxDrmProtectedFile = mDrmClient.openDrmContent(fileName);
        dxDrmProtectedFile.deleteRights();
        dxDrmProtectedFile.close();
	}

	/**
	 * executes an initiator given by an http(s) Uri or, otherwise, by a file
	 * path.
	 * 
	 * @param uri
	 *            Uri related to the document with the initiator.
	 * 
	 * @exception DrmGeneralFailureException
	 *                in case of Drm internal error.
	 * @exception DrmServerSoapErrorException
	 *                in case that server returned error in SOAP reply.
	 * @exception FileNotFoundException in case that the resolved file path doesn't exist.<br>
	 * @exception IOException in case of IO error.
	 * @exception DrmCommunicationFailureException .
	 */
	public void executeInitiator(Uri uri) throws DrmGeneralFailureException, FileNotFoundException, DrmServerSoapErrorException, IOException, 
											     DrmCommunicationFailureException {

		if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {
			printTraceString("executeInitiator() uri = " + uri.getPath());
			mDrmClient.importDrmObject(context, uri);
		} else {
			executeInitiator(uri.toString());
		}
	}

	/**
	 * executes an initiator given by an http(s) url or, otherwise, by a file
	 * path.
	 * 
	 * @param fileName
	 *            initiator url, or file path including path and file name.
	 * 
	 * @exception DrmGeneralFailureException
	 *                in case of Drm internal error.
	 * @exception DrmServerSoapErrorException
	 *                in case that server returned error in SOAP reply.
	 * @exception FileNotFoundException in case that the file path doesn't exist.<br>
	 * @exception IOException in case of IO error, or if the file does not exist.
	 * @exception DrmCommunicationFailureException .
	 */
    public void executeInitiator(String fileName) throws DrmGeneralFailureException, FileNotFoundException,
            DrmServerSoapErrorException, IOException, DrmCommunicationFailureException 
    {

        if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            Uri uri = Uri.parse(fileName);
            printTraceString("executeInitiator() uri = " + uri.getPath());
            mDrmClient.importDrmObject(context, uri);
        } else {
			File f = new File(fileName);
			
			if (f != null && f.exists()) {
				printTraceString("executeInitiator() fileName = " + fileName);
                mDrmClient.importDrmObject(context, fileName);
			} else {
                throw new IOException();
			}
		}
	}
	
	/**
	 * Generate a challenge from drm initiator
	 * 
	 * @param initiator the initiator
	 * 
	 * @exception DrmGeneralFailureException in case of challenge generation error.<br>
	 *                error codes:<br/>
     *                DX_ERROR_GENERAL_FAILURE<br/>
	 */
	public IDxChallenge generateChallengeFromInitiator(String initiator ) throws DrmGeneralFailureException {
        long challenge = DxDrmCoreJNI.DxChallengeController_generateChallengeFromInitiator(initiator);
        // A native handle of 0 means generation failed. It is turned into
        // DX_ERROR_GENERAL_FAILURE, and the message includes the initiator.
        if (challenge == 0)
            throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "failed to generate challenge for initiator: " + initiator);
        return new DxChallenge(challenge);
	}

	/**
	 * Generate a secure clock challenge
	 */
	public IDxChallenge generateSecClockChallenge() throws DrmGeneralFailureException {
        return new DxChallenge(DxDrmCoreJNI.DxChallengeController_generateSecClockChallenge());
	}

	/**
	 * Generate a challenge for personalization 
	 * @param stub store parameter
	 * @param dataoffset data offset parameter
	 * 
	 * @exception DrmGeneralFailureException in case of challenge generation error.<br>
	 *                error codes:<br/>
     *                DX_ERROR_GENERAL_FAILURE<br/>
	 */
	public IDxChallenge generatePersonalizationChallenge( String stub, String dataoffset) throws DrmGeneralFailureException {
        long challenge = DxDrmCoreJNI.DxChallengeController_generatePersonalizationChallenge(stub, dataoffset);
        if (challenge == 0)
            throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "failed to generate personalization challenge.");
        // Only the personalization challenge passes the extra true flag to DxChallenge.
        return new DxChallenge(challenge, true);
	}

	/**
	 * Generate a challenge from a drm header
	 * 
	 * @param drmHeader DRM header
	 * 
	 * @exception DrmGeneralFailureException in case of challenge generation error.<br>
	 *                error codes:<br/>
     *                DX_ERROR_GENERAL_FAILURE<br/>
	 */
	public IDxChallenge generateLicenseChallengeFromDrmHeader(String drmHeader) throws DrmGeneralFailureException {
        long challenge = DxDrmCoreJNI.DxChallengeController_generateLicenseChallengeFromDrmHeader(drmHeader);
        if (challenge == 0)
            throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "failed to generate challenge for DRM header: " + drmHeader);
        return new DxChallenge(challenge);
    }

    /**
     * Generate a license acquisition challenge given a file name of DRM content
     *
     * @param fileName file containing encrypted DRM object
     *
     * @exception DrmGeneralFailureException in case of challenge generation error.<br>
     * error codes:<br/>
     *                DX_ERROR_GENERAL_FAILURE<br/>
     */
    public IDxChallenge generateLicenseChallengeFromContent(String fileName) throws DrmGeneralFailureException {
        long challenge = DxDrmCoreJNI.DxChallengeController_generateLicenseChallengeFromContent(fileName);
        if (challenge == 0)
            throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, "failed to generate challenge for content: " + fileName);
        return new DxChallenge(challenge);
    }

	/**
	 * Returns the unique device ID.
	 * 
	 * @return string represents the device ID.
	 * */
	public String getDeviceID() {
        return DxNativeSpUtils.GetDeviceUniqueID();
	}

	/**
	 * Returns this DRM version.
	 * 
	 * @return string containing the DRM core version and the DLC adaptation
	 *         version.
	 * @exception DrmGeneralFailureException
	 *                in case of Drm internal error.
	 */
	public String getDrmVersion() throws DrmGeneralFailureException {
		printTraceString("getDrmVersion");
		String version = getSoftwareVersion();
		return "Drm Core Version : " + DxDrmVersion.getDrmVersion() + ";Dlc Adaptation Version : " + version;
	}

	/**
	 * returns the current log configuration
	 * 
	 * @return DxLogConfig object containing values for settings regarding the
	 *         log configuration
	 */
	public DxLogConfig getLogsConfiguration() {
		printTraceString("getLogsConfiguration");
		return mLogConfig;
	}

	/**
	 * Returns the rights information related to specified content.<br>
	 * <br>
	 * 
	 * @param context
	 *            application context.
	 * @param uri
	 *            Uri related to DRM protected content.
	 * 
	 * @return rights information of the content, or null if there is none.
	 */
	public IDxRightsInfo[] getRightsInfo(Context context, Uri uri) throws DrmGeneralFailureException, FileNotFoundException, DrmNotProtectedException,
			DrmInvalidFormatException, IOException, DrmCommunicationFailureException {
        printTraceString("getRightsInfo() uri = " + uri.getPath());

        return getRightsInfo(context, DxDrmUtils.resolveFile(context, uri));
    }

	/**
	 * Returns the rights information related to specified content.<br>
	 * <br>
	 * 
	 * @param context
	 *            application context.
	 * @param fileName
	 *            Drm file path, including path and file name.
	 * 
	 * @return rights information of the content, or null if there is none.
	 */
	public IDxRightsInfo[] getRightsInfo(Context context, String fileName) throws DrmGeneralFailureException, FileNotFoundException, DrmNotProtectedException,
			DrmInvalidFormatException, IOException, DrmCommunicationFailureException {
		printTraceString("getRightsInfo() fileName = " + fileName);

	    IDxDrmContent drmfile = mDrmClient.openDrmContent(fileName);
		DxRightsObject [] rightsObjects = drmfile.getLicenseInfo();
		// The content is closed before the result is checked, so it is closed on both the error
		// and the success paths.
		drmfile.close();
		// A null from the client becomes a failure with DX_ERROR_INVALID_FORMAT. An empty result
		// returns null rather than an empty array.
		if (rightsObjects == null) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_INVALID_FORMAT);
		}
		if (rightsObjects.length <= 0) {
			return null;
		}
		
		IDxRightsInfo[] rightsObject = new IDxRightsInfo[rightsObjects.length];
		for (int i = 0; i < rightsObject.length; i++) {
			rightsObject[i] = new DxRightsInfo(rightsObjects[i]);
		}
		return rightsObject;
	}

	/**
	 * Imports a DRM object using the DRM client.
	 * 
	 * @param uri
	 *            Uri related to the DRM object.
	 */
    public final void importDrmObject(Uri uri) throws DrmGeneralFailureException, FileNotFoundException, DrmServerSoapErrorException, DrmCommunicationFailureException {
        printTraceString("importDrmObject() uri = " + uri.getPath());
        mDrmClient.importDrmObject(context, uri);
	}

	/**
	 * Imports a DRM object using the DRM client.
	 * 
	 * @param fileName
	 *            file path of the DRM object.
	 */
    public final void importDrmObject(String fileName) throws FileNotFoundException, DrmGeneralFailureException,
            DrmServerSoapErrorException, DrmCommunicationFailureException {
        printTraceString("importDrmObject() fileName = " + fileName);
        mDrmClient.importDrmObject(context, fileName);
	}

	/**
	 * returns whenever the input content title is DRM protected content or not.
	 * 
	 * @param context
	 *            application context.
	 * @param uri
	 *            Uri related to tested DRM protected content.
	 * 
	 * @return true - content is DRM protected false - content is not DRM
	 *         protected.
	 * 
	 * @exception FileNotFoundException
	 *                - for file which cannot be open.
	 */
	public boolean isDrmContent(Context context, Uri uri) throws FileNotFoundException {
        printTraceString("isDrmContent() uri = " + uri.getPath());
		return isDrmContent(DxDrmUtils.resolveFile(context, uri));
	}

	/**
	 * returns whenever the input content title, given with its file name, is
	 * DRM protected content or not.
	 * 
	 * @param fileName
	 *            file path for checking if DRM protected.
	 * 
	 * @return true - content is DRM protected false - content is not DRM
	 *         protected.
	 * 
	 * @exception FileNotFoundException
	 *                - for a null, empty or non-existing file name.
	 */

	public boolean isDrmContent(String fileName) throws FileNotFoundException {
		printTraceString("isDrmContent() fileName = " + fileName);
		// A null or empty name throws FileNotFoundException, not IllegalArgumentException as
		// verifyRights does.
		if (fileName == null || fileName.equals("")) {
            throw new FileNotFoundException("fileName is null or empty.");
		}
		File f = new File(fileName);

        if (!f.exists())
        {
            throw new FileNotFoundException();
        }
        
        boolean isDrm = false;
        // Any exception while reading the content info, checked or unchecked, is reported as "not
        // DRM" instead of being thrown.
        try 
        {
            if (DxDrmClient.getDxDrmClient().getContentInfo(fileName).getDrmScheme() != EDxDrmScheme.DX_SCHEME_UNKNOWN) 
            {
                isDrm = true;
            }
        }
        catch (Exception e)
        {
            isDrm = false;
        }
		return isDrm;
	}

	/**
	 * Perform a Personalization process required by the Drm scheme. <br/>
	 * The result is verified afterwards.<br/>
     * @param stub is a Personalization data needed for personalization.<br>
     *            this parameter can be null.
	 * @param serverUrl
	 *            is a string representing the server url of personalization
	 *            server.<br>
	 *            a url without a known scheme gets an "http://" prefix.<br>
	 *            this parameter can not be null.
	 * @param sessionId is a session ID sent to the server.<br>
	 *            this parameter can be null.
	 * 
	 * @exception DrmNotSupportedException
	 *                - in case that Drm does not need or supports personalization.
	 * @exception DrmUpdateRequiredException
	 *                - in case that product version does not match the DRM version.
	 * @exception DrmGeneralFailureException
	 *                - in case that Drm internal error, or if verification failed.<br>
	 *                error code on verification failure: DX_ERROR_VERIFICATION_FAILURE
	 * @exception NullPointerException
	 *                - in case that serverUrl parameter is null.
	 * @exception DrmCommunicationFailureException .
	 */
    public final void performPersonalization(String stub, String serverUrl, String sessionId) throws DrmNotSupportedException, DrmUpdateRequiredException, 
                                                                                                     DrmGeneralFailureException, NullPointerException, 
                                                                                                     DrmCommunicationFailureException {
        // This delete runs before either personalization path and before verification, so any
        // earlier assets it covers are gone even when the new personalization or its verification
        // fails.
        mDrmClient.deleteAssets(8192L);
        
        if (!mPerformClientTestPersonalization) {
            printTraceString("performPersonalization() serverUrl = " + serverUrl + " sessionId = " + sessionId);

			// A null stub is sent as an empty string.
			if (stub == null) {
				stub = "";
			}

			// Check server URL
			Uri uri = Uri.parse(serverUrl);
			String scheme = uri.getScheme();
			// Lowercasing with Locale.US makes "HTTPS" match and keeps the result the same under
			// any device locale. A missing scheme becomes "" so the checks below still run.
			scheme = scheme == null ? "" : scheme.toLowerCase(Locale.US);
			
            // Prepend "http://" when the scheme is not a known one
			if (!scheme.equals(URI_SCHEME_HTTP) && 
                !scheme.equals(URI_SCHEME_HTTPS) && 
                !scheme.equals(URI_SCHEME_MMS)   && 
                !scheme.equals(URI_SCHEME_RSTP)  && 
                !scheme.equals(URI_SCHEME_FILE)) {
                serverUrl = "http://" + serverUrl;
            }
			
			// Prepare personalization engine and perform the personalization
            DxPersonalizationEngine engine = new DxPersonalizationEngine(stub, sessionId, serverUrl, mHttpTimeoutInSec);
			engine.start();
        } else {
        	// The local path reads its asset files instead of contacting a server.
        	printTraceString("performing local personalization");
            performLocalPersonalization();
        }
		
        // Verify the personalization result
        if (personalizationVerify()) {
            Log.i(TAG, "performPersonalization completed successfully");
        } else {
            Log.e(TAG, "performPersonalization failed on verification");
            throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_VERIFICATION_FAILURE, "performPersonalization failed on verification");
        }
	}

	/**
	 * Sets the DRM secure clock and syncs the time with the license server.
	 * 
     * @exception DrmGeneralFailureException
     *                - in case that Drm internal error, such as internal
     *                parsing error.
	 * @exception DrmServerSoapErrorException
	 *                - in case that server returned error in SOAP reply.
	 * @exception DrmHttpAuthenticationRequired
	 *                - in case that authentication is required.
	 * @exception DrmCommunicationFailureException .
	 */
    public void performSecClockSet() throws DrmGeneralFailureException, DrmServerSoapErrorException, DrmHttpAuthenticationRequired, DrmCommunicationFailureException
    {
        printTraceString("performSecClockSet()");
        IDxCoreImportStream[] importStreams = new IDxCoreImportStream[1];

        // A non-success status marks the clock as not set. A success with no import stream leaves
        // the flag as it was.
        if (mDrmClient.SynchronizeDrmTime(importStreams,EDxDrmScheme.DX_SCHEME_PLAYREADY) != EDxDrmStatus.DX_DRM_SUCCESS)
        {
            g_isClockSet = false;
        }
        else
        {
            if (importStreams[0] != null)
            {
                DrmImportEngine engine = new DrmImportEngine(importStreams[0], "", mHttpTimeoutInSec);
                engine.setImportListener(new DrmImportListener());
                // If finish throws, the flag is not touched and the exception reaches the caller.
                engine.finish();
                // The flag is static, so verifySecClockSet reports the last outcome for the whole
                // process.
                g_isClockSet = true;
            }
        }
    }

	/**
	 * Set this library to perform client side test personalization<br>
	 * The method reads local (within assets) files for personalization
	 * parameters.<br>
     * @param setEnabled true to enable, false to disable client side test personalization
	 */
	public void setClientSideTestPersonalization(boolean setEnabled) {
        printTraceString("setClientSideTestPersonalization() enable = " + setEnabled);
        mPerformClientTestPersonalization = setEnabled;
	}
	
	/**
	 * Set configuration params to the drm module.
	 * 
	 * @param param - the configuration param to set
	 * @param value - the param value
	 */
    public void setConfigurationParams(EDxConfigurationParams param, int value) {

        switch (param) {

        // The timeout is clamped to 5..300 seconds before it is both stored and passed to the
        // client. For example, 2 becomes 5, 600 becomes 300, and 60 stays 60.
        case DX_DRM_OPERATION_NETWORK_TIMEOUT:
            // Limit the range - at least 5 seconds but no more than 5 minutes
            if (value < 5) {
                value = 5;
            }

            if (value > 300) {
                value = 300;
            }

            // This value is static, so it applies to every import and personalization engine
            // created afterwards.
            mHttpTimeoutInSec = value;
            break;
            
        // Other parameters reach the client unchanged and leave mHttpTimeoutInSec alone.
        default:
            break;
        }

        mDrmClient.setConfigParam(param, value);
    }
    
	/**
     * Allows the App client side to setup cookies which will be added to the header of future HTTP requests as
     * "Cookie" while acquiring licenses.
     *
     * @param cookiesArray strings representing the cookies in a format such as: ["FirstCookieName=FirstCookieValue;", "Second=SecondCookieValue;"]
     */
	 public void setCookies(String[] cookiesArray) {
        mDrmClient.setCookies(cookiesArray);
    }
	 
	/**
	 * Verify validity of Personalization process
	 * @return true if personalized successfully otherwise false
	 */
	public boolean personalizationVerify() {
        printTraceString("personalizationVerify()");
        boolean result = true;
        
        // Only the two provisioning exceptions turn into false. Any other exception propagates to
        // the caller.
        try {
            mDrmClient.provisioningVerify(EDxDrmScheme.DX_SCHEME_PLAYREADY, "CoreMedia");            
        } catch (DrmProvisioningFailureException e) {
            result = false;
        } catch (DrmGeneralFailureException e) {
            result = false;
        }

        return result;
	}

	/**
	 * renews all the rights of the specified content<br>
	 * 
	 * @param context
	 *            application context.
	 * @param uri
	 *            Uri related to DRM protected content.
	 * @param challenge
	 *            custom data to be sent to the server in order to acquire
	 *            rights.<br>
	 *            this parameter can be null.
	 * 
	 * @exception DrmNotProtectedException
	 *                if the file is not DRM protected.
	 * 
	 * @exception DrmInvalidFormatException
	 *                if the file is DRM protected, but its structure is
	 *                invalid.
	 * 
	 * @exception FileNotFoundException
	 *                if the file does not exist.
	 * @exception DrmServerSoapErrorException
	 *                - in case that server returned error in SOAP reply.<br>
	 * @exception DrmCommunicationFailureException .
	 * 
	 * @exception IOException
	 *                in case of I/O error.<br>
	 * 
	 */
	public void renewRights(Context context, Uri uri, String challenge) throws DrmGeneralFailureException, FileNotFoundException, DrmNotProtectedException,
			DrmInvalidFormatException, IOException, DrmServerSoapErrorException, DrmCommunicationFailureException {
		acquireRights(context, uri, challenge, null);
	}

	/**
	 * renews all the rights of the specified content<br>
	 * 
	 * @param fileName
	 *            Drm file path, including path and file name.<br>
	 * @param challenge
	 *            custom data to be sent to the server in order to acquire
	 *            rights.<br>
	 *            this parameter can be null.
	 * 
	 * @exception DrmNotProtectedException
	 *                if the file is not DRM protected.
	 * 
	 * @exception DrmInvalidFormatException
	 *                if the file is DRM protected, but its structure is
	 *                invalid.
	 * 
	 * @exception FileNotFoundException
	 *                if the file does not exist.
	 * @exception DrmServerSoapErrorException
	 *                - in case that server returned error in SOAP reply.<br>
	 * @exception DrmCommunicationFailureException .
	 * 
	 * @exception IOException
	 *                in case of I/O error.<br>
	 * 
	 */
	public void renewRights(String fileName, String challenge) throws DrmGeneralFailureException, FileNotFoundException, DrmNotProtectedException,
			DrmInvalidFormatException, IOException, DrmServerSoapErrorException, DrmCommunicationFailureException {
		acquireRights(fileName, challenge, null);
	}

	/**
	 * Checks whether the specified content has valid rights.<br>
	 * <br>
	 * 
	 * @param context
	 *            application context.
	 * @param uri
	 *            Uri related to DRM protected content.
	 * 
	 * @return TRUE - in case of a valid rights object to the content,
     *                FALSE - otherwise.
	 * 
	 * @exception IllegalArgumentException
	 *                if the file name is null or empty.
	 * 
	 * @exception DrmInvalidFormatException
	 *                if the file is DRM protected, but its structure is
	 *                invalid.
	 * 
	 * @exception FileNotFoundException
	 *                if the file cannot be accessed.
	 * 
	 * @exception IOException
	 *                in case of I/O error.<br>
	 * 
	 * 
	 */
	public boolean verifyRights(Context context, Uri uri) throws DrmInvalidFormatException, DrmGeneralFailureException, IllegalArgumentException,
			FileNotFoundException, IOException {
        printTraceString("verifyRights() uri = " + uri.getPath());

        return verifyRights(DxDrmUtils.resolveFile(context, uri));
	}

	/**
	 * Checks whether the specified content has valid rights.
	 * 
	 * @param fileName
	 *            Drm file path, including path and file name.
	 * 
	 * @return <b>true </b> in case of a valid rights object to the content,
	 *         <b>false </b> otherwise.
	 * 
	 * @exception IllegalArgumentException
	 *                if the file name is null or empty.
	 * 
	 * @exception DrmInvalidFormatException
	 *                if the file is DRM protected, but its structure is
	 *                invalid.
	 * 
	 * @exception FileNotFoundException
	 *                if the file cannot be accessed.
	 * @exception IOException
	 *                in case of I/O error.<br>
	 * 
	 */
	public boolean verifyRights(String fileName) throws DrmInvalidFormatException, DrmGeneralFailureException, IllegalArgumentException,
			FileNotFoundException, IOException {
		printTraceString("getDebugInterface");
		// check that the fileName is not null and not zero length
		if (fileName == null || fileName.equals("")) {
            throw new IllegalArgumentException();
		}

		// 512 is the rights info check mask
		long[] flags = new long[1];
		EDxDrmStatus status = mDrmClient.GetContentFlags(fileName, 512L, flags, 1L);

		// Known status codes map to specific exceptions, and any other non-success status becomes
		// a general failure carrying that status.
		if (status == EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR) {
			throw new FileNotFoundException();
			
		} else if (status == EDxDrmStatus.DX_ERROR_INVALID_FORMAT) {
			throw new DrmInvalidFormatException();
			
        } else if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(status);
        }

		// Only an exact value of 512 in the returned flags counts as valid rights.
		return flags[0] == 512L;
	}
	
	public boolean verifySecClockSet()
	{
		return g_isClockSet;
	}

	/**
	 * returns a debugging interface object for debugging purposes.
	 * 
	 * @return IDxDrmDlcDebug the debugging interface
	 */
	public IDxDrmDlcDebug getDebugInterface() {
		// The class implements IDxDrmDlcDebug itself, so the debug interface is this same object.
		printTraceString("getDebugInterface()");
		return this;
	}

}
