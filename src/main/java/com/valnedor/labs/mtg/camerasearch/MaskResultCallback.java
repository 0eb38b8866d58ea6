package com.valnedor.labs.mtg.camerasearch;

import com.valnedor.labs.mtg.search.lib.SearchResult;

/**
 * The Interface MaskResultCallback.
 */
public interface MaskResultCallback {
    
	/**
	 * On mask result.
	 *
	 * @param result the result
	 */
	public void onMaskResult(SearchResult result);
	
}
