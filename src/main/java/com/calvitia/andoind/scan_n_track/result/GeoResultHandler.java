/*
 * Handler for geographic-location scan results; it forwards the activity and result to
 * BaseResultHandler and lists labels for showing a map and getting directions.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;

public final class GeoResultHandler extends BaseResultHandler {

    private static final int[] actionLabels = {
            R.string.button_show_map,
            R.string.button_get_directions
    };

    public GeoResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

}
