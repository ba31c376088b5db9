// Stand-in for the operator's SOAP 1.1 (.NET) services: ThreeScreenManagerService (recommendations, hot search, package ids) and the SSO service.
package standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SoapServices {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String THREE_SCREEN_NS = "http://203.0.113.18/WebService/";

	private final Store store;
	private final Auth auth;
	private final VodService vod;

	SoapServices(Store store, Auth auth, VodService vod) {
		this.store = store;
		this.auth = auth;
		this.vod = vod;
	}

	/** The method element of the Body and its parameters in document order (null for xsi:nil). */
	private static final class Call {
		String method, ns;
		final List<String> args = new ArrayList<>();

		String arg(int i) {
			return i < args.size() ? args.get(i) : null;
		}
	}

	private static Call parse(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element bodyEl = null;
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Body".equals(local(n))) {
				bodyEl = (Element) n;
			}
		}
		Element method = bodyEl == null ? null : firstElement(bodyEl);
		if (method == null) {
			return null;
		}
		Call c = new Call();
		c.method = local(method);
		c.ns = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
				c.args.add(nil ? null : e.getTextContent());
			}
		}
		return c;
	}

	private static String local(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst("^.*:", "");
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static MiniHttp.Response envelope(Call c, String resultInner) {
		String ns = c.ns.isEmpty() ? "http://tempuri.org/" : c.ns;
		String result = resultInner == null || resultInner.isEmpty() ? "<" + c.method + "Result/>"
				: "<" + c.method + "Result>" + resultInner + "</" + c.method + "Result>";
		return MiniHttp.Response.xml(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><"
				+ c.method + "Response xmlns=\"" + VodService.esc(ns) + "\">" + result + "</" + c.method + "Response></soap:Body></soap:Envelope>");
	}

	static MiniHttp.Response fault(int status, String code, String text) {
		return MiniHttp.Response.xml(status, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault><faultcode>soap:"
				+ code + "</faultcode><faultstring>" + VodService.esc(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + VodService.esc(text) + "</" + name + ">";
	}

	// ---- ThreeScreenManagerService ----

	MiniHttp.Response threeScreen(MiniHttp.Request req) throws Exception {
		Call c = req.body.length == 0 ? null : parse(req.body);
		if (c == null) {
			return fault(500, "Client", "no SOAP body");
		}
		StringBuilder sb = new StringBuilder();
		synchronized (store) {
			switch (c.method) {
			case "GetAllActivityVodRecommendProject":
				for (String[] p : store.recommend) {
					sb.append("<VodRecommendProject>").append(el("ProjectId", p[0])).append(el("ProjectName", p[1])).append("<VodList>");
					int n = 0;
					for (String id : p[2].split(",")) {
						Store.Asset a = store.asset(id);
						if (a != null) {
							n++;
							sb.append("<VodRecommend>").append(el("ID", p[0] + "-" + n)).append(el("ProjectId", p[0])).append(el("VodId", a.id))
									.append(el("Title", a.title)).append(el("ImageUrl", vod.posterUri(a.id))).append("</VodRecommend>");
						}
					}
					sb.append("</VodList></VodRecommendProject>");
				}
				return envelope(c, sb.toString());
			case "GetAllActivityPerformanceRecommendProject":
				for (String[] p : store.performance) {
					String image = p[1].startsWith("/") ? store.setting("mediaBase") + p[1] : p[1];
					sb.append("<PerformanceRecommendProject>").append(el("Title", p[0])).append(el("Image", image))
							.append(el("LinkAddress", p[2])).append("</PerformanceRecommendProject>");
				}
				return envelope(c, sb.toString());
			case "GetHotSearchVOD":
				List<Map.Entry<String, Integer>> words = new ArrayList<>(store.hotwords.entrySet());
				words.sort((x, y) -> y.getValue() - x.getValue());
				for (Map.Entry<String, Integer> w : words) {
					sb.append("<HotKeyWord>").append(el("Name", w.getKey())).append(el("Count", "" + w.getValue())).append("</HotKeyWord>");
				}
				return envelope(c, sb.toString());
			case "AddSearchCount": {
				String word = c.arg(0) == null ? "" : c.arg(0).trim();
				if (!word.isEmpty()) {
					store.hotwords.merge(word, 1, Integer::sum);
				}
				return envelope(c, VodService.esc("" + !word.isEmpty()));
			}
			case "FindAssetPackageID": {
				String id = c.arg(0) == null ? "" : c.arg(0).trim();
				Store.Asset a = store.asset(id.substring(id.lastIndexOf('/') + 1));
				return envelope(c, a == null ? "" : el("AssetpackageID", a.pkg));
			}
			default:
				return fault(500, "Client", "unknown method " + c.method);
			}
		}
	}

	// ---- SSO service ----

	private static String backing(String name, String value) {
		return el("_x003C_" + name + "_x003E_k__BackingField", value == null ? "" : value);
	}

	private static String requestResult(String[] statusAndMessage) {
		return backing("Message", statusAndMessage[1]) + backing("StatusCode", statusAndMessage[0]);
	}

	MiniHttp.Response sso(MiniHttp.Request req) throws Exception {
		Call c = req.body.length == 0 ? null : parse(req.body);
		if (c == null) {
			return fault(500, "Client", "no SOAP body");
		}
		synchronized (store) {
			switch (c.method) {
			case "LoginUser":
				return envelope(c, VodService.esc(auth.loginUser(c.arg(0), c.arg(1))));
			case "GetAccountList": {
				StringBuilder sb = new StringBuilder();
				for (Store.Account a : auth.accountList(c.arg(0), c.arg(1))) {
					sb.append("<TvUserInfo>").append(backing("AccountId", a.id)).append(backing("AccountNum", a.num))
							.append(backing("Guid", a.guid)).append(backing("RunCode", a.runCode)).append(backing("SmCode", a.smCode))
							.append("</TvUserInfo>");
				}
				return envelope(c, sb.toString());
			}
			case "CutoverValidate":
				return envelope(c, VodService.esc(auth.cutoverValidate(c.arg(0), c.arg(1), c.arg(2))));
			case "RegisterUser":
				return envelope(c, VodService.esc(auth.registerUser(c.arg(0), c.arg(1), c.arg(2), c.arg(3), c.arg(4), c.arg(5))));
			case "ModifyPassword":
				return envelope(c, requestResult(auth.modifyPassword(c.arg(0), c.arg(1), c.arg(2))));
			case "FindPassword":
				return envelope(c, requestResult(auth.findPassword(c.arg(0), c.arg(1))));
			default:
				return fault(500, "Client", "unknown method " + c.method);
			}
		}
	}

	/** The DRM licence server stand-in: every request is refused. */
	static MiniHttp.Response licence() {
		return fault(500, "Server", "License request refused: no rights for this content");
	}
}
