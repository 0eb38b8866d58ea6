/*
 * Holds the shared parts the scanner needs: a billing helper shared by every instance, the card
 * index and the OCR search library. setup installs the OCR language data and then the card
 * database. It uses a stored database version and an installed flag to choose between a forced
 * fresh install and reuse of the existing files. updateLanguages narrows the preferred scan
 * languages to those whose trained data is present, and reinitialises the OCR engine only when
 * that set changes. loadIndex loads the index once, until reset is called.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.content.Context;

import com.valnedor.labs.billing.BillingHelper;
import com.valnedor.labs.mtg.model.CardSearcher;
import com.valnedor.labs.mtg.model.LuceneCardDatabase;
import com.valnedor.labs.mtg.search.lib.MtgSearchApi;
import com.valnedor.labs.mtg.search.lib.MtgSearchApiHolder;
import com.valnedor.labs.mtg.search.lib.TessdataInstaller;
import com.valnedor.labs.mtg.search.lib.TessdataPaths;
import com.valnedor.labs.resources.AppResources;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.FileUtils;
import com.valnedor.labs.util.LanguageCodes;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.progress.ProgressHelper;
import com.valnedor.progress.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Contains Core Utility objects for the app.
 * 
 */
public class LibsCore {
	
	// hidden static util
	private static final BillingHelper engine
		= new BillingHelper();
	
	private final CardSearcher cardIndex = new LuceneCardDatabase();
	private final MtgSearchApi searchLib = MtgSearchApiHolder.getInstance();

	private boolean indexLoaded = false;
	
	//CHECKSTYLE:OFF
	public static final Set<String> defaultLanguages;
	/**
	 * Static, so the last language key passed to initTesseract is remembered across LibsCore
	 * instances; null means updateLanguages has not yet initialised the engine in this process.
	 */
	private static String lastLanguageKey;
	//CHECKSTYLE:ON
	
	static {
		defaultLanguages = new HashSet<String>();
		defaultLanguages.add("English");
	}
	
	public LibsCore() {
		AppLog.logDebug("LibsCore is instatiated!");
	}
	
	public String getTag() {
		return "";
	}
	
	public BillingHelper getEngine() {
		return engine;
	}
	
	public CardSearcher getCardIndex() {
		//log 
		AppLog.logDebug(this.cardIndex.toString() + " is loaded: " + this.indexLoaded);
		return this.cardIndex;
	}
	
	public MtgSearchApi getSearchLib() {
		return this.searchLib;
	}
	
	public boolean setup(final Context context) {
		boolean successful = false;
		int db_version = getDbVersion(context); // -1 if unavailable
		AppLog.logDebug("setupLibs - current db version " + db_version);
		boolean dbInstalled = PreferenceStore.getBoolean(context, "DB_INSTALLED", 
				false);
		
		// Existing files are reused only when the stored version is at least 46 and the installed
		// flag is set. For example, version 45 with the flag set, or version 46 without it, forces
		// a full reinstall.
		boolean isInstalledKey = db_version >= 46 && dbInstalled;
		
		// The && short-circuits, so the database install is skipped when the language data install
		// fails.
		if(this.setupTessData(context, isInstalledKey) && this.installDatabase(context, 
				isInstalledKey)) {
			successful = true;
		}
		//CHECKSTYLE:OFF
		AppLog.logDebug("isDBInstalled: " + dbInstalled + " isInstalledKey: " 
			+ isInstalledKey + " successfull: " + successful);
		//CHECKSTYLE:ON
		// don't set pref DB_INSTALLED if finished with errors! (not successful)
		if(successful && !isInstalledKey) {
			PreferenceStore.putBoolean(context, "DB_INSTALLED", true);
		}
		
		return successful;
	}
	
	private boolean setupTessData(Context context, boolean isInstalledKey) {
		TessdataInstaller installer = new TessdataInstaller();
		String destination = getLanguageDataDir(context);
		// The last argument is true exactly when a fresh install is required.
		return installer.installLanguage(context.getAssets(), 
				"tessdata", destination, 
				!isInstalledKey);
	}
	
	public boolean updateLanguages(Context context) {
		Set<String> scanLanguages = PreferenceStore.getStringSet(context, 
				"KEY_SCAN_LANGUAGES", defaultLanguages);
		
		String dataDir = getLanguageDataDir(context);
		
		// filter only installed tess data
		Set<String> installedLanguages = new HashSet<String>();
		
		for (String lang : scanLanguages) {
			boolean installed = TessdataPaths.isTrainedDataPresent(dataDir, 
					LanguageCodes.nameToIso3.get(lang));
			if (installed) {
				installedLanguages.add(lang);
			}
		}
		// When no language is installed, falls back to the default set and saves it. When only
		// some were dropped, the smaller set is saved so the preference matches the files on disk.
		if (installedLanguages.size() == 0) {
			installedLanguages = defaultLanguages;
			PreferenceStore.putStringSet(context, 
					"KEY_SCAN_LANGUAGES", installedLanguages);
		} else if (scanLanguages.size() != installedLanguages.size()) {
			PreferenceStore.putStringSet(context, 
					"KEY_SCAN_LANGUAGES", installedLanguages);
		}
		
		// Joins the language codes with '+'; for example, two installed languages with codes a and
		// b give "a+b". The order follows HashSet iteration.
		StringBuffer b = new StringBuffer();
		
		Iterator<String> it = installedLanguages.iterator();
		while(it.hasNext()) {
			String lang = it.next();
			
			String code = LanguageCodes.nameToIso3.get(lang);
			if (code != null) {
				b.append(code);
			}
			
			if (it.hasNext()) {
				b.append("+");
			}
		}
		
		String newLangugesKey = b.toString();
		boolean forceInit = false;
		// Reinitialises on the first call in the process or when the key differs from the last
		// one; the cached key is updated before initTesseract runs.
		if (LibsCore.lastLanguageKey == null) {
			forceInit = true;
			LibsCore.lastLanguageKey = newLangugesKey;
		} else if (!LibsCore.lastLanguageKey.equals(newLangugesKey)) {
			forceInit = true;
			LibsCore.lastLanguageKey = newLangugesKey;
		}
		
		if (!forceInit) {
			// Unchanged languages keep the current OCR setup and report success.
			return true;
		}
		
		return this.searchLib.initTesseract(dataDir + "/", newLangugesKey, AppLog.enabled);
	}

