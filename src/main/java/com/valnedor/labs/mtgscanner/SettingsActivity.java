/*
 * Lets the user view and change the card scanner's preferences, stored through PreferenceStore,
 * and then returns to ScanCardActivity. On creation it briefly opens the back-facing camera to
 * copy its Parameters, inflates the layout, binds one summary TextView per setting and fills them
 * from the stored values. Taps reach onClick, which opens the dialog or toggle that matches the
 * tapped layout id. Each dialog writes its choice straight to the preferences and calls
 * refreshSummaries, so the on-screen summaries follow the stored values rather than any state kept
 * in the activity. The cached camera parameters are read only by the focus-mode and preview-size
 * dialogs; the paused flag backs isActive for the Stateful contract.
 */
package com.valnedor.labs.mtgscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnedor.font.FontManager;
import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.labs.mtg.camerasearch.CameraSearchActivity;
import com.valnedor.labs.mtg.camerasearch.LibsCore;
import com.valnedor.labs.mtg.camerasearch.ScanConstants;
import com.valnedor.labs.mtg.camerasearch.util.CameraUtils;
import com.valnedor.labs.mtg.search.lib.TessdataPaths;
import com.valnedor.labs.util.LanguageCodes;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.progress.DialogBuilder;
import com.valnedor.progress.DialogHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity displaying the preferences for the scanner
 *
 */
public class SettingsActivity extends Activity implements Stateful, ScanConstants {

    /** Focus modes to be tested if supported */
    private static final String[] focusModes = {
        Camera.Parameters.FOCUS_MODE_AUTO,
        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
        Camera.Parameters.FOCUS_MODE_MACRO
    };
    
    /** Camera parameters */
    private Parameters cameraParameters;
    
    /** Text views */
    private TextView focusModeView;
    /**
     * These summary views are null until bindViews runs, so refreshSummaries, which writes to
     * every one of them, must only be called after bindViews.
     */
    private TextView cameraSizeView;
    private TextView scanWindowSizeView;
    private TextView defaultPriceView;
    private TextView searchPricesView;
    private TextView autoAddView;
    private TextView languagesView;
    private TextView cameraRotationView;
    private TextView autoSaveView;
    private TextView ignoreDuplicateView;
    private TextView wakeLockView;
    private TextView fuzzyAccuracyView;
    private TextView confirmationSoundView;
    private TextView restartDelayView;
    
    /** Camera rotation values */
    private String[] rotationValues;
    
    /** Preview sizes */
    private Map<String, Size> previewSizes = new HashMap<String, Size>();
    
    /** Activity paused */
    private boolean paused = false;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The rotation labels must be loaded before refreshSummaries, because
        // getCameraRotationLabel indexes into them.
        super.onCreate(savedInstanceState);
                
        // loading rotation labels
        rotationValues = getResources().getStringArray(R.array.customCameraRotationValues);
        
        // Retrieving camera parameters
        cameraParameters = openCamera();
        // openCamera returns null when no camera handle could be obtained; the user is told and
        // sent back to the scanner.
        if (cameraParameters == null) {
            Toast.makeText(this, R.string.cameraNotFound, Toast.LENGTH_LONG).show();
            returnToScanner();
        }
        
        // Loading layout
        View view = getLayoutInflater().inflate(R.layout.settings_layout, null);
        // The custom font is applied to the inflated tree before it becomes the content view.
        FontManager.applyFont(view);
        setContentView(view);
        
        // binding views
        bindViews();
        
