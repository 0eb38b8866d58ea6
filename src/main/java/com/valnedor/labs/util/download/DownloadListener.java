/*
 * Progress and outcome callbacks that FileDownloadTask invokes from its worker thread.
 */
package com.valnedor.labs.util.download;

public interface DownloadListener {
    public void onStart();
    public void onProgress(float percentage);
    public void onError(String error);
    public void onComplete();
}
