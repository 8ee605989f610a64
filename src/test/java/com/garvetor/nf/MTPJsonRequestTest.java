/*
 * Runs MTPJsonRequest end to end against a local MockWebServer. Each test queues a canned
 * response, builds a request through MTPRequestBuilder, executes it on the application context and
 * idles the main looper until the listener fires. Result records whichever callback arrived, and
 * its called method is the wait condition. The tests cover body parsing (plain JSON, JSONP, a
 * statement before the callback, a trailing semicolon, top-level arrays), error bodies and HTTP
 * failures reaching onError, POST form encoding, retry on timeout and cancellation.
 */
package com.garvetor.nf;

import com.android.volley.RequestQueue;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests sent through MTPRequestManager's queue to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MTPJsonRequestTest extends MockServerTest {

    /**
     * Response type for the tests; its fields are filled from the JSON keys of the same names, as
     * the assertions on name and count show.
     */
    public static class Item {
        String name;
        int count;
    }

    /** What the listener was called with */
    private static class Result<T> extends MTPResponseListener<T> {
        T item;
        MTPBodyError error;

        @Override
        public void onSuccess(T response) {
            item = response;
        }

        @Override
        public void onError(MTPBodyError error) {
            this.error = error;
        }

        /**
         * Wait condition for waitUntil: true once either callback has stored something. A success
         * with a null response would never count, so the wait would run to its ten-second limit.
         */
        boolean called() {
            return item != null || error != null;
        }
    }

    /**
     * Makes this Result the listener, executes the request and blocks until a callback or the
     * ten-second limit. On a timeout both fields stay null, so the caller's assertions fail rather
     * than this method.
     */
    private <T> Result<T> send(MTPRequestBuilder<T> builder) {
        Result<T> result = new Result<>();
        builder.setListener(result).buildRequest().execute(RuntimeEnvironment.getApplication());
        waitUntil(result::called);
        return result;
    }

    /**
     * Queues exactly one response per call, so each request in a loop is answered by its own body,
     * in order.
     */
    private Result<Item> get(MockResponse response, MTPRetryPolicy retryPolicy) {
        server.enqueue(response);
        return send(new MTPRequestBuilder<>(baseUrl(), Item.class).setRetryPolicy(retryPolicy));
    }

    private Result<Item> get(MockResponse response) {
        return get(response, null);
    }

    @Test
    public void parsesJsonJsonpAndScriptedBodies() {
        // Four bodies: plain JSON, a JSONP callback, a callback after a leading statement, and a
        // callback followed by a semicolon and a newline; all must parse to the same Item shape.
        String[] bodies = {
                "{\"name\":\"caf\u00e9\",\"count\":1}",
                "cb({\"name\":\"jsonp\",\"count\":2})",
                "var x=1;cb({\"name\":\"script\",\"count\":3})",
                "cb({\"name\":\"semicolon\",\"count\":4});\n",
        };
        // JSON with no charset in its content type is UTF-8
        String[] names = {"caf\u00e9", "jsonp", "script", "semicolon"};
        // Index i pairs a body with its expected name and count i + 1; for example, i = 2 expects
        // name "script" and count 3.
        for (int i = 0; i < bodies.length; i++) {
            Result<Item> result = get(new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(bodies[i]));
            assertNull(result.error);
            assertEquals(names[i], result.item.name);
            assertEquals(i + 1, result.item.count);
        }
    }

    @Test
    public void parsesTopLevelArray() {
        // A bare array at the top level with no callback around it; the second element has no
        // count and only its name is checked.
        server.enqueue(new MockResponse().setBody("[{\"name\":\"first\",\"count\":1},{\"name\":\"second\"}]"));
        // Passing Item[].class makes T an array, so the listener receives Item[].
        Result<Item[]> result = send(new MTPRequestBuilder<>(baseUrl(), Item[].class));
        assertNull(result.error);
        assertEquals(2, result.item.length);
        assertEquals("second", result.item[1].name);
    }

    @Test
    public void errorBodiesReachOnError() {
        // A 200 response whose body is an error object must reach onError, not onSuccess, with its
        // code and message taken from the code and message keys.
        Result<Item> fakeSuccess = get(new MockResponse()
                .setBody("{\"error\":{\"code\":5107,\"message\":\"Invalid media item ID\"}}"));
        assertNull(fakeSuccess.item);
        assertEquals(5107, (int) fakeSuccess.error.getError().getErrorCode());
        assertEquals("Invalid media item ID", fakeSuccess.error.getError().getErrorMsg());

        Result<Item> jsonp = get(new MockResponse()
                .setBody("cb({\"error\":{\"code\":5107,\"message\":\"Invalid media item ID\"}})"));
        assertEquals(5107, (int) jsonp.error.getError().getErrorCode());
        assertEquals("Invalid media item ID", jsonp.error.getError().getErrorMsg());

        // The errorCode and errorMsg key names are read as well.
        Result<Item> otherForm = get(new MockResponse()
                .setBody("{\"error\":{\"errorCode\":42,\"errorMsg\":\"Unknown user\"}}"));
        assertNull(otherForm.item);
        assertEquals(42, (int) otherForm.error.getError().getErrorCode());
        assertEquals("Unknown user", otherForm.error.getError().getErrorMsg());

        // On a 404 the error body's own code, 4040, is reported, not the HTTP status.
        Result<Item> notFound = get(new MockResponse().setResponseCode(404)
                .setBody("{\"error\":{\"code\":4040,\"message\":\"No such item\"}}"));
        assertEquals(4040, (int) notFound.error.getError().getErrorCode());
        assertEquals("No such item", notFound.error.getError().getErrorMsg());

        // A 500 with a non-JSON body yields the status code as the error code and the fixed text
        // Server Error.
        Result<Item> serverError = get(new MockResponse().setResponseCode(500).setBody("Internal failure"));
        assertEquals(500, (int) serverError.error.getError().getErrorCode());
        assertEquals("Server Error", serverError.error.getError().getErrorMsg());

        // No response, a 200 ms timeout and zero retries make the request time out, which is
        // reported with code 400.
        Result<Item> timeout = get(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE),
                new MTPRetryPolicy(200, 0, 1f));
        assertEquals(400, (int) timeout.error.getError().getErrorCode());
    }

    @Test
    public void postSendsHeadersAndParams() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"posted\"}"));
        MTPHeaders headers = new MTPHeaders();
        headers.getHeaders().put("X-Client", "tests");
        HashMap<String, String> postParams = new HashMap<>();
        // The space in "a b" is form-encoded as +, as the body check below shows.
        postParams.put("q", "a b");

        Result<Item> result = send(new MTPRequestBuilder<>(baseUrl(), Item.class)
                .setHttpMethod(MTPHttpMethods.POST)
                .setHeaders(headers)
                .setPostParams(postParams));

        assertEquals("posted", result.item.name);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("tests", request.getHeader("X-Client"));
        // startsWith is used because Volley appends a charset parameter to the form content type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // Volley ends every pair with &
        assertEquals("q=a+b&", request.getBody().readUtf8());
    }

    @Test
    public void retryPolicyResendsOnTimeout() {
        // Two silent responses: the first attempt and the one retry allowed by maxNumRetries 1
        // both time out, so the server sees two requests and the listener gets an error.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        Result<Item> result = send(new MTPRequestBuilder<>(baseUrl(), Item.class)
                .setRetryPolicy(new MTPRetryPolicy(200, 1, 1f)));

        assertNotNull(result.error);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void cancelledRequestCallsNoListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"late\"}"));
        // The raw queue is fetched so that a finished-listener can show the request ended, even
        // though neither callback fires.
        RequestQueue queue = MTPRequestManager.getInstance()
                .getRequestQueueForUT(RuntimeEnvironment.getApplication());
        final boolean[] finished = new boolean[1];
        RequestQueue.RequestFinishedListener<Object> onFinish = request -> finished[0] = true;
        queue.addRequestFinishedListener(onFinish);
        Result<Item> result = new Result<>();

        new MTPRequestBuilder<>(baseUrl(), Item.class).setTag("cancel-me").setListener(result)
                .buildRequest().execute(RuntimeEnvironment.getApplication());
        // Waits until the request has reached the server, so the cancel hits a request in flight
        // rather than one still queued.
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        MTPRequestManager.getInstance().cancelRequestsByTag(RuntimeEnvironment.getApplication(), "cancel-me");
        // Volley still reports a cancelled request as finished, which gives the wait a condition
        // that does not depend on the listener.
        waitUntil(() -> finished[0]);
        // The queue comes from the manager's singleton, so the listener is removed to keep it out
        // of later tests.
        queue.removeRequestFinishedListener(onFinish);

        assertTrue(finished[0]);
        assertNull(result.item);
        assertNull(result.error);
    }
}
