package com.valnedor.labs.util;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Converts a stream into T. XmlDownloadTask reports XmlFormatException and XmlPullParserException
 * as "XMLParseError", and IOException as "ConnectionError" or "ResultNotFound".
 */
public interface XmlParser<T> {
	/**
	 * Parsers input for <T> results
	 * 
	 * @param input
	 *            Inputstream to read
	 * @return expected <T>
	 * @throws XmlFormatException
	 *             if the format does not match the expected one.
	 * @throws IOException
	 *             if the file cannot be accessed.
	 * @throws XmlPullParserException
	 */
	T parse(InputStream input) throws XmlFormatException, IOException, XmlPullParserException;
}
