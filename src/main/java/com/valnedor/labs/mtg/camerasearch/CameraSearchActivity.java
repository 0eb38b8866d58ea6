/*
 * Runs camera-based card scanning for subclasses, which decide what to do with a found card.
 * Resume opens the camera and builds a preview, and the frame processor then reports mask results.
 * A positive mask result starts an OCR task, and the recognized text starts one card search task
 * per configured language. onCardsFound keeps the highest-scoring hit until every task has
 * finished. handleMatch then loads the card from the database and calls the subclass's
 * onCardFound, or onCardNotFound. The flags scanningActive, scanInProgress and searching gate each
 * stage, so a new frame or OCR run starts only when the previous one has finished.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.Dao;
import com.valnedor.font.FontManager;
import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.labs.mtg.sets.SetNames;
import com.valnedor.labs.mtg.model.CardSearcher;
import com.valnedor.labs.mtg.model.ScoredHit;
import com.valnedor.labs.mtg.model.SearchHit;
import com.valnedor.labs.mtg.orm.DatabaseHelper;
import com.valnedor.labs.mtg.orm.data.Card;
import com.valnedor.labs.mtg.orm.data.CardImpl;
import com.valnedor.labs.mtg.search.lib.MtgSearchApi;
import com.valnedor.labs.mtg.search.lib.SearchResult;
import com.valnedor.labs.resources.AppResources;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.LanguageCodes;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.progress.DialogHelper;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This abstract activity implements base functionality needed for camera-based card search
 * and is extended to provide appropriate handling of search results.
 */
