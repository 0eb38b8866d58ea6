/*
 * Main menu screen. It opens the scanner, decks, inventory, wishlist or settings screen, and on
 * creation runs a chain of startup dialogs. The chain goes: the what's-new dialog (once per
 * version code), then the old-sets notice (once), then the database update check when it is due.
 * Each dialog's OK callback starts the next step. If a step is skipped, the code moves straight on
 * to the next one. The paused flag, set in onPause and cleared in onResume, backs isActive.
 */
package com.valnedor.labs.mtgscanner.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valnedor.font.FontManager;
import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.labs.mtgscanner.DbUpdateChecker;
import com.valnedor.labs.mtgscanner.R;
import com.valnedor.labs.mtgscanner.ScanCardActivity;
import com.valnedor.labs.mtgscanner.deck.DeckListActivity;
import com.valnedor.labs.mtgscanner.library.InventoryViewActivity;
import com.valnedor.labs.mtgscanner.library.WishlistViewActivity;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.progress.DialogBuilder;
import com.valnedor.progress.DialogHelper;
import com.valnedor.labs.mtgscanner.SettingsActivity;

/**
 * Main Menu
 */
public class MainMenuActivity extends Activity implements Stateful {

	/**
	 * True between onPause and onResume, so isActive reports false while the activity is in the
	 * background.
	 */
	private boolean paused = false;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		AppLog.logDebug("onCreate MainMenuActivity");
		super.onCreate(bundle);
		setupLayout();
		showWhatsNew();
	}

	
	
	private void setupLayout() {
		LayoutInflater inflater = getLayoutInflater();
		View mainMenuView = inflater.inflate(R.layout.main_menu, null);
		// The typeface is applied to the whole inflated tree before it becomes the content view.
		FontManager.applyTypeface(mainMenuView, FontManager.getCurrentTypeface());
		setContentView(mainMenuView);
	}
	
	
	
	public void onClick(View v) {
		// Each id is checked separately and starts its own screen. An id that matches none of them
		// does nothing.
		int  viewId = v.getId();
		if (viewId == R.id.ScannerLabel)
		{
			AppLog.logDebug("starting  ScanCardActivity");
			Intent intent = new Intent(this, ScanCardActivity.class);
			startActivity(intent);
		}
		if (viewId == R.id.DecksLabel )
		{
			Intent intent = new Intent(MainMenuActivity.this, DeckListActivity.class);
			startActivity(intent);
		}
		if (viewId == R.id.InventoryLabel )
		{
			Intent intent = new Intent(MainMenuActivity.this, InventoryViewActivity.class);
			startActivity(intent);
		}
		if (viewId == R.id.WhishlistLabel )
		{
			Intent intent = new Intent(MainMenuActivity.this, WishlistViewActivity.class);
			startActivity(intent);
		}
		if (viewId == R.id.GeneralSettingsLabel )
		{
			Intent intent = new Intent(MainMenuActivity.this, SettingsActivity.class);
			startActivity(intent);
		}
	}


	public void showWhatsNew() {

		int versionCode = DeviceInfo.getVersionCode(this);
		// The key includes the version code; version 42, for example, gives "SHOW_WHATS_NEW42", so
		// each new version shows the dialog again.
		String key = "SHOW_WHATS_NEW" + versionCode;
		
		if (PreferenceStore.getBoolean(this, key)) {
			this.showOldSetsInfo();
		} else {
			
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onWhatsNewClosed();
				}
			};
			
			
			DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(R.string.whatsNewInfoTitle);
			builder.setCustomView(getLayoutInflater().inflate(R.layout.news_layout, null));
			builder.setPositiveButton(R.string.ok, okListener);
			builder.create().show();
			// The flag is stored as soon as the dialog is shown, not when it closes, so dismissing
			// the dialog in any way still counts as seen.
			PreferenceStore.putBoolean(this, key, true);
		}
		
	}

	
	protected void onWhatsNewClosed() {
		showOldSetsInfo();
	}
	
	
	
	public void showOldSetsInfo() {
		// Returns whether the notice was actually displayed. If it was, its OK button continues
		// the chain through onOldSetsInfoClosed.
		boolean shown = DialogHelper.showMessageOnce(
						this, 
						"KEY_OLD_SETS_INFO_SHOWN", 
						R.layout.dialog_old_sets_info, 
						R.string.oldSetsInfoTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOldSetsInfoClosed();
					}
				}
		);
		
		if (!shown) {
			// The notice was already seen, so the chain continues without waiting for a dialog.
			checkWhatsNew();
		}
	}
	
	

	public void onOldSetsInfoClosed() {
		showUpdatePrompt();
	}
	

	
	private void checkWhatsNew() {
		int versionCode = DeviceInfo.getVersionCode(this);
		// Defaults to false. By the time this runs, showWhatsNew has stored true for this version,
		// so the update prompt follows.
		boolean whatsNewShown = PreferenceStore.getBoolean(this, "SHOW_WHATS_NEW" + versionCode, false);
		if (whatsNewShown) {
			showUpdatePrompt();
		}
	}
	
	
	
	private void showUpdatePrompt() {
		// Starts the check only when DbUpdateChecker reports that one is needed. This activity is
		// passed both as the context and as the Stateful.
		if (DbUpdateChecker.isUpdateCheckNeeded(this)) {
			DbUpdateChecker.startUpdateCheck(this, this, false);
		}
	}	

	
	
	@Override
	public void onPause() {
		this.paused = true;
		super.onPause();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		this.paused = false;
		// The layout is rebuilt on every resume, so the current typeface is applied again each
		// time the screen returns to the foreground.
		setupLayout();
	}

	
	
	@Override
	public boolean isActive() {
		return !this.paused;
	}
	
	
} // class
