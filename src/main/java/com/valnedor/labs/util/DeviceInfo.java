/*
 * Answers static device queries: whether a network is present, free space on the data partition in
 * MB, whether the build tags lack "release", and this app's version code.
 */
package com.valnedor.labs.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class DeviceInfo {
	@SuppressWarnings("deprecation")
	public static boolean isOnline(final Context ctx) {
		ConnectivityManager cm =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network info counts as online; its connection state is not examined.
		return (cm.getActiveNetworkInfo() != null);
	}

	@SuppressWarnings("deprecation")
	public static long getFreeStorageMb() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are widened to long before multiplying, so 4096-byte blocks times 1,000,000
		// free blocks gives 4,096,000,000 instead of overflowing int.
		long freeBytes = (long) stat.getBlockSize() * (long) stat.getFreeBlocks();
		return (freeBytes / (1024 * 1024));
	}

	public static boolean isDebugBuild() {
		final String tags = Build.TAGS;
		return (tags != null && !tags.toLowerCase().contains("release"));
	}
	
	public static int getVersionCode(Context ctx){
		// Stays -1 when the package lookup throws.
		int versionCode = -1; 
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.logException("NameNotFoundException", e);
			e.printStackTrace();
		}
		return versionCode;
	}
}
