package com.valnedor.labs.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Static helpers that hand work to other apps through intents. Most of them show a toast instead
 * of throwing when no app can handle the intent.
 */
public class ShareHelper {

	/**
	 * Sends email to the given addresses setting subject to subject and body to
	 * body. Additionally it attaches the given logs as a zip file.
	 * 
	 * @param context
	 *            android context
	 * @param to
	 *            Recipient to send the mail to.
	 * @param subject
	 *            the Subject of the mail
	 * @param body
	 *            the Text of the mail
	 * @param logs
	 *            the log text to attach zipped, or null for no attachment
	 */
	public static final void sendEmail(Context context, String[] to, String subject, String body, String logs) {
		Intent mailer = new Intent(Intent.ACTION_SEND);
		// This type stays only when no attachment is added. A successful attachment replaces it
		// with an application type built from the file extension.
		mailer.setType("message/rfc822");
		if (to != null) {
			mailer.putExtra(Intent.EXTRA_EMAIL, to);
		}
		if (subject != null) {
			mailer.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			mailer.putExtra(Intent.EXTRA_TEXT, body);
		}
		if (logs != null) {
			try {
				String logsFileName = "logs.zip";
				File f = CacheFiles.createTempCacheFile(logsFileName, context, "logs");
				f.deleteOnExit();
				// The logs are encoded as UTF-8 and written as a single zip entry named logs.txt.
				ZipWriter.writeZip(context, new InputStream[] { new ByteArrayInputStream(logs.getBytes("UTF-8")) },
						new String[] { "logs.txt" }, f);

				// This authority must match a FileProvider declared by the app, and the temp file
				// must lie in a path that provider exposes, or getUriForFile throws.
				Uri attachmentContentUri = FileProvider.getUriForFile(context,
						"com.valnedor.labs.mtgscanner.fileprovider", f);
				// For "logs.zip" this gives "application/zip".
				mailer.setType("application/" + FileUtils.getExtension(logsFileName));
				mailer.putExtra(Intent.EXTRA_STREAM, attachmentContentUri);
				// setFlags replaces all earlier flags. The read grant lets the receiving app open
				// the content URI.
				mailer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (UnsupportedEncodingException e) {
				AppLog.logException("Error zipping logs.UnsupportedEncodingException: ", e);
			} catch (IOException e) {
				AppLog.logException("Error zipping logs.", e);
			}
		}
		try {
			context.startActivity(Intent.createChooser(mailer, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Like sendEmail, but attaches attachmentContents unzipped. The attachment is added only when
	 * both filename and attachmentContents are non-null. filename must contain a dot, or building
	 * the temp name throws StringIndexOutOfBoundsException.
	 */
	public static final void sendEmailWithAttachment(Context context, String[] to, String subject, String body, String filename, String attachmentContents) {
		Intent mailer = new Intent(Intent.ACTION_SEND);
		mailer.setType("message/rfc822");
		if (to != null) {
			mailer.putExtra(Intent.EXTRA_EMAIL, to);
		}
		if (subject != null) {
			mailer.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			mailer.putExtra(Intent.EXTRA_TEXT, body);
		}
		if (filename != null && attachmentContents != null) {
			try {
				File f = CacheFiles.createTempCacheFile(filename, context, "attachments");
				f.deleteOnExit();
				FileOutputStream out = new FileOutputStream(f);
				// Encoded with the platform default charset.
				try {
					out.write(attachmentContents.getBytes());
				} finally {
					out.close();
				}

				Uri attachmentContentUri = FileProvider.getUriForFile(context,
						"com.valnedor.labs.mtgscanner.fileprovider", f);
				mailer.setType("application/" + FileUtils.getExtension(filename));
				mailer.putExtra(Intent.EXTRA_STREAM, attachmentContentUri);
				mailer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (UnsupportedEncodingException e) {
				AppLog.logException("UnsupportedEncodingException", e);
				e.printStackTrace();
			} catch (IOException e) {
				AppLog.logException("send email IOException", e);
				e.printStackTrace();
			}
		}
		try {
			context.startActivity(Intent.createChooser(mailer, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens android playstore for the app with given packageId
	 * 
	 * @param context
	 *            android context
	 * @param packageId
	 *            package name of app to show
	 */
	public static final void openPlayStore(Activity context,String packageId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme is tried first. If no app handles it, the web address is opened
		// instead.
		intent.setData(Uri.parse("market://details?id=" + packageId));
		if (!startActivitySafely(context, intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
			if (!startActivitySafely(context, intent)) {
				Toast.makeText(context, "Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts activity for intent and prevents ActivityNotFoundException
	 * 
	 * @param context
	 *            android context
	 * @param intent
	 *            new Intent
	 * @return true if intent was launched
	 */
	public static final boolean startActivitySafely(Activity context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * shows a toast
	 * 
	 * @param context
	 *            android context
	 * @param statusStringId
	 *            String resource id
	 */
	public static final void showToast(Activity context, int statusStringId) {
		// statusStringId must be an existing string resource, or getString throws
		// Resources.NotFoundException.
		Toast.makeText(context, context.getResources().getString(statusStringId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * builds and executes intent to share "text" with all possible receivers on
	 * the device \o/
	 * 
	 * @param context
	 *            android context
	 * @param title
	 *            Title of intent
	 * @param text
	 *            text to share
	 * @param type
	 *            mime type of
	 */
	public static final void shareText(Activity context, String title, String text, String type) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_TEXT, text);

		// ActivityNotFoundException is not caught here, unlike the email helpers.
		context.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * builds and executes intent to share "text" with all possible receivers on
	 * the device \o/
	 * 
	 * @param context
	 *            android context
	 * @param title
	 *            Title of intent
	 * @param text
	 *            text to share
	 */
	public static final void shareText(Activity context, String title, String text) {
		shareText(context, title, text, "text/plain");
	}

	/**
	 * opens facebook page
	 * 
	 * @param context
	 *            android context
	 * @param facebookId
	 *            facebookpage id
	 */
	public static final void openFacebookPage(Activity context, String facebookId) {
		// The fb scheme needs the Facebook app. Without it, the same page id is opened as a web
		// address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookId));
		if (!startActivitySafely(context, intent)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookId));
			if (!startActivitySafely(context, intent)) {
				Toast.makeText(context, "Could not open Facebook page, please install the Facebook app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
