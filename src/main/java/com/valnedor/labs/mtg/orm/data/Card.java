package com.valnedor.labs.mtg.orm.data;

import java.io.Serializable;

/**
 * Card data shared by the ORM entity and JSON export. Stats such as power and cost are held as
 * strings.
 */
public interface Card extends Serializable{

	/**
	 * CardImpl.equals compares this together with the set code, and getName falls back to it.
	 */
	public abstract void setNameEN(String name);

	public abstract String getNameEN();

	/**
	 * Key used by ORMCardImporter to match import lines to stored rows.
	 */
	public abstract int getMultiverseID();

	public abstract void setMultiverseID(int multiverseId);

	/**
	 * @param cost
	 *            the cost to set
	 */
	public abstract void setCost(String cost);

	/**
	 * @return the cost
	 */
	public abstract String getCost();

	/**
	 * @param type
	 *            the type to set
	 */
	public abstract void setType(String type);

	/**
	 * @return the type
	 */
	public abstract String getType();

	/**
	 * @param power
	 *            the power to set
	 */
	public abstract void setPower(String power);

	/**
	 * @return the power
	 */
	public abstract String getPower();

	/**
	 * @param ruling
	 *            the ruling to set
	 */
	public abstract void setRuling(String ruling);

	/**
	 * @return the ruling
	 */
	public abstract String getRuling();

	/**
	 * @param loyality
	 *            the loyality to set
	 */
	public abstract void setLoyality(String loyality);

	/**
	 * @return the loyality
	 */
	public abstract String getLoyality();

	/**
	 * @param setCode
	 *            the setCode to set
	 */
	public abstract void setSetCode(String setCode);

	/**
	 * @return the setCode
	 */
	public abstract String getSetCode();

	/**
	 * @param convertedCost
	 *            the convertedCost to set
	 */
	public abstract void setConvertedCost(String convertedCost);

	/**
	 * @return the convertedCost
	 */
	public abstract String getConvertedCost();

	/**
	 * @param toughness
	 *            the toughness to set
	 */
	public abstract void setToughness(String toughness);

	/**
	 * @return the toughness
	 */
	public abstract String getToughness();

	/**
	 * @param artist
	 *            the artist to set
	 */
	public abstract void setArtist(String artist);

	/**
	 * @return the artist
	 */
	public abstract String getArtist();

	/**
	 * @param flavor
	 *            the flavor to set
	 */
	public abstract void setFlavor(String flavor);

	/**
	 * @return the flavor
	 */
	public abstract String getFlavor();

	/**
	 * @param rating
	 *            the rating to set
	 */
	public abstract void setRating(String rating);

	/**
	 * @return the rating
	 */
	public abstract String getRating();

	/**
	 * @param rarityCode
	 *            the rarityCode to set
	 */
	public abstract void setRarityCode(String rarityCode);

	/**
	 * @return the rarityCode
	 */
	public abstract String getRarityCode();

	/**
	 * @param ability
	 *            the ability to set
	 */
	public abstract void setAbility(String ability);

	/**
	 * @return the ability
	 */
	public abstract String getAbility();

	/**
	 * @return the nameCN
	 */
	public abstract String getNameCN();

	/**
	 * @param nameCN
	 *            the nameCN to set
	 */
	public abstract void setNameCN(String nameCN);

	/**
	 * @return the nameFR
	 */
	public abstract String getNameFR();

	/**
	 * @param nameFR
	 *            the nameFR to set
	 */
	public abstract void setNameFR(String nameFR);

	/**
	 * @return the nameDE
	 */
	public abstract String getNameDE();

	/**
	 * @param nameDE
	 *            the nameDE to set
	 */
	public abstract void setNameDE(String nameDE);

	/**
	 * @return the nameIT
	 */
	public abstract String getNameIT();

	/**
	 * @param nameIT
	 *            the nameIT to set
	 */
	public abstract void setNameIT(String nameIT);

	/**
	 * @return the nameJP
	 */
	public abstract String getNameJP();

	/**
	 * @param nameJP
	 *            the nameJP to set
	 */
	public abstract void setNameJP(String nameJP);

	/**
	 * @return the namePT
	 */
	public abstract String getNamePT();

	/**
	 * @param namePT
	 *            the namePT to set
	 */
	public abstract void setNamePT(String namePT);

	/**
	 * @return the nameRU
	 */
	public abstract String getNameRU();

	/**
	 * @param nameRU
	 *            the nameRU to set
	 */
	public abstract void setNameRU(String nameRU);

	/**
	 * @return the nameES
	 */
	public abstract String getNameES();

	/**
	 * @param nameES
	 *            the nameES to set
	 */
	public abstract void setNameES(String nameES);

	/**
	 * @return the nameKR
	 */
	public abstract String getNameKR();

	/**
	 * @param nameKR
	 *            the nameKR to set
	 */
	public abstract void setNameKR(String nameKR);

	/**
	 * In CardImpl the code is compared in lower case: en, cn, fr, de, it, jp, pt, ru, es, ko. Null
	 * or any other code returns the English name.
	 */
	public abstract String getName(String language);

	/**
	 * In CardImpl, null or an unknown code changes no name; there is no English fallback.
	 */
	public abstract void setName(String name, String language);

	/**
	 * @param signature
	 *            the signature to set
	 */
	public abstract void setSignature(int signature);

	/**
	 * @return the signature
	 */
	public abstract int getSignature();

	/**
	 * @param number
	 *            the number to set
	 */
	public abstract void setNumber(String number);

	/**
	 * @return the number
	 */
	public abstract String getNumber();

	/**
	 * @param color
	 *            the color to set
	 */
	public abstract void setColor(String color);

	/**
	 * @return the color
	 */
	public abstract String getColor();

	/**
	 * @param generatedMana
	 *            the generatedMana to set
	 */
	public abstract void setGeneratedMana(String generatedMana);

	/**
	 * @return the generatedMana
	 */
	public abstract String getGeneratedMana();

	/**
	 * @param variation
	 *            the variation to set
	 */
	public abstract void setVariation(String variation);

	/**
	 * @return the variation
	 */
	public abstract String getVariation();



}
