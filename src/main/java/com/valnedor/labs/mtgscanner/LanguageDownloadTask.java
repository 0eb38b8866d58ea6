/*
 * Downloads the files of one language from a bundle list loaded by the superclass. onBundlesLoaded
 * picks the latest bundle for the app version and language code. startDownload then shows a
 * cancelable progress dialog and runs a FileDownloadTask, whose listener reports errors or
 * completion through dialogs. Unlike the database update, nothing in the card library is closed or
 * reloaded around this download.
 */
package com.valnedor.labs.mtgscanner;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.download.BundleDownloadTask;
import com.valnedor.labs.util.download.BundleSelector;
import com.valnedor.labs.util.download.DownloadBundle;
import com.valnedor.labs.util.download.DownloadFileInfo;
import com.valnedor.labs.util.download.DownloadListener;
import com.valnedor.labs.util.download.FileDownloadTask;
import com.valnedor.progress.DialogHelper;
import com.valnedor.progress.ProgressHelper;

import java.util.List;

public class LanguageDownloadTask extends BundleDownloadTask {

	private Stateful activity;
	private String languageCode;
	private Dialog waitDialog = null;

	public LanguageDownloadTask(Stateful activity, Context context, String languageCode) {
		super(context);
		this.activity = activity;
		this.languageCode = languageCode;
	}

	@Override
	public void onBundlesLoaded(List<DownloadBundle> bundles) {
		// Read application version
		int appVersion = DeviceInfo.getVersionCode(context);
		// Get the latest bundle version
		final DownloadBundle bundle = BundleSelector.getLatestVersion(bundles, context, appVersion, languageCode);
		// The active check comes first, so an inactive activity gets neither the download nor the
		// missing-language log and message.
		if (activity.isActive()) {
			if (bundle != null) {
				startDownload(bundle);
			} else {
				AppLog.logError("Can't find language " + languageCode + " in languages bundle.");
				// A missing language reuses the no-download error text under the done title.
				DialogHelper.showMessage(context, R.string.language_download_done_title,
						R.string.language_download_error_no_download);
			}
		}
	}
	
	private void startDownload(final DownloadBundle bundle) {
		final ProgressHelper progress = new ProgressHelper();
		final FileDownloadTask dowloadTask = new FileDownloadTask(context, new DownloadListener() {
			@Override
			public void onStart() {
				// Empty method
			}
			
			@Override
			public void onProgress(float value) {
				progress.setProgress(value);
			}
			
			@Override
			public void onError(final String error) {
				// Result dialogs are posted only while the activity is active; otherwise the
				// callback does nothing at all.
				if (activity.isActive()) {
					Runnable runnable = new Runnable() {
						public void run() {
							progress.dismiss();
							// Codes other than the three known ones fall back to the
							// internal-error message.
							int message = R.string.language_download_error_internal;
							if (error.equals("ERROR_DOWNLOAD")) {
								message = R.string.language_download_error_no_download;
							} else if (error.equals("ERROR_MOVE")) {
								message = R.string.language_download_error_cant_move;
							} else if (error.equals("ERROR_NOT_ENOUGH_SPACE")) {
								message = R.string.language_download_error_no_space;
							}
							DialogHelper.showMessage(context,
									R.string.language_download_error_title, message);
						}
					};
					handler.post(runnable);
				}
			}
			
			@Override
			public void onComplete() {
				if (activity.isActive()) {
					Runnable runnable = new Runnable() {
						public void run() {
							progress.dismiss();
							// The activity is cast to Context for this dialog, so it must be one.
							DialogHelper.showMessage((Context) activity,
									R.string.language_download_done_title,
									R.string.language_download_done_message);
						}
					};
					handler.post(runnable);
				}
			}
		});
		
		View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel stops the file download and closes the progress dialog.
                dowloadTask.cancel();
                progress.dismiss();
            }
		};
		progress.show(context, R.string.download_dialog_title, listener);

		// A presized array gives execute one entry per file in the bundle.
		DownloadFileInfo[] fileArray = new DownloadFileInfo[bundle.files.size()];		
		dowloadTask.execute(bundle.files.toArray(fileArray));
	}

	@Override
	protected void showLoading() {
		// waitDialog stays null if the activity was inactive, and hideLoading checks for that.
		if (activity.isActive()) {
			waitDialog = DialogHelper.showLayoutDialog(
					context, R.string.language_download_wait_dialog_title, R.layout.wait_dialog_layout);
		}
	}

	@Override
	protected void hideLoading() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}
}
