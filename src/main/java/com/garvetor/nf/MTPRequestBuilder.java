/*
 * Fluent builder that collects request settings and turns them into an MTPJsonRequest. Every
 * constructor applies the defaults GET, empty headers and NORMAL priority. buildRequest resolves
 * the URL, checks that url, listener and class are present, and copies the optional tag, retry
 * policy and POST params onto the request only when they are set. The default listener ignores
 * every result, so a request can be built without calling setListener.
 */
package com.garvetor.nf;

import android.text.TextUtils;

import java.util.HashMap;

public class MTPRequestBuilder<T> {

    /**
     * MTPJsonRequest.getPriority converts these to Volley priorities by name, so the constant
     * names must stay identical to Volley's.
     */
    @SuppressWarnings("unused")
    public enum MTPRequestPriority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private static final String TAG = "MTPRequestBuilder";

    private MTPUrlBuilder urlBuilder;
    private String url;
    private Class<T> clazz;
    private MTPHttpMethods method;
    private MTPHeaders headers;
    private Object tag;
    private MTPRequestPriority priority;
    private MTPRetryPolicy retryPolicy;
    private HashMap<String, String> postParams;

    /**
     * Because of this default, the listener null check in buildRequest fails only after
     * setListener(null).
     */
    private MTPResponseListener<T> listener = new MTPResponseListener<T>() {

        @Override
        public void onSuccess(T response) {
            // Not needed
        }

        @Override
        public void onError(MTPBodyError error) {
            // Not needed
        }
    };


    public MTPRequestBuilder() {
        initDefaultValues();
    }

    public MTPRequestBuilder(MTPUrlBuilder urlBuilder, Class<T> responseClass) {
        this.urlBuilder = urlBuilder;
        this.clazz = responseClass;
        initDefaultValues();
    }

    public MTPRequestBuilder(String url, Class<T> responseClass) {
        this.url = url;
        this.clazz = responseClass;
        initDefaultValues();
    }

    /**
     * Init the different attributes with default values
     */
    private void initDefaultValues() {
        // Sets only method, headers and priority, so url and class assigned by the constructors
        // are kept.
        this.method = MTPHttpMethods.GET;
        this.headers = new MTPHeaders();
        this.priority = MTPRequestPriority.NORMAL;
    }

    /**
     * set the {@link MTPHttpMethods} instance. That correspond to the type of the call you eant
     * to perform
     * @param method {@link MTPHttpMethods}
     * @return this
     */
    public MTPRequestBuilder setHttpMethod(MTPHttpMethods method) {
        // buildRequest calls method.getValue(), so passing null here leads to a
        // NullPointerException when building.
        this.method = method;
        return this;
    }

    /**
     * set the {@link MTPHeaders}. It is not mandatory
     * @param headers {@link MTPHeaders} instance
     * @return this
     */
    public MTPRequestBuilder setHeaders(MTPHeaders headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Set the urlBuilder instance that permit to add query and path params. The final url will be build
     * thanks to this builder. It is not mandatory, you can use the setUrl method instead of this
     * builder
     * @param urlBuilder {@link MTPUrlBuilder} instance
     * @return this
     */
    public MTPRequestBuilder setUrlBuilder(MTPUrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
        return this;
    }

    /**
     * Set the final url to reath. This could be set instead of calling {@link MTPRequestBuilder#setUrlBuilder}
     * @param url the url to call
     * @return this
     */
    public MTPRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * The expected response class
     * @param clazz {@link Class}
     * @return this
     */
    public MTPRequestBuilder setClazz(Class<T> clazz) {
        this.clazz = clazz;
        return this;
    }

    /**
     * Set the tag that permits to identify the request, for example to cancel
     * all requests sharing the same tag.
     * @param tag {@link Object}
     * @return this
     */
    public MTPRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Set the priority of the request. Depending on the priority your request could be taken
     * before the one already in the queue
     * @param priority {@link MTPRequestPriority}
     * @return this
     */
    public MTPRequestBuilder setPriority(MTPRequestPriority priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Set the retry policy of the current request. This is use when you want to overide the default policy
     * @param retryPolicy {@link MTPRetryPolicy}
     * @return this
     */
    public MTPRequestBuilder setRetryPolicy(MTPRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * Set the listener fot this request. Used to get the response ans errors from this call.
     *
     * @param listener the response listener
     * @return this
     */
    public MTPRequestBuilder setListener(MTPResponseListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Allow to add HashMap of key value in body of POST method for request.
     * This method is not usefull for the other http method.
     * @param postParams
     * @return this
     */
    @SuppressWarnings("unused")
    public MTPRequestBuilder setPostParams(HashMap<String, String> postParams) {
        this.postParams = postParams;
        return this;
    }

    /**
     * This block return the final {@link MTPJsonRequest} that could then be executed.
     * The review of this method will let you know the needed parameters to do an API call :
     *
     * - An url or an urlBuilder
     * - A listener to manage response and errors
     * - A class in which you want to convert your body request
     *
     * @return a well configured instance of {@link MTPJsonRequest}.
     */
    public MTPJsonRequest<T> buildRequest() {

        // An explicit url wins, and urlBuilder is consulted only when url is empty. The built URL
        // is stored in url, so a second buildRequest reuses it even if the urlBuilder has changed
        // since.
        if (TextUtils.isEmpty(url) && urlBuilder != null) {
            url = urlBuilder.build();
        }

        if (TextUtils.isEmpty(url) || listener == null || clazz == null) {
            throw new IllegalStateException("You must specify url or urlBuilder, listener and class");
        } else {

            // The int from MTPHttpMethods.getValue is the method code that Volley's Request
            // constructor receives.
            MTPJsonRequest<T> request = new MTPJsonRequest<>(url, clazz, headers, listener, method.getValue());
            request.setPriority(priority);
            // Left unset, the tag stays null, and cancelRequestsByTag cannot target this request.
            if (tag != null) {
                request.setTag(tag);
            }
            // Without an explicit policy, Volley's default retry policy applies.
            if (retryPolicy != null) {
                request.setRetryPolicy(retryPolicy);
            }
            // Params reach the request only for POST. Other methods keep the empty map that the
            // request constructor created.
            if (method.equals(MTPHttpMethods.POST) && postParams != null) {
                request.setPostParams(postParams);
            }
            return request;
        }
    }

}
