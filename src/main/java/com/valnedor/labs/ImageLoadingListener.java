/*
 * Callbacks a loader reports for one image load, each keyed by the URI and target view; a failure
 * carries a plain Throwable cause.
 */
package com.valnedor.labs;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener
{
    void onLoadingStarted(final String imageUri, final View view);
    
    void onLoadingComplete(final String imageUri, final View view, final Bitmap bitmap);
    
    void onLoadingFailed(final String imageUri, final View view, final Throwable cause);
    
    void onLoadingCancelled(final String imageUri, final View view);
}
