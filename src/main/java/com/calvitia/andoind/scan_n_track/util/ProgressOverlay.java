/*
 * Lays a full-window layer over an activity with a large, indeterminate spinner centred in it, and
 * switches the spinner between visible and invisible. The layer is added once, in the constructor,
 * and starts hidden.
 */
package com.calvitia.andoind.scan_n_track.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressOverlay {
    private ProgressBar progressBar;

    public ProgressOverlay(Context context) {
        // The cast requires an Activity context. getRootView walks up from the content view to the
        // top of the window, so the layer covers the whole window.
        ViewGroup viewGroup = (ViewGroup) ((Activity)context).findViewById(android.R.id.content).getRootView();
        //progress bar
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        RelativeLayout rl = new RelativeLayout(context);
        rl.setGravity(Gravity.CENTER);
        rl.addView(progressBar);
        // Each new instance adds one more layer to the same root, so one instance per screen is
        // enough.
        viewGroup.addView(rl, layoutParams);
        hide();
    }

    public void show() {
        // Only switches between VISIBLE and INVISIBLE; a spinner set to GONE elsewhere is left as
        // it is. INVISIBLE keeps the layer laid out.
        if (progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
