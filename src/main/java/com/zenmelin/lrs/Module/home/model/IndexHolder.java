package com.zenmelin.lrs.Module.home.model;

/**
 * Mutable int box, so code that only holds the reference can update the index.
 */
public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
