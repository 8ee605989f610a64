/*
 * Volley request that turns a response body into an instance of the given class with Gson, after
 * removing callback wrappers. parseNetworkResponse decodes the bytes with the header charset and
 * strips a "...;name({...})" wrapper, then a "name(...)" wrapper. It then checks whether the body
 * is an error envelope carrying a code. If so, the body becomes a VolleyError that Volley hands to
 * the listener's error adapter; otherwise the parsed object reaches listener.onSuccess through
 * deliverResponse. MTPRequestBuilder sets priority and POST params before execute queues the
 * request on the shared manager.
 */
package com.garvetor.nf;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garvetor.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTPJsonRequest<T> extends Request<T> {
    private static final String TAG = "MTPJsonRequest";
    /**
     * Allows leading spaces, then a word, "(" and a later ")". With find() nothing has to follow
     * the last ")", so "cb({\"a\":1});" matches. DOTALL lets the wrapped JSON span several lines.
     */
    static final String CALLBACK_REGEX = "^ *\\w+\\(.*\\)";
    /**
     * Greedy prefix up to a ";" followed by name({...}). Group 1 captures the braces, so "var
     * x=1;cb({\"a\":1})" yields {"a":1}.
     */
    static final String JS_CALLBACK_REGEX = "^.*;\\w+\\((\\{.*\\})\\)";
    static final Pattern REGEX = Pattern.compile(CALLBACK_REGEX, Pattern.DOTALL);
    static final Pattern JS_REGEX = Pattern.compile(JS_CALLBACK_REGEX, Pattern.DOTALL);

    private final Gson gson = new Gson();
    private final Class<T> clazz;

    private MTPHeaders headers = new MTPHeaders();
    private HashMap<String, String> postParams;
    private MTPRequestBuilder.MTPRequestPriority priority;

    private final MTPResponseListener<T> listener;


    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url  URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     */
    MTPJsonRequest(String url, Class<T> clazz, MTPHeaders headers,
                   MTPResponseListener<T> listener, int method) {
        // Volley gets the listener's error adapter, so transport failures and the Response.error
        // results built below both end in onError.
        super(method, url, listener.getErrorListener());
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.priority = MTPRequestBuilder.MTPRequestPriority.NORMAL;
        // Starts empty, so getParams returns an empty map rather than null unless setPostParams is
        // given null.
        this.postParams = new HashMap<>();
    }

    public void setPriority(MTPRequestBuilder.MTPRequestPriority priority) {
        this.priority = priority;
    }

    public void setPostParams(HashMap<String, String> postParams){
        this.postParams = postParams;
    }

    @Override
    protected Map<String,String> getParams() throws AuthFailureError {
        return postParams;
    }

    @Override
    public Priority getPriority() {
        // Converts by constant name. This works only while MTPRequestPriority keeps Volley's names
        // LOW, NORMAL, HIGH and IMMEDIATE; any other name makes valueOf throw
        // IllegalArgumentException.
        return Priority.valueOf(priority.toString());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onSuccess(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            MLog.d(TAG, "Parsing network response : " + response);
            // Uses the charset from Content-Type and falls back to UTF-8 when none is given.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            MLog.d(TAG, "Raw Json response = " + json);
            // The JS form must be stripped first. Its output "{...}" no longer matches the plain
            // callback pattern, while its input never matches it because "var x=1;..." has no "("
            // right after the first word.
            if (isJSJson(json)) {
                MLog.d(TAG, "Json is JsonP with js");
                json = removeJSCallback(json);
                MLog.d(TAG, "Json without JS callback = " + json);
            }
            if (isJsonP(json)) {
                MLog.d(TAG, "Json is JsonP");
                json = removeCallback(json);
                MLog.d(TAG, "Json without callback = " + json);
            }
            // A successful HTTP response whose body still carries an error code is turned into a
            // failure here.
            MTPBodyError errorBody = checkForErrors(json);
            if (errorBody != null) {

                int statusCode;
                // checkForErrors has already called getErrorCode, which copies errorCodeAPIR into
                // errorCode when needed. For {"error":{"code":5107,...}} the fake response gets
                // status 5107, and MTPResponseListener parses these same bytes again.
                if(errorBody.getError().errorCode == null){
                    statusCode = errorBody.getError().errorCodeAPIR;
                } else {
                    statusCode = errorBody.getError().errorCode;
                }

                MLog.d(TAG, "Response is a Fake success ! errorCode = " + errorBody.getError().errorCode);
                NetworkResponse errorResponse = new NetworkResponse(statusCode, json.getBytes(), response.headers,
                        response.notModified);
                VolleyError volleyError = new VolleyError(errorResponse);
                return Response.error(volleyError);
            }

            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError with no networkResponse, which MTPResponseListener
            // reports as code 400 with the exception message.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }


    String removeCallback(String stringWithCallback) {
        MLog.d(TAG, "Removing callback from JsonP");
        // Keeps the text between the first "(" and the last ")". For example, "cb({\"a\":1});"
        // becomes {"a":1}. It relies on isJsonP having matched, which guarantees such a pair.
        int callBackLength = stringWithCallback.indexOf('(') + 1;
        return stringWithCallback.substring(
                callBackLength,
                stringWithCallback.lastIndexOf(')')
        );
    }


    String removeJSCallback(String stringWithCallback) {
        MLog.d(TAG, "Removing callback & js from JsonP");
        final Matcher regexMatcher = JS_REGEX.matcher(stringWithCallback);
        // When there is no match the input comes back unchanged.
        if (regexMatcher.find()){
            return regexMatcher.group(1);
        }
        return stringWithCallback;
    }

    /**
     * Fake Success Response is an error returned in the body of a successful response.
     * This method checks into parsed body and checks for potential errors
     *
     * @param bodyWithoutCallback the body content
     * @return the body of the error message
     */
    MTPBodyError checkForErrors(String bodyWithoutCallback) {
        MLog.d(TAG, "Checking for Fake success");
        // Check if a "fake success" result check for error
        MTPBodyError errorBody;
        try {
            // Any JSON object parses, because unknown fields are ignored. An ordinary body
            // therefore gives an envelope without a code, and an empty body gives null. Both
            // return null below.
            errorBody = new Gson().fromJson(bodyWithoutCallback, MTPBodyError.class);
        } catch (JsonSyntaxException e) {
            // an array or a plain value holds no error object
            return null;
        }
        if (null != errorBody) {

            MTPBodyError.Error error = errorBody.getError();
            // getErrorCode also fills errorCode from errorCodeAPIR, which parseNetworkResponse
            // then reads.
            if (null != error && null != error.getErrorCode()) {
                return errorBody;
            }
        }
        return null;
    }

    /**
     * this method checks is the current string is a Jsonp or not
     * there are somecase where a jsonP could be inject but in this case it is
     * all the time at the beginning it is : "callBackName(Json...)"
     * this method checkthe pattern of the String
     *
     * @param inputString the response body
     * @return true if the body is wrapped in a callback
     */
    boolean isJsonP(final String inputString) {
        final Matcher regexMatcher = REGEX.matcher(inputString);

        // use Matcher.find to check if the pattern exists within my string
        if (!regexMatcher.find()) {
            return false;
        }
        return true;

    }

    boolean isJSJson(final String inputString) {
        final Matcher regexMatcher = JS_REGEX.matcher(inputString);

        // use Matcher.find to check if the pattern exists within my string
        if (!regexMatcher.find()) {
            return false;
        }
        return true;
    }


    public void execute(Context pContext){
        // The context is used only to create the shared queue on the first call.
        MTPRequestManager.getInstance().addRequestToQueue(pContext, this);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("\n");
        builder.append("MTPJsonRequest").append("{\n");
        builder.append(" url=").append(getUrl()).append("\n");
        builder.append(" clazz=").append(clazz.getCanonicalName()).append("\n");
        builder.append(" headers=").append(headers).append("\n");
        builder.append(" priority=").append(priority).append("\n");
        builder.append(" tag=").append(getTag() != null ? getTag() : "").append("\n");
        builder.append("}");

        return builder.toString();
    }
}
