/*
 * Shows a modal progress dialog built from the layout a ProgressStyle names, and drives its bar.
 * show inflates that layout, finds the bar and cancel button by ID, and keeps the dialog and bar
 * so setProgress and dismiss can reach them; both do nothing before show. The static default style
 * points at the built-in progress layout and is public, so changing it affects every later show
 * call made without a style.
 */
package com.valnedor.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valnedor.labs.mtg.orm.R;
import com.valnedor.font.FontManager;

public class ProgressHelper
{
    public static ProgressStyle defaultStyle;
    
    static
    {
        defaultStyle = new ProgressStyle();
        defaultStyle.layoutRes = R.layout.default_progress_dialog_layout;
        defaultStyle.cancelButtonId = R.id.default_progress_dialog_cancel_btn;
        defaultStyle.barId = R.id.default_progress_dialog_bar;
    }
    
    protected Dialog dialog;
    protected ProgressBar progressBar;
    /**
     * Bar maximum, set on the bar in show; setProgress scales its fraction against this.
     */
    private int maxProgress;
    
    public ProgressHelper() {
        this.maxProgress = 100;
    }
    
    public void show(final Context context, final int title, final View.OnClickListener cancelClickListener) {
        this.show(context, title, cancelClickListener, ProgressHelper.defaultStyle);
    }
    
    public void show(final Context context, final int title, final View.OnClickListener cancelClickListener, final ProgressStyle style) {
        final DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(title);
        final View v = LayoutInflater.from(context).inflate(style.layoutRes, null);
        // The style's layout must contain views with both barId and cancelButtonId, since both are
        // used without null checks.
        this.progressBar = v.findViewById(style.barId);
        this.progressBar.setMax(this.maxProgress);
        builder.setCustomView(v);
        final Button cancelButton = v.findViewById(style.cancelButtonId);
        // The cancel button is only shown when a listener is given
        if (cancelClickListener != null) {
            FontManager.applyTypeface(cancelButton, FontManager.getCurrentTypeface());
            cancelButton.setOnClickListener(cancelClickListener);
            cancelButton.setVisibility(View.VISIBLE);
        }
        else {
            cancelButton.setVisibility(View.GONE);
        }
        builder.setCancelable(false);
        (this.dialog = builder.create()).show();
    }
    
    /** Takes the progress as a fraction between 0 and 1. */
    public void setProgress(final float progress) {
        if (this.progressBar != null) {
            // The cast truncates rather than rounds; e.g. 0.375 gives (int)(100 * 0.375) =
            // (int)37.5 = 37.
            this.progressBar.setProgress((int)(this.maxProgress * progress));
        }
    }
    
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
