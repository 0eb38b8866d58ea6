/*
 * Hands out one ImageLoader shared by all providers, creating a UniversalImageLoader from the
 * context of whichever provider asks first.
 */
package com.valnedor.labs;

import android.content.Context;

public class ImageLoaderProvider
{
    private Context context;
    /**
     * Static, so once it exists, the contexts held by later providers are never used to build a
     * loader.
     */
    private static ImageLoader sharedLoader;
    
    public ImageLoaderProvider(final Context context) {
        super();
        this.context = context;
    }
    
    public synchronized ImageLoader getImageLoader() {
        if (ImageLoaderProvider.sharedLoader == null) {
            ImageLoaderProvider.sharedLoader = new UniversalImageLoader(this.context);
        }
        return ImageLoaderProvider.sharedLoader;
    }
}
