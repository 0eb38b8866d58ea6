/*
 * Fetches a bundle list off the main thread and hands it to subclass hooks. The background step
 * posts showLoading to a main-looper handler and then fetches from the first URL argument. On
 * completion, the UI-thread step posts hideLoading and calls onBundlesLoaded.
 */
package com.valnedor.labs.util.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.List;

public abstract class BundleDownloadTask extends AsyncTask<String, Void, List<DownloadBundle>> {

    protected Context context;
    protected Handler handler;

    public BundleDownloadTask(Context context) {
        this.context = context;
        // Bound to the main looper so that loading callbacks posted from the worker thread run on
        // the UI thread.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    protected List<DownloadBundle> doInBackground(String... params) {
        return loadBundles(params);
    }

    protected List<DownloadBundle> loadBundles(String... params) {
        postShowLoading();
        // Only params[0] is used, so executing with no URL throws here.
        return BundleFetcher.fetchBundles(params[0]);
    }

    @Override
    protected void onPostExecute(List<DownloadBundle> bundles) {
        handleResult(bundles);
    }

    protected void handleResult(List<DownloadBundle> bundles) {
        // This is posted rather than called, so on the UI thread hideLoading runs after
        // onBundlesLoaded returns.
        postHideLoading();
        onBundlesLoaded(bundles);
    }

    private void postShowLoading() {
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        };
        handler.post(showRunnable);
    }

    private void postHideLoading() {
        Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        };
        handler.post(hideRunnable);
    }

    protected abstract void showLoading();
    protected abstract void hideLoading();

    public abstract void onBundlesLoaded(List<DownloadBundle> downloadBundles);
}
