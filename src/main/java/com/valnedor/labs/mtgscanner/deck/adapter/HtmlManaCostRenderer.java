/*
 * Collects mana symbols as HTML img tags in an internal buffer instead of adding views. A parser
 * calls the add methods in order. takeHtml then returns the collected markup and empties the
 * buffer, so one instance can render one cost after another. Symbol codes map to image paths in a
 * static table that the first instance fills.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import com.valnedor.labs.util.AppLog;

import java.util.HashMap;

/**
 * <p>
 * Mana symbol renderer that outputs HTML code instead of adding symbol images
 * directly to a view.
 * </p>
 * 
 */
public class HtmlManaCostRenderer implements ManaCostRenderer {
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Shared by all instances. It stays null until loadSymbols runs in a constructor.
	 */
	private static HashMap<String, String> symbolImages;

	public HtmlManaCostRenderer() {
		loadSymbols();
	}

	/**
	 * Resetting the length means the next cost starts from an empty buffer.
	 */
	public String takeHtml() {
		String html = buffer.toString();
		buffer.setLength(0);
		return html;
	}

	@Override
	public void addSymbol(String rawSymbol) {
		// Numbers and X are rendered as images too, so both callbacks produce the same output.
		addSymbolImage(rawSymbol);
	}

	@Override
	public void addSymbolImage(String rawSymbol) {
		// Example: "2" yields an img tag with src "dots/dot_2.png", 16 by 16 pixels and aligned to
		// the bottom.
		final String entry = symbolImages.get(rawSymbol);

		if (entry != null) {
			final StringBuffer html = new StringBuffer();
			html.append("<img align=\"bottom\" height=\"16\" width=\"16\" ");
			html.append("src=\"" + entry + "\"/>");
			buffer.append(html);
		} else {
			// An unknown code is logged and adds nothing, and the rest of the cost still renders.
			AppLog.logError("File not found for mana cost code: " + rawSymbol);
		}
	}

	@Override
	public void addSeparator() {
		// Written as plain text between the image tags.
		buffer.append("/");
	}

	/**
	 * Fills the shared symbol to image path map once
	 */
	private synchronized void loadSymbols() {
		// This check means the table is built only once, by the first instance; later constructors
		// skip it.
		if (symbolImages == null) {
			symbolImages = new HashMap<String, String>(43);

			symbolImages.put("B", "dots/dot_b.png");
			symbolImages.put("G", "dots/dot_g.png");
			symbolImages.put("U", "dots/dot_u.png");
			symbolImages.put("R", "dots/dot_r.png");
			symbolImages.put("W", "dots/dot_w.png");

			symbolImages.put("PB", "dots/dot_pb.png");
			symbolImages.put("PG", "dots/dot_pg.png");
			symbolImages.put("PU", "dots/dot_pu.png");
			symbolImages.put("PR", "dots/dot_pr.png");
			symbolImages.put("PW", "dots/dot_pw.png");

			// Two-letter codes are looked up as whole strings, so "BG" and "GB" are separate keys.
			symbolImages.put("BG", "dots/dot_bg.png");
			symbolImages.put("BU", "dots/dot_bu.png");
			symbolImages.put("BR", "dots/dot_br.png");
			symbolImages.put("BW", "dots/dot_bw.png");

			symbolImages.put("GB", "dots/dot_gb.png");
			symbolImages.put("GU", "dots/dot_gu.png");
			symbolImages.put("GR", "dots/dot_gr.png");
			symbolImages.put("GW", "dots/dot_gw.png");

			symbolImages.put("UB", "dots/dot_ub.png");
			symbolImages.put("UG", "dots/dot_ug.png");
			symbolImages.put("UR", "dots/dot_ur.png");
			symbolImages.put("UW", "dots/dot_uw.png");

			symbolImages.put("RB", "dots/dot_rb.png");
			symbolImages.put("RG", "dots/dot_rg.png");
			symbolImages.put("RU", "dots/dot_ru.png");
			symbolImages.put("RW", "dots/dot_rw.png");

			symbolImages.put("WB", "dots/dot_wb.png");
			symbolImages.put("WG", "dots/dot_wg.png");
			symbolImages.put("WU", "dots/dot_wu.png");
			symbolImages.put("WR", "dots/dot_wr.png");

			symbolImages.put("X", "dots/dot_x.png");
			symbolImages.put("0", "dots/dot_0.png");
			symbolImages.put("1", "dots/dot_1.png");
			symbolImages.put("2", "dots/dot_2.png");
			symbolImages.put("3", "dots/dot_3.png");
			symbolImages.put("4", "dots/dot_4.png");
			symbolImages.put("5", "dots/dot_5.png");
			symbolImages.put("6", "dots/dot_6.png");
			symbolImages.put("7", "dots/dot_7.png");
			symbolImages.put("8", "dots/dot_8.png");
			symbolImages.put("9", "dots/dot_9.png");
			symbolImages.put("10", "dots/dot_10.png");
			symbolImages.put("11", "dots/dot_11.png");
			symbolImages.put("12", "dots/dot_12.png");
			symbolImages.put("13", "dots/dot_13.png");
			symbolImages.put("14", "dots/dot_14.png");
			symbolImages.put("15", "dots/dot_15.png");
			symbolImages.put("16", "dots/dot_16.png");

			symbolImages.put("T", "dots/dot_t.png");
		}
	}
}
