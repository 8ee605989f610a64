package com.garvetor.rest.retrystrategy;

import java.util.concurrent.TimeUnit;

import rx.Notification;
import rx.Observable;
import rx.functions.Func1;

/**
 * Strategy for the Http client to retry a failing http request.
 */
@Deprecated
public class RetryWithDelay implements Func1<Observable<? extends Notification<?>>, Observable<?>> {

    public static final int MAX_RETRIES = 3;

    public static final int RETRY_DELAY_MS = 150;

    private int maxRetries;
    private int retryDelayMillis;

    public RetryWithDelay() {
        this( MAX_RETRIES, RETRY_DELAY_MS );
    }

    public RetryWithDelay(final int maxRetries, final int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Notification<?>> attempts) {
        return attempts
                .flatMap(new Func1<Notification<?>, Observable<?>>() {
                    /**
                     * Counted for this stream alone: each call() gets its own, so streams sharing
                     * this instance neither use up nor race on each other's retries.
                     */
                    private int retryCount;

                    @Override
                    public Observable<?> call(Notification<?> errorNotification) {
                        // The check uses the count before the increment and the delay uses it
                        // after. With the defaults, waits are 150, 600 and 1350 ms, and the fourth
                        // failure is passed on.
                        if (retryCount++ < maxRetries) {
                            // When the timer emits, the source observable is subscribed to again,
                            // with a delay growing with the square of the retry count
                            final int delay = retryDelayMillis * retryCount * retryCount;
                            return Observable.timer(delay, TimeUnit.MILLISECONDS);
                        }
                        // Max retries hit. Just pass the error and stop
                        return Observable.error(errorNotification.getThrowable());
                    }
                });
    }
}
