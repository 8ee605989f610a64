package com.garvetor.nf;

import android.text.TextUtils;

import com.garvetor.android.utils.MLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MTPUrlBuilder {

    private static final String TAG = "MTPUrlBuilder";

    private String urlBase;
    private MTPQueryParams queryParams;
    private List<String> pathParams;

    public MTPUrlBuilder(String urlBase) {
        this.urlBase = urlBase;
        pathParams = new ArrayList<>();
    }

    public MTPUrlBuilder setPathParams(List<String> pathParams) {
        // Keeps the caller's list, so addPathParams later appends to it.
        this.pathParams = pathParams;
        return this;
    }

    public MTPUrlBuilder addPathParams(String pathParam) {
        pathParams.add(pathParam);
        return this;
    }

    public MTPUrlBuilder setQueryParams(MTPQueryParams queryParams) {
        this.queryParams = queryParams;
        return this;
    }

    public String getQueryParamsCallback() {
        return null;
    }

    public MTPUrlBuilder addQueryParams(String key, String value) {
        // Created without the default pairs; call addDefaultParams through setQueryParams if they
        // are needed.
        if (queryParams == null) {
            queryParams = new MTPQueryParams();
        }
        queryParams.putParam(key, value);
        return this;
    }


    public String build() {
        if (TextUtils.isEmpty(urlBase)) {
            throw new IllegalStateException("BaseUrl cannot be empty");
        }

        if (!urlBase.startsWith("http://") && !urlBase.startsWith("https://")) {
            // Stored back into urlBase, so later builds see the prefixed value.
            urlBase = "http://" + urlBase;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(urlBase);

        String pathParams = getPathParams();

        try {
            // Encoding turns characters such as spaces into escapes but leaves "/" alone. If it
            // fails, the unencoded path is appended.
            pathParams = new URI(null, null, pathParams, null, null).toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        stringBuilder.append(pathParams);

        if ( queryParams != null ) {
            stringBuilder.append(queryParams.getEncodedQueryParams());
        }

        final String finalUrl = stringBuilder.toString();
        MLog.d(TAG, "Final url: " + finalUrl);

        return finalUrl;
    }


    private String getPathParams() {

        if (pathParams == null || pathParams.isEmpty()) {
            MLog.d(TAG, "No pathPArams");
            return "";
        }

        final StringBuilder stringBuilder = new StringBuilder();

        for (String param : pathParams) {
            // Each segment gets a leading slash, so a base ending in "/" produces "//".
            stringBuilder.append("/").append(param);
        }
        final String pathParams = stringBuilder.toString();
        MLog.d(TAG, "PathParams : " + pathParams);
        return pathParams;
    }
}
