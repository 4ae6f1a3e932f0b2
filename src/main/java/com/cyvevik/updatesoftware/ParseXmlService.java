/*
 * Turns a flat XML document into a map from each child element of the root to that child's trimmed
 * text.
 */
package com.cyvevik.updatesoftware;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

/**
 * 解析服务器上的 version.xml：根元素下每个子元素的名称和文字（version、name、url）。
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int depth = 0;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			// The root's start tag makes depth 1, so each child reaches depth 2. nextText reads
			// the child's text and leaves the parser on the child's end tag, which the loop's
			// next() then steps past without seeing it. That is why depth is lowered by hand. A
			// repeated child name keeps its last text.
			if (type == XmlPullParser.START_TAG && ++depth == 2) {
				hashMap.put(parser.getName(), parser.nextText().trim());
				depth--;
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
			}
		}
		return hashMap;
	}
}
