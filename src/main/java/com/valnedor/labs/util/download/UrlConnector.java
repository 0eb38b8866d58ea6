package com.valnedor.labs.util.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnector {

	/**
	 * Opens a GET connection to the URL. A 404 shows as FileNotFoundException from getInputStream.
	 */
	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		return connection;
	}
}
