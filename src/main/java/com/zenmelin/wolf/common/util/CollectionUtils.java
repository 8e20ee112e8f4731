package com.zenmelin.wolf.common.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for every non-null object, empty collections and strings included.
     */
    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Throws NullPointerException when the object is null.
     */
    public static void checkNotNull(Object object) {
        if (object == null) {
            // No message is attached, so only the stack trace points to the caller.
            throw new NullPointerException();
        }
    }
}
