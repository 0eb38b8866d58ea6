/*
 * Maps one row of the ORMLite cards table, keyed by multiverseId, with the English name, nine
 * other localized names and the card's text attributes, all stored as strings except the integer
 * id and signature. getName and setName pick a name field from a lowercased language code.
 * Equality and hash code use the English name and set code, not the database key, so two rows with
 * different ids can be equal. The copy constructor copies only part of the fields.
 */
package com.valnedor.labs.mtg.orm.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite maps the class to the table named cards, the same name ORMCardImporter's SQL uses.
 */
@DatabaseTable(
		tableName = "cards"
)
public class CardImpl implements Card, Serializable {

	/**
	 * The fixed value keeps serialized instances readable across compatible class changes as long
	 * as it stays the same.
	 */
	private static final long serialVersionUID = -3789122437035295140L;


	/**
	 * Primary key supplied by the data, not generated; ORMCardImporter matches stream lines to
	 * rows by this column.
	 */
	@DatabaseField(
			id = true,
			index = true
	)
	private int multiverseId;
	/**
	 * Column names come from field names, so the importer's SQL depends on them; index = true
	 * gives this column, like type, setCode, artist, ability and each localized name, its own
	 * index.
	 */
	@DatabaseField(
			index = true
	)
	private String nameEN;
	/**
	 * Stored as text, as are power, toughness and convertedCost; only multiverseId and signature
	 * are integers.
	 */
	@DatabaseField
	private String cost;
	@DatabaseField(
			index = true
	)
	private String type;
	@DatabaseField
	private String power;
	@DatabaseField
	private String ruling;
	/**
	 * The column is named loyality after this field, and the importer's INSERT and UPDATE use that
	 * spelling, so renaming the field would break them.
	 */
	@DatabaseField
	private String loyality;
	@DatabaseField(
			index = true
	)
	private String setCode;
	@DatabaseField
	private String convertedCost;
	@DatabaseField
	private String toughness;
	@DatabaseField(
			index = true
	)
	private String artist;
	@DatabaseField
	private String flavor;
	@DatabaseField
	private String rating;
	@DatabaseField
	private String rarityCode;
	@DatabaseField(
			index = true
	)
	private String ability;
	/**
	 * Each localized name column is indexed; getName and setName choose among them by language
	 * code.
	 */
	@DatabaseField(
			index = true
	)
	private String nameCN;
	@DatabaseField(
			index = true
	)
	private String nameFR;
	@DatabaseField(
			index = true
	)
	private String nameDE;
	@DatabaseField(
			index = true
	)
	private String nameIT;
	@DatabaseField(
			index = true
	)
	private String nameJP;
	@DatabaseField(
			index = true
	)
	private String namePT;
	@DatabaseField(
			index = true
	)
	private String nameRU;
	@DatabaseField(
			index = true
	)
	private String nameES;
	/**
	 * Read by getName and written by setName for the code ko, not kr.
	 */
	@DatabaseField(
			index = true
	)
	private String nameKR;

	@DatabaseField
	private String number;

	@DatabaseField
	private String color;

	@DatabaseField
	private String generatedMana;
	@DatabaseField
	private String variation;

	/**
	 * Compared by ORMCardImporter with a stream line's last field; a differing value causes the
	 * row to be rewritten.
	 */
	@DatabaseField
	private int signature;


	/**
	 * No-argument constructor ORMLite calls when building instances from query results; all fields
	 * start null or zero.
	 */
	public CardImpl() {

	}

	/**
	 * Copies multiverseId, nameEN, cost, type, power, loyality, ruling, setCode, convertedCost,
	 * toughness, artist, flavor, rating, rarityCode, number and signature; the other names,
	 * ability, color, generatedMana and variation stay null. A null card throws
	 * NullPointerException.
	 */
	public CardImpl(Card card) {
		this.multiverseId = card.getMultiverseID();
		this.nameEN = card.getNameEN();
		this.cost = card.getCost();
		this.type = card.getType();
		this.power = card.getPower();
		this.loyality = card.getLoyality();
		this.ruling = card.getRuling();

		this.setCode = card.getSetCode();
		this.convertedCost = card.getConvertedCost();
		this.toughness = card.getToughness();
		this.artist = card.getArtist();
		this.flavor = card.getFlavor();
		this.rating = card.getRating();
		this.rarityCode = card.getRarityCode();
		this.number = card.getNumber();

		this.signature = card.getSignature();

	}

