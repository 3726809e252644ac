/*
 * Handler for SMS scan results; it forwards the activity and result to BaseResultHandler and lists
 * labels for sending an SMS and an MMS.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;

public final class SmsResultHandler extends BaseResultHandler {

    private static final int[] actionLabels = {
            R.string.button_sms,
            R.string.button_mms
    };

    public SmsResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

}
