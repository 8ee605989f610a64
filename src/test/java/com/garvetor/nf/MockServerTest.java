package com.garvetor.nf;

import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to a MockWebServer on 127.0.0.1.
 */
public abstract class MockServerTest {

    protected MockWebServer server;

    @Before
    public void startServer() throws IOException {
        server = new MockWebServer();
        // Port 0 lets the system choose a free port, so baseUrl must only be called after start.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected String baseUrl() {
        // There is no trailing slash, so a request built from this goes to the server root.
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Idles the main looper, where Volley delivers its results, until done or ten seconds pass.
     * idleFor also runs what is posted with a delay, such as ImageLoader's batched responses.
     */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Returns quietly when the time runs out; callers notice only through their own
        // assertions.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Yields so that Volley's network threads can run between looper slices.
            Thread.yield();
        }
    }
}
