// Stand-in for the TV operator's back end (tokens, MDS auth, SSO, VOD/user/purchasing REST, search, listings, SOAP, licence server) on 127.0.0.1:18080.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackEnd {

	private static BackEnd instance;

	private final Store store;
	private final Auth auth;
	private final VodService vod;
	private final SoapServices soap;

	private BackEnd(Store store) {
		this.store = store;
		this.auth = new Auth(store);
		this.vod = new VodService(store, auth);
		this.soap = new SoapServices(store, auth, vod);
	}

	/**
	 * Where the running back end is registered for the whole JVM. Robolectric loads test code in several sandbox class
	 * loaders, so a static field alone would start a second server; the registry holds only JDK types.
	 */
	private static final String REGISTRY = "standin.BackEnd.recordPurchase";

	/** Starts the back end once per JVM on 127.0.0.1 (port from stubs/data/settings.properties, 18080). */
	public static void start() {
		synchronized (REGISTRY.intern()) { // interned: one lock for the JVM, whatever the class loader
			if (System.getProperties().get(REGISTRY) != null) {
				return;
			}
			try {
				Store store = new Store(Store.locate());
				BackEnd b = new BackEnd(store);
				new MiniHttp(Integer.parseInt(store.setting("port")), b::route);
				instance = b;
				BiConsumer<String, String> record = b::purchase;
				System.getProperties().put(REGISTRY, record);
			} catch (Exception e) {
				throw new IllegalStateException("stand-in back end could not start", e);
			}
		}
	}

	/** Billing: records that the user bought the asset now (the only way a priced film unlocks). */
	@SuppressWarnings("unchecked")
	public static void recordPurchase(String user, String assetId) {
		start();
		((BiConsumer<String, String>) System.getProperties().get(REGISTRY)).accept(user, assetId);
	}

	private void purchase(String user, String assetId) {
		synchronized (store) {
			store.purchases.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(assetId, Instant.now());
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in back end on http://127.0.0.1:" + instance.store.setting("port") + "/ (data " + instance.store.dir + ")");
		Thread.currentThread().join();
	}

	private MiniHttp.Response route(MiniHttp.Request req) throws Exception {
		String path = req.path;
		String[] p = path.split("/", 3); // "", first, rest
		String first = p.length > 1 ? p[1] : "";
		String rest = p.length > 2 ? p[2] : "";
		switch (first) {
		case "Token":
			return auth.anonymousToken(req);
		case "MDSAuthWS":
			return auth.mdsAuth(req);
		case "LicenseServerProxy":
			return SoapServices.licence();
		case "MdsVodWS":
		case "MdsSearchWS":
		case "MdsListingsWS":
			return vod.handle(req, first, rest);
		case "WebService":
			return "POST".equals(req.method) ? soap.threeScreen(req) : MiniHttp.Response.text(405, "POST only");
		case "SSOService":
			return "POST".equals(req.method) ? soap.sso(req) : MiniHttp.Response.text(405, "POST only");
		case "Redirector":
			return vod.redirector(rest);
		case "Media":
		case "Live":
			if (rest.endsWith(".isml/Manifest")) {
				return vod.manifest(first, rest.substring(0, rest.length() - ".isml/Manifest".length()));
			}
			return MiniHttp.Response.text(404, "not found");
		case "Posters":
			return poster(rest);
		case "MdsRequest.ashx":
			return MiniHttp.Response.text(200, "opertype=" + req.param("opertype"));
		default:
			return MiniHttp.Response.text(404, "not found");
		}
	}

	/** A plain one-colour 8x12 PNG placeholder, its colour taken from the name. */
	private static MiniHttp.Response poster(String name) throws Exception {
		int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f);
		int w = 8, h = 12;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		MiniHttp.Response r = new MiniHttp.Response(200).header("Content-Type", "image/png");
		r.body = png.toByteArray();
		return r;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
