/*
 * Converts a price by a fixed rate and renders it with two decimals followed by the currency code,
 * clearing and reusing one StringBuffer on each call.
 */
package com.valnedor.currency;

public class CurrencyFormatter {

	private String currencyCode = "USD";
	private double rate = 1.0;
	private StringBuffer buffer = new StringBuffer();

	public CurrencyFormatter(String code, double rate) {
		this.currencyCode = code;
		this.rate = rate;
	}

	public String format(float price) {
		buffer.setLength(0);
		float targetPrice = (float) (price * rate);
		buffer.append(String.format("%.2f ", targetPrice));
		buffer.append(currencyCode);
		return buffer.toString();
	}
}
