/*
 * Draws a stacked bar chart of the deck's mana curve, with one bar per converted cost from 0 up to
 * the highest found, each bar split into mana-color segments. countCurveCosts walks the expanded
 * mainboard non-land links and tallies cost symbols per color under each cost. buildBarData turns
 * those tallies into stacked entries, and colorsOf supplies segment colors in the same reversed
 * order the stacks use. Axis labels and bar values share one formatter.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.orm.data.Deck;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.TextStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeckManaCurveChartActivity extends DeckActivityBase
{
    ValueFormatter valueFormatter = new WholeNumberFormatter();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_mana_curve_chart_layout);

        BarChart chart = findViewById(R.id.deck_mana_curve_barchart);

        // get the bar data
        com.github.mikephil.charting.data.BarData data = buildBarData(countCurveCosts());
        chart.setData(data);
        styleChart(chart);
        chart.invalidate();
    }

    private void styleChart(BarChart chart)
    {
		chart.getAxisLeft().setValueFormatter(valueFormatter);
		chart.getAxisRight().setValueFormatter(valueFormatter);
		chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisLeft().setTypeface(FontManager.getCurrentTypeface());
		chart.getAxisRight().setTextColor(Color.WHITE);
        chart.getAxisRight().setTypeface(FontManager.getCurrentTypeface());
		chart.setBorderColor(Color.BLACK);
        chart.setDrawBorders(true);
        chart.setDrawGridBackground(false);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getXAxis().setTypeface(FontManager.getCurrentTypeface());
        chart.setDescription("");
        chart.setBackgroundColor(Color.TRANSPARENT);
    }

	private Map<Integer, Map<Character, Integer>> countCurveCosts()
	{
		Deck deck = getDeck();
        Collection<DeckCardLink> cardLinks = expandLinks(deck.cards);
		Map<Integer, Map<Character, Integer>> vizData = new HashMap<Integer, Map<Character, Integer>>();
		for (DeckCardLink link: cardLinks)
		{
			// Only mainboard links count; sideboard and other deck types are skipped, and so are
			// lands through isLand.
			if (link.getCardTypeInDeck() == DeckCardLink.TYPE_MAINBOARD)
			{
				if (!isLand(link))
				{
					String costCurve = link.getCard().getConvertedCost();
					try
					{
						// A converted cost that is not an integer throws here, and the outer catch
						// skips the whole card.
						int curvePos = Integer.parseInt(costCurve);
						Map<Character, Integer> colorList = vizData.get(curvePos);
						if (colorList == null)
						{
							colorList = new HashMap<Character, Integer>();
							vizData.put(curvePos, colorList);
						}
						// Splitting on braces leaves empty pieces: "{2}{G}{G}" gives "", "2", "",
						// "G", "", "G", and the length check below drops the empties.
						String[] symbols = link.getCard().getCost().split("\\{|\\}|\\}\\{");
						for (String symbol : symbols)
						{
                            String colorSym = symbol.trim();
							if (colorSym.length() > 0)
							{
                                if (TextStats.isAllLetters(colorSym))
								{
                                    // Colored mana symbols...
                                    countManaSymbols(colorList, colorSym);
                                }
								else if (TextStats.isAllDigits(colorSym))
								{
									// colorless costs are counted under the 'C' key
									try
									{
										// a {0} card counts once on the cost-0 bar
										int nrOfMana = curvePos == 0 ? 1 : Integer.parseInt(colorSym);
										// Generic mana accumulates under 'C'; for example, two
										// cost-3 cards each costing {3} leave 'C' at 6.
										Integer colorCount = colorList.get('C');
										Integer newTotal;
										if (colorCount != null)
										{
											newTotal = colorCount + nrOfMana;
										}
										else
										{
											newTotal = nrOfMana;
										}
										colorList.put('C', newTotal);
									} catch (NumberFormatException e)
									{
										e.printStackTrace();
									}
								}
							}
						}
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return vizData;
	}

	protected com.github.mikephil.charting.data.BarData buildBarData(Map<Integer, Map<Character, Integer>> vizData)
	{
        Set<Integer> curvePositions = vizData.keySet();
		com.github.mikephil.charting.data.BarData barData = null;
		if (curvePositions.size() > 0)
		{
			List<Integer> sortedCurve = new ArrayList<Integer>(curvePositions);
			Collections.sort(sortedCurve);
			// Bars run from 0 to the highest cost, so costs {1, 3} give 4 bars, with empty stacks
			// at 0 and 2.
			int nrOfPositions = sortedCurve.get(sortedCurve.size() - 1) + 1;
            ArrayList<String> xVals = new ArrayList<String>(nrOfPositions);
            ArrayList<com.github.mikephil.charting.data.BarEntry> yVals = new ArrayList<com.github.mikephil.charting.data.BarEntry>(nrOfPositions);

            for (Integer pos = 0; pos < nrOfPositions; pos++)
			{
                xVals.add(pos + "");
                Map<Character, Integer> vals = vizData.get(pos);
				// A cost with no tallies keeps an all-zero stack, so the x positions stay
				// contiguous.
				float[] stack = new float[manaColorsWithColorless.length];
				if (vals != null)
				{
					char[] colors = manaColorsWithColorless;
					// the stack is filled in reverse color order
					int j = 0;
					// Stack slot i takes color j = length-1-i; colorsOf reverses the same array,
					// so each slot is drawn in the color of its own symbol.
					for (int i = stack.length - 1; i >= 0; --i, ++j)
					{
						Integer count = vals.get(colors[j]);
						if (count != null)
						{
							// Dividing by the cost turns symbol totals into card-sized units, so a
							// 'C' total of 6 at cost 3 becomes 2. Cost 0 divides by 1, which is
							// why each {0} card adds only 1 above.
							stack[i] = (float) count / Math.max(pos, 1);
						} else
						{
							stack[i] = 0f;
						}
					}
				}

                com.github.mikephil.charting.data.BarEntry entry = new com.github.mikephil.charting.data.BarEntry(stack,
						pos);
                yVals.add(entry);
            }

            com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(yVals, "");
            dataSet.setColors(colorsOf(manaColorsWithColorless));
            dataSet.setDrawValues(true);
			dataSet.setValueFormatter(valueFormatter);

			barData = new com.github.mikephil.charting.data.BarData(xVals, dataSet);
		}
		// This stays null when no card produced a tally, for example in a deck holding only lands.
		return barData;
	}

	protected List<Integer> colorsOf(char[] curveColors)
	{
		List<Integer> colors = new ArrayList<Integer>(curveColors.length);
		for (int i = curveColors.length - 1; i >= 0; --i)
		{
			colors.add(getColorValue(curveColors[i]));
		}

		return colors;
	}

}
