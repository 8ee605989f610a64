/*
 * Base class that callers extend to receive a request's outcome, turning Volley's callbacks into
 * onSuccess and onError. The error adapter always produces an MTPBodyError. It parses the response
 * bytes when they form the error envelope, falls back to the status code with "Server Error", and
 * uses code 400 with Volley's message when there was no response at all.
 */
package com.garvetor.nf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/*
    Default implementation for response listener. i.e. listen for network response
    or error and correctly parse error to return Default Error object
 */
public abstract class MTPResponseListener<T> {
    private static final String TAG = "MTPResponseListener";

    // Here we override specify method to return a default way of handling response
    private final Response.Listener<T> successListener = new Response.Listener<T>() {
        @Override
        public void onResponse(T pResponse) {
            MTPResponseListener.this.onSuccess(pResponse);
        }
    };

    // And also we managed Error Response from server
    // If no error body is thrown we just return default value
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError pError) {
            MTPBodyError error;
            // Timeouts, connection failures and ParseError carry no networkResponse, and the
            // message may be null.
            if (pError.networkResponse == null) {
                error = new MTPBodyError(400, pError.getMessage());
            } else {
                try {
                    // For the fake successes built in MTPJsonRequest, these bytes are the
                    // callback-free body, so its code, for example 5107, comes back unchanged.
                    final String errorContent = new String(pError.networkResponse.data);
                    error = new Gson().fromJson(errorContent, MTPBodyError.class);
                } catch (Exception pParseException) {
                    // in case parsing couldn't be done we just return default error
                    error = new MTPBodyError(pError.networkResponse.statusCode, "Server Error");
                }
                // Gson returns null for an empty body, which would otherwise reach onError as
                // null.
                if (error == null) {
                    // empty body: fall back to the default error
                    error = new MTPBodyError(pError.networkResponse.statusCode, "Server Error");
                }
            }
            MTPResponseListener.this.onError(error);
        }
    };


    /**
     * Called with the parsed response when the call succeeds
     *
     * @param response response
     */
    public abstract void onSuccess(T response);

    public abstract void onError(MTPBodyError error);

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }
}
