/*
 * Runs frame recognition off the main thread. The first byte array given to execute goes to
 * MtgSearchApi.processFrame, and the mask callback is told the frame is done. onPostExecute then
 * hands the SearchResult to the result callback on the main thread.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.os.AsyncTask;

import com.valnedor.labs.mtg.search.lib.MtgSearchApi;
import com.valnedor.labs.mtg.search.lib.SearchResult;
import com.valnedor.labs.util.AppLog;

/**
 * The Class OCRMaskAsyncTask doing OCR with mask api.
 */
public class OcrMaskTask extends AsyncTask<byte[], Integer, SearchResult> {
	
    // real object to do work
    private MtgSearchApi ocr = null;
    
    // receives the result
    private MaskResultCallback callback;
    
    private MaskCallback maskCallback;
    
    public OcrMaskTask(MtgSearchApi ocrApi, MaskResultCallback resultCallback, 
    		MaskCallback maskCb) {
        this.ocr = ocrApi;
        this.callback = resultCallback;
        this.maskCallback = maskCb;
    }

    @Override
    protected SearchResult doInBackground(byte[]... params) {
        return this.recognize(params);
    }
    
    @Override
    protected void onPostExecute(SearchResult result) {
        this.deliver(result);
    }
    
    protected SearchResult recognize(final byte[]... data) {
        SearchResult retval = null;
        
        try {
            if(data != null && data.length > 0) {
            	
            	// process first data, discard all others
            	retval = ocr.processFrame(data[0]);
    		} else {
    		    retval = null;
    		}
            // Also reached when no frame was given. If processFrame throws, this call is skipped
            // and null is delivered.
            this.maskCallback.onFinished();
        } catch (Exception e) {
            AppLog.logException("OCRMaskAsyncTask", e);
        }
        
        return retval;
    }
    
    protected void deliver(SearchResult result) {
        // Receives null when there was no data or recognition failed.
        this.callback.onMaskResult(result);
    }
}
