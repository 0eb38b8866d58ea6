/*
 * Parses a rates XML stream into a map from each rate element's id attribute to its numeric Rate
 * value. parse first checks that the opening line begins with an XML declaration, rewinds the
 * reader, and hands it to a pull parser positioned at the root, which must be query. parseRates
 * walks every event to the end of the document. It reads each rate element that carries an id
 * through XmlHelper.readMap, limited to FIELD_NAMES, and parseRate turns its Rate text into a
 * Double.
 */
package com.valnedor.currency;

import android.util.Xml;

import com.valnedor.labs.util.XmlFormatException;
import com.valnedor.labs.util.XmlHelper;
import com.valnedor.labs.util.XmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurrencyXmlParser implements XmlParser<Map<String, Double>> {

	public static final Set<String> FIELD_NAMES = new HashSet<String>();
	static{
		FIELD_NAMES.add("Name");
		FIELD_NAMES.add("Rate");
		FIELD_NAMES.add("Date");
		FIELD_NAMES.add("Time");
		FIELD_NAMES.add("Ask");
		FIELD_NAMES.add("Bid");
	}
	
	@Override
	public Map<String, Double> parse(InputStream inputStream)
			throws XmlFormatException, IOException, XmlPullParserException {
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			// Reset only works while no more than 1000 characters have been read past the mark, so
			// a longer first line makes reset fail with an IOException.
			reader.mark(1000);
			String firstLine = reader.readLine();
			if (firstLine == null || (firstLine != null && !firstLine.startsWith("<?xml"))){
				// A null first line, meaning an empty stream, or a first line without the
				// declaration aborts with the line as the message.
				throw new XmlFormatException(firstLine);
			}
			reader.reset();
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(reader);
			parser.nextTag();
			return parseRates(parser);
		}
		finally{
			// The stream is closed whether parsing succeeds or throws.
			inputStream.close();
		}
	}
	
	private Map<String, Double> parseRates(XmlPullParser parser) throws IOException, XmlPullParserException{
		Map<String, Double> rates = new HashMap<String, Double>();
		// Throws unless the current event is the start tag of a query element.
		parser.require(XmlPullParser.START_TAG, null, "query");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
			// A rate element without an id attribute is skipped entirely.
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("rate")){
				//read id
				String currencyName = null;
				for(int i = 0; i < parser.getAttributeCount(); i++){
					String attrName = parser.getAttributeName(i);
					if (attrName == null) continue;
					if (attrName.equals("id")){
						currencyName = parser.getAttributeValue(i);
					}
				}
				
				if (currencyName != null){
					Double rate = parseRate(parser);
					// Rates that do not parse are left out, and a repeated id overwrites the
					// earlier value.
					if (rate != null) rates.put(currencyName, rate);
				}
			}
			eventType = parser.next();
		}
		
		return rates;
	}

	private Double parseRate(XmlPullParser parser) throws IOException, XmlPullParserException{
		Map<String, String> data = XmlHelper.readMap(parser, "rate", FIELD_NAMES);
		// A rate element missing its Rate field aborts the whole parse rather than skipping that
		// entry.
		if (data == null || !data.containsKey("Rate")) throw new XmlPullParserException("Incomplete rate");
		Double rate = null;
		String rateStr = data.get("Rate");
		try{
			rate = Double.parseDouble(rateStr);
		}catch(Exception e){

		}

		return rate;
	}

}
