/*
 * Draws a card's mana cost as a row of small images appended to a container view. Call
 * setContainer first; addSymbol and addSeparator then each append one child view to that
 * container, in call order. The lookup from symbol text to drawable is a static map shared by
 * every instance and filled when the first instance is constructed. A symbol with no entry adds
 * nothing, so unknown text is skipped without error.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import android.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnedor.labs.mtgscanner.R;

import java.util.HashMap;

/**
 * Draws the respective images instead of text symbols for each mana type
 */
public class ManaSymbolRenderer implements ManaCostRenderer {

	/**
	 * Keys are exact, case-sensitive strings such as "B", "PB", "BG", "10" or "T"; a lookup of "b"
	 * or "17" returns null and the symbol is skipped.
	 */
	private static HashMap<String, Integer> symbolResources;
	private LayoutInflater inflater = null;
	private ViewGroup container;

	public ManaSymbolRenderer() {
		initSymbols();
	}

	
	/**
	 * Must be called before addSymbol or addSeparator, because both read container.getContext()
	 * and would throw NullPointerException on a null container.
	 */
	public void setContainer(ViewGroup container) {
		this.container = container;
	}


	@Override
	public void addSymbol(String symbol) {
		// Delegates straight to addSymbolImage, so both entry points behave the same.
		addSymbolImage(symbol);
	}

	@Override
	public void addSymbolImage(String symbol) {

		// Null means no drawable exists for this text, and the method returns without adding a
		// view.
		Integer currentResid = symbolResources.get(symbol);
		if (currentResid != null) {
			ImageView symbolImage = new ImageView(container.getContext());
			symbolImage.setImageResource(currentResid);
			// Converts 20 dp to pixels for the current screen and truncates. For example, at
			// density 2.625 this gives 52.5, stored as 52.
			int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, container.getContext().getResources().getDisplayMetrics());
			// The same value is used for width and height, so every symbol occupies an equal
			// square.
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(pixelHeight, pixelHeight);
			symbolImage.setLayoutParams(layoutParams);
			container.addView(symbolImage);
		}
	}

	@Override
	public void addSeparator() {
		// The separator is the text "/", sized to the same 20 dp square as the symbols so it lines
		// up with them in the row.
		TextView separatorTextView = new TextView(container.getContext());
		separatorTextView.setText("/");
		// TextView.setTextSize(float) reads the value as scaled pixels, so the glyph grows with
		// the user's font-size setting while its box stays fixed.
		separatorTextView.setTextSize(24);
		int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, container.getContext().getResources().getDisplayMetrics());
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(pixelHeight, pixelHeight);
		// Layout gravity centres the box within the container, and setGravity below centres the
		// glyph inside the box.
		layoutParams.gravity = Gravity.CENTER;
		separatorTextView.setGravity(Gravity.CENTER);
		separatorTextView.setLayoutParams(layoutParams);
		container.addView(separatorTextView);
	} // function


	/**
	 * The null check fills the shared map only once. Later instances reuse the map that is already
	 * built.
	 */
	private synchronized void initSymbols() {

		if (symbolResources == null) {
			symbolResources = new HashMap<String, Integer>(25);
			// Single colour letters come first, then "P"-prefixed pairs, then two-letter pairs.
			// Both orders of a pair, such as "BG" and "GB", have their own entries and drawables.
			symbolResources.put("B", R.drawable.dot_b);
			symbolResources.put("G", R.drawable.dot_g);
			symbolResources.put("U", R.drawable.dot_u);
			symbolResources.put("R", R.drawable.dot_r);
			symbolResources.put("W", R.drawable.dot_w);
			symbolResources.put("PB", R.drawable.dot_pb);
			symbolResources.put("PG", R.drawable.dot_pg);
			symbolResources.put("PU", R.drawable.dot_pu);
			symbolResources.put("PR", R.drawable.dot_pr);
			symbolResources.put("PW", R.drawable.dot_pw);
			symbolResources.put("BG", R.drawable.dot_bg);
			symbolResources.put("BU", R.drawable.dot_bu);
			symbolResources.put("BR", R.drawable.dot_br);
			symbolResources.put("BW", R.drawable.dot_bw);
			symbolResources.put("GB", R.drawable.dot_gb);
			symbolResources.put("GU", R.drawable.dot_gu);
			symbolResources.put("GR", R.drawable.dot_gr);
			symbolResources.put("GW", R.drawable.dot_gw);
			symbolResources.put("UB", R.drawable.dot_ub);
			symbolResources.put("UG", R.drawable.dot_ug);
			symbolResources.put("UR", R.drawable.dot_ur);
			symbolResources.put("UW", R.drawable.dot_uw);
			symbolResources.put("RB", R.drawable.dot_rb);
			symbolResources.put("RG", R.drawable.dot_rg);
			symbolResources.put("RU", R.drawable.dot_ru);
			symbolResources.put("RW", R.drawable.dot_rw);
			symbolResources.put("WB", R.drawable.dot_wb);
			symbolResources.put("WG", R.drawable.dot_wg);
			symbolResources.put("WU", R.drawable.dot_wu);
			symbolResources.put("WR", R.drawable.dot_wr);
			symbolResources.put("X", R.drawable.dot_x);
			// Numbers map from their decimal string, "0" through "16". Any larger number has no
			// key and is not drawn.
			symbolResources.put("0", R.drawable.dot_0);
			symbolResources.put("1", R.drawable.dot_1);
			symbolResources.put("2", R.drawable.dot_2);
			symbolResources.put("3", R.drawable.dot_3);
			symbolResources.put("4", R.drawable.dot_4);
			symbolResources.put("5", R.drawable.dot_5);
			symbolResources.put("6", R.drawable.dot_6);
			symbolResources.put("7", R.drawable.dot_7);
			symbolResources.put("8", R.drawable.dot_8);
			symbolResources.put("9", R.drawable.dot_9);
			symbolResources.put("10", R.drawable.dot_10);
			symbolResources.put("11", R.drawable.dot_11);
			symbolResources.put("12", R.drawable.dot_12);
			symbolResources.put("13", R.drawable.dot_13);
			symbolResources.put("14", R.drawable.dot_14);
			symbolResources.put("15", R.drawable.dot_15);
			symbolResources.put("16", R.drawable.dot_16);
			symbolResources.put("T", R.drawable.dot_t);
		}// if
	} // InitSymbols


}
