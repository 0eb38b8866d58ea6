package com.valnedor.labs.mtg.model;

import com.valnedor.labs.mtg.sets.SetConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;

public class DocumentResultFactory implements SetConstants, ResultFactory {
	private final String SEPARATOR = ",";
	public DocumentResultFactory() {
		
	}
	
	@Override
	public SearchHit buildResult(Document doc, String field, String language, List<String> setCodes) {
		SearchHit result = new SearchHit();
		result.setSetCodes(doc.get("set_code"));
		result.setMultiverseIds(doc.get("multiverse"));
		result.setName(language);
		
		result = filterByCodes(result, setCodes);
		
		return result;
	}
	
	/**
	 * Filter the set codes when needed
	 * @param result to restrict to selected set codes
	 * @param setCodes set codes to keep, or null to keep all
	 * @return filtered result
	 */
	private SearchHit filterByCodes(SearchHit result, List<String> setCodes) {
		// A null or empty selection keeps every code. With codes "M14,M15", ids "1,2" and
		// selection [M15], the result is "M15" and "2".
		if (setCodes != null && setCodes.size() > 0) {
			List<String> codes = new ArrayList<String>(setCodes.size());
			List<String> ids = new ArrayList<String>(setCodes.size());
			// set_code and multiverse are parallel comma lists matched by position. Only the codes
			// are trimmed.
			String[] codeList = result.getSetCodes().split(SEPARATOR);
			String[] idList = result.getMultiverseIds().split(SEPARATOR);
			for (int i = 0; i < codeList.length; i++) {
				String code = codeList[i].trim();
				if (setCodes.contains(code)) {
					codes.add(code);
					ids.add(idList[i]);
				}
			}
			
			// modify result otherwise throw it away
			if (ids.size() > 0 && codes.size() > 0) {
				result.setMultiverseIds(join(ids, SEPARATOR));
				result.setSetCodes(join(codes, SEPARATOR));
			} else {
				// Callers must handle null when no code matched.
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Join set values
	 * 
	 * @param values to join
	 * @param separator to use
	 * @return joined values 
	 */
	private String join(List<String> values, String separator) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			buffer.append(values.get(i));
			if (i + 1 < values.size()) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}
}
