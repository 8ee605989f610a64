/*
 * Runs the README usage end to end. A mock server answers with a JSONP body, query params and a
 * url are built, and a request for an Article is sent. The parsed object and the path the server
 * saw are then printed. Nothing is asserted, so the test fails only if an exception is thrown.
 */
package com.garvetor.nf;

import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: an app fetching a JSONP answer and reading it as an object.
 * Run it with {@code mvn -q test -Dtest=ReadmeExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    public static class Article {
        String title;
        int views;

        @Override
        public String toString() {
            return "Article{title=" + title + ", views=" + views + "}";
        }
    }

    @Test
    public void fetchArticle() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("callback({\"title\":\"Hello\",\"views\":42})"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        MTPQueryParams queryParams = new MTPQueryParams();
        queryParams.addDefaultParams();
        queryParams.setAuthentication("my-auth-key");
        MTPUrlBuilder urlBuilder = new MTPUrlBuilder("127.0.0.1:" + server.getPort())
                .addPathParams("articles")
                .addPathParams("42")
                .setQueryParams(queryParams);

        // A one-element array, so the anonymous listener can hand its result out of the callback.
        final Article[] result = new Article[1];
        MTPJsonRequest<Article> request = new MTPRequestBuilder<>(urlBuilder, Article.class)
                .setListener(new MTPResponseListener<Article>() {
                    @Override
                    public void onSuccess(Article response) {
                        result[0] = response;
                    }

                    @Override
                    public void onError(MTPBodyError error) {
                        // Errors are only printed; result stays null and the loop below runs for
                        // its full ten seconds.
                        System.out.println("Error: " + error);
                    }
                })
                .buildRequest();
        request.execute(RuntimeEnvironment.getApplication());

        // Uses idle rather than idleFor, so unlike waitUntil it runs only the tasks that are
        // already due.
        for (long end = System.currentTimeMillis() + 10000;
             result[0] == null && System.currentTimeMillis() < end; Thread.yield()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // takeRequest blocks until a request has been recorded; the path shows the two segments
        // and the default query params.
        System.out.println("Server saw: " + server.takeRequest().getPath());
        System.out.println("Parsed: " + result[0]);
        server.shutdown();
    }
}
