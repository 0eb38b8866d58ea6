package com.valnedor.labs.mtg.camerasearch;

import com.valnedor.labs.mtg.model.ScoredHit;

import java.util.List;

// callback receiving the found cards
public interface CardListCallback {
    
    void onCardsFound(List<ScoredHit> cards, 
    		Object task);
}
