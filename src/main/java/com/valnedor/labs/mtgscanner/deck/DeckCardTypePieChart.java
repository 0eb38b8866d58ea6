/*
 * Draws a pie chart of how many of the current deck's non-sideboard cards fall under each main
 * card type. On creation the chart is styled first and then filled. The deck's links, expanded by
 * expandLinks, are tallied per type by countCardTypes and countCard. buildChartData then turns the
 * tallies into slices labelled with localized type names.
 */
package com.valnedor.labs.mtgscanner.deck;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.valnedor.font.FontManager;
import com.valnedor.labs.mtg.orm.data.CardTypes;
import com.valnedor.labs.mtg.orm.data.CardUtil;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtgscanner.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeckCardTypePieChart extends DeckActivityBase
{
	private PieChart chart;
	/**
	 * One formatter instance is shared by every slice value drawn by this chart.
	 */
	private ValueFormatter formatter = new IntegerValueFormatter();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_card_type_piechart_layout);
		chart = findViewById(R.id.deck_card_type_piechart);
        configureChart();
        updateChart();
    }

    private void updateChart()
    {
        PieData data = buildChartData(expandLinks(getDeck().cards));
        chart.setData(data);
        chart.invalidate();
    }

    private void configureChart()
    {
        // Slices show raw card counts rather than percentages, so the formatter receives whole
        // counts.
        chart.setUsePercentValues(false);
        chart.setRotationEnabled(true);
        chart.setDrawHoleEnabled(false);
        chart.setDescription("");
        chart.animateY(1500, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);
        chart.getLegend().setEnabled(false);
    }

	protected PieData buildChartData(Collection<DeckCardLink> cardList)
	{
		Map<CardTypes, Integer> counts = countCardTypes(cardList);
		List<String> labels = new ArrayList<String>(CardTypes.values().length);
        List<Entry> entries = new ArrayList<Entry>();
        // i counts only the slices actually added, so each entry's x index matches the position of
        // its label; with only creatures and lands present they get indices 0 and 1, in enum
        // declaration order.
        int i = 0;
        // Walking the enum instead of the map gives a stable slice order, and types with no cards
        // produce no slice at all.
        for (CardTypes type : CardTypes.values())
		{
			Integer count = counts.get(type);
			if (count != null)
			{
				entries.add(new Entry(count, i++));
				labels.add(cardTypeLabel(type));
			}
		}

		PieDataSet dataSet = new PieDataSet(entries, "Card types");
		dataSet.setValueTextColor(Color.WHITE);
		dataSet.setValueTextSize(20f);
        dataSet.setValueTypeface(FontManager.getCurrentTypeface());
        dataSet.setValueFormatter(formatter);
		applyColors(dataSet);
		return new PieData(labels, dataSet);
	}

	// counts the card types of all cards that are not in the sideboard
	private Map<CardTypes, Integer> countCardTypes(Collection<DeckCardLink> cardList)
	{
		Map<CardTypes, Integer> counts = new HashMap<CardTypes, Integer>();
        for (DeckCardLink link : cardList)
		{
			if (link.getCardTypeInDeck() != DeckCardLink.TYPE_SIDEBOARD)
			{
				countCard(counts, link);
			}
		}
		return counts;
	}

	private void countCard(Map<CardTypes, Integer> counts, DeckCardLink link)
	{
		// Each link counts once, under the single main type CardUtil derives from its type string;
		// the first hit for a type stores 1 and later hits add 1.
		CardTypes mainType = CardUtil.getCardType(link.getCard().getType());
        Integer count = counts.get(mainType);
        if (count == null)
		{
			counts.put(mainType, 1);
		} else
		{
			counts.put(mainType, count + 1);
		}
	}

	private void applyColors(PieDataSet dataSet)
	{
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The template's int array is copied element by element because setColors is given a List
        // of colors here.
        for (int color : com.github.mikephil.charting.utils.ColorTemplate.COLORFUL_COLORS)
        {
            colors.add(color);
        }
        dataSet.setColors(colors);
	}

	protected String cardTypeLabel(CardTypes type)
	{
		// Holds the string resource for the type; only the seven cases below assign one.
		int resId = 0;
		switch (type)
		{
			case CREATURE:
				resId = R.string.card_type_creature;
				break;
			case ARTIFACT:
				resId = R.string.card_type_artifact;
				break;
			case ENCHANTMENT:
				resId = R.string.card_type_enchantment;
				break;
			case INSTANT:
				resId = R.string.card_type_instant;
				break;
			case LAND:
				resId = R.string.card_type_land;
				break;
			case PLANESWALKER:
				resId = R.string.card_type_planeswalker;
				break;
			case SORCERY:
				resId = R.string.card_type_sorcery;
				break;
		}
		return getResources().getString(resId);
	}

}
