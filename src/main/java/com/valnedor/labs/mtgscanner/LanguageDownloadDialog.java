/*
 * Asks whether to download the language pack for a given code; yes starts a LanguageDownloadTask
 * against the languages bundle list, and no closes the prompt with no further action.
 */
package com.valnedor.labs.mtgscanner;

import android.content.Context;
import android.content.DialogInterface;

import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.progress.DialogBuilder;

public class LanguageDownloadDialog {

	public static void showLanguageDownloadPrompt(final Stateful activity, final Context context, final String languageCode) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(R.string.language_download_ask_title);
		// Replace #1 with the language
		String msg = context.getResources().getString(R.string.language_download_ask_msg);
		// The code is lowercased into the message's #1 placeholder, so "DE" appears as "de".
		msg = msg.replace("#1", languageCode.toLowerCase());
		builder.setMessage(msg);
		
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new LanguageDownloadTask(activity, context, languageCode).execute("https://bundles.example/files/bundles/languages.bundle");
			}
		});
		
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty method
			}
		});
		
		builder.create().show();
	}
}
