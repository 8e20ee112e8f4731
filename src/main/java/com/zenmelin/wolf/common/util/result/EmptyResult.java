package com.zenmelin.wolf.common.util.result;

/**
 * Value-less item for streams that only signal completion, since RxJava 2 does not allow null.
 */
public final class EmptyResult {

    public static final EmptyResult INSTANCE = new EmptyResult();

    /**
     * The private constructor keeps INSTANCE the only value, so callers can compare by identity.
     */
    private EmptyResult() {
    }
}
