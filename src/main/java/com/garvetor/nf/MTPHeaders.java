/*
 * Keeps headers in one final HashMap; getHeaders always returns that same live map, so callers add
 * headers by mutating it, and toString prints its entries.
 */
package com.garvetor.nf;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers of a {@link MTPJsonRequest}: a map of header names to values. A header is added by
 * putting it into the map returned by {@link #getHeaders()}.
 */
public class MTPHeaders {

    private final Map<String, String> headers = new HashMap<>();

    /**
     * @return the map of header names to values, the one sent with the request
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "MTPHeaders{" + headers + '}';
    }
}
