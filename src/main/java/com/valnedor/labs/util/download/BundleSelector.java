/*
 * Chooses the highest-version bundle whose supported app version range contains the running app's
 * version code. The choice can optionally be restricted to bundles with one given name.
 */
package com.valnedor.labs.util.download;

import android.content.Context;

import com.valnedor.labs.util.AppLog;

import java.util.List;

public class BundleSelector {

    public static final DownloadBundle getLatestVersion (
            List<DownloadBundle> bundles,
            Context context,
            int appVersionCode) {
        // A null name means bundles of any name qualify.
        return getLatestVersion(bundles, context, appVersionCode, null);
    }

    public static final DownloadBundle getLatestVersion(
            List<DownloadBundle> bundles,
            Context context,
            int appVersionCode,
            String bundleName) {

        AppLog.logDebug("getLatestVersion");

        AppLog.logDebug("appVersionCode: " + appVersionCode);

        DownloadBundle current = null;

        for (DownloadBundle bundle : bundles) {

            AppLog.logDebug("Bundle name: " + bundle.name);

            AppLog.logDebug("Bundle minVers: " + bundle.minAppVersion);

            AppLog.logDebug("Bundle maxVers: " + bundle.maxAppVersion);

            // Both range bounds are inclusive: appVersionCode 12 matches min 10 and max 12, but
            // not min 13.
            if (bundle.minAppVersion <= appVersionCode
                    && bundle.maxAppVersion >= appVersionCode
                    && (bundleName == null || (bundleName != null && bundle.name.equals(bundleName)))) {
                if (current == null) {
                    AppLog.logDebug("Found bundle " + bundle.name + " with version " + bundle.version);
                    current = bundle;
                } else {
                    // The strict comparison keeps the earlier bundle on equal versions; for
                    // example, qualifying versions 3, 5, 5 select the first 5.
                    if (current.version < bundle.version) {
                        AppLog.logDebug("Updated bundle " + bundle.name + " with version " + bundle.version);
                        current = bundle;
                    }
                }
            }
        }
        // Null when no bundle qualifies, including when the list is empty.
        return current;
    }
}
