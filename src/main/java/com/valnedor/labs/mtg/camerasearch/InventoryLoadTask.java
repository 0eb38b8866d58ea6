/*
 * Runs the app's startup loading. doInBackground sets up billing, the OCR language data, the card
 * database and the index, and onPostExecute marks that work as done. Loading waits on two events
 * that can arrive in either order: the background setup finishing, and the billing inventory query
 * ending in success or error. Whichever event lands second calls finishLoading. finishLoading
 * unregisters the billing listener, then either opens the target activity and closes the current
 * one, or shows an error dialog offering exit or a bug report.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.valnedor.labs.billing.BillingHelper;
import com.valnedor.labs.billing.BillingListener;
import com.valnedor.labs.billing.BillingResult;
import com.valnedor.labs.codec.ByteEncoder;
import com.valnedor.labs.resources.AppResources;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.ShareHelper;
import com.valnedor.labs.util.XorCipher;
import com.valnedor.progress.DialogBuilder;

import java.util.Iterator;

/**
 * The inventory loading Task for the app.
 */
public class InventoryLoadTask extends AsyncTask<Activity, Integer, Boolean> 
	implements BillingListener {

	/**
	 * One-element array handed to ShareHelper.sendEmail as its second argument when the bug-report
	 * button is pressed.
	 */
	private static final String[] emptyArgs = new String[] {""};
	
	// platform ref
	/**
	 * The Application object.
	 */
	private MTGAppCore app;
	/**
	 * The Activity, provided in runSetup.
	 */
	private Activity activity;
	
	// The activity to start
	private Class targetActivity;
	
	// settings
	/**
	 * The setup successful.
	 */
	private boolean setupSuccessful = false;
	/**
	 * The setup finished.
	 */
	private boolean setupFinished = false;
	/**
	 * The inventory finished.
	 */
	private boolean inventoryFinished = false;
	
	/**
	 * Instantiates a new inventory load async task.
	 *
	 * @param startActivity the start activity
	 */
	public InventoryLoadTask(Class startActivity) {
		this.targetActivity = startActivity;
		this.app = MTGAppCore.getInstance();
	}
	
	/**
	 * Runs on the background thread through doInBackground. The listener is registered before
	 * startSetup so the billing callbacks reach this task. Only the result of kitCore.setup is
	 * kept as setupSuccessful; the results of the language update and the index load are not
	 * checked.
	 */
	protected Boolean runSetup(Activity... args) {
		if (args == null || args.length <= 0) {
			return false;
		}
		
		this.activity = args[0];
		BillingHelper engine = this.app.getLibsCore().getEngine();
		engine.addListener(this);
		// Start the setup procedure
		engine.startSetup(this.activity, this.buildKey());
		
		// Update the libs.
		LibsCore kitCore = this.app.getLibsCore();
		
		// setup the libs
		this.setupSuccessful = kitCore.setup(this.activity);
		
		// Attempt to update the languages
		kitCore.updateLanguages(this.activity);
		// load index
		kitCore.loadIndex(this.activity);
		
		// Always false; onSetupDone ignores its argument and uses setupSuccessful instead.
		return false;
	}
	
	@Override
	public void onSetupFinished(BillingHelper helper, BillingResult result) {
		// On failure the loading finishes, otherwise the inventory is queried.
		if (result.isFailure()) {
			// A setup failure does not set inventoryFinished, so it finishes here only when the
			// background work is already done.
			if(this.setupFinished) {
				AppLog.logDebug("onSetupFinished");
				this.finishLoading();
			}
		} else {
			// On success the inventory query runs, and onInventoryQueried or onError carries the
			// flow on.
			helper.queryInventory();
		}       	
	}
	
	protected void onSetupDone(Boolean success) {
		this.setupFinished = true;
		BillingHelper engine = this.app.getLibsCore().getEngine();
		// Also finishes when the engine already reports a loaded inventory, even if this task
		// never saw onInventoryQueried.
		boolean inventoryFresh = engine.isInventoryLoaded();
		if (this.inventoryFinished || inventoryFresh) {
			AppLog.logDebug("onPostExecute");
			this.finishLoading();
		}
	}
	
	
	private void finishLoading() {
		AppLog.logDebug("execute goON");
		this.app.getLibsCore().getEngine().removeListener(this);
		// All three must hold: an activity from runSetup, a target class from the constructor, and
		// a successful libs setup. For example, a failed database install leads to the error
		// dialog.
		if (this.activity != null && this.targetActivity != null && this.setupSuccessful) {
			Intent i = new Intent(this.activity, this.targetActivity);
			this.activity.startActivity(i);
			this.activity.finish();
		} else {
			AppLog.logError("Failed load database: " 
							+ " activity: " + this.activity + " activityToStartWhenFinished: " 
							+ this.targetActivity + "successfull: " + this.setupSuccessful 
							);
			this.showErrorDialog();
		}
	}
	
	private void showErrorDialog() {
		// Captured as a final local so the anonymous click listeners can reach it; both buttons
		// finish the activity.
		final Activity act = this.activity;
		
        final DialogBuilder builder
            = new DialogBuilder(this.activity);
        builder.setMessage(AppResources.Strings.installationError);
   
        builder.setNegativeButton(AppResources.Strings.exitButton, 
        	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					act.finish();
					dialog.cancel();
				}
			}
        );
        
        builder.setPositiveButton(AppResources.Strings.sendBugReport, 
        	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ShareHelper.sendEmail(act, InventoryLoadTask.emptyArgs, "Bug report!", 
							"Please describe the bug, also the steps to " 
							+ "reproduce the bug, it will help a lot! " 
							+ "Thank you! ", AppLog.buildReport());
					act.finish();
					dialog.cancel();
				}
			}
		);
        
        builder.create().show();
	}

	
	@Override
	public void onInventoryQueried(BillingHelper helper, BillingResult result) {
		// Marks the inventory phase done whether or not the query succeeded, so a failed query
		// still lets loading finish.
		this.inventoryFinished = true;
    	if (result.isSuccess()) {
    		AppLog.logDebug("Received  inventory  successfull");
    		
    		// debug log all items.
    		if (AppLog.enabled) {
    			AppLog.logDebug("Inventoy: ");
    			Iterator<String> iter = helper.getOwnedSkus().iterator();
    			while (iter.hasNext()) {
    				AppLog.logDebug("" + iter.next());
    			}
    		}
    		
    	} else {
    		AppLog.logDebug("error receiving inventory " 
    			+ "mesage: " + result.getMessage());
    	}
		
        // Auto-finish procedure if setup was finished, otherwise 
        // onSetupDone will handle the finish operation.
        if (this.setupFinished) {
        	AppLog.logDebug("onInvetoryReceived");
        	this.finishLoading();
        }
	}
	
	@Override
	public void onPurchaseFinished(BillingHelper helper, String sku, BillingResult result) {
		// Do nothning for now
	}

	@Override
	public void onError(Exception ex) {
		// A billing error counts as a finished inventory query, so startup does not wait on it.
		this.inventoryFinished = true;
		if(this.setupFinished) {
			AppLog.logDebug("onExecutionError");
			this.finishLoading();
		}
	}

	@Override
	protected Boolean doInBackground(Activity... params) {
		return this.runSetup(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.onSetupDone(result);
	}
	
	/**
	 * Builds the key passed to startSetup. A nine-character slice of the package name, with 'u'
	 * uppercased, is encoded and passed with each of four parts to XorCipher.decodeXor. The four
	 * results are concatenated, and the last part comes from LibsCore.getTag.
	 */
	private final String buildKey() {
		String xor = ByteEncoder.encode(InventoryLoadTask.this.getClass().getPackage()
				.getName().substring(4, 13).replace('u', 'U').getBytes());
		
		String gpk = XorCipher.decodeXor("", xor) 
			+ XorCipher.decodeXor("", xor) 
			+ XorCipher.decodeXor("", xor) 
			+ XorCipher.decodeXor(MTGAppCore.getInstance().getLibsCore().getTag(), xor);
		
		return gpk;
	}
}
