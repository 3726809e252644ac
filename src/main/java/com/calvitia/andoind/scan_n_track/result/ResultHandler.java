/*
 * Turns a raw ZXing Result into the matching handler. createHandler has ZXing's ResultParser
 * classify the raw text into a typed ParsedResult, logs the type name, then switches on that type
 * to pick one concrete BaseResultHandler subclass. Every branch passes the same activity and
 * parsed result.
 */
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

    public static BaseResultHandler createHandler(Activity activity, Result rawResult){
        ParsedResult result = parseResult(rawResult);
        Log.d("RESULT",result.getType().name());
        BaseResultHandler resultHandler;

        // PRODUCT and URI share UriResultHandler; any other unlisted type, such as plain text or
        // ISBN, falls to DefaultResultHandler, the only handler that is also given rawResult. For
        // example, a scan parsed as TEL yields a TelResultHandler.
        switch (result.getType()) {
            case ADDRESSBOOK:
                resultHandler = new AddressBookResultHandler(activity, result);
                break;
            case EMAIL_ADDRESS:
                resultHandler = new EmailResultHandler(activity, result);
                break;
            case PRODUCT:
            case URI:
                resultHandler = new UriResultHandler(activity, result);
                break;
            case WIFI:
                resultHandler = new WifiResultHandler(activity, result);
                break;
            case GEO:
                resultHandler = new GeoResultHandler(activity, result);
                break;
            case TEL:
                resultHandler = new TelResultHandler(activity, result);
                break;
            case SMS:
                resultHandler = new SmsResultHandler(activity, result);
                break;
            case CALENDAR:
                resultHandler = new CalendarResultHandler(activity, result);
                break;
            default:
                resultHandler = new DefaultResultHandler(activity, result, rawResult);
                break;
        }
        return resultHandler;
    }

}