public abstract class CameraSearchActivity extends OrmLiteBaseActivity<DatabaseHelper>
implements SearchManager.OnCancelListener, SearchManager.OnDismissListener, Camera.AutoFocusCallback, Stateful, OcrTextCallback, CardListCallback, MaskResultCallback
{

	/**
	 * Fallback height of the scan window when no KEY_SCAN_WINDOW_SIZE preference is stored;
	 * setupSearchWindow converts it to pixels.
	 */
	public static int defaultScanWindowSize = 80; // in DP
	/**
	 * Null means no set filter; loadSelectedSets also sets it to null when every known set is
	 * selected.
	 */
	protected List<String> selectedSets;
	protected Dao<CardImpl, Integer> cardDao;
	
	// preview layout
    protected View previewView = null;
    
    private ToggleButton flashToggle, scannerToggle;
    
	private boolean flashOn = true;
    
	private CameraPreview cameraPreview;
	/**
	 * Its rotation may be replaced by a stored custom value in restoreCameraRotation before any
	 * preview starts.
	 */
	protected CameraController cameraController = new CameraPreviewController(); 
	
	/**
	 * Receives preview frames once setFrameCallback is called, and is rebuilt by initScanner on
	 * every startCamera.
	 */
	private PreviewFrameProcessor scanController;
	
	public View progressBar = null;
	
	protected MTGAppCore appCore;
    protected Handler uiHandler;
    public CardSearcher fuzzySearcher; 
    public MtgSearchApi searchLib;
    private ImageView previewMaskView;
    
    // Control flags
    private volatile boolean scanInProgress = false;
    /**
     * Increased only from onCardNotFound, and only while hints are disabled.
     */
    private int missedCardCount = 0; // used to hint with low light warning if needed
    /**
     * True from the start of OCR until the result path ends, so that onMaskResult cannot start a
     * second OCR run over the first.
     */
    protected volatile boolean searching = false;
    protected boolean hintsEnabled = true;
    protected boolean autoFocusDone = false;
    /**
     * Whether the user or auto start has turned scanning on; scanInProgress separately records
     * that the frame callback is armed.
     */
    protected volatile boolean scanningActive = false;
    protected String lastCardName = null; 		// used to ignore multiple scanning of the same card
    /**
     * Loaded in loadPreferences; when true, handleMatch drops a hit whose card name equals
     * lastCardName.
     */
    protected boolean ignoreDuplicateCards = false;
    protected int duplicateCount = 0; 			// used to count consequent duplicates
    /**
     * With 5, a run of repeats of the same card shows the toast on the 5th, 10th and later
     * multiples of 5.
     */
    protected final int duplicateWarningInterval = 5; 	// show warning every 5th duplicate
        
    private String language;
    
    private long ocrStartTime;
    private long searchEndTime;
    
    /**
     * Holds each CardSearchTask started for the current text; the combined result goes out only
     * when this list is empty again.
     */
    private List<Object> runningSearches = new LinkedList<Object>();
    /**
     * Highest-scoring hit collected so far for the current text, cleared once it has been handed
     * to handleMatch.
     */
    private ScoredHit bestMatch = null;
    
    /**
     * called when lucene search task completed successfully
     */
    @Override
    public synchronized void onCardsFound(List<ScoredHit> cards, Object task){
		// The finished task is removed first, so the count below tells whether any language search
		// is still pending.
		runningSearches.remove(task);
	    // Only the first hit of each task's list is compared with the running best.
	    if(cards != null && cards.size() > 0){
	    	ScoredHit best = cards.get(0);
	    	if(bestMatch != null){
	    		AppLog.logDebug("best score: " + bestMatch.score);
	    		// Uses >= so that on a tie the later task wins; for example, scores 0.8 and then
	    		// 0.8 keep the second hit.
	    		if(best.score >= bestMatch.score){
	    			bestMatch = best;
	    		}
	    	}
	    	else bestMatch = best; // new best
	    }
		int runningTasks = runningSearches.size();
		AppLog.logDebug("RunningCardSearchTasks: " + runningTasks);
		// Only the last task to finish reports, and resetting bestMatch keeps this text's result
		// out of the next scan.
		if(runningTasks == 0){ // send best finding to the ui
			SearchHit match = null; 
			if(bestMatch != null){
				match = bestMatch.hit;
				bestMatch = null;
			}
			searchEndTime = System.currentTimeMillis();
			long delta = searchEndTime - ocrStartTime;
	    	AppLog.logDebug("Total lucene time: " + delta + " ms");
			// A null match here means no task found anything, and handleMatch then takes the
			// not-found path.
			handleMatch(match);
		}
    }
    
    private List<String> languageCodes = null;
    private String lastLanguageKey = null;
    
    /**
     * called when ocr find some text 
     */
    @Override
    public void onTextRecognized(String text) {
        if (text != null) {
        	AppLog.logDebug("ocr text: " + text);
            ocrStartTime = System.currentTimeMillis();
            // Language names come from the preferences, with LibsCore.defaultLanguages used when
            // none are stored.
            Set<String> scanLanguages = PreferenceStore.getStringSet(this, "KEY_SCAN_LANGUAGES", LibsCore.defaultLanguages);
            if(languageCodes == null || !scanLanguages.equals(lastLanguageKey)) {
            	languageCodes = new LinkedList<String>();
            	for(String lang : scanLanguages){
            		// Language names with no code are skipped. If none map, no task starts and the
            		// text counts as not found.
            		String code = LanguageCodes.nameToCode.get(lang);
            		if(code != null)
            			languageCodes.add(code); 
            	}
            }
            for(String language : languageCodes){ // start a search task for each language
            	CardSearchTask task = new CardSearchTask(fuzzySearcher, this, language, selectedSets, 1);
                runningSearches.add(task);
                task.execute(text);
            }            
            if(languageCodes.isEmpty()) onCardNotFound();
        } else {
            // A null text means OCR failed; clearing searching lets the next positive mask result
            // try OCR again.
            Toast.makeText(this, AppResources.Strings.ocrCrashed, Toast.LENGTH_LONG).show();
            searching = false;
        }
    }
	
    private void showProgress(){
    	if(progressBar != null){
    	}    	    	
    }
  
    private void hideProgress(){
    	if(progressBar != null){
    	}
    }
    
    /**
     * initialize components and scanner
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Order matters: initScanner sets fuzzySearcher, which applyFuzzyAccuracy uses, and
    	// setupPreview sets the content view that the mask lookup searches.
    	super.onCreate(savedInstanceState);    	
        initScanner();
        cardDao = getHelper().getSimpleDao(CardImpl.class);
    	uiHandler = new Handler(getMainLooper());    	
        restoreCameraRotation();
        showScanInfo();
        setupPreview();
        // Looked up only after setupPreview, because before setContentView the view would not be
        // found.
        previewMaskView = findViewById(AppResources.Ids.OCRMask);
        configureSearchManager();
        applyFuzzyAccuracy();
    }
    
    protected void setupPreview(){
    	// Inflated with no parent and then set as the whole content view; subclasses can override
    	// this to use another layout.
    	previewView = getLayoutInflater().inflate(AppResources.Layouts.layout_preview, null);
    	FontManager.applyFont(previewView);
    	this.setContentView(previewView);
    }
        
    protected void initScanner(){
    	appCore = MTGAppCore.getInstance();
        // The card index and the search API come from the shared core, so settings made on them
        // here carry beyond this activity.
        fuzzySearcher = appCore.getLibsCore().getCardIndex();
    	searchLib = appCore.getLibsCore().getSearchLib();
    	cameraController.getDisplayRotation();
    	// The activity itself is passed for two of the callback parameters, so frame results come
    	// back to onMaskResult and the related callbacks here.
    	scanController = new PreviewFrameProcessor(searchLib, this, this, cameraController);
    }
    
    protected void applyFuzzyAccuracy(){
    	// The stored percent becomes a fraction; for example, the default 75 gives a minimum score
    	// of 0.75.
    	int accuracyPercent = PreferenceStore.getInt(this, "KEY_FUZZY_ACCURACY", 75);
    	float percentAccuracy = (float) accuracyPercent / 100;
    	fuzzySearcher.setMinScore(percentAccuracy);
    }
    
    private void showTapScreenHint(){
        Toast.makeText(this, AppResources.Strings.tapScreenToScan, Toast.LENGTH_LONG).show();
    }

    private void restoreFlashState(){
    	boolean flashInfoShown = PreferenceStore.getBoolean(this, "KEY_FLASH_INFO_SHOWN", false);
		// With no stored choice, flash starts on until the flash info dialog has been shown once;
		// after that a stored KEY_FLASH_STATE always wins.
		flashOn = PreferenceStore.getBoolean(this, "KEY_FLASH_STATE", !flashInfoShown);
		applyFlashMode();
		// Requires flashToggle, so this must run after setupCameraPreview has looked it up.
		flashToggle.setChecked(flashOn);
    }
    
    private void configureSearchManager(){
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Registering these listeners lets onCancel restart scanning when the system search dialog
		// is cancelled.
		searchManager.setOnCancelListener(this);
		searchManager.setOnDismissListener(this);
    }
    
    private void restoreCameraRotation(){
    	// -1 means no custom rotation is stored, and the controller keeps its own value.
    	int customRotation = PreferenceStore.getInt(this, "CUSTOM_CAMERA_ROTATION", -1);
    	if(customRotation != -1){
    		cameraController.setDisplayRotation(customRotation);
    	}
    }
    
    /**
     * load or reload current preferences from disk
     */
    protected void loadPreferences(){
    	ignoreDuplicateCards = PreferenceStore.getBoolean(this, "KEY_IGNORE_DUPLICATE_CARD", false);
    	useWakeLock = PreferenceStore.getBoolean(this, "KEY_USE_WAKE_LOCK", true);
    }
    
    /**
     * load or reload selected sets from disk
     */
    protected void loadSelectedSets(){
    	// The TypeToken keeps the generic element type so the stored list can be read back as a
    	// list of strings.
    	Type type = new TypeToken<ArrayList<String>>() { }.getType();
    	selectedSets = PreferenceStore.getList(this, "KEY_SELECTED_SETS", type);
    	
    	if(fuzzySearcher != null && fuzzySearcher.getSetLookup() != null){
    		if(fuzzySearcher.getSetLookup() != null){
    			Set<String> codes = fuzzySearcher.getSetLookup().getAllCodes();
    			// Only the counts are compared: when as many codes are selected as the index
    			// knows, filtering is turned off.
    			if(selectedSets != null && selectedSets.size() == codes.size()){
    				selectedSets = null; // avoid unnecessary filtering if all is selected
    			}
    		}
    	} 
    }
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState); 
    }
    
    private boolean paused = false;
    
	@Override
	public boolean isActive() {
		// paused is set in onPause and cleared in onResume, so this is false only between those
		// two calls.
		return !paused;
	}
	
    @Override
    protected void onResume() {
    	AppLog.logDebug("onResume");
        super.onResume();
        paused = false;
        // startCamera runs on every resume, because onPause releases the camera.
        startCamera();
    }
    
    protected void startCamera()
    {
    	// Uses the same lock as onCardsFound and onWindowFocusChanged, so those cannot interleave
    	// with a camera restart.
    	synchronized(this){
	    	// Preferences and sets are reloaded here, so changes made on other screens take effect
	    	// after returning.
	    	initScanner();
	    	loadPreferences();	    	
	    	loadSelectedSets();
    		if(cameraController.openCamera(this)){
    			// Cleared so startScanning and startAutoScan arm the frame callback on the new
    			// camera session, even if a restart ran while paused.
    			scanInProgress = false;
    			scanningActive = false;
    			// A fresh CameraPreview is added; its surface callbacks start the preview and may
    			// start scanning.
    			setupCameraPreview();
    			restoreFlashState();
    			applyFlashMode();
    			syncToggleButtons();
    			acquireWakeLock();
		    	// Without continuous focus the user must tap to focus through takePicture, so a
		    	// hint is shown.
		    	if(!cameraController.isContinuousFocus()){
		    		showTapScreenHint();
		    	}
    		}
	    	else{
	    		AppLog.logError("Failed to aquire camera!!!");
	    	}    	
    	}
    }
    
    /**
     * Held from startCamera until onPause releases it and sets it back to null.
     */
    PowerManager.WakeLock wakeLock = null;
    public boolean useWakeLock = true;
    
    private void acquireWakeLock(){
    	if(useWakeLock){
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // A screen-bright lock keeps the display on at full brightness while scanning.
	        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MTGScanner");
	        wakeLock.acquire();
    	}
    }
    
    private void setupCameraPreview(){
    	cameraPreview = new CameraPreview(CameraSearchActivity.this, cameraController);
        FrameLayout preview = findViewById(AppResources.Ids.camera_preview);
        // clear preview if needed 
      	preview.removeAllViews();
      	preview.addView(cameraPreview);
      	progressBar = findViewById(AppResources.Ids.camera_preview_progressBar);
      	flashToggle = findViewById(AppResources.Ids.flashToggleButton);
      	scannerToggle = findViewById(AppResources.Ids.scannerToggleButton);
    }
    
    private void syncToggleButtons(){
    	flashToggle.setChecked(flashOn);
    	scannerToggle.setChecked(scanningActive);
    	// The search API outlives this screen, so its mode follows the button as it opens.
    	searchLib.setThresholdMode(((ToggleButton) findViewById(AppResources.Ids.scannerInvertToggleButton)).isChecked());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        scanInProgress = false;
        // Scanning stops first, clearing the frame callback while the camera is still held, and
        // then the camera is released.
        stopScanning(true);
        if(cameraController != null){
        	cameraController.releaseCamera();
        	cameraController.stopTorch();
        }
        // Nulled after release so that an onPause without a matching acquire does not release it
        // twice.
        if(wakeLock != null){
        	wakeLock.release();
        	wakeLock = null;
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Click handler for the preview; when the focus request fails to start, a short toast says so.
     */
    public void takePicture(View view)
    {
    	if(!cameraController.requestAutoFocus(this)){
    		Toast.makeText(this, AppResources.Strings.noFocus, Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
    	if(!success){
    		Toast.makeText(this, AppResources.Strings.focusFailed, Toast.LENGTH_SHORT).show();
    	}
    	// Set even when focus failed; onMaskResult uses this one-shot flag to allow OCR when hints
    	// are disabled.
    	autoFocusDone = true;
    }
    
    public void startAutoScanRequest(){
    	startAutoScan();
    }
    
    /**
     * Arms the frame callback only when scanning is on and no frame is pending, so onScanStarted
     * and setFrameCallback are not repeated.
     */
    protected void startAutoScan(){
    	AppLog.logDebug("startScan scanInProgress" + scanInProgress);
    	if(!scanInProgress && scanningActive){
    		AppLog.logDebug("startAutomaticCallback");
    		scanInProgress = true;
    		onScanStarted();
    		cameraController.setFrameCallback(scanController);
    	}
    }
    
    protected void stopAutoScan(){
    	// The callback is cleared before the flag is reset, so a later startAutoScan sees a clean
    	// state.
    	cameraController.clearFrameCallback();
    	scanInProgress = false;
    }
    
    /** Called when the flash toggle button is clicked. */
    public void toggleFlash(View view) {
        if (view instanceof ToggleButton) {
        	boolean checked = ((ToggleButton) view).isChecked();
            flashOn = checked;
            PreferenceStore.putBoolean(this, "KEY_FLASH_STATE", checked);
            showFlashInfo();
            applyFlashMode();
        }
    }

    /** Called when the toggleScanner is clicked. */
    public void toggleScanner(View view) {
    	try{
	        if (view instanceof ToggleButton) {
	        	boolean checked = ((ToggleButton) view).isChecked();
	        	toggleScanner(checked);
	        }
    	}
    	catch(Exception e){
    		AppLog.logException("toggleScannerException", e);
    	}
    }
    
    protected void toggleScanner(boolean start){
    	if (start) {
    		startScanning(false);
            }
            else{
            	stopScanning(false);
            }
    }
    
    /**
     * Shows the one-time info dialog first, then passes the button state to the search API's
     * threshold mode.
     */
    public void toggleInvertedMode(View view){
    	showInvertedModeInfo();
    	try{
	        if (view instanceof ToggleButton) {
	        	boolean checked = ((ToggleButton) view).isChecked();
	        	if(checked){
	        		searchLib.setThresholdMode(true);
	        	}
	        	else{
	        		searchLib.setThresholdMode(false);
	        	}
	        }
    	}
    	catch(Exception e){
    		AppLog.logException("toggleScannerException", e);
    	}
    }
    
    public void showFlashInfo(){
    	if(flashOn){
    		DialogHelper.showMessageOnce(this, "KEY_FLASH_INFO_SHOWN", AppResources.Layouts.dialog_flash_info, 
    				AppResources.Strings.flashUsageInfoTitle, null);
    	}    	
    }
    
    public void showScanInfo(){
    	DialogInterface.OnClickListener onDismiss = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Chains the next one-time dialog after the scan info dialog is closed.
				CameraSearchActivity.this.onScanInfoDismissed();
			}    		
    	};
    	DialogHelper.showMessageOnce(this, "KEY_SCAN_INFO_SHOWN", AppResources.Layouts.dialog_scan_info, 
    			AppResources.Strings.scanUsageInfoTitle, onDismiss);
    }
    
    protected void onScanInfoDismissed(){    	
    	showCustomRomInfo();
    }
    
    public void showCustomRomInfo(){
    	// Shown only in debug builds.
    	if(DeviceInfo.isDebugBuild()){
	    	DialogHelper.showMessageOnce(this, "KEY_CUSTOM_ROM_INFO_SHOWN", AppResources.Layouts.dialog_custom_rom_info, 
	    			AppResources.Strings.customRomInfoTitle, null);
    	}
    }
    
    public void showInvertedModeInfo(){
    	DialogHelper.showMessageOnce(this, "KEY_INVERTED_MODE_INFO_SHOWN", AppResources.Layouts.dialog_invert_info, 
    			AppResources.Strings.invertedModeInfoTitle, null);
    }

    /** Switches the torch on or off according to the flash state. */
    public void applyFlashMode() { 	
        if (flashOn) {
        	cameraController.startTorch();
        } else {
        	cameraController.stopTorch();
        }       
    }
    
    /**
     * Turns the final hit into one of three outcomes: not found when no card or no name exists in
     * the language; a dropped duplicate when ignoring repeats and the name matches lastCardName;
     * otherwise an accepted card that becomes the new lastCardName.
     */
    protected void handleMatch(SearchHit match){
    	Card foundCard = null;
    	if(match != null){
    		// The hit's getName value becomes the language used for the name lookups below and for
    		// getLanguage.
    		language = match.getName();
    	}
    	Card card = findCard(match);
    	if(card == null || card.getName(language) == null){
    		match = null;
    	}
    	else if(ignoreDuplicateCards && lastCardName != null && lastCardName.equals(card.getName(language))){
    		match = null;
    		duplicateCount++; 
    		// For example, after one accepted card and five identical scans, the 5th repeat shows
    		// the toast.
    		if(duplicateCount == 0 || duplicateCount % duplicateWarningInterval == 0){
    			Toast.makeText(this, AppResources.Strings.duplicateCardIgnoreMessage, Toast.LENGTH_SHORT).show();
    		}
    	}
    	else{
    		// Any new card resets the run of duplicates.
    		duplicateCount = 0;
    		lastCardName = card.getName(language);
    		foundCard = card;
    	}   	
    	final Card resultCard = foundCard;
    	final SearchHit searchRes = match;
		// Posted to the UI thread so that the subclass callbacks can update views safely.
		runOnUiThread(new Runnable() {
    	    public void run() {  	 	
			 	if(resultCard != null){
			 		// searching is cleared here only for a found card; the not-found path clears
			 		// it inside onCardNotFound.
			 		searching = false;
					onCardFound(resultCard, searchRes);	    
			 	}
			 	else{
			 		onCardNotFound();
			 	}			 	
    	    }
		});
    }
    
    public abstract void onCardFound(Card card, SearchHit match);
    
    public abstract void onScanStarted();
    
    /**
     * The hit's multiverse ids line up with its set codes; the id at the selected set's position
     * is used, or the first id otherwise. Example: ids "111,222", codes "M10,M11" and selected
     * "M11" give index 1 and id 222. A database error returns null, which the caller treats as not
     * found.
     */
    protected CardImpl findCard(SearchHit match){
    	if(match != null){
			String[] ids = match.getMultiverseIds().split(",");
			String code = getSelectedSetCode(match);
			String selectedId = null;
			int candidateIndex = findCandidateIndex(match, code);
			if(candidateIndex >= 0 && candidateIndex < ids.length){
				selectedId = ids[candidateIndex];
			}
			else{
				selectedId = ids[0];
			}
			int id = SetNames.parseNumber(selectedId);
			try {
				long time = new Date().getTime();
				CardImpl cardQuery = cardDao.queryForId(id);
				AppLog.logDebug("sql db query time: " + (new Date().getTime() - time) + "ms");
				return cardQuery;
			} catch (SQLException e) {
				AppLog.logException("Error when searching card for id: " + selectedId, e);
				e.printStackTrace();
			}		
    	}
		return null;
    }
    
    /**
     * Returns the position of setCode in the comma-separated set codes, e.g. "M10,M11" with "M11"
     * gives 1. Returns 0 when setCode is null, there is only one code, or nothing matches.
     */
    private int findCandidateIndex(SearchHit searchRes, String setCode){
    	String[] codes = searchRes.getSetCodes().split(",");
    	if(setCode != null && codes != null && codes.length > 1){
    		for(int i = 0; i < codes.length; i++){
    			if(setCode.equals(codes[i])){
    				return i;
    			}
    		}
    	}
    	return 0;
    }
    
    /**
     * A null return makes findCandidateIndex fall back to position 0.
     */
    public abstract String getSelectedSetCode(SearchHit search);

    /**
     * searching is always cleared, but the toast and the low-light check run only while hints are
     * disabled.
     */
    public void onCardNotFound(){
    	searching = false;
    	hideProgress();		    	 	
		if(!hintsEnabled){
			showCardNotFoundToast();
    	    incrementMissedCount();
    	    if(shouldShowLowLightWarning()){
				showLowLightWarning();
			}
		}
    }    
    
    protected void incrementMissedCount(){
    	missedCardCount++;
    }
    
    protected boolean shouldShowLowLightWarning(){
    	// Warns on every third miss (3, 6, 9 and so on), and only when the flash is off.
    	return missedCardCount % 3 == 0 && !isFlashOn();
    }
    
    protected void showLowLightWarning(){
    	Toast.makeText(this, AppResources.Strings.lowLightWarning, Toast.LENGTH_LONG).show();
    }
    
    protected void showCardNotFoundToast(){
    	// A custom layout is used so the not-found message can be centred vertically.
    	final Toast toast = new Toast(this); 
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	View layout = getLayoutInflater().inflate(AppResources.Layouts.card_not_found_toast_view,
    	                               (ViewGroup) findViewById(AppResources.Ids.card_not_found_toast_view_root));
    	toast.setView(layout);
    	toast.show();
    }
    
    /**
     * Sizes the scan window and passes its position and height, as fractions of screen height, to
     * the searcher. Example: 80 dp at density 2 gives 160 px. On a 1280 px high screen that is
     * ratio 0.125, and a window top at 320 px gives position 0.25. Returns true only when the
     * overlay, the preview size and searchLib are all available.
     */
    private boolean setupSearchWindow(){
    	Resources resources = getResources();
    	float size = PreferenceStore.getInt(this, "KEY_SCAN_WINDOW_SIZE", defaultScanWindowSize);
    	float fSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.getDisplayMetrics());
    	DisplayMetrics metrics = new DisplayMetrics();
    	Display display = getWindowManager().getDefaultDisplay(); 
    	display.getMetrics(metrics);
    	float screenPortraitHeight = metrics.heightPixels;
    	float screenPortraitWidth = metrics.widthPixels;
    	FrameLayout overlay = findViewById(AppResources.Ids.scan_window);
    	if(overlay != null){
    		ViewGroup.LayoutParams params = overlay.getLayoutParams();
    		// The overlay is resized to the configured window height before its on-screen position
    		// is read.
    		params.height = (int) fSize;
    		overlay.setLayoutParams(params);
    		int[] screenLocation = new int[2];
    		overlay.getLocationInWindow(screenLocation);
    		if(cameraController != null){
	    		Camera.Size camSize = cameraController.getPreviewSize();
	    		if(camSize != null){
					AppLog.logInfo("Screen size: " + screenPortraitHeight + " x " + screenPortraitWidth);
		    		AppLog.logInfo("Camera size: " + camSize.width + " x " + camSize.height);
		    		AppLog.logInfo("Window size: " + fSize);
		    		AppLog.logInfo("Ratio: " + fSize / screenPortraitHeight);
		    		float windowRatio = fSize / screenPortraitHeight;
		    		float windowPosition = screenLocation[1] / screenPortraitHeight;
		    		float camWidth = camSize.width;
		    		float camHeight = camSize.height; 
		    		// Logged values only; the camera-space figures below are computed for the log
		    		// and not passed on.
		    		float cameraRatio = screenPortraitHeight / camWidth;
		    		AppLog.logInfo("Window screen position: " + screenLocation[1]);
		    		AppLog.logInfo("CameraPosition position: " + (camHeight * windowPosition));
		    		AppLog.logInfo("CameraPosition window size: " + (camHeight * windowRatio));
					int displayRotation = cameraController.getDisplayRotation();
		    		// The frame processor is configured before the search API; this happens even
		    		// when searchLib is null.
		    		scanController.configure(displayRotation, camSize.width, camSize.height); 
		    		if(searchLib != null){
			    		searchLib.configureWindow(camSize.width, camSize.height, windowPosition, windowRatio);
			    		return true;
		    		}
		    	}
    		}
    	}
    	// False when the overlay, the controller or the preview size is missing, or searchLib is
    	// null.
    	return false;
    }
    
	@Override 
    public void onBackPressed() {
        // The back key goes to the subclass's returnToMain and does not finish this activity by
        // default.
        returnToMain();
    }
	
	public abstract void returnToMain();
	
	public void goBack(View view){
		onBackPressed();
	}
	
    public boolean isFlashOn() {
		return flashOn;
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);
    	// Runs on gaining focus, once layout and display metrics are valid, and again each time
    	// focus returns, for example after a dialog closes.
    	if(hasFocus){
    		synchronized(this){
    			AppLog.logDebug("onWindowFocusChanged");
		    	if(!setupSearchWindow()){
		    		AppLog.logDebug("can't setupSearchWindow!!!");
		    	}
    		}
    	}
    }
    
	@Override
	public void onMaskResult(SearchResult result) {
		if(result != null){
			if(result.bitmap != null){
				previewMaskView.setImageBitmap(result.bitmap);
			}
			
			if(result.found && !searching && scanningActive && (autoFocusDone || hintsEnabled)){
				if(autoFocusDone){
					// The focus flag is used up so that one tap allows only one OCR run.
					autoFocusDone = false;
				}
				searching = true;
				
				// The background OCR task reports back through onTextRecognized.
				new OcrTextTask(searchLib, this).execute((byte[]) null); // start ocr in new background thread
				showProgress();				
			}		
		}
		scanInProgress = false;
	}

	@Override
	public boolean onSearchRequested() {
		// Scanning pauses while the system search dialog is open, and onCancel turns it back on.
		stopScanning(true);
		return super.onSearchRequested();
	}
	
	@Override
	public void onCancel() {
		startScanning(true);
	}

	@Override
	public void onDismiss() {
		
	}
	
	/**
	 * Does nothing when scanning is already off; updateToggle is true when the call did not come
	 * from the toggle itself.
	 */
	public void stopScanning(boolean updateToggle){
		AppLog.logDebug("stopScanning scanningActive" + scanningActive);
		if(scanningActive){
			AppLog.logDebug("stopScanning");
			stopAutoScan();
			scanningActive = false;
			scanInProgress = false;
			if(updateToggle){
				setScanToggleChecked(scanningActive);
			}
		}
	}
	
	public boolean isAutoStartEnabled(){
		// Read by CameraPreview after each surface change to decide whether to start scanning.
		return autoStartScan;
	}
	
	protected boolean autoStartScan = true;
	
	/**
	 * Does nothing when scanning is already on; otherwise it arms the frame callback through
	 * startAutoScanRequest.
	 */
	public void startScanning(boolean updateToggle){
		AppLog.logDebug("startScanning scanningActive" + scanningActive);
		if(!scanningActive){
			AppLog.logDebug("startScanning");
			scanningActive = true;
			startAutoScanRequest();
			if(updateToggle){
				setScanToggleChecked(scanningActive);
			}
		}
	}
	
	protected void setScanToggleChecked(boolean checked){
		// The toggle exists only after setupCameraPreview, so a call before that changes nothing.
		if(scannerToggle != null){
			scannerToggle.setChecked(checked);
		}
	}

	protected boolean destroyed = false;
	
	@Override
	public void onDestroy(){
		destroyed = true;
		super.onDestroy();
	}
	
	protected String getLanguage(){
		// Defaults to "en" until a match sets a language.
		if(language == null){
			return "en";
		}
		return language;
	}
	
	protected void setLanguage(String language){
		this.language = language;
	}
}
