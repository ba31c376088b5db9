/*
 * Runs SOAPAnalyse over real SOAP replies fetched with HttpUtil.SOAPRequest from a loopback
 * HttpServer that is started once for the whole class. The handler reads the method element from
 * the request body and answers with canned XML for four known methods, wrapped in the usual
 * Response/Result elements. Any other method gets a SOAP fault with status 500. A shared volatile
 * flag makes the handler lower-case selected element names, which one test turns on and always
 * turns off again in a finally block.
 */
package cn.com.mivoria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import cn.com.ixsavo.entities.KeyWordEntity;
import cn.com.ixsavo.entities.ReCommendProject;
import cn.com.ixsavo.entities.VODReCommendSub;

/**
 * SOAPAnalyse on ThreeScreenManagerService replies fetched with HttpUtil.SOAPRequest (through the
 * ksoap2 replacement) from a loopback server answering each method element.
 */
public class SOAPAnalyseTest {
	/**
	 * Shared by every test, created in startServer and stopped in stopServer.
	 */
	private static HttpServer server;
	/**
	 * Built after start() so it carries the port the system chose.
	 */
	private static String url;
	/** Spells the property names in lower case. */
	private static volatile boolean lowerCase;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 asks the system for a free loopback port, so parallel runs do not collide.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/WebService/ThreeScreenManagerService.asmx", ex -> {
			String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Takes the first element under v:Body in the service namespace as the method name.
			// When nothing matches, method stays empty and the request falls through to the fault
			// branch.
			Matcher m = Pattern.compile("<v:Body><(\\w+) xmlns=\"http://203.0.113.18/WebService/\">(.*)</\\1>").matcher(req);
			String method = m.find() ? m.group(1) : "";
			String result;
			if (method.equals("GetAllActivityVodRecommendProject")) {
				// The second project has an empty VodList, so flattening must give only the two
				// items of the first project.
				result = "<VodReCommendProject><ID>65</ID><Title>热播</Title><VodList>"
						+ sub("1", "MV1", "Heart") + sub("2", "MV2", "Sea") + "</VodList></VodReCommendProject>"
						+ "<VodReCommendProject><ID>66</ID><Title>空</Title><VodList/></VodReCommendProject>";
			} else if (method.equals("GetAllActivityPerformanceRecommendProject")) {
				result = "<ReCommendProject><Title>Show</Title><Image>http://p/b.jpg</Image><LinkAddress>shop.example/a</LinkAddress></ReCommendProject>";
			} else if (method.equals("GetHotSearchVOD")) {
				result = "<HotKeyWord><Name>武侠</Name><Count>12</Count></HotKeyWord><HotKeyWord><Name>喜剧</Name><Count>9</Count></HotKeyWord>";
			} else if (method.equals("FindAssetPackageID")) {
				// Echoes the strAssetId request parameter inside the reply, e.g. EXT1 becomes
				// PKG-EXT1, which proves the parameter was sent.
				Matcher id = Pattern.compile("<strAssetId>(.*)</strAssetId>").matcher(req);
				result = "<AssetpackageID>PKG-" + (id.find() ? id.group(1) : "") + "</AssetpackageID>";
			} else {
				// A null result is the signal to send a SOAP fault instead of a Result element.
				result = null;
			}
			if (lowerCase && result != null) {
				// Lower-cases only the listed names in both opening and closing tags, e.g.
				// </Title> becomes </title>. ID, VodList and the wrapper elements keep their case.
				result = Pattern.compile("(</?)(Title|Image|LinkAddress|Name|Count|AssetpackageID)>").matcher(result)
						.replaceAll(n -> n.group(1) + n.group(2).toLowerCase() + ">");
			}
			String body = result == null
					? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown</faultstring></soap:Fault>"
					: "<" + method + "Response xmlns=\"http://203.0.113.18/WebService/\"><" + method + "Result>" + result
							+ "</" + method + "Result></" + method + "Response>";
			byte[] out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
					+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The status matches the body: 500 with a fault, 200 with a result. The length is the
			// exact byte count, so the UTF-8 Chinese text is measured correctly.
			ex.sendResponseHeaders(result == null ? 500 : 200, out.length);
			// Closing the body stream finishes the exchange, and the client would wait without it.
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/WebService/ThreeScreenManagerService.asmx";
	}

	private static String sub(String id, String vodId, String title) {
		// Every item names project 65, which the first test reads back through getProjectId.
		return "<VodReCommendSub><ID>" + id + "</ID><ProjectId>65</ProjectId><VodId>" + vodId + "</VodId><Title>" + title
				+ "</Title><ImageUrl>http://p/" + vodId + ".jpg</ImageUrl></VodReCommendSub>";
	}

	@AfterClass
	public static void stopServer() {
		// Zero delay stops the server at once without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void vodRecommendProjectsFlattenToTheirItems() throws Exception {
		List<VODReCommendSub> subs = SOAPAnalyse.vodsubanalyse(HttpUtil.SOAPRequest(url,
				"GetAllActivityVodRecommendProject", "http://203.0.113.18/WebService/GetAllActivityVodRecommendProject"));
		// Only two items come back: project 65 has two and project 66 adds none.
		assertEquals(2, subs.size());
		assertEquals("MV1", subs.get(0).getVodId());
		assertEquals("Sea", subs.get(1).getTitle());
		assertEquals("http://p/MV2.jpg", subs.get(1).getImageUrl());
		assertEquals("65", subs.get(1).getProjectId());
	}

	@Test
	public void bannerProjectsAndHotKeywords() throws Exception {
		List<ReCommendProject> banner = SOAPAnalyse.analyserecommedproject(HttpUtil.SOAPRequest(url,
				"GetAllActivityPerformanceRecommendProject", "customrecommend"));
		assertEquals(1, banner.size());
		assertEquals("Show", banner.get(0).getTitle());
		assertEquals("http://p/b.jpg", banner.get(0).getImage());
		assertEquals("shop.example/a", banner.get(0).getLinkAddress());
		List<KeyWordEntity> words = SOAPAnalyse.analysehotkeyword(HttpUtil.SOAPRequest(url, "GetHotSearchVOD", "hotrecommend"));
		assertEquals(2, words.size());
		assertEquals("武侠", words.get(0).getName());
		// Count is kept as the text "9", not as a number.
		assertEquals("9", words.get(1).getCount());
	}

	@Test
	public void propertyNamesMatchInAnyCase() throws Exception {
		// The handler thread reads this flag, which is why the field is volatile. The finally
		// block resets it so the other tests see the normal names.
		lowerCase = true;
		try {
			assertEquals("http://p/b.jpg", SOAPAnalyse.analyserecommedproject(HttpUtil.SOAPRequest(url,
					"GetAllActivityPerformanceRecommendProject", "customrecommend")).get(0).getImage());
			assertEquals("喜剧", SOAPAnalyse.analysehotkeyword(HttpUtil.SOAPRequest(url, "GetHotSearchVOD", "hotrecommend")).get(1).getName());
			// The fourth argument becomes the strAssetId parameter, which the server echoes back.
			assertEquals("PKG-EXT1", SOAPAnalyse.getassetpackageID(HttpUtil.SOAPRequest(url, "FindAssetPackageID", "findreplayid", "EXT1")));
		} finally {
			lowerCase = false;
		}
	}

	@Test
	public void packageIdOfAnAssetAndFaultsGiveNothing() throws Exception {
		assertEquals("PKG-EXT1", SOAPAnalyse.getassetpackageID(HttpUtil.SOAPRequest(url, "FindAssetPackageID", "findreplayid", "EXT1")));
		// A fault reply makes SOAPRequest give null instead of throwing.
		assertNull(HttpUtil.SOAPRequest(url, "NoSuchMethod", "none"));
		// A null reply parses to an empty list, so callers can pass a failed request straight
		// through.
		assertTrue(SOAPAnalyse.vodsubanalyse(null).isEmpty());
	}
}
