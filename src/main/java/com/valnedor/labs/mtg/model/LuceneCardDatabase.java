package com.valnedor.labs.mtg.model;

import android.content.Context;

import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.ORMCardImporter;
import com.valnedor.labs.mtg.sets.SetConstants;
import com.valnedor.labs.mtg.sets.SetLookup;
import com.valnedor.labs.mtg.sets.SetLookupImpl;
import com.valnedor.labs.mtg.sets.SetNames;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.AssetCopier;
import com.valnedor.labs.util.CacheFiles;
import com.valnedor.labs.util.FileUtils;
import com.valnedor.labs.util.Providers;
import com.valnedor.labs.util.TextStats;
import com.valnedor.labs.util.Tracker;
import com.valnedor.progress.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;

/**
 * Searches a Lucene index of card names. loadFromAsset must succeed before search returns anything
 * but null.
 */
public class LuceneCardDatabase implements SetConstants, CardSearcher {

	private SetLookup setRegistry;
	
	private static String whitelistFile = "whitelist.xml";
	private static String setsFile = "sets.xml";
	private static String setCodesFile = "setcodes.xml";
	private static String setDatesFile = "setdates.xml";
	
	private boolean dbReady = false;
	/**
	 * KeywordAnalyzer keeps a whole field value as one term, so fuzzy and wildcard queries match
	 * the full name string rather than single words.
	 */
	private Analyzer analyzer = new KeywordAnalyzer();
	private Directory directory;
	IndexReader reader;
	IndexSearcher searcher;
	
	/**
	 * Reused across calls and reset in wildcardQuery. search is synchronized, so one query builds
	 * at a time.
	 */
	private StringBuffer queryBuffer = new StringBuffer();
	private ResultFactory resultMapper = new DocumentResultFactory();
	/**
	 * Short words allowed per language. This stays null until loadFromAsset reads the whitelist.
	 */
	private HashMap<String, Set<String>> fieldWords;
	
	private float fuzzyThreshold = 0.6F;
	int initStep;
	
	/**
	 * The pool is static and shared by all instances. It has a fixed cpuCount threads and an
	 * unbounded queue, so tasks wait rather than being rejected.
	 */
	private static int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS; 
	private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	
	private static ThreadPoolExecutor executor = 
		new ThreadPoolExecutor(cpuCount, cpuCount, 1L, keepAliveUnit, taskQueue);
	
	private static final Tracker log = Providers.getTracker();
	private static final AssetCopier assetCopier = Providers.getAssetCopier(); 
	
	//constants
	private static final ScoreDoc[] noHits = new ScoreDoc[0];
	
	public LuceneCardDatabase(){
		AppLog.logDebug("MTGDBImpl is instantiated!");
	}
	
	@Override
	public void setMinScore(float minScore) {
		this.fuzzyThreshold = minScore;
	}
	
