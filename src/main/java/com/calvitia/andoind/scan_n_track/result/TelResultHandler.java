/*
 * Handler for telephone-number scan results; it forwards the activity and result to
 * BaseResultHandler and lists dial and add-contact labels.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;

public final class TelResultHandler extends BaseResultHandler {

    private static final int[] actionLabels = {
            R.string.button_dial,
            R.string.button_add_contact
    };

    public TelResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

}
