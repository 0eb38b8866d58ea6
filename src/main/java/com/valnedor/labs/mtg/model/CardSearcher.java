package com.valnedor.labs.mtg.model;

import android.content.Context;

import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.progress.ProgressListener;

import java.io.InputStream;
import java.util.List;

/**
 * Searches for card
 */
public interface CardSearcher {
	
	/**
	 * Get set lookup
	 * 
	 * @return set lookup
	 */
	public SetLookup getSetLookup();
	
	/**
	 * Search for a card.
	 * 
	 * @param name search hint
	 * @param language search for card in language
	 * @param setCodes explicit set codes selection - use null if not needed
	 * @param limit maximum of results
	 * @param mode search mode
	 * @return search result
	 */
	public List<ScoredHit> search(String name, String language, List<String> setCodes, int limit, SearchMode mode);
	
	/**
	 * Set the minimum score to return with search queries.
	 * 
	 * @param minScore lowest score to return
	 */
	public void setMinScore(float minScore);
	
	/***
	 * Load index contents from input stream. 
	 * @param stream card data
	 * @param listener progress listener
	 * @return true, index could load from stream
	 */
	public boolean loadFromStream(Context context, InputStream stream, ProgressListener listener);
	
	/***
	 * Load index contents from given index
	 * @param assetName asset with index
	 * @return true, index could load from asset
	 */
	public boolean loadFromAsset(Context context, String assetName);
	
	/**
	 * Download the set data.
	 * 
	 * @param listener progress listener
	 * @return true, the download could be processed
	 */
	public boolean downloadSets(final Context context, final String resourceUrl, final String targetPath, final boolean useFormatted, final ProgressListener listener);
	
	/**
	 * Release searcher resources
	 */
	public void close();
}