	public boolean loadIndex(final Context context) {
		// Loads at most once. A failed load leaves the flag false, so the next call retries.
		if (!this.indexLoaded) {
			this.indexLoaded = this.cardIndex.loadFromAsset(context, getIndexPath(context));
			return this.indexLoaded;
		}
		return true;
	}
	
	public void shutdown() {
		AppLog.logDebug("");
		this.cardIndex.close();
	}
	
	public static String getDataDir(Context context) {
		String dir = context.getFilesDir() + File.separator + "";
		
		return dir;
	}
	
	public static String getLanguageDataDir(Context context) {
		return LibsCore.getDataDir(context);
	}
	
	private static String getIndexPath(Context context) {
		String dir = getDataDir(context) + File.separator + "index";
 		
 		return dir;
	}
	
	public boolean installDatabase(final Context context, 
			boolean isInstalledKey) {
		String indexRoot = getIndexPath(context);
		
		// Progress dialog onprogress, shown if no db installed
		final ProgressHelper progress = new ProgressHelper();
		// Updater for the progress listener, listens to the index
		// write progress.
		final ProgressListener listener = new ProgressListener() {
			@Override
			public void onProgressChanged(final float progressValue) {
				// Progress values are posted to the app handler, so the dialog is updated on that
				// handler's thread rather than on the caller's.
				Runnable sendUpdate = new Runnable() {
					@Override public void run() {
				        progress.setProgress(progressValue);
				    }
				};
				MTGAppCore.getInstance().getHandler().post(sendUpdate);
			}
		};
		
		// Show database installation progress dialog.
		if(!isInstalledKey) {
			Runnable runable =  new Runnable() {
				@Override public void run() {
					progress.show(context, AppResources.Strings.installProgressDialogTitle, 
							null);
					
			    }
			};
			MTGAppCore.getInstance().getHandler().post(runable);
		}
		
		// A fresh install deletes the old index before downloading, and the force flag is passed
		// on to downloadSets.
		if(!isInstalledKey) {
			this.deleteIndex(context);
		}
		
		boolean successful = this.cardIndex.downloadSets(context, 
				"index", indexRoot, !isInstalledKey, listener);
		
		// The version is stamped only after a successful fresh install; together with DB_INSTALLED
		// in setup, this lets later runs reuse the files.
		if(successful && !isInstalledKey) {
			setDbVersion(context, 46);
		}
		
		// Dismissed on the main thread, after the show posted above has run.
		MTGAppCore.getInstance().getHandler().post(new Runnable() {
			@Override public void run() {
				// Posted even when no dialog was shown, as happens when the files are reused.
				progress.dismiss();
			}
		});
		
		return successful;
	}
	
	public static int getDbVersion(Context context) {
		return PreferenceStore.getInt(context, 
				"KEY_DB_VERSION", -1);
	}
	
	public static void setDbVersion(Context context, int version) {
		PreferenceStore.putInt(context, "KEY_DB_VERSION", version);
	}
	
	public void deleteIndex(Context context) {
		String indexRoot = getIndexPath(context);
		FileUtils.deleteRecursively(new File(indexRoot));
	}
	
	/**
	 * Clears the loaded flag so the next loadIndex call loads the index again.
	 */
	public void reset() {
		this.indexLoaded = false;
	}
	
	/**
	 * Reads cards.db from the data directory into the card index, reporting progress. Returns
	 * false when the file cannot be opened or read, and the finally block closes the stream on
	 * every path.
	 */
	public boolean importCards(Context context, ProgressListener listener) {
		InputStream inputStream = null;
		try {
		  inputStream = new FileInputStream(getDataDir(context) + File.separator 
				  + "cards.db");
		  boolean loaded = this.cardIndex.loadFromStream(context, inputStream, listener);
		  inputStream.close();
		  return loaded;
		} catch (IOException ex) {
			AppLog.logException("Error importing card db into sql db", ex);
		  ex.printStackTrace();
		} finally {
		  try {
		    if (inputStream != null) {
		      inputStream.close();
		    }
		  } catch (IOException ex) {
		    AppLog.logException("Error closing stream", ex);
		    ex.printStackTrace();
		  }
		}
		return false;
	}
}
