// Stand-in for the operator's web front ends: a small HTTP/1.1 server on plain sockets that keeps header names exactly as written.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One connection per request (the reply carries Connection: close). */
final class MiniHttp {

	interface Handler {
		Response handle(Request request) throws Exception;
	}

	static final class Request {
		String method;
		String path;
		String rawQuery = "";
		final Map<String, String> query = new LinkedHashMap<>();
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];
		String remoteAddress;
		/** The address the request came in on (the set-top box signs with it). */
		byte[] localAddress;

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		String param(String name) {
			return query.get(name);
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static final class Response {
		final int status;
		final List<String[]> headers = new ArrayList<>();
		byte[] body = new byte[0];

		Response(int status) {
			this.status = status;
		}

		static Response xml(int status, String xml) {
			Response r = new Response(status);
			r.header("Content-Type", "text/xml; charset=utf-8");
			r.body = xml.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Response text(int status, String text) {
			Response r = new Response(status);
			r.header("Content-Type", "text/plain; charset=utf-8");
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		/** The name is sent exactly as given (the app matches some names case-sensitively). */
		Response header(String name, String value) {
			headers.add(new String[] { name, value });
			return this;
		}
	}

	private final ServerSocket server;
	private final Handler handler;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-http");
		t.setDaemon(true);
		return t;
	});

	MiniHttp(int port, Handler handler) throws IOException {
		this.handler = handler;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
		Thread accept = new Thread(this::acceptLoop, "standin-accept-" + port);
		accept.setDaemon(true);
		accept.start();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				pool.execute(() -> serve(s));
			} catch (IOException e) {
				if (server.isClosed()) {
					return;
				}
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			Request req = read(in, out);
			if (req == null) {
				return;
			}
			req.remoteAddress = socket.getInetAddress().getHostAddress();
			req.localAddress = socket.getLocalAddress().getAddress();
			Response resp;
			try {
				resp = handler.handle(req);
			} catch (Exception e) {
				e.printStackTrace();
				resp = Response.text(500, "error: " + e);
			}
			write(out, req, resp);
		} catch (IOException ignored) {
			// the client went away
		}
	}

	private static Request read(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int state = 0;
		while (state < 4) {
			int b = in.read();
			if (b < 0) {
				return null;
			}
			head.write(b);
			if ((b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3))) {
				state++;
			} else {
				state = b == '\r' ? 1 : 0;
			}
		}
		String[] lines = new String(head.toByteArray(), StandardCharsets.UTF_8).split("\r\n");
		String[] first = lines[0].split(" ");
		if (first.length < 2) {
			return null;
		}
		Request req = new Request();
		// The method is upper-cased, so a request line starting with "get" is served as GET.
		// HTTP/1.1 method names are case-sensitive, so a standard server would not treat the two
		// as the same method.
		req.method = first[0].toUpperCase(Locale.ROOT);
		String target = first[1];
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		req.path = decode(q < 0 ? target : target.substring(0, q), false);
		if (q >= 0) {
			req.rawQuery = target.substring(q + 1);
			for (String pair : req.rawQuery.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
				req.query.putIfAbsent(k, v);
			}
		}
		for (int i = 1; i < lines.length; i++) {
			int c = lines[i].indexOf(':');
			if (c > 0) {
				// When a header arrives on several lines, only its last value is kept. HTTP allows
				// such repeated lines to be joined with commas into one list value.
				req.headers.put(lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT), lines[i].substring(c + 1).trim());
			}
		}
		if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		String length = req.header("Content-Length");
		// Content-Length is checked before Transfer-Encoding, so a request that carries both is
		// read by its length. HTTP/1.1 gives chunked precedence over Content-Length in that case.
		if (length != null) {
			req.body = in.readNBytes(Integer.parseInt(length.trim()));
		} else if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true) {
				String size = readLine(in).trim();
				int semi = size.indexOf(';');
				int n = Integer.parseInt(semi < 0 ? size : size.substring(0, semi), 16);
				if (n == 0) {
					while (!readLine(in).isEmpty()) {
						// trailers
					}
					break;
				}
				body.write(in.readNBytes(n));
				readLine(in);
			}
			req.body = body.toByteArray();
		}
		return req;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/** Percent-decoding as UTF-8; raw non-ASCII text passes through. */
	static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] raw = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < raw.length; i++) {
			byte b = raw[i];
			if (b == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
				bytes.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
				i += 2;
			} else if (b == '+' && plusIsSpace) {
				bytes.write(' ');
			} else {
				bytes.write(b);
			}
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static int hex(byte b) {
		return Character.digit((char) b, 16);
	}

	private static void write(OutputStream out, Request req, Response resp) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(resp.status).append(' ').append(reason(resp.status)).append("\r\n");
		for (String[] h : resp.headers) {
			sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		// lower case: the app reads the companion reply's length under "content-length" from a case-sensitive map
		sb.append("content-length: ").append(resp.body.length).append("\r\n");
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		if (!"HEAD".equals(req.method)) {
			out.write(resp.body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 204: return "No Content";
		case 301: return "Moved Permanently";
		case 302: return "Found";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 402: return "Payment Required";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		case 450: return "Blocked";
		case 500: return "Internal Server Error";
		default: return "Status";
		}
	}
}
