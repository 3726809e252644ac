/*
 * Handler for Wi-Fi configuration scan results; it forwards the result to BaseResultHandler and
 * also keeps its own reference to the activity.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class WifiResultHandler extends BaseResultHandler {

    private static final String tag = WifiResultHandler.class.getSimpleName();
    private final Activity activity;

    public WifiResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
        this.activity = activity;
    }

}
