/*
 * Acts as a SAX handler that collects element text into a Properties map keyed by the lowercased
 * element name. startElement clears the buffer, characters appends to it, and endElement stores
 * the trimmed text, so a repeated name keeps only its last value.
 */
package cn.com.ixsavo.pair;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser extends DefaultHandler {

	/**
	 * 存放配置文件键值对
	 */
	private Properties props = new Properties();

	/**
	 * 用来指代当前正在处理的xml元素名
	 */
	private String currentElement;

	/**
	 * 用来存放xml元素中的文本内容
	 */
	private StringBuffer text = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// currentElement is not reset here, so a closing parent tag stores under the name of the
		// last child that was started.
		props.put(currentElement.toLowerCase(), text.toString().trim());
	}

	public Properties getProps() {
		return props;
	}

	@Override
	public void startElement(String uri, String localName, String name,
							 Attributes attributes) {
		text.delete(0, text.length());
		currentElement = name;
	}
}
