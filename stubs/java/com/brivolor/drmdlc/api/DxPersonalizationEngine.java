// Stand-in for the DRM SDK's native personalization engine: posts a personalization challenge and stores the certificate it gets back.
package com.brivolor.drmdlc.api;

import com.brivolor.drmdlc.api.exceptions.DrmBadChallengeTypeException;
import com.brivolor.drmdlc.api.exceptions.DrmCommunicationFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmHttpAuthenticationRequired;
import com.brivolor.drmdlc.api.exceptions.DrmServerSoapErrorException;

public class DxPersonalizationEngine {
	private final String stub;
	private final String sessionId;
	private final String serverUrl;
	private final int timeoutSec;

	public DxPersonalizationEngine(String stub, String sessionId, String serverUrl, int timeoutSec) {
		this.stub = stub;
		this.sessionId = sessionId;
		this.serverUrl = serverUrl;
		this.timeoutSec = timeoutSec;
	}

	public void start() throws DrmGeneralFailureException, DrmCommunicationFailureException {
		DxChallenge challenge = new DxChallenge(DxDrmCoreJNI.DxChallengeController_generatePersonalizationChallenge(stub, sessionId), true);
		try {
			challenge.processServerResponse(DrmImportEngine.post(serverUrl, challenge.getChallenge(), null, null, timeoutSec));
		} catch (DrmHttpAuthenticationRequired e) {
			throw new DrmCommunicationFailureException(e.getMessage());
		} catch (DrmServerSoapErrorException e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, e.getMessage());
		} catch (DrmBadChallengeTypeException e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE, e.getMessage());
		}
	}
}
