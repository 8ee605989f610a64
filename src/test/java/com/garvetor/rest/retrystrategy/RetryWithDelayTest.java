/*
 * Tests RetryWithDelay as a retryWhen handler with a 1 ms delay. It must resubscribe until the
 * source succeeds, and once its retry limit is used up it must pass the last error on. Each
 * subscription to the source increments a counter, so the counter shows how many attempts ran.
 */
package com.garvetor.rest.retrystrategy;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class RetryWithDelayTest {

    /** An observable that fails the given number of times, then emits "done" */
    private static Observable<String> failing(final int failures, final AtomicInteger subscriptions) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The first "failures" subscriptions fail; with failures 2, attempts 1 and 2 fail
                // and attempt 3 emits done.
                if (subscriptions.incrementAndGet() <= failures) {
                    subscriber.onError(new IllegalStateException("failure " + subscriptions.get()));
                } else {
                    subscriber.onNext("done");
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Test
    public void retriesUntilSuccessOnEachStream() {
        // One instance serves two streams in turn, so any retry count it keeps must not carry over
        // from the first stream into the second.
        RetryWithDelay retryWithDelay = new RetryWithDelay(2, 1);
        for (int stream = 0; stream < 2; stream++) {
            AtomicInteger subscriptions = new AtomicInteger();
            assertEquals("done", failing(2, subscriptions).retryWhen(retryWithDelay).toBlocking().single());
            assertEquals(3, subscriptions.get());
        }
    }

    @Test
    public void givesUpAfterMaxRetries() {
        AtomicInteger subscriptions = new AtomicInteger();
        try {
            // The source never succeeds. With a limit of 2 retries there are three attempts, and
            // the third error, "failure 3", reaches the caller through toBlocking.
            failing(Integer.MAX_VALUE, subscriptions).retryWhen(new RetryWithDelay(2, 1))
                    .toBlocking().single();
            fail("no error after the retries");
        } catch (IllegalStateException e) {
            assertEquals("failure 3", e.getMessage());
        }
        assertEquals(3, subscriptions.get());
    }
}
