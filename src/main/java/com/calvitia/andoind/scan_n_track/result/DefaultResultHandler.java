/*
 * Fallback handler for any scan type that ResultHandler does not map to a specific class; unlike
 * the others it also receives the raw ZXing Result and passes it to BaseResultHandler's
 * three-argument constructor.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;


public final class DefaultResultHandler extends BaseResultHandler {

    private static final int[] actionLabels = {
            R.string.button_web_search,
            R.string.button_share_by_email,
            R.string.button_share_by_sms,
            R.string.button_custom_product_search
    };

    public DefaultResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }
}
