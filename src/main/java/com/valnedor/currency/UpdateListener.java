/*
 * Receives updateRates results: success after rates are cached, or an error.
 */
package com.valnedor.currency;

public interface UpdateListener {

	public void onUpdated();
	public void onError(String error);
}
