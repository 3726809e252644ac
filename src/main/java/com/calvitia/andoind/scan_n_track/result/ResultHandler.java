package com.calvitia.andoind.scan_n_track.result;

import android.app.Activity;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandler {

    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }

    /**
     * Parses the raw scan once and picks a handler by parsed type; every branch assigns, so the
     * result is never null.
     */
    public static ResultHandler2 createHandler(Activity activity, Result rawResult){
        ParsedResult result = parseResult(rawResult);
        Log.d("RESULT",result.getType().name());
        ResultHandler2 resultHandler;

        switch (result.getType()) {
            case ADDRESSBOOK:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.AddressBookResultHandler(activity, result);
                break;
            case EMAIL_ADDRESS:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.EmailResultHandler(activity, result);
                break;
            // PRODUCT falls through and gets the same handler as URI.
            case PRODUCT:
            case URI:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.UriResultHandler(activity, result);
                break;
            case WIFI:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.WifiResultHandler(activity, result);
                break;
            case GEO:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.GeoResultHandler(activity, result);
                break;
            case TEL:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.TelResultHandler(activity, result);
                break;
            case SMS:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.SmsResultHandler(activity, result);
                break;
            case CALENDAR:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.CalendarResultHandler(activity, result);
                break;
            // Any other type, such as TEXT or ISBN, lands here; only this handler also receives
            // rawResult.
            default:
                resultHandler = new com.calvitia.andoind.scan_n_track.result.DefaultResultHandler(activity, result, rawResult);
                break;
        }
        return resultHandler;
    }

}
