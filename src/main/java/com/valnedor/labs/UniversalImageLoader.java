/*
 * Adapts the Universal Image Loader library to the app's ImageLoader interface. Construction
 * configures the library's singleton with memory and disk caching as the default for every
 * display. displayImage wraps the app listener in a library listener that forwards each of the
 * four events, turning the library's FailReason into its underlying cause. A null app listener is
 * allowed, and the events are then dropped.
 */
package com.valnedor.labs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UniversalImageLoader implements ImageLoader
{
    /**
     * The library's process-wide instance, obtained and initialized in initLoader.
     */
    private com.nostra13.universalimageloader.core.ImageLoader loader;
    
    public UniversalImageLoader(final Context context) {
        super();
        this.initLoader(context);
    }
    
    @Override
    public void displayImage(final String imageUri, final ImageView imageView, final ImageLoadingListener listener) {
        this.loader.displayImage(imageUri, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            public void onLoadingStarted(final String uri, final View view) {
                if (listener != null) {
                    listener.onLoadingStarted(uri, view);
                }
            }
            
            public void onLoadingFailed(final String uri, final View view, final FailReason failReason) {
                if (listener != null) {
                    // Only the cause is passed on; the rest of the FailReason is not forwarded.
                    listener.onLoadingFailed(uri, view, failReason.getCause());
                }
            }
            
            public void onLoadingComplete(final String uri, final View view, final Bitmap bitmap) {
                if (listener != null) {
                    listener.onLoadingComplete(uri, view, bitmap);
                }
            }
            
            public void onLoadingCancelled(final String uri, final View view) {
                if (listener != null) {
                    listener.onLoadingCancelled(uri, view);
                }
            }
        });
    }
    
    private void initLoader(final Context context) {
        // Both caches become the default for any displayImage call, since this class passes no
        // options of its own.
        final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Built from the application context, so the configuration does not depend on the lifetime
        // of the context passed in.
        final ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).defaultDisplayImageOptions(displayOptions).build();
        (this.loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance()).init(loaderConfig);
    }
}
