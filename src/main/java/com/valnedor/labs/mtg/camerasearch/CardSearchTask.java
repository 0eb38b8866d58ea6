/*
 * Runs a fuzzy card search off the UI thread and hands the hits back. execute(term) reaches
 * searchCards through doInBackground. searchCards uses the first parameter together with the set
 * code, set codes and limit given to the constructor. onPostExecute runs on the UI thread and
 * passes the hits and this task to the callback.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.os.AsyncTask;

import com.valnedor.labs.mtg.model.CardSearcher;
import com.valnedor.labs.mtg.model.ScoredHit;
import com.valnedor.labs.mtg.model.SearchMode;

import java.util.List;

public class CardSearchTask extends AsyncTask<String, Void, List<ScoredHit>> {
    private final CardSearcher searcher;
    private final CardListCallback callback;
    private final String setCode;
    private final int limit;
    private List<String> setCodes;

    @Override
    protected List<ScoredHit> doInBackground(String... params) {
        return searchCards(params);
    }

    @Override
    protected void onPostExecute(List<ScoredHit> hits) {
        deliverResults(hits);
    }

    public CardSearchTask(CardSearcher searcher, CardListCallback callback, String setCode, List<String> setCodes, int limit) {
        this.searcher = searcher;
        this.callback = callback;
        this.setCode = setCode;
        this.limit = limit;
        this.setCodes = setCodes;
    }

    /**
     * Returns null, not an empty list, when there is no searcher or no term. Parameters after the
     * first are ignored.
     */
    protected List<ScoredHit> searchCards(String... params) {
        List<ScoredHit> hits = null;
        if (searcher != null && params != null && params.length > 0) {
            String term = params[0];
            hits = searcher.search(term, setCode, setCodes, limit, SearchMode.FUZZY);
        }
        return hits;
    }

    protected void deliverResults(List<ScoredHit> results) {
        // The callback is used without a null check, so the constructor needs a non-null one. The
        // task itself is passed along with the hits, which may be null.
        callback.onCardsFound(results, this);
    }
}
