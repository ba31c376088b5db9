/*
 * Starts the DRM client through DxDrmDlc under Robolectric and checks what that start leaves
 * behind: the config file it writes, one shared client, and a licence challenge taken through
 * refused and accepted server replies. setUp clears DxDrmDlc's static state by reflection before
 * every test. So neither test sees the client the other made, and the licence test starts its own
 * client with no log config.
 */
package com.brivolor.drmdlc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brivolor.drmdlc.api.exceptions.DrmBadChallengeTypeException;
import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DrmClientStartupTest {
	/**
	 * A WRMHEADER that carries a KID, which a licence challenge needs; the last check strips the
	 * KID element to reach the failure path.
	 */
	private static final String HEADER = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>/sQAq0groEeC/mAVDfm6zQ==</KID><CHECKSUM>ctxGagcjOqU=</CHECKSUM><LA_URL>http://127.0.0.1:18080/LicenseServerProxy/rightsmanager.asmx</LA_URL></DATA></WRMHEADER>";
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// DxDrmDlc keeps its instance and init flag in statics; each test starts a fresh process.
		for (String name : new String[] { "g_dxDrmDlc", "bInitialized", "mLogConfig" }) {
			Field f = DxDrmDlc.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("bInitialized") ? (Object) false : null);
		}
	}

	/** MainActivityGroup.personalization(): getDxDrmDlc(this, new DxLogConfig(Info, 8)). */
	@Test
	public void compatibilityCheckStartsClientAndWritesConfig() throws Exception {
		IDxDrmDlc dlc = DxDrmDlc.getDxDrmDlc(context, new DxLogConfig(DxLogConfig.LogLevel.Info, 8));
		assertNotNull(dlc);
		File config = new File(context.getDir("DxDrm", Context.MODE_PRIVATE), "DxDrmConfig.txt");
		String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
		// DebugLevel and DisabledModules each appear twice. DxDrmClient keeps the last value read
		// for a key, so the client runs with DebugLevel 30 and DisabledModules 0.
		assertTrue(text, text.startsWith("DisabledModules = 10\nDebugLevel = 40\n"));
		assertTrue(text, text.endsWith("EnableLaunchBrowser = False\nClearPlayReadyStoreAutomatically = False\n"
				+ "LogcatLogs = True\nDebugLevel = 30\nDisabledModules = 0\n"));
		// HttpUtil's later calls pass a null log config and get the same client.
		assertSame(dlc, DxDrmDlc.getDxDrmDlc(context, null));
	}

	@Test
	public void licenseChallengeFromWrmHeader() throws Exception {
		IDxDrmDlc dlc = DxDrmDlc.getDxDrmDlc(context, null);
		IDxChallenge chal = dlc.generateLicenseChallengeFromDrmHeader(HEADER);
		String text = chal.getChallenge();
		assertTrue(text, text.contains("<ContentHeader>" + HEADER + "</ContentHeader>"));

		// refused: a SOAP fault, a reply that is not XML, a reply to another kind of challenge
		String fault = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>no rights</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		// Each refused reply must raise the exception for its kind. The SOAP fault and the non-XML
		// text give a general failure. The PersonalizeResponse gives a bad challenge type, since
		// this challenge waits for a licence reply. fail() throws an AssertionError, which neither
		// catch takes, so an accepted reply fails the test.
		for (String reply : new String[] { fault, "license", "<Envelope><Body><PersonalizeResponse/></Body></Envelope>" }) {
			try {
				chal.processServerResponse(reply);
				fail("accepted " + reply);
			} catch (DrmGeneralFailureException e) {
				assertTrue(reply, !reply.contains("Personalize"));
			} catch (DrmBadChallengeTypeException e) {
				assertTrue(reply, reply.contains("Personalize"));
			}
		}

		// accepted: a licence response that answers this challenge's nonce
		Matcher m = Pattern.compile("<LicenseNonce>(.*?)</LicenseNonce>").matcher(text);
		assertTrue(m.find());
		String answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><AcquireLicenseResponse>"
				+ "<AcquireLicenseResult><Response><LicenseResponse><Licenses><License>WE1SAAAAAAM=</License></Licenses>"
				+ "<LicenseNonce>%s</LicenseNonce></LicenseResponse></Response></AcquireLicenseResult></AcquireLicenseResponse></soap:Body></soap:Envelope>";
		try {
			// Well-formed but not this challenge's nonce, so it must be refused as the answer to
			// another challenge.
			chal.processServerResponse(String.format(answer, "AAAAAAAAAAAAAAAAAAAAAA=="));
			fail("accepted the answer to another challenge");
		} catch (DrmGeneralFailureException e) {
		}
		// The same response carrying the right nonce must return normally.
		chal.processServerResponse(String.format(answer, m.group(1)));

		// a header without a KID gives no challenge
		try {
			// A greedy .* is enough here because HEADER holds a single KID element.
			dlc.generateLicenseChallengeFromDrmHeader(HEADER.replaceAll("<KID>.*</KID>", ""));
			fail();
		} catch (DrmGeneralFailureException e) {
			assertEquals(true, e.getMessage().startsWith("failed to generate challenge for DRM header"));
		}
	}
}
