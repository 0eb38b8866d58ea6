/*
 * Gets recognised text from MtgSearchApi.recognize on a background thread and passes it to the
 * OcrTextCallback on the main thread.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.os.AsyncTask;

import com.valnedor.labs.mtg.search.lib.MtgSearchApi;
import com.valnedor.labs.util.AppLog;

public class OcrTextTask extends AsyncTask<byte[], Integer, String> {

	private OcrTextCallback textCallback;
	private MtgSearchApi ocr;

	public OcrTextTask(MtgSearchApi ocrApi, OcrTextCallback textCallback) {
	    this.ocr = ocrApi;
	    this.textCallback = textCallback;
	}

	@Override
	protected String doInBackground(byte[]... params) {
	    return recognizeText(params);
	}

	@Override
	protected void onPostExecute(String text) {
	    onTextRecognized(text);
	}

	protected String recognizeText(final byte[]... data) {
		String ocrText = null;
	
	    try {
	    	// The frame arrays are not used; the text comes from the API's own state. Any
	    	// exception yields null, which is still passed to the callback.
	    	ocrText = this.ocr.recognize();
	        AppLog.logInfo("Text: " + ocrText);
	    } catch (Exception e) {
	        AppLog.logException("OCRTextFromImageAsyncTask", e);
	    }
	    
	    return ocrText;
	}
	
	protected void onTextRecognized(String text) {
	    this.textCallback.onTextRecognized(text);
	}

}
