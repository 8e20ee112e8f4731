/*
 * Wraps a list of NoticeResponse.Activity2 items; the constructor stores the passed reference, not
 * a copy.
 */
package com.zenmelin.lrs.event;

import com.zenmelin.lrs.Http.result.NoticeResponse;

import java.util.List;

public class ListHolder {
    public List<NoticeResponse.Activity2> items;

    public ListHolder(List<NoticeResponse.Activity2> items) {
        this.items = items;
    }
}
