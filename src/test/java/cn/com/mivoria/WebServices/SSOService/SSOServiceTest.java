/*
 * Calls SSOService against the back end started by BackEnd.start() and checks each return value.
 * Success gives a URL-encoded token string and a list of accounts. A refusal gives a string
 * beginning "error=" or an empty string. An address with no service makes every call return an
 * empty string, an empty status code or null instead of throwing.
 */
package cn.com.mivoria.WebServices.SSOService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.ixsavo.entities.SSOToken;

/** The SSO client's reply conventions, against the stand-in back end its ssourl setting points at. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class SSOServiceTest {

	/**
	 * Runs once before both tests; the second test points elsewhere and does not use it.
	 */
	@BeforeClass
	public static void startBackEnd() {
		standin.BackEnd.start();
	}

	@Test
	public void loginGivesEncodedTokenAndAccountsOrTheRefusal() throws Exception {
		SSOService sso = new SSOService();
		// The LoginUser reply is URL-encoded, so it is decoded before SSOToken parses it.
		SSOToken token = new SSOToken(URLDecoder.decode(sso.LoginUser("zhangwei", "123456", null), "UTF-8"));
		assertEquals("A1001", token.getAccountExternalId());
		assertEquals("zhangwei", token.getSsoIdentity());
		VectorTvUserInfo accounts = sso.GetAccountList("zhangwei", "");
		assertEquals(2, accounts.getPropertyCount());
		TvUserInfo first = accounts.get(0);
		assertEquals("A1001", first.accountId);
		// A parsed account holds the same value in accountId and accountIdk__BackingField.
		assertEquals(first.accountIdk__BackingField, first.accountId);
		assertEquals("13800000001", first.accountNum);
		assertTrue(first.smCodek__BackingField.contains("e"));
		// A wrong password raises no exception; the reply string begins with "error=".
		assertTrue(sso.LoginUser("zhangwei", "wrong", null).startsWith("error="));
		assertEquals("", sso.CutoverValidate("zhangwei", "wrong", "8001234567"));
		RequestResult found = sso.FindPassword("zhangwei", "13800000001");
		assertEquals("000000", found.statusCodek__BackingField);
	}

	@Test
	public void unreachableServiceGivesFailureValuesWithoutThrowing() {
		SSOService sso = new SSOService();
		sso.url = "http://127.0.0.1:9/SSOService/SSOService.svc";
		assertEquals("", sso.LoginUser("zhangwei", "123456", null));
		assertNull(sso.GetAccountList("zhangwei", ""));
		// ModifyPassword still returns a result object rather than null, with an empty status
		// code.
		assertEquals("", sso.ModifyPassword("zhangwei", "a", "b", null).statusCodek__BackingField);
		assertEquals("", sso.RegisterUser("u", "p", "1", "2", "n", "a"));
	}
}
