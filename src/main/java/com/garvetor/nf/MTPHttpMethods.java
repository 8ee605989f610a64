/*
 * Maps each HTTP verb to the integer constant Volley uses in Request.Method, so callers choose a
 * method by enum and read the int back through getValue.
 */
package com.garvetor.nf;

import com.android.volley.Request;

/**
 * The http methods of a request, each holding its Volley {@link Request.Method} value.
 */
public enum MTPHttpMethods {
    GET(Request.Method.GET),
    POST(Request.Method.POST),
    PUT(Request.Method.PUT),
    DELETE(Request.Method.DELETE),
    HEAD(Request.Method.HEAD),
    OPTIONS(Request.Method.OPTIONS),
    TRACE(Request.Method.TRACE),
    PATCH(Request.Method.PATCH);

    private final int value;

    MTPHttpMethods(int value) {
        this.value = value;
    }

    /**
     * @return the Volley {@link Request.Method} value
     */
    public int getValue() {
        return value;
    }
}