        // refresh data summaries
        refreshSummaries();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The flag is cleared after the base class has resumed, so isActive turns true only once
        // the activity is running again.
        super.onResume();
        paused = false;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // The flag is set before the base class pauses, so isActive already reports false while
        // the pause is in progress.
        paused = true;
        super.onPause();
    }
    
    /* (non-Javadoc)
     * @see com.valnedor.labs.lifecycle.Stateful#isActive()
     */
    @Override
    public boolean isActive() {
        // Stateful callers get true between onResume and onPause and false after onPause; the
        // field starts false, so a freshly created instance also reports true.
        return !paused;
    }
    
    /**
     * Binding views
     */
    private void bindViews() {
        // Each lookup relies on the id existing in settings_layout; a missing id leaves the field
        // null and the next refreshSummaries fails on it.
        this.focusModeView = findViewById(R.id.focusMode);
        this.cameraSizeView = findViewById(R.id.cameraSize);
        this.scanWindowSizeView = findViewById(R.id.scanWindowSize);
        this.defaultPriceView = findViewById(R.id.defaultSelectedPrices);
        this.searchPricesView = findViewById(R.id.searchPricesValue);
        this.autoAddView = findViewById(R.id.autoAddValue);
        this.languagesView = findViewById(R.id.languages);
        this.cameraRotationView = findViewById(R.id.cameraRotation);
        this.autoSaveView = findViewById(R.id.autoSaveListValue);
        this.ignoreDuplicateView = findViewById(R.id.ignoreDuplicateCardsValue);
        this.wakeLockView = findViewById(R.id.useWakeLockValue);
        this.confirmationSoundView = findViewById(R.id.useConfirmationSoundValue);
        this.fuzzyAccuracyView = findViewById(R.id.fuzzySearchAccuracyValue);
        this.restartDelayView = findViewById(R.id.restartDelayValue);
    }
    
    /**
     * Open camera and return parameters
     */
    private Parameters openCamera() {
        // Stays null when the camera cannot be opened, and that is what the caller checks for.
        Parameters parameters = null;
        // Only the back-facing camera is queried, so the focus modes and preview sizes offered are
        // that camera's.
        int id = CameraUtils.findBackFacingCameraId();
        Camera camera = CameraUtils.openCamera(id);
        if(camera != null) {
            // The parameters are copied out before release, and the camera is released at once so
            // the scanner can open it again; the returned object is then used without any open
            // camera.
            parameters = camera.getParameters();
            camera.release();
        }
        return parameters;
    }
    
    /**
     * Return to scanner activity
     */
    private void returnToScanner() {
        // The scanner is restarted explicitly with an intent instead of only finishing this
        // screen.
        Intent intent = new Intent(this, ScanCardActivity.class);
        // Whatever bundle arrived under this key is passed back unchanged, so the scanner can
        // restore its state; if none was sent, null is put.
        Bundle bundle = getIntent().getBundleExtra("KEY_SAVE_STATE_BUNDLE");
        intent.putExtra("KEY_SAVE_STATE_BUNDLE", bundle);
        startActivity(intent);
        // The base-class back behaviour finishes this activity; calling this class's own
        // onBackPressed here would recurse into returnToScanner.
        super.onBackPressed();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Every back press leaves through returnToScanner, so the scanner is always relaunched
        // with its saved-state bundle.
        returnToScanner();
    }

    /**
     * Return supported focus modes as strings
     * 
     * @return Supported focus modes
     */
    private String[] getSupportedFocusModes() {
        
        // The result keeps the order of the focusModes array, not the order the camera reports.
        List<String> modes = new LinkedList<String>();
        List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
        
        // Keeps only the candidate modes the camera reports as supported. For example, if the
        // camera supports auto and macro but not continuous-picture, the result is [auto, macro].
        for(String mode : focusModes) {
            if(supportedFocusModes.contains(mode)) {
                modes.add(mode);
            }
        }
        // The array can be empty when the camera supports none of the candidate modes.
        return modes.toArray(new String[modes.size()]);
    }
    
    /**
     * Return the index for the preferred focus mode
     * 
     * @param values Array of supported focus modes
     * @return The index of the preferred mode. If it is not found, we
     * return the first index.
     */
    private int getPreferredFocusModeIndex(String[] values) {
        // Requires a non-empty array because values[0] is read as the default; when nothing is
        // stored, the loop matches index 0.
        String savedValue = PreferenceStore.getString(this, "prefferedFocusModeKey", values[0]);
        for(int i = 0; i < values.length; i++) {
            if(values[i].equals(savedValue)) {
                // The stored string is compared exactly against the supported modes.
                return i;
            }
        }
        // A stored mode the camera no longer supports falls back to the first entry.
        return 0;
    }
    
    /**
     * Create focus mode selection dialog
     * 
     * @return Dialog object
     */
    private Dialog createFocusModeDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.supportedFocusModes);
        
        // The dialog lists camera mode strings as they are, not translated labels.
        final String[] modes = getSupportedFocusModes();
        // With no supported modes the builder gets no items and the dialog shows only its title;
        // this guard also ensures getPreferredFocusModeIndex is never given an empty array.
        if((modes != null) && (modes.length > 0)) {
            builder.setSingleChoiceItems(modes, getPreferredFocusModeIndex(modes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    // The modes array is final so the listener can map the tapped position back to
                    // the mode string.
                    String selected = modes[which];
                    PreferenceStore.putString(SettingsActivity.this, "prefferedFocusModeKey", selected);
                    // Dismissing on a single tap makes the dialog act as a one-click picker.
                    dialog.dismiss();
                    refreshSummaries();
                }
                
            });
        }
        return builder.create();
    }
    
    /**
     * Dialog for selecting a preffered camera rotation
     * @return Dialog
     */
    private Dialog createCameraRotationDialog() {
        // The entries come from the same resource array that is loaded into rotationValues, so
        // dialog positions and summary labels line up.
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.customCameraRotationTitle);
        
        // Building on-click listener for the selections
        builder.setSingleChoiceItems(R.array.customCameraRotationValues, getCameraRotationIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Converts the list position to degrees. Position 0 stores -1, which is the same
                // value as "never set".
                int degrees = degreesForRotationIndex(which);
                PreferenceStore.putInt(SettingsActivity.this, "CUSTOM_CAMERA_ROTATION", degrees);
                dialog.dismiss();
                refreshSummaries();
            }
        });

        return builder.create();
    }
    
    /**
     * Retrieve the index to be displayed in the dialog
     * @return Saved rotation or default
     */
    private int getCameraRotationIndex() {
        // Maps stored degrees to list positions: -1 (the default) and any value other than 0, 90,
        // 180 or 270 select position 0; 0 selects 1, 90 selects 2, 180 selects 3 and 270 selects
        // 4.
        int savedValue = PreferenceStore.getInt(this, "CUSTOM_CAMERA_ROTATION", -1);
        int selectedIndex = 0;
        switch(savedValue) {
            case 0: {
                selectedIndex = 1;
                break;
            }
            case 90: {
                selectedIndex = 2;
                break;
            }
            case 180: {
                selectedIndex = 3;
                break;
            }
            case 270: {
                selectedIndex = 4;
                break;
            }
        }
        // degreesForRotationIndex is the inverse of this mapping, so choosing an entry and
        // reopening the dialog selects the same entry.
        return selectedIndex;
    }

    /**
     * Returns the rotation label
     * 
     * @return The label of the saved rotation
     */
    private String getCameraRotationLabel() {
        // The stored rotation is shown through the same index mapping the dialog uses, so the
        // summary shows the label the user picked.
        int index = getCameraRotationIndex();
        // Assumes the label array has at least five entries, since the index can be as high as 4.
        return rotationValues[index];
    }
    
    /**
     * Computes the degrees for the rotation index
     * 
     * @param index Index selected in dialog
     * 
     * @return the degrees of rotation to apply
     */
    private int degreesForRotationIndex(int index) {
        // The -1 default covers position 0 and any position outside 1 to 4.
        int inDegrees = -1;
        switch(index) {
            case 1: {
                inDegrees = 0;
                break;
            }
            case 2: {
                inDegrees = 90;
                break;
            }
            case 3: {
                inDegrees = 180;
                break;
            }
            case 4: {
                inDegrees = 270;
                break;
            }
        }
        // For example, position 3 gives 180 and position 0 gives -1.
        return inDegrees;
    }
    
    /**
     * Language dialog
     * @return Dialog
     */
    private Dialog createLanguagesDialog() {
        // Languages are keyed by the first word of each list entry, while the dialog shows the
        // full entries.
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.languagesWarning);
        
        // retrieving languages and checked states
        final String[] languages = getResources().getStringArray(R.array.languagesList);
        // Keeps only the text before the first space. An entry written "X Y" is stored, checked
        // and looked up as "X"; an entry with no space is kept whole.
        for(int i = 0; i < languages.length; i++) {
            languages[i] = languages[i].split(" ")[0];
        }
        
        // Falls back to the library's default set when nothing is stored yet, so those defaults
        // appear checked on first use.
        Set<String> scanLanguages = PreferenceStore.getStringSet(this, "KEY_SCAN_LANGUAGES", LibsCore.defaultLanguages);
        boolean[] checked = buildCheckedStates(languages, scanLanguages);
        
        // restart scanner and save changes on dialog exit
        builder.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                // The set is read back from the preferences because each tap has already saved it.
                Set<String> langs = PreferenceStore.getStringSet(SettingsActivity.this, "KEY_SCAN_LANGUAGES", LibsCore.defaultLanguages);
                Set<String> effectiveLanguages = new HashSet<String>();
                
                boolean languagesMissing = false;
                StringBuffer missingLanguages = new StringBuffer();
                
                // remove languages that are selected but not installed
                for(String language : langs) {
                    // A language whose data file is missing is left out of the saved set and named
                    // in the warning.
                    if(isLanguageInstalled(language)) {
                        effectiveLanguages.add(language);
                    } else {
                        languagesMissing = true;
                        missingLanguages.append(language);
                        missingLanguages.append(" ");
                    }
                }
                
                // display warning if there are selected languages that are not installed
                if(languagesMissing) {
                	// The "#1" placeholder in the message is replaced by the missing names, each
                	// followed by a space.
                	String message = getResources().getString(R.string.language_missing_files_msg).replace("#1", missingLanguages.toString());
                    DialogHelper.showMessage(SettingsActivity.this, R.string.language_missing_files_title, message);
                }
                
                // An empty result (nothing ticked, or nothing selected is installed) falls back to
                // the default languages; those defaults are not checked for installed files.
                if(effectiveLanguages.size() == 0) {
                    effectiveLanguages = LibsCore.defaultLanguages;
                }
                                
                // Writing the filtered set means only installed languages stay saved, apart from
                // the fallback case above.
                PreferenceStore.putStringSet(SettingsActivity.this, "KEY_SCAN_LANGUAGES", effectiveLanguages);
                refreshSummaries();
            }
        });
        
        // Building on-click listener for the selections
        builder.setMultiChoiceItems(
                getResources().getStringArray(R.array.languagesList),
                checked, 
                new DialogInterface.OnMultiChoiceClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The stored set is copied into a new HashSet before it is changed.
                        Set<String> selectedLanguages = new HashSet<String>(PreferenceStore.getStringSet(SettingsActivity.this, "KEY_SCAN_LANGUAGES", LibsCore.defaultLanguages));
                        // The tapped position is turned into the trimmed language key, the same
                        // key used by isLanguageInstalled and by the saved set.
                        String targetLanguage = languages[which];
                        if(isChecked) {
                            // A language is still added when its data is missing; the download
                            // prompt is offered, and the cancel handler removes it later if it is
                            // still not installed.
                            selectedLanguages.add(targetLanguage);
                            
                            if(!isLanguageInstalled(targetLanguage)) {
                                // warn the user installing a language is needed
                                LanguageDownloadDialog.showLanguageDownloadPrompt(SettingsActivity.this, SettingsActivity.this, targetLanguage);
                            }
                            
                        } else {
                            // Removing a language not in the set does nothing, so repeated taps
                            // stay consistent.
                            selectedLanguages.remove(targetLanguage);
                        }
                        // Each tap is saved at once, so the cancel handler and the summary always
                        // see the latest choice.
                        PreferenceStore.putStringSet(SettingsActivity.this, "KEY_SCAN_LANGUAGES", selectedLanguages);
                        refreshSummaries();
                    }
                });
        return builder.create();
    }
    
    /**
     * @param language
     * @return True if the language data path is correct for tesseract language data loading
     */
    private boolean isLanguageInstalled(String language) {
        // The display name is mapped to an ISO 639-2 code; a name that has no entry in the map
        // yields null, which is passed on unchanged.
        String iso3 = LanguageCodes.nameToIso3.get(language);
        // Looks for Tesseract trained data in the library's language data directory under that
        // code.
        return TessdataPaths.isTrainedDataPresent(LibsCore.getLanguageDataDir(this), iso3);
    }
    
    /**
     * Build an array of booleans representing the checked status of the language items
     * 
     * @param languages The array of language codes to be displayed
     * @param savedLanguages The saved languages
     * @return The boolean array with the items that have to be checked
     */
    @SuppressLint("DefaultLocale")
    private boolean[] buildCheckedStates(String[] languages, Set<String> savedLanguages) {
        // The result is parallel to languages: index i is true only when languages[i] is in the
        // saved set.
        boolean[] checkedItems = new boolean[languages.length];

        // building status array
        for(int i = 0; i < languages.length; i++) {
            // Matching is exact and case-sensitive on the trimmed names.
            if(savedLanguages.contains(languages[i])) {
                checkedItems[i] = true;
            } else {
                checkedItems[i] = false;
            }
        }
        
        // For languages [A, B, C] with saved {C}, the result is [false, false, true].
        return checkedItems;
    }
    
    /**
     * Method to format the picture size messages
     * 
     * @param w Width in pixels
     * @param h Height in pixels
     * @return The formatted size label
     */
    private String formatPreviewSize(int w, int h) {
        // Each number is padded to four characters, so widths up to four digits line up and their
        // labels sort by value as text.
        return String.format(" %4d x %4d pixels ", w, h);
    }
    
    /**
     * Retrieving the supported preview sizes wider than 500 pixels
     * 
     * @return The preview sizes keyed by their formatted label
     */
    private Map<String, Size> getPreviewSizes() {
        // Uses the cached parameters, so the list reflects the camera as it was when the activity
        // was created.
        List<Size> sizes = cameraParameters.getSupportedPreviewSizes();
        Map<String, Size> result = new HashMap<String, Size>();
        for(Size size : sizes) {
            // Sizes 500 pixels wide or narrower are never offered.
            if(size.width > 500){
                // The label is the map key, so two sizes with the same width and height would
                // share one entry.
                result.put(formatPreviewSize(size.width, size.height), size);
            }
        }
        // The map can be empty when no size passes the filter.
        return result;
    }

    /**
     * Return the index for the preferred preview size
     * 
     * @param keys The keys that are being displayed to the user
     * @param previewSizes The map of preview sizes
     * @return The value of the preview size or -1 if it could not be found
     */
    private int getPreviewSizeIndex(String[] keys, Map<String, Size> previewSizes) {
        // Both values default to -1, which no camera size has, so an unset preference matches
        // nothing.
        int width = PreferenceStore.getInt(this, "prefferedPreviewSizeWidthKey", -1);
        int height = PreferenceStore.getInt(this, "prefferedPreviewSizeHeightKey", -1);
        for(int i = 0; i < keys.length; i++) {
            // Each key comes from the same map, so the lookup finds a size.
            Size size = previewSizes.get(keys[i]);
            // Both width and height must match; a saved size the camera no longer offers gives no
            // match.
            if((size.width == width) && (size.height == height)) {
                return i;
            }
        }
        // No match leaves the dialog without a selected entry, which is why this returns -1
        // instead of 0.
        return -1;
    }
    
    /**
     * Create the picture size dialog
     * 
     * @return Returns the built and configured {@linkplain Dialog}
     */
    private Dialog createPictureSizeDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.supportedPictureSizes);
        
        final Map<String, Size> sizes = getPreviewSizes();
        // An empty map leaves a dialog with only its title, like the focus dialog.
        if((sizes != null) && (sizes.size() > 0)) {
            Set<String> labels = sizes.keySet();
            final String[] keys = new String[labels.size()];
            labels.toArray(keys);
            // The labels sort as text; because of the padding, " 640 x  480 pixels " sorts before
            // "1280 x  720 pixels " since a space comes before a digit.
            Arrays.sort(keys);
            
            // keys and sizes are final so the listener can map the tapped label back to its Size.
            builder.setSingleChoiceItems(keys,  getPreviewSizeIndex(keys, sizes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
    
                    String selected = keys[which];
                    Size size = sizes.get(selected);
                    // Width and height are stored as two separate preferences and are always
                    // written together here.
                    PreferenceStore.putInt(SettingsActivity.this, "prefferedPreviewSizeWidthKey", size.width);
                    PreferenceStore.putInt(SettingsActivity.this, "prefferedPreviewSizeHeightKey", size.height);
                    
                    dialog.dismiss();
                    refreshSummaries();
                }
                
            });
        }
        return builder.create();
    }
    
    /**
     * Create scan window size dialog
     * 
     * @return Returns the built and configured {@linkplain Dialog}
     */
    private Dialog createScanWindowDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.scanWindowSizeTitle);
        
        // Retrieving available sizes
        final String[] sizes = getResources().getStringArray(R.array.scanWindowSizes);
        // The selected entry is matched by text, which getScanWindowIndex does.
        builder.setSingleChoiceItems(sizes, getScanWindowIndex(sizes), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = sizes[which];
                int intValue = Integer.parseInt(value);
                // The new window size is stored as a number, not as the label text.
                PreferenceStore.putInt(SettingsActivity.this, "KEY_SCAN_WINDOW_SIZE", intValue);
                // Changing the window size clears the preferred preview size, so the summary then
                // shows "not set" and the user has to pick a size again.
                PreferenceStore.putInt(SettingsActivity.this, "prefferedPreviewSizeWidthKey", -1);
                PreferenceStore.putInt(SettingsActivity.this, "prefferedPreviewSizeHeightKey", -1);
                
                dialog.dismiss();
                refreshSummaries();
            }
        });
        return builder.create();
    }
    
    /**
     * Return the index for the preferred scan window size
     * 
     * @param values The available scan window sizes
     * @return The index of the saved size, or 0 if it could not be found
     */
    private int getScanWindowIndex(String[] values) {
        // The stored number is turned into text so it can be compared with the entries; the entry
        // must be written exactly as the number prints, with no padding.
        String value = "" + PreferenceStore.getInt(this, "KEY_SCAN_WINDOW_SIZE", CameraSearchActivity.defaultScanWindowSize);
        for(int i = 0; i < values.length; i++) {
            if(value.equals(values[i])) {
                return i;
            }
        }
        // A stored size not in the list selects the first entry.
        return 0;
    }

    /**
     * Create default price preference dialog
     * @return Dialog
     */
    private Dialog createDefaultPriceDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.availablePrices);
        // The stored value is a position in the prefferedPriceTypes array, not a price name;
        // refreshSummaries uses it to index that same array.
        int selectedIndex = PreferenceStore.getInt(this, "KEY_DEFAULT_SELECTED_PRICE", 0);
        builder.setSingleChoiceItems(R.array.prefferedPriceTypes, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped position is stored as it is.
                PreferenceStore.putInt(SettingsActivity.this, "KEY_DEFAULT_SELECTED_PRICE", which);
                dialog.dismiss();
                refreshSummaries();
            }
        });
        return builder.create();
    }
    
    /**
     * Create auto add preference dialog
     * @return Dialog
     */
    private Dialog createAutoAddDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.autoAddMsg);
        // The stored flag says whether a dialog is shown, and auto-add is its opposite; true, the
        // default, means auto-add is off.
        boolean selected = PreferenceStore.getBoolean(this, "KEY_SHOW_DIALOG", true);
        // Position 1 stands for true and position 0 for false, the reverse of the search-prices
        // dialog, where position 0 means true.
        int selectedItem = selected ? 1 : 0;
        builder.setSingleChoiceItems(R.array.yesNoList, selectedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing position 0 stores false, which refreshSummaries shows as auto-add
                // "yes".
                boolean newSelection = (which == 1);
                PreferenceStore.putBoolean(SettingsActivity.this, "KEY_SHOW_DIALOG", newSelection);
                dialog.dismiss();
                refreshSummaries();

                // show the prompt only if the scan restart delay is not
                // greater than zero
                if((which == 0) && (PreferenceStore.getInt(SettingsActivity.this, "KEY_RESTART_SCANNER_DELAY", 0) == 0)) {
                    DialogHelper.showMessage(SettingsActivity.this, R.string.autoAddInfoTitle, R.string.autoAddInfoMessage);
                }
            }
        });
        
        return builder.create();
    }
    
    /**
     * Create search prices preference dialog
     * @return Dialog
     */
    private Dialog createSearchPricesDialog() {        
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.searchingPrices);
        
        // Defaults to true, so price searching is on until the user changes it.
        boolean selected = PreferenceStore.getBoolean(this, "SEARCH_PRICES", true);
        // Here position 0 stands for true, the reverse of the auto-add dialog.
        int selectedItem = selected ? 0 : 1;
        
        builder.setSingleChoiceItems(R.array.yesNoList, selectedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 stores true and any other position stores false.
                boolean newSelection = (which == 0);
                PreferenceStore.putBoolean(SettingsActivity.this, "SEARCH_PRICES", newSelection);
                dialog.dismiss();
                refreshSummaries();
            }
        });
        return builder.create();
    }
    
    /**
     * Show fuzzy accuracy selection dialog
     */
    private void showFuzzyAccuracyDialog() {
        // Unlike the other dialogs, this one is built and shown here; the caller does not get the
        // Dialog.
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.fuzzySearchAccuracyTitle);
        
        // loading dialog layout
        View layout = getLayoutInflater().inflate(R.layout.fuzzy_search_accuracy_dialog_layout, null);
        
        // The label next to the slider shows the current percentage as the user drags.
        final TextView seekBarValue = layout.findViewById(R.id.fuzzy_search_accuracy_seekbar_value);
        // The slider runs from 0 to 70 and is offset by 30, so the stored accuracy covers 30 to
        // 100 percent.
        SeekBar seekBar = layout.findViewById(R.id.fuzzy_search_accuracy_seekbar);
        
        // retrieving saved value
        int savedAccuracy = PreferenceStore.getInt(this, "KEY_FUZZY_ACCURACY", 75);
        
        // accuracy ranges between 30 and 100
        seekBar.setMax(70);
        // With the default of 75 the slider starts at 45; a stored 30 gives 0 and a stored 100
        // gives 70.
        seekBar.setProgress(savedAccuracy - 30);
        // The label starts at the stored value, before any movement.
        seekBarValue.setText(savedAccuracy + "%");
        
        // Only onProgressChanged does any work; the touch start and stop callbacks are left empty.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the offset: a slider position of 20 gives 50 percent.
                int newValue = progress + 30;
                seekBarValue.setText(newValue + "%");
                // Every change is saved at once, so the value is kept even when the dialog is
                // closed without confirming; there is no way to revert.
                PreferenceStore.putInt(SettingsActivity.this, "KEY_FUZZY_ACCURACY", newValue);
            }
        });
        
        // refresh summaries if the dialog has been canceled
        builder.setOnCancelListener(new OnCancelListener() {
            
             @Override
             public void onCancel(DialogInterface dialog) {
                 // Closing the dialog refreshes the summary so it shows the value already saved
                 // while dragging.
                 refreshSummaries();
             }
        });
        // The custom view is set last, after the slider and its listeners are ready.
        builder.setCustomView(layout);
        builder.create().show();
    }

    /**
     * Show restart scanner delay selection dialog
     */
    private void showRestartDelayDialog() {
        // No title is set on this dialog; the custom layout holds all of its content.
        DialogBuilder builder = new DialogBuilder(this);
        
        // loading dialog layout
        View layout = getLayoutInflater().inflate(R.layout.restart_delay_layout, null);
        
        // The label text comes from a resource string whose "#1" placeholder is replaced with the
        // delay.
        final TextView seekBarValue = layout.findViewById(R.id.restart_delay_setup_seekbar_value);
        SeekBar seekBar = layout.findViewById(R.id.restart_delay_setup_seekbar_seekbar);
        
        // retrieving saved value
        int savedValue = PreferenceStore.getInt(this, "KEY_RESTART_SCANNER_DELAY", 0);
        
        // delay ranges between 0 and 10
        seekBar.setMax(10);
        // A stored value outside 0 to 10 is not clamped here.
        seekBar.setProgress(savedValue);
        // For a stored delay of 3, "#1" in the resource string becomes "3".
        seekBarValue.setText(getResources().getString(R.string.restartDelayValue).replace("#1", "" + savedValue));
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and the stored value follow the slider on every move.
                seekBarValue.setText(getResources().getString(R.string.restartDelayValue).replace("#1", "" + progress));
                // Saved at once, like the accuracy slider; the auto-add dialog reads this value to
                // decide whether to show its note.
                PreferenceStore.putInt(SettingsActivity.this, "KEY_RESTART_SCANNER_DELAY", progress);
            }
        });
        
        // refresh summaries if the dialog has been canceled
        builder.setOnCancelListener(new OnCancelListener() {
            
             @Override
             public void onCancel(DialogInterface dialog) {
                 // Refreshes the summary after the dialog closes, since the value was already
                 // saved while dragging.
                 refreshSummaries();
             }
        });
        builder.setCustomView(layout);
        builder.create().show();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // The branches are separate if statements, each testing a different layout id, so a tap
        // runs the branch for its id and ids that match none are ignored.
        int id = v.getId();
        
        if(id == R.id.focusLayout) {
            // Dialogs are built fresh on every tap, so each one opens with the current stored
            // values.
            Dialog dialog = createFocusModeDialog();
            dialog.show();
        }
        
        if(id == R.id.cameraSizeLayout) {
            Dialog dialog = createPictureSizeDialog();
            dialog.show();
        }
        
        if(id == R.id.scanWindowSizeLayout) {
            Dialog dialog = createScanWindowDialog();
            dialog.show();
        }

        if(id == R.id.defaultSelectedPriceLayout) {
            Dialog dialog = createDefaultPriceDialog();
            dialog.show();
        }
        
        if(id == R.id.autoAddLayout) {
            Dialog dialog = createAutoAddDialog();
            dialog.show();
        }
        
        if(id == R.id.searchPricesLayout) {
            Dialog dialog = createSearchPricesDialog();
            dialog.show();
        }
        
        if(id == R.id.languagesLayout) {
            Dialog dialog = createLanguagesDialog();
            dialog.show();
        }
        
        if(id == R.id.cameraRotationLayout) {
            Dialog dialog = createCameraRotationDialog();
            dialog.show();
        }
        
        if(id == R.id.autoSaveListLayout) {
            // The four on/off settings flip at once with no dialog.
            toggleAutoSaveList();
        }
       
        if(id == R.id.ignoreDuplicateCardsLayout) {
            toggleIgnoreDuplicate();
        }

        if(id == R.id.useWakeLockLayout) {
            toggleWakeLock();
        }
        
        if(id == R.id.useConfirmationSoundLayout) {
            toggleConfirmationSound();
        }
        
        if(id == R.id.fuzzySearchAccuracyLayout) {
            // These two helpers build and show their own dialogs.
            showFuzzyAccuracyDialog();
        }
        
        if(id == R.id.restartDelayLayout) {
            showRestartDelayDialog();
        }
    }
    
    /**
     * Toggle auto save list
     */
    private void toggleAutoSaveList() {
        // Defaults to true, so the first tap turns auto-save off.
        boolean autoSaveList = PreferenceStore.getBoolean(SettingsActivity.this, "AUTO_SAVE_LIST", true);
        PreferenceStore.putBoolean(SettingsActivity.this, "AUTO_SAVE_LIST", !autoSaveList);
        refreshSummaries();
    }
    
    /**
     * Toggle ignore duplicate cards
     */
    private void toggleIgnoreDuplicate() {
        // Defaults to false, so the first tap turns ignoring duplicates on.
        boolean ignoreDuplicate = PreferenceStore.getBoolean(SettingsActivity.this, "KEY_IGNORE_DUPLICATE_CARD", false);
        PreferenceStore.putBoolean(SettingsActivity.this, "KEY_IGNORE_DUPLICATE_CARD", !ignoreDuplicate);
        refreshSummaries();
    }
    
    /**
     * Toggle wake lock
     */
    private void toggleWakeLock() {
        // Defaults to true, so the first tap turns the wake lock off.
        boolean wakeLock = PreferenceStore.getBoolean(SettingsActivity.this, "KEY_USE_WAKE_LOCK", true);
        PreferenceStore.putBoolean(SettingsActivity.this, "KEY_USE_WAKE_LOCK", !wakeLock);
        refreshSummaries();
    }
    
    /**
     * Toggle confirmation sound
     */
    private void toggleConfirmationSound() {
        // Defaults to false, so the first tap turns the sound on.
        boolean useSound = PreferenceStore.getBoolean(SettingsActivity.this, "USE_CONFIRMATION_SOUND", false);
        PreferenceStore.putBoolean(SettingsActivity.this, "USE_CONFIRMATION_SOUND", !useSound);
        refreshSummaries();
    }
    
    /**
     * Refresh summary data
     */
    public void refreshSummaries() {
        // Shows the stored mode string, or the auto constant when none is stored, whether or not
        // the camera supports it.
        focusModeView.setText(PreferenceStore.getString(this, "prefferedFocusModeKey", Camera.Parameters.FOCUS_MODE_AUTO));

        int prefWidth = PreferenceStore.getInt(this, "prefferedPreviewSizeWidthKey", -1);
        int prefHeight = PreferenceStore.getInt(this, "prefferedPreviewSizeHeightKey", -1);
        
        // A size is shown only when both parts are stored; scan window changes reset both to -1,
        // which shows "not set".
        if((prefWidth != -1) && (prefHeight != -1)) {
            cameraSizeView.setText(formatPreviewSize(prefWidth, prefHeight));
        } else {
            cameraSizeView.setText(getResources().getString(R.string.notSet));
        }
        
        int scanWindowSize = PreferenceStore.getInt(this, "KEY_SCAN_WINDOW_SIZE", CameraSearchActivity.defaultScanWindowSize);
        // Shows the raw number, so it matches the text of the scan window list entries.
        scanWindowSizeView.setText("" + scanWindowSize);
        
        int index = PreferenceStore.getInt(this, "KEY_DEFAULT_SELECTED_PRICE", 0);
        // The stored position indexes the price type array directly, so it has to be a valid
        // position in that array.
        defaultPriceView.setText(getResources().getStringArray(R.array.prefferedPriceTypes)[index]);
        
        if(PreferenceStore.getBoolean(this, "SEARCH_PRICES", true)) {
            searchPricesView.setText(getResources().getString(R.string.yes));
        } else {
            searchPricesView.setText(getResources().getString(R.string.no));
        }
        
        boolean showDialog = PreferenceStore.getBoolean(this, "KEY_SHOW_DIALOG", true);
        // The auto-add summary is the opposite of the stored flag: false shows "yes".
        if(!showDialog) {
            autoAddView.setText(getResources().getString(R.string.yes));
        } else {
            autoAddView.setText(getResources().getString(R.string.no));
        }

        boolean autoSaveList = PreferenceStore.getBoolean(this, "AUTO_SAVE_LIST", true);
        if(autoSaveList) {
            autoSaveView.setText(getResources().getString(R.string.yes));
        } else {
            autoSaveView.setText(getResources().getString(R.string.no));
        }
        
        // Shows short codes for the stored language names, not the names themselves.
        languagesView.setText(getLanguagesSummary());
        
        // Uses the same degree-to-position mapping as the rotation dialog.
        cameraRotationView.setText(getCameraRotationLabel());
        
        boolean ignoreDuplicate = PreferenceStore.getBoolean(this, "KEY_IGNORE_DUPLICATE_CARD", false);
        if(ignoreDuplicate) {
            // Unlike the other toggles, this one is labelled on/off instead of yes/no.
            ignoreDuplicateView.setText(getResources().getString(R.string.on));
        } else {
            ignoreDuplicateView.setText(getResources().getString(R.string.off));
        }
        
        boolean useWakeLock = PreferenceStore.getBoolean(this, "KEY_USE_WAKE_LOCK", true);
        if(useWakeLock) {
            wakeLockView.setText(getResources().getString(R.string.yes));
        } else {
            wakeLockView.setText(getResources().getString(R.string.no));
        }
        
        boolean useConfirmationSound = PreferenceStore.getBoolean(this, "USE_CONFIRMATION_SOUND", false);
        if(useConfirmationSound) {
            confirmationSoundView.setText(getResources().getString(R.string.yes));
        } else {
            confirmationSoundView.setText(getResources().getString(R.string.no));
        }
        
        // The default of 75 here must match the default used by the accuracy dialog.
        int accuracy = PreferenceStore.getInt(this, "KEY_FUZZY_ACCURACY", 75);
        fuzzyAccuracyView.setText(accuracy + "%");
        
        int restartDelay = PreferenceStore.getInt(this, "KEY_RESTART_SCANNER_DELAY", 0);
        // Uses the same "#1" substitution as the delay dialog label.
        restartDelayView.setText(getResources().getString(R.string.restartDelayValue).replace("#1", "" + restartDelay));
    }
    
    /**
     * Return the format list of languages for display
     */
    private String getLanguagesSummary() {
        // The default set applies when nothing is stored, matching what the languages dialog shows
        // as checked.
        Set<String> langs = PreferenceStore.getStringSet(this, "KEY_SCAN_LANGUAGES", LibsCore.defaultLanguages);
        StringBuffer buffer = new StringBuffer();
        for(String language : langs) {
            // Each name is mapped to its short code; a name missing from the map prints as "null".
            buffer.append(LanguageCodes.nameToCode.get(language));
            buffer.append(" ");
        }
        // Every code is followed by a space, including the last one; for names mapped to "en" and
        // "fr" the result is "en fr " in the set's iteration order.
        return buffer.toString();
    }
}
