package com.valnedor.labs.util;

/**Exception thrown when the XML format is incorrect
 * @param message the message to be used as content of the Exception
 * */
public class XmlFormatException extends Exception {
	private final String message;
	/**
	 * Thrown by XmlParser implementations. XmlDownloadTask reports it as "XMLParseError".
	 */
	public XmlFormatException(String message) {
		super(message);
		this.message = message;
	}
	
	
}
