/*
 * Downloads a JSON body over HTTP and turns it into a list of bundles with Gson. fetchBundles
 * reads the whole response as UTF-8 text and passes it to parseBundles. It copies any result into
 * a fresh list, which is returned even when reading or parsing fails. BUNDLE_LIST_TYPE carries the
 * generic element type that Gson needs.
 */
package com.valnedor.labs.util.download;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valnedor.labs.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class BundleFetcher {

    private static final Gson gson = new Gson();
    /**
     * Built from an anonymous TypeToken subclass because List<DownloadBundle>.class cannot express
     * the element type after erasure.
     */
    public static final Type BUNDLE_LIST_TYPE = new TypeToken<List<DownloadBundle>>() {
    }.getType();

    public static final List<DownloadBundle> parseBundles(String json) {
        // Can return null, so callers must check the result before using it.
        return gson.fromJson(json, BUNDLE_LIST_TYPE);
    }

    public static final List<DownloadBundle> fetchBundles(String urlString) {

        List<DownloadBundle> bundles = new ArrayList<DownloadBundle>();
        AppLog.logDebug("parsing bundle from url: " + urlString);
        HttpURLConnection urlConnection = null;
        InputStreamReader in = null;
        BufferedReader br = null;

        try {
            urlConnection = UrlConnector.open(urlString);

            in = new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF-8"));

            br = new BufferedReader(in);
            // readLine strips line terminators, so the lines are joined without separators; line
            // breaks between JSON tokens are not needed for parsing.
            StringBuffer sb = new StringBuffer();
            String line;
            do {
                line = br.readLine();
                if (line != null) {
                    sb.append(line);
                }
            } while (line != null);

            String json = sb.toString();
            AppLog.logDebug("Received from server: " + json);

            List<DownloadBundle> parsedBundles = parseBundles(json);
            if (parsedBundles != null) {
                AppLog.logDebug("received list size is: " + parsedBundles.size());

                for (DownloadBundle bundle : parsedBundles) {
                    AppLog.logDebug("Bundle name: " + bundle.name);
                }

                // Copying into the preallocated list keeps the return value non-null even when
                // parsing yields null.
                bundles.addAll(parsedBundles);
            } else {
                AppLog.logDebug("received list is null!!!");
            }

            br.close();
            in.close();
        } catch (IOException | JsonParseException e) {
            AppLog.logException("Error downloading bundle.", e);
            e.printStackTrace();
        } finally {
            // Repeats the closes for the failure path; closing an already closed reader has no
            // effect.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    AppLog.logException("Error closing bufferReader", e1);
                    e1.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    AppLog.logException("Error closing InputStreamReader", e2);
                    e2.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return bundles;
    }
}
