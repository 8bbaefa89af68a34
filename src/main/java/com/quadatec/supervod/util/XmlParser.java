/*
 * Writes a list of cities to an XML stream and reads that layout back. Each city element carries a
 * name attribute and contains one ip element per address, with its type, boip, boport, rcip and
 * rcport children and optional voiceip and voiceport. The Key enum supplies every tag and
 * attribute name, so the writer and the reader use the same spelling. parseXml fills the caller's
 * map from city name to its IP list.
 */
package com.quadatec.supervod.util;

import android.util.Xml;

import com.quadatec.supervod.bean.City;
import com.quadatec.supervod.bean.IP;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * @ClassName: XmlParser
 * @Description: 此类输出、解析xml文件
 * 
 */
public class XmlParser {
	// 输出Xml
	public void createXml(List<City> cityList, FileOutputStream out)
			throws IOException {

		XmlSerializer xmlSerializer = Xml.newSerializer();

		xmlSerializer.setOutput(out, "UTF-8");

		// Writes the XML declaration with UTF-8 encoding and standalone set to true.
		xmlSerializer.startDocument("UTF-8", true);

		for (City c : cityList) {
			xmlSerializer.startTag(null, Key.city.toString());
			
			xmlSerializer.attribute(null,Key.name.toString(), c.city);

			// Only the first entry of iplist is written, so each city needs at least one; an empty
			// iplist throws IndexOutOfBoundsException.
			List<IP> ips = c.iplist.get(0).ip;
			
			for (IP ip : ips) { 
				xmlSerializer.startTag(null, Key.ip.toString());

				xmlSerializer.startTag(null, Key.type.toString());
				xmlSerializer.text(ip.nettype);
				xmlSerializer.endTag(null, Key.type.toString());

				xmlSerializer.startTag(null, Key.boip.toString());
				xmlSerializer.text(ip.boip);
				xmlSerializer.endTag(null, Key.boip.toString());

				xmlSerializer.startTag(null, Key.boport.toString());
				xmlSerializer.text(ip.boport);
				xmlSerializer.endTag(null, Key.boport.toString());

				xmlSerializer.startTag(null, Key.rcip.toString());
				xmlSerializer.text(ip.rcip);
				xmlSerializer.endTag(null, Key.rcip.toString());

				xmlSerializer.startTag(null, Key.rcport.toString());
				xmlSerializer.text(ip.rcport);
				xmlSerializer.endTag(null, Key.rcport.toString());
				
				// The voice fields are written only when set, and parsing then leaves them null on
				// the rebuilt IP.
				if (ip.voiceip != null) {
					xmlSerializer.startTag(null, Key.voiceip.toString());
					xmlSerializer.text(ip.voiceip);
					xmlSerializer.endTag(null, Key.voiceip.toString());
				}
				if (ip.voiceport != null) {
					xmlSerializer.startTag(null, Key.voiceport.toString());
					xmlSerializer.text(ip.voiceport);
					xmlSerializer.endTag(null, Key.voiceport.toString());
				}
				
				xmlSerializer.endTag(null, Key.ip.toString());
			}

			xmlSerializer.endTag(null, Key.city.toString());
		}
		xmlSerializer.endDocument();

		out.flush();

		// The stream is closed here, so the caller cannot write anything more to it.
		out.close();
	}

	// 解析xml
	public void parseXml(Map<String, List<IP>> cityList, InputStream inputStream)
			throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		// These hold the current city and address across pull events, because the values arrive in
		// separate start and end events.
		String city = "";
		List<IP> list = null;
		IP ip = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// 开始元素事件
			case XmlPullParser.START_TAG:

				if (Key.city.toString().equals(parser.getName())) {
					list = new ArrayList<IP>();
					city = parser.getAttributeValue(null, Key.name.toString());
				} else if (Key.ip.toString().equals(parser.getName())) {
					// Every child tag below assumes an ip element has already started; a child
					// outside an ip finds ip null and throws NullPointerException.
					ip = new IP();
				} else if (Key.type.toString().equals(parser.getName())) {
					// nextText reads the element text and leaves the parser on that element's end
					// tag, so the END_TAG case only ever sees ip and city closing.
					ip.nettype = parser.nextText();
				} else if (Key.boip.toString().equals(parser.getName())) {
					ip.boip = parser.nextText();
				} else if (Key.boport.toString().equals(parser.getName())) {
					ip.boport = parser.nextText();
				} else if (Key.rcip.toString().equals(parser.getName())) {
					ip.rcip = parser.nextText();
				} else if (Key.rcport.toString().equals(parser.getName())) {
					ip.rcport = parser.nextText();
				} else if (Key.voiceip.toString().equals(parser.getName())) {
					ip.voiceip = parser.nextText();
				} else if (Key.voiceport.toString().equals(parser.getName())) {
					ip.voiceport = parser.nextText();
				}
				
				
				break;
			// 结束元素事件
			case XmlPullParser.END_TAG:
				if (Key.ip.toString().equals(parser.getName())) {
					// The finished address is added when its ip element closes, which requires an
					// enclosing city to have created the list.
					list.add(ip);
					ip = null;
				} else if (Key.city.toString().equals(parser.getName())) {
					// A repeated city name replaces the list stored earlier, and a city without a
					// name attribute is stored under a null key.
					cityList.put(city, list);
				}
				break;
			}
			// 进入下一个元素并触发相应事件
			eventType = parser.next();
		}
	}

	/**
	 * The constant names are the exact XML tag and attribute names used when writing and parsing.
	 */
	private enum Key {
		city, name, ip, type, boip, boport, rcip, rcport, voiceip, voiceport;
	}
}