	/**
	 * Perform a search with multiple intermediate steps.
	 * Formats the search string, checks if we have a valid query string,
	 * and constructs and runs the query.
	 */
	@Override
	public synchronized List<ScoredHit> search(String query, String lang, List<String> setCodes,  int hits, SearchMode mode){
		
		AppLog.logDebug("started lucene search for: " + query);
		
		List<ScoredHit> results = null;
		// The default comes first because the whitelist in acceptTerms is looked up by language.
		lang = defaultLanguage(lang);
		String name = normalizeName(query, lang);
		
		//check initialization and arguments
		if(directory == null || name == null) return results;
		
		try {
			
			String localizedSearchField = SetNames.localizedNameSearchField(lang);
			String localizedDisplayField = SetNames.localizedNameField(lang);
			Query q = buildQuery(name, setCodes, mode, localizedSearchField);
			ScoreDoc[] scoreDocs = runQuery(name, hits, localizedSearchField, q);
			
			//map results
			if(scoreDocs != null && scoreDocs.length > 0){
				results = toResults(lang, setCodes, localizedDisplayField, scoreDocs);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return results;
		
	}

		
	/**
	 * Normalize the given name by validating its terms.
	 * @param name the candidate query string
	 * @param lang the language
	 * @return the optimized query string if it is valid, or null if it is not
	 */
	private String normalizeName(String name, String lang) {
		
		// Names over 30 characters are rejected. So is any search after close(), which nulls
		// reader and searcher, or after a loadFromAsset that failed before reading the whitelist.
		if(name == null || name.length() == 0 || name.length() > 30 ||
				reader == null || searcher == null || fieldWords == null){
			return null;
		}
		
		String resultName = null;
		StringBuffer nameCleaner = new StringBuffer();
		// Every kept term gets a trailing space, e.g. "lightning bolt" becomes "lightning bolt ".
		// Both query builders trim or split this away.
		if(acceptTerms(name, lang, nameCleaner)){
			resultName = nameCleaner.toString();
			AppLog.logInfo("Accepted string: " + resultName);
		}
		else {
			AppLog.logInfo("Rejected string: " + name);
		}
		
		return resultName;
		
	}
	
	/**
	 * Helper method for the search in case the language argument is empty
	 * @param lang the language
	 * @return the language in use (defaults to English)
	 */
	private String defaultLanguage(String lang) {
		return (lang == null || lang.length() == 0)? "en" : lang;
	}

	/**
	 * Checks whether the terms of the query string are acceptable.
	 * @param name the candidate query string
	 * @param lang the language
	 * @param nameCleaner buffer to hold only the valid terms
	 * @return true if the query string contains valid terms
	 */
	private boolean acceptTerms(String name, String lang, StringBuffer nameCleaner) {
		
		String[] terms = name.split(" ");
		float totalStringMatch = 0;
		int acceptedTerms = 0;
		
		boolean accept = false;
		for(String term: terms){
			
			//only accept words of 3 characters or more, or whitelisted words
			Set<String> whitelist = fieldWords.get(lang);
			if(term.length() > 2 || (whitelist != null && whitelist.contains(term))){
				
				nameCleaner.append(term).append(" ");
				acceptedTerms ++;
				totalStringMatch += TextStats.letterRatio(term);
				accept = true;
			}
		}
		
		// With no accepted term this is 0/0, which gives NaN. Every comparison below is then
		// false, but accept is already false.
		totalStringMatch /= acceptedTerms;
		
		//throw out too big or infeasible results
		if(acceptedTerms > 8 ||
				(acceptedTerms > 2 && totalStringMatch < 0.9F) ||
				(acceptedTerms < 2 && totalStringMatch < 0.4F)){
			accept = false; 
		}
		
		return accept;
	}
	
	/**
	 * Actually run the query, and get the resulting score document.
	 * @param name the candidate query string
	 * @param hits the max number of results to return
	 * @param name_field name of the (language specific) index field to search
	 * @param q query
	 * @return the scored result documents, possibly empty
	 * @throws UnsupportedEncodingException
	 * @throws CorruptIndexException
	 */
	private ScoreDoc[] runQuery(String name, int hits, String name_field, Query q)
	throws IOException {

		long t1 = System.currentTimeMillis();

		AppLog.logDebug("Query: " + q);

		// topDocs returns the shared empty array on IOException and never null, so logHits can
		// read its length.
		ScoreDoc[] scoreDocs = topDocs(q, hits);
		
		long t2 = System.currentTimeMillis();
		logHits(name, name_field, scoreDocs);
		AppLog.logInfo("Total search index time: " + (t2 - t1) + " ms for field: " + name_field);
		return scoreDocs;
		
	}
	
	private Query buildQuery(String normalizedName, List<String> setCodes, SearchMode mode, String nameSearchField){
		// Every mode except FUZZY, CONTAINS included, gets a wildcard with "*" only at the end,
		// which matches names that start with the text.
		return (mode == SearchMode.FUZZY)? fuzzyQuery(normalizedName, nameSearchField, setCodes) :
										   wildcardQuery(normalizedName, nameSearchField);
	}
	
	private void logHits(String name, String name_field, ScoreDoc[] scoreDocs)
	throws IOException {
		
		AppLog.logDebug("Found " + scoreDocs.length + " hits for " + name);
		// Each hit costs a stored-document read, so this loop runs only when logging is on.
		if(AppLog.enabled){
			int i = 0;
			for(ScoreDoc scoreDoc:scoreDocs){
				int docId = scoreDoc.doc;
				Document d = searcher.doc(docId);
				AppLog.logDebug((++i) + ". " + d.get("name_search") + " " + scoreDoc.score + " for field " + name_field);
			}
		}
	}

	private List<ScoredHit> toResults(String lang, List<String> setCodes, String localizedDisplayField, ScoreDoc[] scoreDocs)
	throws IOException {
	
		List<ScoredHit> results = new LinkedList<ScoredHit>();
		
		for(int i =0 ; i < scoreDocs.length ; i++){
			
			int docId = scoreDocs[i].doc;
			float score = scoreDocs[i].score;
			Document doc = searcher.doc(docId);
			
			SearchHit result = resultMapper.buildResult(doc, localizedDisplayField, lang, setCodes);
			// Documents the mapper turns into null are dropped. The list can be shorter than hits,
			// or empty.
			if(result != null){
				results.add(new ScoredHit(result, score));
			}
		}
		return results;
	}
	
	@Override
	public boolean loadFromAsset(Context ctx, String dbfilename){
		
		boolean isDbReady = true;
		
		try {
			dbReady = true;
			directory = new NIOFSDirectory(new File(dbfilename));
			initStep = 1;
			
			reader = IndexReader.open(directory, true);
			searcher = new IndexSearcher(reader, executor);
			
			//load white list properties (short words allowed in search strings)
			String parent = new File(dbfilename).getParent();
			loadProperties(ctx, parent);
			
			InputStream setsStream = CacheFiles.openCachedFile(setsFile, ctx, parent);
			InputStream setCodeStream = CacheFiles.openCachedFile(setCodesFile, ctx, parent);
			InputStream setDatesStream = CacheFiles.openCachedFile(setDatesFile, ctx, parent);

			
			AppLog.logDebug("init mtgSets");
			this.setRegistry = new SetLookupImpl(setsStream, setCodeStream, setDatesStream);
			setsStream.close();
			setCodeStream.close();
			setDatesStream.close();
			
		} catch (IOException e1) {
			e1.printStackTrace();
			AppLog.logException("Error initDB", e1);
			isDbReady = false;
		}
		
		return isDbReady;
	}
	
	@Override
	public synchronized void close(){
		if(reader != null){
			try {
				// The searcher is closed before the reader it wraps. Both are nulled, and
				// loadFromAsset opens them again.
				searcher.close();
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			searcher = null;
			reader = null;
		}
	}
	
	@Override
	public boolean downloadSets(Context context, String dbDirectory, String targetPath, boolean force, ProgressListener progress) {
		
		boolean allSuccessful = true;
		
		if(FileUtils.ensureDirectory(targetPath)){
			allSuccessful = assetCopier.copyDirectory(dbDirectory, targetPath, context.getAssets(), force);
			if(!allSuccessful){
				return allSuccessful;
			}
			
			//copy all dependencies: whitelist, set codes, set names, set dates
			String targetDirectory = new File(targetPath).getParent();
			String[] dependencies = new String[]{
					whitelistFile, setCodesFile, setsFile, setDatesFile};
			
			for (String dependencyFile : dependencies) {
				allSuccessful = assetCopier.copyFile(dependencyFile, targetDirectory + File.separator + dependencyFile, context.getAssets(), force);
				if(!allSuccessful){
					return allSuccessful;
				}
			}
			
		}
		
		//if required, perform the actual card import
		if(force){
			try {
				InputStream is = context.getAssets().open("cards.db");
				allSuccessful = loadFromStream(context, is, progress);
					is.close();
			} catch (IOException e) {
				AppLog.logException("Error importing card db into sql db", e);
				e.printStackTrace();
				allSuccessful = false;
			}
			
		}

		return allSuccessful;
	}
	

	@Override
	public boolean loadFromStream(Context context, InputStream cardBaseStream, ProgressListener progress){
		boolean result = false;
		DatabaseHelper helper = new DatabaseHelper(context);
		ORMCardImporter importer = new ORMCardImporter(helper);
		result = importer.importCards(cardBaseStream, progress);
		return result;
	}
	
	@Override
	public SetLookup getSetLookup(){
		if(setRegistry == null){
			AppLog.logError("MTGSets is null!!!! searcher is: " + searcher + " db init: " + dbReady);
		}
		return setRegistry;
	}
	
	/**
	 * Drops terms of one character or less after stripping, but keeps their separators. "fire /
	 * ice" becomes "fire  ice".
	 */
	private String stripNoise(String str) {
		
		String[] terms = str.split(" ");
		StringBuffer buffer = new StringBuffer();
		
		int length = terms.length - 1;
		if(length >= 0){
			for (int i=0; i < terms.length; i++){
				
				terms[i] = stripSymbols(terms[i]);
				if(terms[i].length() > 1){
					buffer.append(terms[i]);
				}
				
				if(i < length){
					buffer.append(" ");
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Each symbol is checked once, in array order, against the term as it stands at that point.
	 */
	private String stripSymbols(String str) {
		
		for(String s : symbols){
			str = stripPrefix(str, s);
		}
		
		return str;
	}

	private String stripPrefix(String str, String prefix) {
		
		// Once the term starts with the prefix, every occurrence is removed, not just the leading
		// one. "-foo-bar" becomes "foobar".
		return (str.startsWith(prefix))? str.replace(prefix, "") : str;
	}
	
	private static String[] symbols = new String[]{
		"(",")","/","#","$","^","&","*","~","`","<",">",".",",","-","_","=","+","?","\"",":",";"
	};
	
	private Query fuzzyQuery(String name, String name_field, List<String> setCodes) {
		
		AppLog.logDebug("Name field: " + name);
		name = stripNoise(name);
        // KeywordAnalyzer does not lowercase, so the query term is lowercased here, like the
        // index, without the device locale's special casing.
        String lowerCase = name.toLowerCase(Locale.ROOT);
        AppLog.logDebug("Filtered name field: " + lowerCase);
        
        //construct a new query
        Term fuzzyTerm = new Term(name_field, lowerCase);
		// Prefix length 2 means the first two characters must match exactly. Only the rest is
		// compared fuzzily against fuzzyThreshold; FuzzyQuery needs it below 1, and 0.99 admits no
		// edit in a name of at most 30 characters, so 100 % means an exact match.
		return new FuzzyQuery(fuzzyTerm, Math.min(fuzzyThreshold, 0.99f), 2);
	}

	private Query wildcardQuery(String name, String name_field) {
		queryBuffer.setLength(0);
		queryBuffer.append(name.trim().toLowerCase(Locale.ROOT));
		queryBuffer.append("*");
		Term nameTerm = new Term(name_field, queryBuffer.toString());
		WildcardQuery query = new WildcardQuery(nameTerm);
		// Scoring rewrite gives hits real scores. Too many matching terms throws
		// BooleanQuery.TooManyClauses, which search catches and turns into null.
		query.setRewriteMethod(MultiTermQuery.SCORING_BOOLEAN_QUERY_REWRITE);
		return query;
	}

	
	private ScoreDoc[] topDocs (Query q, int maxHits) {

		ScoreDoc[] results = noHits;
		
		try {
			
			// true tells Lucene documents are collected in index order.
			TopScoreDocCollector collector = TopScoreDocCollector.create(maxHits, true);
			searcher.search(q, collector);
			results = collector.topDocs().scoreDocs;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return results;
	}
	

	private void loadProperties(Context ctx, String folder) throws IOException {
		
		Properties props = new Properties();
		InputStream propsStream = CacheFiles.openCachedFile(whitelistFile, ctx, folder);
		props.loadFromXML(propsStream);
		fieldWords = SetNames.parseSetsPerLanguage(props);
		propsStream.close();
		
	}
}
