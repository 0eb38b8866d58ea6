/*
 * Checks a remote bundle list for a newer card database and, with the user's consent, downloads
 * and installs it. The superclass loads the bundle list, wrapping the load in showLoading and
 * hideLoading, then calls onBundlesLoaded. That method compares the chosen bundle's version with
 * the stored database version and may show the update prompt. Accepting runs startDownload, whose
 * listener closes the card library before the files arrive and loads it again afterwards, posting
 * each dialog change through a main-looper handler. The stored database version is written only
 * after a successful import, so an error leaves the old version recorded.
 */
package com.valnedor.labs.mtgscanner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.valnedor.labs.mtg.camerasearch.LibsCore;
import com.valnedor.labs.mtg.camerasearch.MTGAppCore;
import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.labs.util.download.BundleDownloadTask;
import com.valnedor.labs.util.download.BundleSelector;
import com.valnedor.labs.util.download.DownloadBundle;
import com.valnedor.labs.util.download.DownloadFileInfo;
import com.valnedor.labs.util.download.DownloadListener;
import com.valnedor.labs.util.download.FileDownloadTask;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.progress.DialogBuilder;
import com.valnedor.progress.DialogHelper;
import com.valnedor.progress.ProgressHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DbUpdateTask extends BundleDownloadTask {

	private Stateful activity;
	private boolean showIfUpToDate;
	private Dialog checkDialog;
	private Dialog installDialog;
	/**
	 * Gson type token used to read and write the stored set selection as a list of strings.
	 */
	private static final Type selectedSetsType = new TypeToken<ArrayList<String>>() {}.getType();
	
	public DbUpdateTask(Context context, Stateful activity, boolean showIfUpToDate) {
		super(context);
		this.activity = activity;
		this.showIfUpToDate = showIfUpToDate;
	}
	
	@Override
	public void onBundlesLoaded(List<DownloadBundle> bundles) {
		// Read application version
		int appVersion = DeviceInfo.getVersionCode(context);
		// Get the latest bundle version
		final DownloadBundle bundle = BundleSelector.getLatestVersion(bundles, context, appVersion);
		// With no usable bundle nothing is shown, even when the check was started by hand.
		if (bundle != null) {
			// Get current database version
			int dbVersion = LibsCore.getDbVersion(context);
			// Dialogs are shown only while the activity reports itself active.
			if (activity.isActive()) {
				// Check if update is needed
				if (bundle.version > dbVersion) {
					showUpdateDialog(bundle);
				} else {
					// Show dialog if update was required manually
					if (showIfUpToDate) {
						DialogHelper.showMessage(context, R.string.db_update_not_needed_title,
								R.string.db_update_not_needed);
					}
				}
			}
		}
	}

	private void showUpdateDialog(final DownloadBundle bundle) {
		DialogBuilder builder = new DialogBuilder(context, DialogHelper.defaultConfig);
		builder.setTitle(R.string.db_update_dialog_title)
				.setMessage(R.string.db_update_dialog_msg)
				.setPositiveButton(R.string.db_update_dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload(bundle);
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton(R.string.db_update_dialog_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	private void startDownload(final DownloadBundle bundle) {
		// Starts empty; it is set only when onStart shows the install dialog, and the error and
		// completion callbacks dismiss it only if it was set.
		installDialog = null;
		// Bound to the main looper so the listener's dialog and progress updates run on the UI
		// thread through post.
		final Handler handler = new Handler(context.getMainLooper());
		final ProgressHelper progress = new ProgressHelper();
		
		final FileDownloadTask dowloadTask = new FileDownloadTask(context, new DownloadListener() {
			
			@Override
			public void onStart() {
				// The library is shut down and its index deleted before the new files replace the
				// old ones; onError and onComplete load the index again.
				LibsCore mtgLib = MTGAppCore.getInstance().getLibsCore();
				mtgLib.shutdown();
				mtgLib.deleteIndex(context);
				
				Runnable runnable = new Runnable() {
					public void run() {
						progress.dismiss();
						if (activity.isActive()) {
							installDialog = DialogHelper.showLayoutDialog(context,
									R.string.db_update_installing, R.layout.wait_dialog_layout);
						}
					}
				};
				handler.post(runnable);
			}
			
			@Override
			public void onProgress(float value) {
				Runnable runnable = new Runnable() {
					public void run() {
						progress.setProgress(value);
					}
				};
				handler.post(runnable);
			}
			
			@Override
			public void onError(final String error) {
				// On failure the stored set selection is emptied and the existing index is loaded
				// again, so the library works with the old data.
				clearSelectedSets();
				
				LibsCore mtgLib = MTGAppCore.getInstance().getLibsCore();
				mtgLib.loadIndex(context);

				Runnable runnable = new Runnable() {
					public void run() {
						progress.dismiss();
						if (installDialog != null) {
							installDialog.dismiss();
							installDialog = null;
						}
						// Error codes map to messages; any code other than the three known ones
						// keeps the internal-error text.
						int message = R.string.db_update_error_internal;
						if (error.equals("ERROR_DOWNLOAD")) {
							message = R.string.db_update_error_no_download;
						} else if (error.equals("ERROR_MOVE")) {
							message = R.string.db_update_error_cant_move;
						} else if (error.equals("ERROR_NOT_ENOUGH_SPACE")) {
							message = R.string.db_update_error_no_space;
						}
						DialogHelper.showMessage(context,
								R.string.db_update_error_title, message);
					}
				};
				handler.post(runnable);
			}
			
			@Override
			public void onComplete() {
				// The library is reset, cards are imported from the new files and the index is
				// loaded before any UI change is posted.
				clearSelectedSets();
				
				LibsCore mtgLib = MTGAppCore.getInstance().getLibsCore();
				mtgLib.reset();
				mtgLib.importCards(context, null);
				mtgLib.loadIndex(context);
				
				Runnable runnable = new Runnable() {
					public void run() {
						if (installDialog != null) {
							installDialog.dismiss();
							installDialog = null;
						}
						
						// Set database up to date
						LibsCore.setDbVersion(context, bundle.version);
						
						// Tapping the button restarts LoadingScreenActivity with
						// FLAG_ACTIVITY_CLEAR_TOP, which clears activities above it if it is
						// already on the stack.
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent startNew = new Intent(context, LoadingScreenActivity.class);
								startNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(startNew);
							}
						};
						
						// The activity itself is used as the dialog context here, so it must also
						// be a Context.
						DialogHelper.showMessage((Context) activity, R.string.db_update_done_title,
								R.string.db_update_done_message, listener);
					}
				};
				handler.post(runnable);
			}
		});
		
		View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog's cancel action stops the file download and closes the
                // dialog.
                dowloadTask.cancel();
                progress.dismiss();
            }
		};
		progress.show(context, R.string.download_dialog_title, listener);

		// toArray fills a presized array, giving execute one entry per bundle file.
		DownloadFileInfo[] fileArray = new DownloadFileInfo[bundle.files.size()];		
		dowloadTask.execute(bundle.files.toArray(fileArray));
	}

	/**
	 * Empties the stored set selection and writes the empty list back; a null result from getList
	 * leaves the preference untouched.
	 */
	private void clearSelectedSets() {
		List selectedSets = PreferenceStore.getList(context, "KEY_SELECTED_SETS", selectedSetsType);

		// Clear the stored set selection
		if (selectedSets != null) {
		    selectedSets.clear();
			PreferenceStore.putList(context, "KEY_SELECTED_SETS",
					selectedSets);
		}
	}

	@Override
	protected void showLoading() {
		// The check dialog is created only for an active activity, which is why hideLoading tests
		// for null.
		if (activity.isActive()) {
			checkDialog = DialogHelper.showLayoutDialog(
					context, R.string.db_check_for_update_title, R.layout.wait_dialog_layout);
		}
	}

	@Override
	protected void hideLoading() {
		if (checkDialog != null) {
			checkDialog.dismiss();
			checkDialog = null;
		}
	}
}
