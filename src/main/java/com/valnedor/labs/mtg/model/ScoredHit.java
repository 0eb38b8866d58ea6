package com.valnedor.labs.mtg.model;

public class ScoredHit {
	/**
	 * Immutable pairing of a hit with the score the search gave it.
	 */
	public final SearchHit hit;
	public final float score;
	
	/***
	 * Constructor
	 * @param hit search hit
	 * @param score hit score
	 */
	public ScoredHit(SearchHit hit, float score) {
		this.hit = hit;
		this.score = score;
	}
}
