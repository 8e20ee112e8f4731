// Stand-in for BaseRecyclerViewAdapterHelper 2.x's entity.SectionEntity, which no registry here
// serves: only the members this project calls (the two constructors, fields isHeader/header/t).
package com.chad.library.adapter.base.entity;

import java.io.Serializable;

/** A row of a BaseSectionQuickAdapter: either a section header (with its text) or an item t. */
public abstract class SectionEntity<T> implements Serializable {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
