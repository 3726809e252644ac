/*
 * Runs one HTTP request off the main thread and reports a JSON summary to a JsonResponseListener.
 * The constructor picks the method: GET with no body, or POST with the map serialized as JSON.
 * doInBackground calls sendRequest on the worker thread; AsyncTask then passes the HttpResponse to
 * onPostExecute on the main thread, which calls deliverResult. The success field is written in the
 * background and read at delivery.
 */
package com.calvitia.andoind.scan_n_track.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestTask extends AsyncTask<String, Integer, HttpResponse> {

    String method = "GET";
    /**
     * Set to true only after a 200 response has been read in full; any other status, or an
     * exception, leaves it false.
     */
    Boolean success = false;
    JSONObject body = null;
    JsonResponseListener listener;

    public JsonRequestTask(Map<String, Object> postData, JsonResponseListener listener){
        if (postData != null) {
            body = new JSONObject(postData);
            method = "POST";
        }
        this.listener = listener;
    }

    /**
     * params[0] must be the URL; with no params the ArrayIndexOutOfBoundsException is caught
     * below, giving status 0.
     */
    protected HttpResponse sendRequest(String... params) {
        int status = 0;
        String body = "";

        try {
            String apiUrl = params[0];
            Log.d("URL",apiUrl);
            URL url = new URL(apiUrl);

            Log.d("HTTP", url.toString());
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(this.body != null);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod(method);

            //Write
            if (this.body != null) {
                // The body is written before getResponseCode(), because asking for the response
                // code completes the request.
                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                Log.d("POST DATA", this.body.toString());
                writer.write(this.body.toString());
                writer.flush(); //important
                writer.close();
            }

            //Read
            status = con.getResponseCode();
            Log.d("API", this.success + " due to resonce status "+ status);

            // For a non-200 status the stream is not read and the body stays empty, so the caller
            // sees only the code, e.g. 404 with an empty response.
            if (status == 200) {
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                body = readStream(in);
                this.success = true;
            }
            con.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            // status stays 0 if the failure came before a response code; the body becomes the
            // exception's description, which is never null.
            body = e.toString();
        }

        return new HttpResponse(status, body);
    }
    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        deliverResult(httpResponse);
    }
    /**
     * Puts the status and body under the keys "status" and "response"; a JSONException, including
     * one thrown by the listener, is only printed.
     */
    protected void deliverResult(HttpResponse httpResponse) {

        JSONObject response = new JSONObject();
        try {
            response.put("status", httpResponse.status);
            response.put("response", httpResponse.body);
            Log.d("Response", httpResponse.body);

            listener.onResponse(this.success, response);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Each line gets a trailing newline, so the two lines a and b come back as a, newline, b,
     * newline; the stream is closed once its end is reached.
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();

        String nextLine = "";
        while((nextLine = reader.readLine()) != null) {
            sb.append(nextLine + "\n");
        }
        in.close();

        return sb.toString();
    }

    @Override
    protected HttpResponse doInBackground(String... params) {
        return sendRequest(params);
    }
}
