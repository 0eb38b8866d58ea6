/*
 * Starts an XmlDownloadTask on a fixed rates address, which parses the download with the given
 * parser and delivers the code-to-rate map to the callback.
 */
package com.valnedor.currency;

import com.valnedor.labs.util.ResultCallback;
import com.valnedor.labs.util.XmlDownloadTask;
import com.valnedor.labs.util.XmlParser;

import java.util.Map;

public class CurrencyRequest {

	public static void fetchRates(XmlParser<Map<String, Double>> parser, ResultCallback<Map<String, Double>> callback){
		XmlDownloadTask<Map<String, Double>> task = new XmlDownloadTask<Map<String, Double>>(callback, parser);
		task.execute(new String[]{"https://rates.example/currency"});
	}
}
