package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers that ResultHandler.createHandler picks for a scanned code that is not a
 * Scan n Track code; it keeps the activity and the parsed (and, for the default handler, raw)
 * result.
 */
public abstract class BaseResultHandler {
    private final Activity activity;
    private final ParsedResult result;
    /**
     * Null when the two-argument constructor was used.
     */
    private final Result rawResult;

    BaseResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    BaseResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    /**
     * Only the parsed result is exposed; the activity and raw result have no getter here.
     */
    public ParsedResult getResult() {
        return result;
    }
}
