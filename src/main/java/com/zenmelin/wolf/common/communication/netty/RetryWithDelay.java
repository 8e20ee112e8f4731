package com.zenmelin.wolf.common.communication.netty;

import com.zenmelin.wolf.common.util.Logger;

import io.a.d_2;

import java.util.concurrent.TimeUnit;

/**
 * Retries a failing source up to maxRetries times, waiting delayMillis before each try. Once the
 * count runs out, the stream completes instead of passing the error on.
 */
public class RetryWithDelay implements io.a.d.f<d_2<Throwable>, org.b.b_2<?>> {
    private long delayMillis;
    private int maxRetries;

    public RetryWithDelay(long millis, int maxRetries){
        this.delayMillis = millis;
        this.maxRetries = maxRetries;
    }

    @Override
    public org.b.b_2<?> a(d_2<Throwable> observable) {
        // Each error is paired with a counter from 1 to maxRetries. When the range ends, the retry
        // stream completes.
        return observable.a(d_2.a(1, maxRetries), new io.a.d.b_2<Throwable, Integer, Integer>() {
            @Override
            public Integer a(Throwable throwable, Integer integer) {
                Logger.debugWithTag("ContentValues","第"+integer+"次重试");
                return integer;
            }
        }).b(new io.a.d.f<Integer, org.b.b_2<?>>() {
            @Override
            public org.b.b_2<?> a(Integer integer) {
                return d_2.a(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }
}
