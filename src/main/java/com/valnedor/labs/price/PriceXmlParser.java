package com.valnedor.labs.price;

import android.util.Xml;

import com.valnedor.labs.mtg.orm.data.CardPrice;
import com.valnedor.labs.mtg.orm.data.CardPriceImpl;
import com.valnedor.labs.util.XmlFormatException;
import com.valnedor.labs.util.XmlHelper;
import com.valnedor.labs.util.XmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML parser for CardPrices. Delivers a List of {@link CardPrice CardPrices} upon parse. A single
 * XML example value:
 *
 * {@code
 *    <products>
 *        <product>
 *            <id>128811</id>
 *            <lowprice>0.03</lowprice>
 *            <avgprice>1.16</avgprice>
 *            <hiprice>5.14</hiprice>
 *            <foilavgprice>12.88</foilavgprice>
 *            <link>http://store.tcgplayer.com/magic/gatecrash/halana-monster-slayer</link>
 *            <imageurl>http://media.tcgplayer.com/photolibrary/thumbs/MTG/2562245.jpg</imageurl>
 *            <productname>Halana, Monster Slayer</productname>
 *        </product>
 *   </products>
 * }
 *
 */
public class PriceXmlParser implements XmlParser {

    /**
     * A product is rejected unless it yields as many fields as this set holds. Any name added here
     * therefore becomes mandatory in every product.
     */
    public static final Set<String> requiredFields;

    private static final String NAME_ID = "id";
    private static final String NAME_LOWPRICE = "lowprice";
    private static final String NAME_AVGPRICE = "avgprice";
    private static final String NAME_HIPRICE = "hiprice";
    private static final String NAME_FOILAVGPRICE = "foilavgprice";
    private static final String NAME_LINK = "link";

    // Add all fields we need from the server response to a set.
    static {
        requiredFields = new HashSet();
        requiredFields.add(NAME_ID);
        requiredFields.add(NAME_LOWPRICE);
        requiredFields.add(NAME_AVGPRICE);
        requiredFields.add(NAME_HIPRICE);
        requiredFields.add(NAME_FOILAVGPRICE);
        requiredFields.add(NAME_LINK);
    }

    /**
     * Public interface implementation
     *
     * @param inputStream
     * @throws XmlFormatException
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public Object parse(InputStream inputStream) throws XmlFormatException, IOException,
            XmlPullParserException {
        return this.parseEntries(inputStream);
    }


    /**
     * Root entry point for parser, which checks for an XML declaration and then parses the
     * products.
     *
     * @param inputStream The XML document to parse
     * @return List<CardPrice> parsed collection of card prices.
     * @throws XmlFormatException, IOException, XmlPullParserException
     */
    public static List<CardPrice> parseResponse(InputStream inputStream)
            throws XmlFormatException, IOException, XmlPullParserException {
        try {
            // First ensure that server returned a xml document ( doesn't always )
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so tag names are matched as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // Marks the stream so it can be rewound after the first line is peeked. If that line
            // is longer than 1000 characters, the reset below may fail with an IOException.
            br.mark(1000);
            String firstLine = br.readLine();
            // An empty stream (firstLine is null) or a first line without the "<?xml" prefix is
            // rejected. Leading whitespace or a byte-order mark also fails this check. For an
            // empty stream the exception message is null.
            if (firstLine == null || firstLine != null && !firstLine.startsWith("<?xml"))
                throw new XmlFormatException(firstLine);

            // Rewinds so the parser reads the declaration line again rather than starting
            // mid-document.
            br.reset();
            parser.setInput(br);
            // Moves to the root start tag, which parseProducts requires to be "products".
            parser.nextTag();
            return PriceXmlParser.parseProducts(parser);
        } finally {
            // The stream is closed on every path, including format errors and parse exceptions.
            inputStream.close();
        }
    }

    /**
     * Parses one or more Product elements, using parseProduct as the actual CardPrice parser
     *
     * @param parser
     * @throws IOException, XmlPullParserException
     */
    private static List<CardPrice> parseProducts(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        List<CardPrice> products = new ArrayList<CardPrice>();
        parser.require(XmlPullParser.START_TAG, null, "products");
        // Relies on parseProduct and skipElement leaving the parser on each child's end tag. The
        // next END_TAG seen at this level is then </products>, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace between elements are skipped.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (parser.getName().equals("product"))
                products.add(PriceXmlParser.parseProduct(parser));
            else
                // not a product node, skip the element
                XmlHelper.skipElement(parser);
        }
        return products;
    }

    /**
     * parse a product element into a CardPrice instance
     *
     * @param parser
     * @return CardPriceImpl
     * @throws IOException, XmlPullParserException
     */
    private static CardPrice parseProduct(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        Map<String, String> parsedFields = XmlHelper.readMap(parser, "product", requiredFields);
        if (parsedFields.size() != requiredFields.size()) {
            throw new XmlPullParserException("Incomplete product");
        }

        // Get the price creation time
        long creationTime = System.currentTimeMillis();

        // Unparsable numbers fall back to the helper's default instead of failing the product.
        return new CardPriceImpl("TCG", XmlHelper.parseIntOrDefault(parsedFields.get(NAME_ID)),
                XmlHelper.parseFloatOrDefault(parsedFields.get(NAME_LOWPRICE)),
                XmlHelper.parseFloatOrDefault(parsedFields.get(NAME_AVGPRICE)),
                XmlHelper.parseFloatOrDefault(parsedFields.get(NAME_HIPRICE)),
                XmlHelper.parseFloatOrDefault(parsedFields.get(NAME_FOILAVGPRICE)),
                parsedFields.get(NAME_LINK), creationTime);
    }

    /**
     * @param inStream
     * @return List<CardPrice>
     * @throws XmlFormatException, IOException, XmlPullParserException
     */
    public List<CardPrice> parseEntries(InputStream inStream) throws XmlFormatException,
            IOException, XmlPullParserException {
        return PriceXmlParser.parseResponse(inStream);
    }
}
