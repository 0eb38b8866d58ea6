package com.valnedor.labs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b.a.b;
import com.d.a.b.e_2;
import com.d.a.b.f.a;

public class UniversalImageLoader implements ImageLoader
{
    private com.d.a.b.d_2 loader;
    
    public UniversalImageLoader(final Context context) {
        super();
        this.initLoader(context);
    }
    
    @Override
    public void displayImage(final String imageUri, final ImageView imageView, final ImageLoadingListener listener) {
        this.loader.a(imageUri, imageView, new a() {
            public void a(final String s, final View view) {
                if (listener != null) {
                    listener.onLoadingStarted(s, view);
                }
            }
            
            public void a(final String s, final View view, final b failReason) {
                if (listener != null) {
                    listener.onLoadingFailed(s, view, failReason.a());
                }
            }
            
            public void a(final String s, final View view, final Bitmap bitmap) {
                if (listener != null) {
                    listener.onLoadingComplete(s, view, bitmap);
                }
            }
            
            public void b(final String s, final View view) {
                if (listener != null) {
                    listener.onLoadingCancelled(s, view);
                }
            }
        });
    }
    
    private void initLoader(final Context context) {
        final com.d.a.b.c_2 config = new com.d.a.b.c_2.a().a(true).b(true).a();
        final e_2 loaderConfig = new e_2.a(context.getApplicationContext()).a(config).a();
        (this.loader = com.d.a.b.d_2.a()).a(loaderConfig);
    }
}
