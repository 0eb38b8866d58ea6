/*
 * Receives progress updates as a single float value.
 */
package com.valnedor.progress;

public interface ProgressListener
{
    void onProgressChanged(final float progress);
}
