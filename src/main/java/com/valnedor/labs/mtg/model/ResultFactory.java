/*
 * Builds a SearchHit from one Lucene document, language and set-code filter.
 */
package com.valnedor.labs.mtg.model;

import java.util.List;

import org.apache.lucene.document.Document;

public interface ResultFactory {
	public SearchHit buildResult(Document doc, String field, String language, List<String> setCodes);
}
