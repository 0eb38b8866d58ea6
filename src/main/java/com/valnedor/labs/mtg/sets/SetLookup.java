package com.valnedor.labs.mtg.sets;

import java.util.Date;
import java.util.Set;

/***
 * Known MTG sets and release dates
 */
public interface SetLookup {
	/***
	 * Return the set code associated to the set name
	 * 
	 * @param setName name of the set to look for
	 * @return set code or null if none can be found
	 */
	public String getSetCode(String setName);
	
	/**
	 * Get all codes known to the lookup source
	 * @return all codes
	 */
	public Set<String> getAllCodes();
	/***
	 * Return the set name associated to the set code
	 * 
	 * @param setCode code of the set to look for
	 * @return set name or null if none can be found
	 */
	public String getSetName(String setCode);
	
	/**
	 * Get all names known to the lookup source
	 * @return all names
	 */
	public Set<String> getAllNames();
	
	/***
	 * Return the set release date associated to the set name
	 * 
	 * @param setName name of the set to look for
	 * @return release date
	 */
	public Date getReleaseDate(String setName);
}