	/**
	 * Equal when it is the same object, or when both English names are non-null and name and set
	 * code match (two null set codes match); multiverseId isn't compared. Otherwise a null nameEN
	 * on either side gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// A Card of another implementing class never equals a CardImpl, even with the same name
		// and set.
		if (o instanceof CardImpl) {
			CardImpl otherCard = (CardImpl) o;

			if ((this.nameEN != null) && (otherCard.nameEN != null)) {
				if (this.nameEN.equals(otherCard.nameEN)
						&& (this.setCode == null ? otherCard.getSetCode() == null
								: this.setCode.equals(otherCard.getSetCode()))) {
					return true;
				}
			}
		}
		return false;

	}

	@Override
	public int hashCode() {
		// From the English name alone, as equals ignores multiverseId.
		return (nameEN == null) ? 0 : nameEN.hashCode();
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameEN()
	 */
	@Override
	public String getNameEN() {
		// Also the fallback for getName when the language code is null or unrecognized.
		return nameEN;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameEN(java.lang.String)
	 */
	@Override
	public void setNameEN(String nameEN) {
		// Changing the English name changes hashCode, so a card held in a HashSet or as a HashMap
		// key must be removed before this call and re-added after.
		this.nameEN = nameEN;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getMultiverseID()
	 */
	@Override
	public int getMultiverseID() {
		// Identifies the row: a stream line with the same id is what the importer updates instead
		// of inserting.
		return multiverseId;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setMultiverseID(int)
	 */
	@Override
	public void setMultiverseID(int multiverseId) {
		this.multiverseId = multiverseId;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setCost(java.lang.String)
	 */
	@Override
	public void setCost(String cost) {
		this.cost = cost;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getCost()
	 */
	@Override
	public String getCost() {
		return cost;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setType(java.lang.String)
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getType()
	 */
	@Override
	public String getType() {
		return type;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setPower(java.lang.String)
	 */
	@Override
	public void setPower(String power) {
		this.power = power;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getPower()
	 */
	@Override
	public String getPower() {
		return power;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setRuling(java.lang.String)
	 */
	@Override
	public void setRuling(String ruling) {
		this.ruling = ruling;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getRuling()
	 */
	@Override
	public String getRuling() {
		return ruling;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setLoyality(java.lang.String)
	 */
	@Override
	public void setLoyality(String loyality) {
		this.loyality = loyality;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getLoyality()
	 */
	@Override
	public String getLoyality() {
		return loyality;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setSetCode(java.lang.String)
	 */
	@Override
	public void setSetCode(String setCode) {
		// Changes equality with other cards but not hashCode, which uses nameEN alone.
		this.setCode = setCode;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getSetCode()
	 */
	@Override
	public String getSetCode() {
		return setCode;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setConvertedCost(java.lang.String)
	 */
	@Override
	public void setConvertedCost(String convertedCost) {
		this.convertedCost = convertedCost;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getConvertedCost()
	 */
	@Override
	public String getConvertedCost() {
		return convertedCost;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setToughness(java.lang.String)
	 */
	@Override
	public void setToughness(String toughness) {
		this.toughness = toughness;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getToughness()
	 */
	@Override
	public String getToughness() {
		return toughness;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setArtist(java.lang.String)
	 */
	@Override
	public void setArtist(String artist) {
		this.artist = artist;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getArtist()
	 */
	@Override
	public String getArtist() {
		return artist;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setFlavor(java.lang.String)
	 */
	@Override
	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getFlavor()
	 */
	@Override
	public String getFlavor() {
		return flavor;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setRating(java.lang.String)
	 */
	@Override
	public void setRating(String rating) {
		this.rating = rating;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getRating()
	 */
	@Override
	public String getRating() {
		return rating;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setRarityCode(java.lang.String)
	 */
	@Override
	public void setRarityCode(String rarityCode) {
		this.rarityCode = rarityCode;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getRarityCode()
	 */
	@Override
	public String getRarityCode() {
		return rarityCode;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setAbility(java.lang.String)
	 */
	@Override
	public void setAbility(String ability) {
		this.ability = ability;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getAbility()
	 */
	@Override
	public String getAbility() {
		return ability;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameCN(java.lang.String)
	 */
	@Override
	public void setNameCN(String nameCN) {
		this.nameCN = nameCN;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameCN()
	 */
	@Override
	public String getNameCN() {
		// Chosen by getName and setName for the code cn.
		return nameCN;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameFR(java.lang.String)
	 */
	@Override
	public void setNameFR(String nameFR) {
		this.nameFR = nameFR;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameFR()
	 */
	@Override
	public String getNameFR() {
		return nameFR;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameDE(java.lang.String)
	 */
	@Override
	public void setNameDE(String nameDE) {
		this.nameDE = nameDE;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameDE()
	 */
	@Override
	public String getNameDE() {
		return nameDE;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameIT(java.lang.String)
	 */
	@Override
	public void setNameIT(String nameIT) {
		this.nameIT = nameIT;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameIT()
	 */
	@Override
	public String getNameIT() {
		return nameIT;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameJP(java.lang.String)
	 */
	@Override
	public void setNameJP(String nameJP) {
		this.nameJP = nameJP;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameJP()
	 */
	@Override
	public String getNameJP() {
		// Chosen by getName and setName for the code jp.
		return nameJP;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNamePT(java.lang.String)
	 */
	@Override
	public void setNamePT(String namePT) {
		this.namePT = namePT;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNamePT()
	 */
	@Override
	public String getNamePT() {
		return namePT;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameRU(java.lang.String)
	 */
	@Override
	public void setNameRU(String nameRU) {
		this.nameRU = nameRU;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameRU()
	 */
	@Override
	public String getNameRU() {
		return nameRU;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameES(java.lang.String)
	 */
	@Override
	public void setNameES(String nameES) {
		this.nameES = nameES;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameES()
	 */
	@Override
	public String getNameES() {
		return nameES;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNameKR(java.lang.String)
	 */
	@Override
	public void setNameKR(String nameKR) {
		this.nameKR = nameKR;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNameKR()
	 */
	@Override
	public String getNameKR() {
		return nameKR;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getName(java.lang.String)
	 */
	@Override
	public String getName(String language) {
		// The code is lowercased first, so "FR" and "fr" both pick nameFR; a null code skips this
		// and falls through to nameEN.
		if (language != null) {
			language = language.toLowerCase();
		}
		// Korean uses ko while the field is nameKR, so kr is unrecognized; any unmatched code
		// returns nameEN, which may itself be null.
		return "en".equals(language) ? nameEN
				: "cn".equals(language) ? nameCN
						: "fr".equals(language) ? nameFR
								: "de".equals(language) ? nameDE
										: "it".equals(language) ? nameIT
												: "jp".equals(language) ? nameJP
														: "pt".equals(language) ? namePT
																: "ru".equals(language) ? nameRU
																		: "es".equals(language) ? nameES
																				: "ko".equals(language) ? nameKR
																						: nameEN;


	}


	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setName(java.lang.String, java.lang.String)
	 */
	@Override
	public void setName(String name, String language) {

		if (language != null) {
			language = language.toLowerCase();
		}
		// Each code is tested on its own, but the codes differ, so at most one field is set; null
		// or an unknown code like kr changes nothing, unlike getName, which falls back to English.
		if ("en".equals(language)) {
			this.setNameEN(name);
		}
		if ("cn".equals(language)) {
			this.setNameCN(name);
		}
		if ("fr".equals(language)) {
			this.setNameFR(name);
		}
		if ("de".equals(language)) {
			this.setNameDE(name);
		}
		if ("it".equals(language)) {
			this.setNameIT(name);
		}
		if ("jp".equals(language)) {
			this.setNameJP(name);
		}
		if ("pt".equals(language)) {
			this.setNamePT(name);
		}
		if ("ru".equals(language)) {
			this.setNameRU(name);
		}
		if ("es".equals(language)) {
			this.setNameES(name);
		}
		if ("ko".equals(language)) {
			this.setNameKR(name);
		}
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setSignature(int)
	 */
	@Override
	public void setSignature(int signature) {
		// The importer writes the signature column directly through SQL, not through this setter.
		this.signature = signature;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getSignature()
	 */
	@Override
	public int getSignature() {
		// Zero for a card never given a signature, since the field is a primitive int.
		return signature;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setNumber(java.lang.String)
	 */
	@Override
	public void setNumber(String number) {
		this.number = number;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getNumber()
	 */
	@Override
	public String getNumber() {
		return number;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setColor(java.lang.String)
	 */
	@Override
	public void setColor(String color) {
		this.color = color;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getColor()
	 */
	@Override
	public String getColor() {
		// Null on a card built by the copy constructor, which skips this field.
		return color;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setGeneratedMana(java.lang.String)
	 */
	@Override
	public void setGeneratedMana(String generatedMana) {
		this.generatedMana = generatedMana;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getGeneratedMana()
	 */
	@Override
	public String getGeneratedMana() {
		return generatedMana;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#setVariation(java.lang.String)
	 */
	@Override
	public void setVariation(String variation) {
		this.variation = variation;
	}

	/* (non-Javadoc)
	 * @see com.valnedor.labs.mtg.orm.data.Card#getVariation()
	 */
	@Override
	public String getVariation() {
		// Its column is written by the importer from a stream line but left null by the copy
		// constructor.
		return variation;
	}


}
