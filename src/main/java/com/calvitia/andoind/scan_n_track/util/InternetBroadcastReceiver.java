/*
 * Reacts to a broadcast by uploading every stored QR record once the network is up. Each record
 * becomes its own JSON request, and a record is deleted through the repository only when the
 * server answers with success. Records that fail stay in the table and are sent again on a later
 * broadcast, so one record can be posted more than once if a broadcast comes before an earlier
 * request returns.
 */
package com.calvitia.andoind.scan_n_track.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.network.JsonResponseListener;
import com.calvitia.andoind.scan_n_track.db.QRData;
import com.calvitia.andoind.scan_n_track.db.QRDataRepository;
import com.calvitia.andoind.scan_n_track.db.QrDataParcel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetBroadcastReceiver extends BroadcastReceiver {

    QRDataRepository repository;
    @Override
    public void onReceive(Context context, Intent intent) {
        final Application app = (Application)context.getApplicationContext();
        repository = new QRDataRepository(app);
        boolean isInternetAvailable = ConnectivityChecker.getInstance(context).isNetworkAvailable();
        if (isInternetAvailable) {
            // The whole table is read at once, on the thread that runs onReceive.
            List<QRData> data = repository.getAll();
            for(final QRData qrData : data) {
                uploadRecord(context, qrData);
            }
        }
    }

    private void uploadRecord(Context context, final QRData qrData) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("MOBILE_NO", UserPreferences.getMobileNumber(context));
            // The timestamp records when the upload happens, not when the scan was made, in
            // 24-hour form to the minute.
            params.put("USER_DATE_TIME", DateFormat.format("yyyy-MM-dd HH:mm", new java.util.Date()));
            params.put("LATITUDE", qrData.getLatitude());
            params.put( "LONGITUDE", qrData.getLongitude());
            params.put("QRCodeID", qrData.getQrId());

            // Records read through getAll carry no input fields, so for them this branch is
            // skipped and no INPUT_FIELDS key is sent.
            if (qrData.getInputFields() != null && qrData.getInputFields().isEmpty() == false) {
                JSONArray array = new JSONArray();
                for(QrDataParcel field : qrData.getInputFields()) {

                    JSONObject object = new JSONObject();
                    object.put("LABEL", field.getLabel());
                    object.put("PK_QR_USER_INPUT_FIELD", field.getPkId());
                    object.put("VALUE", field.getValue());

                    array.put(object);

                }
                params.put("INPUT_FIELDS", array);
            }

            JsonRequestTask task = new JsonRequestTask(params, new JsonResponseListener() {
                @Override
                public void onResponse(Boolean result, JSONObject response) {
                    //delete data once it has reached the server
                    if (result) {
                        Log.i("QRDATA", "Deleted " + String.valueOf(qrData));
                        repository.delete(qrData);
                    }
                }
            });
            task.execute("https://app-server.example/json/data.php");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
