/*
 * Callback for JsonRequestTask results; implementations may throw JSONException, which the task
 * catches.
 */
package com.calvitia.andoind.scan_n_track.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResponseListener {
    void onResponse(Boolean success, JSONObject response) throws JSONException;
}
