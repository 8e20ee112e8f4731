/*
 * Plain pair of a name and an integer count, both public and mutable.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

public class NamedCount {

    public String name;
    public int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
