package com.calvitia.andoind.scan_n_track.scan;

import android.app.Activity;
import android.app.AlertDialog;

import com.calvitia.andoind.scan_n_track.result.BaseResultHandler;
import com.calvitia.andoind.scan_n_track.result.ResultHandler;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Shows a scanned code that is not a Scan n Track code: what was scanned, titled with its type.
 */
public class ScanResultHandler {

    /**
     * Builds and shows a dialog on the given activity, so it must be called on that activity's UI
     * thread.
     */
    public static void handle(Activity activity, Result rawResult) {
        BaseResultHandler handler = ResultHandler.createHandler(activity, rawResult);
        ParsedResult result = handler.getResult();
        // The title is the ZXing result type's name, for example URI or TEXT. The OK button has a
        // null listener, so pressing it only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle(result.getType().toString())
                .setMessage(result.getDisplayResult())
                .setPositiveButton("OK", null)
                .show();
    }
}
