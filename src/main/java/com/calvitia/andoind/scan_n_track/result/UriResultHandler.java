/*
 * Handler for URI and product scan results; it forwards the activity and result to
 * BaseResultHandler, lists an open-browser label and two share labels, and keeps one scheme prefix
 * string.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;

public final class UriResultHandler extends BaseResultHandler {

    private static final int[] actionLabels = {
            R.string.button_open_browser,
            R.string.button_share_by_email,
            R.string.button_share_by_sms
    };

    private static final String[] schemes = { "otpauth:" };

    public UriResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

}
