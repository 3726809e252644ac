/*
 * Handler for email-address scan results; it forwards the activity and result to BaseResultHandler
 * and lists two label resources, send email and add contact.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;

public final class EmailResultHandler extends BaseResultHandler {

    private static final int[] actionLabels = {
            R.string.button_email,
            R.string.button_add_contact
    };

    public EmailResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

}
