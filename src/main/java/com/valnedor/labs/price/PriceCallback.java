/*
 * Receives a price request's outcome: a card price, or a failure message.
 */
package com.valnedor.labs.price;

import com.valnedor.labs.mtg.orm.data.CardPrice;

public interface PriceCallback {
    void onSuccess(CardPrice price);

    void onFailure(String message);
}
