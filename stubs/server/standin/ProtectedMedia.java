// Stand-in for a PlayReady-protected Smooth Streaming origin: serves a manifest carrying a ProtectionHeader (WRMHEADER) on a free loopback port.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class ProtectedMedia {
	private static HttpServer server;

	/** Starts the origin once per JVM and returns the URL of a protected VOD manifest. */
	public static synchronized String manifestUrl() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/Media/", ex -> {
				byte[] body = manifest().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/Media/Protected.isml/Manifest";
	}

	/** A PlayReady object (one rights-management record: the UTF-16LE WRMHEADER), Base64, inside the manifest. */
	private static String manifest() {
		byte[] xml = ("<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA>"
				+ "<PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>q0xxPr2dbEe3oM2ZVl8H6A==</KID>"
				+ "<LA_URL>http://127.0.0.1:18080/LicenseServerProxy/rightsmanager.asmx</LA_URL></DATA></WRMHEADER>")
				.getBytes(StandardCharsets.UTF_16LE);
		ByteBuffer pro = ByteBuffer.allocate(10 + xml.length).order(ByteOrder.LITTLE_ENDIAN);
		pro.putInt(10 + xml.length).putShort((short) 1).putShort((short) 1).putShort((short) xml.length).put(xml);
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\""
				+ " TimeScale=\"10000000\" Duration=\"60000000000\"><Protection><ProtectionHeader"
				+ " SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">" + Base64.getEncoder().encodeToString(pro.array())
				+ "</ProtectionHeader></Protection><StreamIndex Type=\"video\" Name=\"video\" Chunks=\"0\" QualityLevels=\"1\""
				+ " Url=\"QualityLevels({bitrate})/Fragments(video={start time})\"><QualityLevel Index=\"0\" Bitrate=\"1500000\""
				+ " FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\" CodecPrivateData=\"\"/></StreamIndex></SmoothStreamingMedia>";
	}
}
