/*
 * Turns a flat list of card links into named deck groups for DeckGroupAdapter. Each DeckCardLink
 * goes either into the sideboard bucket or into the bucket for its card type. Non-empty buckets
 * then become groups in a fixed order, and each name is followed by the total copy count in
 * parentheses. Links that are not DeckCardLink, or whose type matches none of the seven cases,
 * appear in no group.
 */
package com.valnedor.labs.mtgscanner.deck.adapter;

import android.content.Context;
import android.content.res.Resources;

import com.valnedor.labs.mtg.orm.data.CardLink;
import com.valnedor.labs.mtg.orm.data.CardTypes;
import com.valnedor.labs.mtg.orm.data.CardUtil;
import com.valnedor.labs.mtg.orm.data.DeckCardLink;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.util.widget.adapter.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Handles building the underlying deck groups for adapter
 * </p>
 * 
 */
public class DeckGroupFactory {

	public static final List<ExpandableGroup<CardLink>> buildGroups(Context context, List<CardLink> links) {
		// Prep resources for building groups
		final Resources resources = context.getResources();
		// New buffers are made on each call because appendCount appends to the buffer it is given.
		final StringBuffer nameCreatures = new StringBuffer(resources.getString(R.string.deck_group_creatures));
		final StringBuffer nameLands = new StringBuffer(resources.getString(R.string.deck_group_lands));
		final StringBuffer nameInstants = new StringBuffer(resources.getString(R.string.deck_group_instants));
		final StringBuffer nameSorcery = new StringBuffer(resources.getString(R.string.deck_group_sorcery));
		final StringBuffer nameEnchantment = new StringBuffer(resources.getString(R.string.deck_group_enchantment));
		final StringBuffer nameArtifact = new StringBuffer(resources.getString(R.string.deck_group_artifact));
		final StringBuffer namePlaneswalker = new StringBuffer(resources.getString(R.string.deck_group_planeswalker));
		final StringBuffer nameSideboard = new StringBuffer(resources.getString(R.string.deck_group_sideboard));

		// The capacities are only initial sizes; the lists grow as needed.
		final ArrayList<DeckCardLink> creatures = new ArrayList<DeckCardLink>(40);
		final ArrayList<DeckCardLink> lands = new ArrayList<DeckCardLink>(40);
		final ArrayList<DeckCardLink> instants = new ArrayList<DeckCardLink>(20);
		final ArrayList<DeckCardLink> sorceries = new ArrayList<DeckCardLink>(20);
		final ArrayList<DeckCardLink> enchantments = new ArrayList<DeckCardLink>(20);
		final ArrayList<DeckCardLink> artifacts = new ArrayList<DeckCardLink>(20);
		final ArrayList<DeckCardLink> planeswalkers = new ArrayList<DeckCardLink>(20);
		final ArrayList<DeckCardLink> sideboard = new ArrayList<DeckCardLink>(20);

		// Sort links into respective buckets
		for (CardLink l : links) {
			// Only DeckCardLink entries are grouped; other links are skipped.
			if (l instanceof DeckCardLink) {
				DeckCardLink link = (DeckCardLink) l;
				// Type 2 in the deck marks a sideboard card
				if (link.getCardTypeInDeck() == DeckCardLink.TYPE_SIDEBOARD) {
					// The sideboard check runs before the type switch, so a sideboard creature
					// appears only under the sideboard.
					sideboard.add(link);
					continue;
				}

				CardTypes cardType = CardUtil.getCardType(l.getCard().getType());

				// There is no default branch, so a card type outside these seven cases is left out
				// of every group.
				switch (cardType) {
				case CREATURE:
					creatures.add(link);
					break;
				case PLANESWALKER:
					planeswalkers.add(link);
					break;
				case LAND:
					lands.add(link);
					break;
				case ARTIFACT:
					artifacts.add(link);
					break;
				case ENCHANTMENT:
					enchantments.add(link);
					break;
				case INSTANT:
					instants.add(link);
					break;
				case SORCERY:
					sorceries.add(link);
					break;
				}
			}
		}

		// Build out actual groups, leaving off those with 0 cards
		final ArrayList<ExpandableGroup<CardLink>> groups = new ArrayList<ExpandableGroup<CardLink>>(8);

		// The order of these calls sets the display order, with the sideboard last.
		addGroup(namePlaneswalker, planeswalkers, groups);
		addGroup(nameCreatures, creatures, groups);
		addGroup(nameLands, lands, groups);
		addGroup(nameInstants, instants, groups);
		addGroup(nameSorcery, sorceries, groups);
		addGroup(nameEnchantment, enchantments, groups);
		addGroup(nameArtifact, artifacts, groups);
		addGroup(nameSideboard, sideboard, groups);

		return groups;
	}

	private static void addGroup(StringBuffer name, ArrayList<DeckCardLink> links,
			List<ExpandableGroup<CardLink>> groups) {
		// Empty buckets are skipped, so no header is shown without cards.
		if (links.size() > 0) {
			// Counts copies, not links: links with 4, 4, 2 and 1 copies give 11, so the group
			// shows its label followed by " (11)".
			final int count = countItems(links);
			final StringBuffer realName = appendCount(name, count);

			groups.add(new ExpandableGroup<CardLink>(realName.toString(), links));
		}
	}

	private static int countItems(List<DeckCardLink> links) {
		int count = 0;

		for (DeckCardLink l : links) {
			count += l.getNrItems();
		}

		return count;
	}

	/**
	 * Changes the given buffer and returns it, so each name buffer must receive its count only
	 * once.
	 */
	private static final StringBuffer appendCount(StringBuffer name, int count) {
		name.append(" (");
		name.append(count);
		name.append(")");
		return name;
	}

}
