package com.valnedor.labs.util;

import android.os.AsyncTask;

import com.valnedor.labs.util.download.UrlConnector;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParserException;

/**
 * AsyncTask to download a single result as XML from a given URL. The class
 * allows to set a callback which will be informed about completion when
 * download and parsing of the result has been completed.
 * 
 */
public class XmlDownloadTask<T> extends AsyncTask<String, Void, String> {
	private final XmlParser<T> parser;
	private final ResultCallback<T> callback;
	private String status;
	private T result;

	/**
	 * Creates a new XmlDownloadTask. It will only fetch the first URL given on
	 * execution.
	 * 
	 * @param callback
	 *            the result listener to which the download result should be
	 *            reported upon completion.
	 * @param parser
	 *            the XmlParser to use when parsing the downloaded XML to
	 *            application domain.
	 */
	public XmlDownloadTask(final ResultCallback<T> callback, final XmlParser<T> parser) {
		this.callback = callback;
		this.parser = parser;
	}

	@Override
	protected String doInBackground(String... urlString) {
		HttpURLConnection urlConnection = null;
		try {
			// Only the first URL is used. Executing with no URL throws
			// ArrayIndexOutOfBoundsException.
			urlConnection = UrlConnector.open(urlString[0]);
			result = parser.parse(urlConnection.getInputStream());
			status = "Success";
		} catch (IOException e) {
			AppLog.logException("XMLDownloaderIOException", e);
			// HttpURLConnection signals a missing resource such as HTTP 404 with
			// FileNotFoundException.
			if (e instanceof FileNotFoundException) {
				status = "ResultNotFound";
			} else {
				status = "ConnectionError";
			}
		} catch (XmlPullParserException e) {
			AppLog.logException("XMLDownloaderException", e);
			status = "XMLParseError";
		} catch (XmlFormatException e) {
			AppLog.logException("XMLDownloaderException", e);
			status = "XMLParseError";
		}
		// The connection is released after both success and the handled failures.
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
		return status;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread. The status is one of "Success", "ResultNotFound",
		// "ConnectionError" or "XMLParseError". The parameter hides the field holding the parsed
		// value.
		if (result.equals("Success")) {
			callback.onSuccess(this.result);
		} else {
			callback.onError(result);
		}
	}

}
