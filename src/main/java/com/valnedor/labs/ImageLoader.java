/*
 * Abstracts loading an image from a URI into an ImageView, with progress reported through
 * ImageLoadingListener.
 */
package com.valnedor.labs;

import android.widget.ImageView;

public interface ImageLoader
{
    void displayImage(final String imageUri, final ImageView imageView, final ImageLoadingListener listener);
}
