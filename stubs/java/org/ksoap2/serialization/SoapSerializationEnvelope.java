// Stand-in for the ksoap2-android library (no registry here serves it): writes the SOAP 1.1 request and reads the reply into SoapObject/SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** .NET style: the method element takes its namespace as the default one. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the envelope with bodyOut in its Body, UTF-8. */
	public void write(OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Version is never read, so the envelope always carries the SOAP 1.1 namespace, while
		// ksoap2 uses the SOAP 1.2 one for VER12.
		sb.append("<v:Envelope xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"")
				.append(ENV).append("\"><v:Header /><v:Body>");
		SoapObject body = (SoapObject) bodyOut;
		if (dotNet) {
			sb.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
			writeProperties(sb, body);
			sb.append("</").append(body.getName()).append('>');
		} else {
			sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
			writeProperties(sb, body);
			sb.append("</n0:").append(body.getName()).append('>');
		}
		sb.append("</v:Body></v:Envelope>");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void writeProperties(StringBuilder sb, SoapObject object) {
		PropertyInfo info = new PropertyInfo();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			object.getPropertyInfo(i, info);
			if (info.value == null) {
				sb.append('<').append(info.name).append(" i:nil=\"true\" />");
				continue;
			}
			// No i:type attribute is written, while ksoap2 adds one to each value unless
			// implicitTypes is set.
			sb.append('<').append(info.name).append('>');
			if (info.value instanceof SoapObject) {
				writeProperties(sb, (SoapObject) info.value);
			} else {
				sb.append(escape(info.value.toString()));
			}
			sb.append("</").append(info.name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads a reply: bodyIn becomes the first element of the Body, a SoapFault when it is a Fault.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		Element first = body == null ? null : firstChild(body, null);
		if (first == null) {
			throw new XmlPullParserException("no SOAP Body content");
		}
		if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
			Element code = firstChild(first, "faultcode");
			Element string = firstChild(first, "faultstring");
			bodyIn = new SoapFault(code == null ? null : code.getTextContent(),
					string == null ? null : string.getTextContent());
		} else {
			bodyIn = read(first);
		}
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** An element with child elements, or an empty one, is a SoapObject; text only is a SoapPrimitive. */
	private static Object read(Element e) {
		// href and id references are not followed here, while ksoap2 resolves an href to the
		// element it names.
		if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		String ns = e.getNamespaceURI();
		String name = e.getLocalName();
		StringBuilder text = new StringBuilder();
		SoapObject object = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (object == null) {
					object = new SoapObject(ns, name);
				}
				object.addProperty(n.getLocalName(), read((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (object != null) {
			return object;
		}
		if (text.length() == 0) {
			return new SoapObject(ns, name);
		}
		return new SoapPrimitive(ns, name, text.toString());
	}
}
