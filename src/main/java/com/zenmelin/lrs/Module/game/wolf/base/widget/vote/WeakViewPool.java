/*
 * Bounded last-in-first-out store that holds items only through WeakReferences, so pooled views
 * can still be garbage collected; both operations are synchronized on the pool.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget.vote;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

/**
 * Fixed-size stack of weakly referenced objects, used to recycle removed child views.
 */
public class WeakViewPool<T> {

    private int capacity;

    /**
     * Index of the last filled slot, -1 when empty.
     */
    private int top = -1;

    private WeakReference<T>[] refs;

    public WeakViewPool(int capacity) {
        this.capacity = capacity;
        //noinspection unchecked
        this.refs = (WeakReference<T>[]) Array.newInstance(WeakReference.class, capacity);
    }

    public WeakViewPool() {
        this(12);
    }

    /**
     * Returns null when the pool is empty, and also when the top entry was already collected, in
     * which case that slot is still used up.
     */
    @Nullable
    public synchronized T pop() {
        T ref = null;
        if (top != -1 && top <= refs.length) {
            ref = refs[top].get();
            refs[top] = null;
            top --;
        }
        return ref;
    }

    /**
     * Returns false and drops the item once all capacity slots are filled.
     */
    public synchronized boolean push(T ref) {
        boolean pushed = false;
        if (top == -1 || top < refs.length - 1) {
            top++;
            refs[top] = new WeakReference<>(ref);
            pushed = true;
        }
        return pushed;
    }
}
