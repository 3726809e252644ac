/*
 * Handler for calendar-event scan results; it passes the activity and result to BaseResultHandler
 * and keeps a single add-to-calendar label and a log tag.
 */
package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.calvitia.andoind.scan_n_track.business.R;

public final class CalendarResultHandler extends BaseResultHandler {

    private static final String tag = CalendarResultHandler.class.getSimpleName();

    private static final int[] actionLabels = {
            R.string.button_add_calendar
    };

    public CalendarResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
