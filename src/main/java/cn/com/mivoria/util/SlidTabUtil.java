/*
 * Builds tab indicator views for a `TabWidget`, and exchanges signed, encoded commands with a
 * companion device over HTTP and raw sockets. Every HTTP call follows the same path. A
 * `CompanionShared` codec is built from the device cid and key, and a `Command` is encoded to
 * ints. `createhashcode` signs it, advancing the shared static `Sequence`. The ints are POSTed as
 * bytes to `/companion`, with the hash and cid in the query. On a 200 response exactly
 * content-length bytes are read with `readbody` and decoded. Pairing uses a fixed cid and a
 * doubled pair key, and `analyzepairxml` extracts the cid, key and seq that later requests take
 * from `CompanionDevice`.
 */
package cn.com.mivoria.util;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.ixsavo.entities.Command;
import cn.com.ixsavo.entities.CompaionId;
import cn.com.ixsavo.entities.CompaionKey;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.pair.CompanionShared;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SlidTabUtil {
 
	/**
	 * Process-wide counter fed into every signature; it starts at 0 and each `createhashcode` call
	 * adds 100 before signing, so successive signatures use 100, 200, 300 and so on.
	 */
	public static int Sequence;
	
	/**
	 * Inflates with `attachToRoot` false so the caller can hand the view to the tab host; the
	 * widget's gravity is reset to `CENTER` on every call.
	 */
	public static View createtabStringView(int str_id,TabWidget widget,int layoutid,LayoutInflater inflater,int tabviewid){
		RelativeLayout relative = (RelativeLayout) inflater.inflate(layoutid, widget, false);
		widget.setGravity(Gravity.CENTER);
		TextView titleview = (TextView) relative.findViewById(tabviewid);
		titleview.setText(str_id);
		return relative;
	}
	
	public static View createtabStringView(String title,TabWidget widget,int layoutid,LayoutInflater inflater,int tabviewid){
		RelativeLayout relative = (RelativeLayout) inflater.inflate(layoutid, widget, false);
		widget.setGravity(Gravity.CENTER);
		TextView titleview = (TextView) relative.findViewById(tabviewid);
		titleview.setText(title);
		return relative;
	}
	
	/**
	 * Uses the fixed `phone_image_tab` layout and its `naviTab` image view instead of
	 * caller-supplied ids.
	 */
	public static View createtabView(int image_id,TabWidget widget,LayoutInflater inflater){
		RelativeLayout relative = (RelativeLayout) inflater.inflate(R.layout.phone_image_tab, widget, false);
		widget.setGravity(Gravity.CENTER);
		ImageView imageview = (ImageView) relative.findViewById(R.id.naviTab);
		imageview.setImageResource(image_id);
		return relative;
	}
	
	public static String createhashcode(CompanionShared companionshared,CompaionKey key,CompaionId cid,String ip,int length){
		Sequence = Sequence+100;
		String[] octets = ip.split("[.]");
		int[] hostAddress = new int[4];
		for (int i = 0; i < hostAddress.length; i++) {
			hostAddress[i] = Integer.parseInt(octets[i]);
		}

		String hashcode = companionshared.GenerateSignature(key.getData(), cid
				.getData(), hostAddress, Sequence, length);
		return hashcode;
	}
	/**
	 * Same signing as the overload above, but the key, cid and ip all come from the device record.
	 */
	public static String createhashcode(CompanionShared companionshared,CompanionDevice device,int length){
		CompaionKey key = new CompaionKey(device.getKey());
		CompaionId cid = new CompaionId(device.getCid());
		Sequence = Sequence+100;
		String[] octets = device.getIp().split("[.]");
		int[] hostAddress = new int[4];
		for (int i = 0; i < hostAddress.length; i++) {
			hostAddress[i] = Integer.parseInt(octets[i]);
		}

		String hashcode = companionshared.GenerateSignature(key.getData(), cid
				.getData(), hostAddress, Sequence, length);
		return hashcode;
	}
	
	/**
	 * Returns a map whose `"content"` entry is always put: the decoded body on a 200, otherwise
	 * null. `"status"` is present only if a response code was received. Exceptions are logged,
	 * never thrown.
	 */
	public static HashMap<String, Object> remoterequest (String operate,CompanionDevice device){
		
		CompanionShared companionshared = SlidTabUtil.newCompanionshared(device.getCid(), device.getKey());
		Command command = new Command(operate, device.getParammap());
		// Encoding must come before hashing because the signature takes the encoded length.
		int[] data = companionshared.Encode(command.getText());
		String hashcode = SlidTabUtil.createhashcode(companionshared, device,
				data.length);

		HttpURLConnection conn = null;
		String content = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			URL url = new URL("http://" + device.getIp() + ":"+device.getPort()+"/companion?hash="
					+ hashcode + "&cid=" + device.getCid());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("POST");
			conn.addRequestProperty("Accept-Encoding", "identity");
			conn.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			OutputStream out = conn.getOutputStream();

			// `write(int)` keeps only the low 8 bits of each value, so the encoded ints are sent
			// as one byte each.
			for (int i = 0; i < data.length; i++) {
				out.write(data[i]);
			}
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			Log.e("status", String.valueOf(status));
			map.put("status", status);
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				Map<String, List<String>> responsemap = conn.getHeaderFields();
				// The length comes from the `"content-length"` key exactly. If the map has no such
				// key, `get` returns null, and the resulting `NullPointerException` is caught
				// below, leaving content null.
				int length = Integer.parseInt(responsemap.get("content-length")
						.get(0));
				int[] body = readbody(in, length);
				in.close();
				content = companionshared.Decode(body);
			}
		} catch (Exception e) {
			Log.e(e.getMessage(), Log.getStackTraceString(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		Log.e("requestcontent", String.valueOf(content));
		map.put("content", content);
		return map;
	}
	
	/**
	 * Returns true when pairing is still needed: no stored device, or a `"hello"` probe that
	 * doesn't answer 200. The port is forced to `"53208"` on the loaded device before probing.
	 */
	public static boolean ifokpairing(SharedPreferences sharepreferences) throws StreamCorruptedException, IOException, ClassNotFoundException{
		CompanionDevice companion = HelpUtil.getdevicemessage(sharepreferences);
		boolean needsPairing = true;
		if (companion!=null) {
			companion.setPort("53208");
			if(remotekeyrequest("hello", companion)==HttpURLConnection.HTTP_OK){
					needsPairing =false;
			}
		}
		return needsPairing;
	}
	
	/**
	 * Sends a command carrying one named parameter and returns the HTTP status, or 400 when
	 * anything fails before a response code arrives. The response body is not read.
	 */
	public static int remotekeyrequest(String operate,CompanionDevice device,String paramvalue){
		CompanionShared companionshared = SlidTabUtil.newCompanionshared(device.getCid(), device.getKey());
		Command command = new Command(operate, device.getParamname(),paramvalue);
		int[] data = companionshared.Encode(command.getText());
		String hashcode = SlidTabUtil.createhashcode(companionshared, device, data.length);

		HttpURLConnection conn=null;
		int status = 400;
		try {
			URL url = new URL("http://" + device.getIp() + ":"+device.getPort()+"/companion?hash="
					+ hashcode + "&cid=" + device.getCid());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("POST");
			conn.addRequestProperty("Accept-Encoding", "identity");
			conn.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			OutputStream out = conn.getOutputStream();

			for (int i = 0; i < data.length; i++) {
				out.write(data[i]);
			}
			out.flush();
			out.close();

			status = conn.getResponseCode();
			Log.e("status", String.valueOf(status));
			
		} catch (Exception e) {
			Log.e(e.getMessage(), Log.getStackTraceString(e));
		}finally{
			if (conn!=null) {
				conn.disconnect();
			}
		}
		return status;
	}
	
	/**
	 * Parameterless command with a shorter 3-second connect timeout, as used by the `ifokpairing`
	 * probe. Any exception yields 400.
	 */
	public static int remotekeyrequest(String operate,CompanionDevice device){
		CompanionShared companionshared = SlidTabUtil.newCompanionshared(device.getCid(), device.getKey());
		Command command = new Command(operate);
		int[] data = companionshared.Encode(command.getText());
		String hashcode = SlidTabUtil.createhashcode(companionshared, device, data.length);

		HttpURLConnection conn=null;
		int status = 400;
		try {
			URL url = new URL("http://" + device.getIp() + ":"+device.getPort()+"/companion?hash="
					+ hashcode + "&cid=" + device.getCid());
			Log.e("url", url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("POST");
			conn.addRequestProperty("Accept-Encoding", "identity");
			conn.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			OutputStream out = conn.getOutputStream();

			for (int i = 0; i < data.length; i++) {
				out.write(data[i]);
			}
			out.flush();
			out.close();

			status = conn.getResponseCode();
			Log.e("status", String.valueOf(status));
		} catch (Exception e) {
			status = 400;
			Log.e(e.getMessage(), e.toString());
		}finally{
			if (conn!=null) {
				conn.disconnect();
			}
		}
		return status;
	}
	
	/**
	 * Expects exactly one `response` element with `usn`, `api` and `name` attributes, otherwise
	 * returns a device with nothing set. The `cid`, `key` and `seq` values are copied only when
	 * exactly one `device` element exists. A missing attribute makes `getNamedItem` return null
	 * and throws.
	 */
	public static CompanionDevice analyzepairxml(String content) throws Exception{
		CompanionDevice device = new CompanionDevice();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// the pairing response comes from the network: keep entities out
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder docbuilder = dbf.newDocumentBuilder();
		Document doc = docbuilder.parse(new InputSource(new StringReader(content)));
		NodeList nodes = doc.getElementsByTagName("response");
		if (nodes.getLength()==1) {
			Node childnode = nodes.item(0);
			device.setUsn(childnode.getAttributes().getNamedItem("usn").getNodeValue());
			device.setApi(childnode.getAttributes().getNamedItem("api").getNodeValue());
			device.setName(childnode.getAttributes().getNamedItem("name").getNodeValue());
			
			NodeList devicenodes = doc.getElementsByTagName("device");
			if(devicenodes.getLength()==1){
				Node firstnode = devicenodes.item(0);
				device.setCid(firstnode.getAttributes().getNamedItem("cid").getNodeValue());
				device.setKey(firstnode.getAttributes().getNamedItem("key").getNodeValue());
				device.setSeq(firstnode.getAttributes().getNamedItem("seq").getNodeValue());
			}
			return device;
		}
		return device;
	}
	
	
	
	/**
	 * Pairs before any device key exists, using the fixed cid, the pair key repeated twice as the
	 * key, and port 53208. It returns the decoded body on 200 and the status as text for 400 and
	 * above. Any exception gives `"403"`, and any other status, such as 204 or a redirect, gives
	 * null.
	 */
	public static String paircompanion(String ip,String pairkey,String operatetype,HashMap<String, Object> params){
		Command command = new Command(operatetype,
				params);
		Log.e("pairkey", pairkey);
		// The key is the pair key doubled, for example `"1234"` becomes `"12341234"`. The same
		// doubled string builds the signing key below, so the codec and the signature agree.
		CompanionShared companionshared = SlidTabUtil.newCompanionshared("E7AAEC8C-F035-488a-AB39-C9A40547459F", pairkey+pairkey);
		int[] data = companionshared.Encode(command.getText());
		CompaionKey key = new CompaionKey(pairkey+pairkey);
		CompaionId cid = new CompaionId("E7AAEC8C-F035-488a-AB39-C9A40547459F");
		String hashcode = SlidTabUtil.createhashcode(companionshared, key, cid, ip, data.length);

		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + ip + ":"+"53208"+"/companion?hash="
					+ hashcode + "&cid=" + "E7AAEC8C-F035-488a-AB39-C9A40547459F");
			Log.e("url", url.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("POST");
			conn.addRequestProperty("Accept-Encoding", "identity");
			conn.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			OutputStream out = conn.getOutputStream();

			for (int i = 0; i < data.length; i++) {
				out.write(data[i]);
			}
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			Log.e("status", String.valueOf(status));
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				Map<String, List<String>> responsemap = conn.getHeaderFields();
				Log.e("responsemap", responsemap.toString());
				int length = Integer.parseInt(responsemap.get("content-length")
						.get(0));
				int[] body = readbody(in, length);
				in.close();
				String content = companionshared.Decode(body);
				return content;
			}
			if(status>=400){
				return String.valueOf(status);
			}
		} catch (Exception e) {
			Log.e("exception", Log.getStackTraceString(e));
			return "403";
		} finally{
		if (conn != null) {
			conn.disconnect();
		}
		}
		return null;
	}
	
	/**
	 * Reads byte by byte until `length` bytes are buffered or EOF. A short body returns fewer
	 * values rather than failing. Each signed byte becomes 0–255, for example byte -1 becomes 255.
	 * A length of zero reads nothing, then still checks for one extra byte.
	 */
	private static int[] readbody(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid content length: " + length);
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int j;
		while (buffer.size() < length && (j = in.read()) != -1) {
			buffer.write(j);
		}
		// One extra read distinguishes a body that ends exactly at `length` from one that is
		// longer; the longer one is rejected.
		if (buffer.size() >= length && in.read() != -1) {
			throw new IOException("Response body exceeds content length: " + length);
		}
		byte[] bytes = buffer.toByteArray();
		int[] data = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = bytes[i] & 0xFF;
		}
		return data;
	}
	
	/**
	 * Wraps the cid and key strings in the id and key holders and builds the codec from their int
	 * arrays; both request signing and body encoding use this codec.
	 */
	public static CompanionShared newCompanionshared(String cid,String key) {
		CompaionId inputcid = new CompaionId(cid);
		int[] inputid = inputcid.getData();
		CompaionKey inputkey = new CompaionKey(key);
		int[] inputdata = inputkey.getData();
		return new CompanionShared(inputid, inputdata);
	}
	
	/**
	 * One-shot send: newlines become spaces so the message is a single line terminated by `\n`,
	 * written in the platform default charset. The socket is closed without reading any reply.
	 */
	public static void connecttoserver(String message,int port,String ip) throws Exception {
		Socket socket = new Socket(ip, port);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		writer.write(message.replace("\n", " ")+"\n");
		writer.flush();
		socket.close();
	}
	
	/**
	 * Unlike the static helpers, this opens a socket the caller owns and must close.
	 */
	public Socket RequestSocket(String ip,int port) throws Exception{
		Socket socket = new Socket(ip, port);
		return socket;
	}
	
	/**
	 * Same single-line framing as `connecttoserver`, but the socket stays open so several messages
	 * can be sent on it.
	 */
	public void SendMsg(Socket socket,String msg) throws IOException{
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		writer.write(msg.replace("\n", " ")+"\n");
		writer.flush();
	}

}
