/*
 * Startup screen that switches logging on or off from its stored preference. It then starts the
 * inventory load task, which targets the main menu, when the database is already installed or
 * there is enough free storage; otherwise it shows an error dialog whose OK button closes the
 * activity. It also refreshes currency rates when an update is due.
 */
package com.valnedor.labs.mtgscanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valnedor.currency.CurrencyManager;
import com.valnedor.labs.mtg.camerasearch.InventoryLoadTask;
import com.valnedor.labs.mtg.camerasearch.ScanConstants;
import com.valnedor.labs.mtgscanner.menu.MainMenuActivity;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.PreferenceStore;
import com.valnedor.progress.DialogBuilder;

public class LoadingScreenActivity extends Activity implements ScanConstants {

    private final InventoryLoadTask loadTask = new InventoryLoadTask(MainMenuActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);
        // Read before any other work so that later log calls follow the stored setting.
        AppLog.enabled = PreferenceStore.getBoolean(this, AppLog.enabledPrefKey, AppLog.enabledByDefault);

        // Uses the one-argument lookup; without a stored flag, the free-storage check decides.
        boolean alreadyInstalled = PreferenceStore.getBoolean(this, "DB_INSTALLED");

        // Installing the database needs at least 80 of free storage
        if (alreadyInstalled || DeviceInfo.getFreeStorageMb() >= 80)
            loadTask.execute(this);
        else
            showFreeSpaceError();

        // Runs on both branches, so rates may refresh even while the storage error is shown.
        refreshRatesIfDue(this);
    }

    private void showFreeSpaceError () {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.free_space_error_title);
        dialogBuilder.setMessage(R.string.free_space_error_message);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingScreenActivity.this.finish();
            }
        });

        dialogBuilder.create().show();
    }

    private void refreshRatesIfDue(Context context) {
        if(CurrencyManager.isUpdateDue(context))
        {
            CurrencyManager.refreshRates(context);
        }
    }
}
