// Stand-in for the operator's sign-in side: anonymous token service, MDS auth (personal tokens) and the SSO user directory.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.com.ixsavo.pair.HashHelper;

final class Auth {

	/** Who a token stands for: one user (personal token) or the household at an address (anonymous token). */
	static final class Principal {
		String user; // null for the anonymous token
		String account;
		String address;
		final List<String> household = new ArrayList<>();

		/** Key for favourites and bookmarks. */
		String slot() {
			return user != null ? user : "anonymous@" + address;
		}

		/** Users whose purchases count for this caller. */
		List<String> buyers() {
			List<String> out = new ArrayList<>();
			if (user != null) {
				out.add(user);
			} else {
				out.addAll(household);
			}
			return out;
		}
	}

	static final String NOT_PROVISIONED = "16384";

	private final Store store;
	private final byte[] key;

	Auth(Store store) {
		this.store = store;
		this.key = store.setting("tokenKey").getBytes(StandardCharsets.UTF_8);
	}

	// ---- tokens: hex(payload) + hex(mac) ----

	String issue(String payload) {
		HexFormat hex = HexFormat.of();
		return hex.formatHex(payload.getBytes(StandardCharsets.UTF_8)) + hex.formatHex(mac(payload));
	}

	private byte[] mac(String payload) {
		try {
			Mac m = Mac.getInstance("HmacSHA256");
			m.init(new SecretKeySpec(key, "HmacSHA256"));
			byte[] full = m.doFinal(payload.getBytes(StandardCharsets.UTF_8));
			return java.util.Arrays.copyOf(full, 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The caller of a token, or null for a missing, forged or unknown one. */
	Principal principal(String token) {
		if (token == null || token.length() <= 16 || token.length() % 2 != 0) {
			return null;
		}
		String payload;
		try {
			payload = new String(HexFormat.of().parseHex(token.substring(0, token.length() - 16)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (!issue(payload).equals(token)) {
			return null;
		}
		String[] f = payload.split("\\|", -1);
		Principal p = new Principal();
		if ("A".equals(f[0]) && f.length >= 2) {
			p.address = f[1];
			synchronized (store) {
				for (Store.User u : store.users.values()) {
					if (p.address.equals(u.cgwIp)) {
						p.household.add(u.name);
					}
				}
			}
			return p;
		}
		if ("U".equals(f[0]) && f.length >= 3) {
			synchronized (store) {
				Store.User u = store.users.get(f[1]);
				if (u == null) {
					return null;
				}
				p.user = u.name;
				p.account = f[2];
				p.address = u.cgwIp;
			}
			return p;
		}
		return null;
	}

	// ---- A: anonymous token ----

	MiniHttp.Response anonymousToken(MiniHttp.Request req) {
		String orig = req.param("origUrl");
		String sig = req.param("x-mstv-host-signature");
		Matcher m = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})").matcher(orig == null ? "" : orig);
		if (!m.find() || sig == null || !sig.equalsIgnoreCase(HashHelper.GenerateHash(HashHelper.StringToAscii(m.group(0))).toString(16))) {
			return MiniHttp.Response.text(403, "bad host signature");
		}
		String token = issue("A|" + req.remoteAddress + "|" + System.currentTimeMillis());
		return MiniHttp.Response.text(301, "")
				.header("Location", orig)
				.header("Set-Cookie", "x-mstv-mds-token-http=" + token + "; path=/");
	}

	// ---- B: MDS auth ----

	static Map<String, String> identityFields(String identity) {
		Map<String, String> f = new LinkedHashMap<>();
		for (String part : identity.split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				f.put(part.substring(0, eq), part.substring(eq + 1));
			}
		}
		return f;
	}

	MiniHttp.Response mdsAuth(MiniHttp.Request req) {
		if (!"POST".equals(req.method)) {
			return MiniHttp.Response.text(405, "POST only");
		}
		String identity = req.header("x-mstv-sso-identity");
		String sig = req.header("x-mstv-sso-identity-signature");
		if (identity == null || sig == null || !sig.equalsIgnoreCase(HashHelper.gethashcode(identity))) {
			return MiniHttp.Response.text(403, "bad identity signature");
		}
		Map<String, String> f = identityFields(identity);
		String userName = f.get("SsoIdentity");
		String accountId = f.get("AccountExternalId");
		String op = f.getOrDefault("ProvisionUrl", "");
		int at = op.lastIndexOf("opertype=");
		op = at < 0 ? "none" : op.substring(at + "opertype=".length());
		MiniHttp.Response resp = MiniHttp.Response.text(200, "");
		synchronized (store) {
			if (userName == null || !store.users.containsKey(userName)) {
				return MiniHttp.Response.text(403, "unknown identity");
			}
			Store.Account account = null;
			for (Store.Account a : store.accountsOf(userName)) {
				if (a.id.equals(accountId)) {
					account = a;
				}
			}
			if (account == null) {
				return resp.header("x-mstv-mds-error", NOT_PROVISIONED);
			}
			if (op.startsWith("register")) {
				account.provisioned = true;
			} else if (op.startsWith("cutover")) {
				for (Store.Account a : store.accountsOf(userName)) {
					a.provisioned = a == account;
				}
			} else if (!account.provisioned) {
				return resp.header("x-mstv-mds-error", NOT_PROVISIONED);
			}
			String token = issue("U|" + userName + "|" + account.id + "|" + System.currentTimeMillis());
			return resp.header("x-mstv-mds-token-http", URLEncoder.encode(token, StandardCharsets.UTF_8));
		}
	}

	// ---- F: SSO user directory (called by the SOAP layer; the caller holds the store lock) ----

	boolean passwordMatches(Store.User u, String sent) {
		if (sent == null) {
			return false;
		}
		return sent.equals(u.password) || sent.equals(encode(u.password));
	}

	/** The app's own password encoding when it is on the classpath, else the password as is. */
	static String encode(String plain) {
		try {
			Class<?> c = Class.forName("cn.com.mivoria.util.CryptoTools");
			Object tools = c.getDeclaredConstructor().newInstance();
			return String.valueOf(c.getMethod("encode", String.class).invoke(tools, plain));
		} catch (Throwable t) {
			return java.util.Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The identity string the SSO service hands out, in SSOToken's field order. */
	String ssoToken(Store.User u, Store.Account a) {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone(store.zone));
		String expires = f.format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
		return "CGWIPAddress=" + u.cgwIp + ",UserName=" + u.name + ",PhoneNumber=" + u.phone + ",IsMaster=true"
				+ ",PCON=" + (a == null ? "" : a.num) + ",AccountExternalId=" + (a == null ? "" : a.id)
				+ ",BranchId=" + store.setting("branchId") + ",Expires=" + expires + ",SsoIdentity=" + u.name + ",ProvisionUrl=";
	}

	String loginUser(String name, String pwd) {
		Store.User u = store.users.get(name);
		if (u == null || !passwordMatches(u, pwd)) {
			return "error=用户名或密码错误";
		}
		List<Store.Account> accounts = store.accountsOf(name);
		return URLEncoder.encode(ssoToken(u, accounts.isEmpty() ? null : accounts.get(0)), StandardCharsets.UTF_8);
	}

	List<Store.Account> accountList(String name, String accountNumber) {
		if (!store.users.containsKey(name)) {
			return new ArrayList<>();
		}
		if (accountNumber != null && !accountNumber.isEmpty()) {
			for (Store.Account a : store.accounts) {
				if (a.owner == null && a.num.equals(accountNumber)) {
					a.owner = name; // binds a free account ("添加其他授权")
				}
			}
		}
		return store.accountsOf(name);
	}

	String cutoverValidate(String name, String pwd, String accountNum) {
		Store.User u = store.users.get(name);
		if (u == null || !passwordMatches(u, pwd)) {
			return "";
		}
		for (Store.Account a : store.accountsOf(name)) {
			if (a.num.equals(accountNum)) {
				return ssoToken(u, a);
			}
		}
		return "";
	}

	String registerUser(String name, String pwd, String phone, String idcard, String realName, String address) {
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty() || phone == null || phone.isEmpty()) {
			return "error=用户名、密码和电话号码不能为空";
		}
		if (store.users.containsKey(name)) {
			return "error=用户名已存在";
		}
		String[] customer = null;
		for (String[] c : store.customers) {
			if (c[0].equals(phone) && c[1].equals(idcard)) {
				customer = c;
			}
		}
		if (customer == null && (realName == null || realName.isEmpty() || address == null || address.isEmpty())) {
			return "error=无客户资料";
		}
		if (customer == null) {
			customer = new String[] { phone, idcard, realName, address };
			store.customers.add(customer);
		}
		Store.User u = new Store.User();
		u.name = name;
		u.password = pwd;
		u.phone = phone;
		u.idcard = idcard;
		u.realName = customer[2];
		u.address = customer[3];
		u.cgwIp = "127.0.0.1";
		store.users.put(name, u);
		Store.Account a = new Store.Account();
		int n = store.accounts.size() + 1;
		a.owner = name;
		a.id = "A" + (4000 + n);
		a.num = phone;
		a.guid = java.util.UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
		a.runCode = "R04";
		a.smCode = "e3s" + n;
		a.provisioned = false;
		store.accounts.add(a);
		return URLEncoder.encode(ssoToken(u, a), StandardCharsets.UTF_8);
	}

	/** {status, message} */
	String[] modifyPassword(String name, String oldPwd, String newPwd) {
		Store.User u = store.users.get(name);
		if (u == null) {
			return new String[] { "100001", "用户不存在" };
		}
		if (!passwordMatches(u, oldPwd)) {
			return new String[] { "100002", "原密码错误" };
		}
		if (newPwd == null || newPwd.isEmpty()) {
			return new String[] { "100003", "新密码不能为空" };
		}
		u.password = newPwd;
		return new String[] { "000000", "密码修改成功" };
	}

	String[] findPassword(String name, String phone) {
		Store.User u = store.users.get(name);
		if (u == null || !u.phone.equals(phone)) {
			return new String[] { "100001", "用户名与手机号码不匹配" };
		}
		return new String[] { "000000", "密码已通过短信发送至" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) };
	}
}
