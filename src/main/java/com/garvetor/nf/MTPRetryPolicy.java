/*
 * Volley retry policy under the library's own type; all behaviour comes from DefaultRetryPolicy,
 * which receives the timeout, retry count and backoff multiplier unchanged.
 */
package com.garvetor.nf;

import com.android.volley.DefaultRetryPolicy;

/**
 * Adds nothing to Volley's DefaultRetryPolicy. The constructor only forwards.
 */
public class MTPRetryPolicy extends DefaultRetryPolicy {
    /**
     * Creates a MTPRetryPolicy object
     *
     * @param initialTimeoutMs the initial timeout for the policy
     * @param maxNumRetries the maximum number of retries
     * @param backoffMultiplier backoff multiplier for the policy
     */
    public MTPRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        // With maxNumRetries 0 a request is sent once; the tests pass 200 ms and 1f to get quick
        // timeouts.
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
