/*
 * Checks MTPRequestBuilder without any network traffic. buildRequest must refuse a builder that
 * lacks a url or a response class, and a built MTPJsonRequest must expose every setting through
 * Volley's accessors. Requests are only built here, never executed.
 */
package com.garvetor.nf;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MTPRequestBuilderTest {

    @Test
    public void missingUrlOrClassThrows() {
        // Three incomplete builders: nothing set, only a url, and a null class; each must throw
        // IllegalStateException from buildRequest.
        MTPRequestBuilder<?>[] incomplete = {
                new MTPRequestBuilder<Object>(),
                new MTPRequestBuilder<Object>().setUrl("http://example.com"),
                new MTPRequestBuilder<>("http://example.com", null),
        };
        for (MTPRequestBuilder<?> builder : incomplete) {
            try {
                builder.buildRequest();
                fail("built without url or class");
            } catch (IllegalStateException expected) {
                // expected
            }
        }
    }

    @Test
    public void requestCarriesSettings() throws Exception {
        MTPHeaders headers = new MTPHeaders();
        headers.getHeaders().put("X-Test", "1");
        MTPRetryPolicy retryPolicy = new MTPRetryPolicy(100, 0, 1f);
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("a", "1");

        MTPRequestBuilder<Object> builder = new MTPRequestBuilder<>(
                new MTPUrlBuilder("example.com"), Object.class)
                .setHttpMethod(MTPHttpMethods.PUT)
                .setHeaders(headers)
                .setTag("tag")
                .setPriority(MTPRequestBuilder.MTPRequestPriority.HIGH)
                .setRetryPolicy(retryPolicy)
                .setPostParams(postParams);
        MTPJsonRequest<?> put = builder.buildRequest();

        assertEquals("http://example.com", put.getUrl());
        assertEquals(Request.Method.PUT, put.getMethod());
        assertEquals("1", put.getHeaders().get("X-Test"));
        assertEquals("tag", put.getTag());
        assertEquals(Request.Priority.HIGH, put.getPriority());
        assertSame(retryPolicy, put.getRetryPolicy());
        // Post params are set, yet the PUT request reports none; only the POST built below returns
        // them.
        assertTrue(put.getParams().isEmpty());

        // The same builder is reused with only the method changed, so every other setting carries
        // over to the second request.
        MTPJsonRequest<?> post = builder.setHttpMethod(MTPHttpMethods.POST).buildRequest();
        assertEquals(Request.Method.POST, post.getMethod());
        assertEquals(postParams, post.getParams());
    }
}
