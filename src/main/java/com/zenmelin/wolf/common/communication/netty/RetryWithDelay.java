/*
 * Error handler for retryWhen. It pairs each upstream error with a counter from 1 to maxRetries,
 * logs the attempt, and waits delayMillis before the source is resubscribed.
 */
package com.zenmelin.wolf.common.communication.netty;

import com.zenmelin.wolf.common.util.Logger;

import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements io.reactivex.functions.Function<Flowable<Throwable>, org.reactivestreams.Publisher<?>> {
    private long delayMillis;
    private int maxRetries;

    public RetryWithDelay(long millis, int maxRetries){
        this.delayMillis = millis;
        this.maxRetries = maxRetries;
    }

    @Override
    public org.reactivestreams.Publisher<?> apply(Flowable<Throwable> observable) {
        // Once the range is used up the zipped stream completes, and retryWhen then completes its
        // stream instead of passing on the last error.
        return observable.zipWith(Flowable.range(1, maxRetries), new io.reactivex.functions.BiFunction<Throwable, Integer, Integer>() {
            @Override
            public Integer apply(Throwable throwable, Integer integer) {
                Logger.debugWithTag("ContentValues","第"+integer+"次重试");
                return integer;
            }
        }).flatMap(new io.reactivex.functions.Function<Integer, org.reactivestreams.Publisher<?>>() {
            @Override
            public org.reactivestreams.Publisher<?> apply(Integer integer) {
                // The timer's single tick is what triggers the resubscription, after the delay.
                return Flowable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }
}
