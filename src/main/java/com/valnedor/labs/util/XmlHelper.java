/*
 * Pull-parser helpers read the text of simple elements, skip unwanted subtrees and collect chosen
 * child texts into a map. readMap calls readElementText for wanted children and skipElement for
 * the rest, so after each child the parser sits on that child's end tag.
 */
package com.valnedor.labs.util;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlHelper {
	public static final String readText(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		String result = "";
		// An empty element gives END_TAG here, so "" is returned and the parser stays on that end
		// tag, which readNamedText then accepts.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	public static final String readNamedText(XmlPullParser parser,
			String element, String namespace) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, element);
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, element);
		return text;
	}

	public static final String readElementText(XmlPullParser parser, String name)
			throws IOException, XmlPullParserException {
		return readNamedText(parser, name, null);
	}

	public static final void skipElement(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts open elements from the current start tag: for <a><b/></a> it goes 1, 2, 1, 0 and
		// stops on </a>, ignoring text events.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	public static final Map<String, String> readMap(XmlPullParser parser,
			String element, Set<String> keys) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, element);

		Map<String, String> map = new Hashtable<String, String>(keys.size());

		// Children are consumed through their own end tags, so the next END_TAG seen here closes
		// the element itself; a wanted child with nested elements fails the END_TAG check in
		// readNamedText.
		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (keys.contains(name)) {
				String text = readElementText(parser, name);
				map.put(name, text);
			} else {
				skipElement(parser);
			}
		}
		return map;
	}

	public static final float parseFloatOrDefault(String str) {
		// Unparsable text gives -1, the same as the text "-1"; a null string makes
		// Float.parseFloat throw NullPointerException, which is not caught.
		float result = -1.0f;

		try {
			result = Float.parseFloat(str);
		} catch (NumberFormatException ex) {
		}

		return result;
	}

	public static final int parseIntOrDefault(String str) {
		// Integer.parseInt reports null as NumberFormatException, so null also gives -1.
		int result = -1;

		try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException ex) {
		}

		return result;
	}

}
