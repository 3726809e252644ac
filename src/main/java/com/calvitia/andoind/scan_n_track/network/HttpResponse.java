/*
 * Holds an HTTP status code and response body text, as JsonRequestTask returns them.
 */
package com.calvitia.andoind.scan_n_track.network;

public class HttpResponse {

    public int status;
    public String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public HttpResponse() {
    }
}
