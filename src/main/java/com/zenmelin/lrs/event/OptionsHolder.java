/*
 * Carries a title, enabled and visible flags, and an optional share result. getEnabled and
 * getVisible return the same public fields that callers can also read or set directly.
 */
package com.zenmelin.lrs.event;

import com.zenmelin.lrs.util.ShareUtil;

public class OptionsHolder {
    public boolean enabled;
    public boolean visible;
    public String title;
    public ShareUtil.ShareResult shareInfo;
    public OptionsHolder(String title, boolean enabled, boolean visible, ShareUtil.ShareResult shareInfo, boolean share) {
        this.enabled = enabled;
        this.visible = visible;
        this.shareInfo = shareInfo;
        this.title = title;
    }

    /**
     * Leaves shareInfo null; readers must handle a missing share result.
     */
    public OptionsHolder(String title, boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
        this.title = title;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVisible() {
        return visible;
    }
}
