package com.valnedor.labs.mtgscanner;

import android.content.Context;
import android.text.format.DateUtils;

import com.valnedor.labs.lifecycle.Stateful;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.PreferenceStore;

import java.util.Date;

public class DbUpdateChecker {
	/**
	 * The maximum amount of time without an update check (above which
	 * the database is considered out of date) in ms.
	 */
	private static final long MAX_TIME_WITHOUT_UPDATE = DateUtils.DAY_IN_MILLIS;
	
	/**
	 * Checks if a database update check is needed.
	 * @param context The context.
	 * @return True if update check is needed, false otherwise.
	 */
	public static boolean isUpdateCheckNeeded(Context context) {
		boolean updateNeeded = true;
		
		Date now = new Date();
		Date lastCheckDate = PreferenceStore.getDate(context, "KEY_DB_UPDATE_LAST_CHECK_DATE ");
		if (lastCheckDate != null) {
			long diffTime = now.getTime() - lastCheckDate.getTime();
			if (diffTime <= MAX_TIME_WITHOUT_UPDATE) {
				updateNeeded = false;
			}
		}
		
		AppLog.logDebug("DB update check needed: " + updateNeeded);
		return updateNeeded;
	}
	
	/**
	 * Stores the check date and starts the update check.
	 * @param context The context.
	 * @param activity The activity the dialogs belong to.
	 * @param showIfUpToDate Show a message if the database is up to date.
	 */
	public static void startUpdateCheck(Context context, Stateful activity, boolean showIfUpToDate) {
		PreferenceStore.putDate(context, "KEY_DB_UPDATE_LAST_CHECK_DATE ", new Date());
		new DbUpdateTask(context, activity, showIfUpToDate).execute("https://bundles.example/files/bundles/database.bundle");
	}
}
