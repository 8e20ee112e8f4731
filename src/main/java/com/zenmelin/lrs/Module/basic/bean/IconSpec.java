/*
 * Holds five Android resource ids for one card and hands them back unchanged. Each setter returns
 * the same instance so calls chain, and any id not set stays 0.
 */
package com.zenmelin.lrs.Module.basic.bean;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * Resources describing one role card: title, big icon, small badge, skill summary and target
 * hint. Built fluently: IconSpec.create().setTitleRes(..).setIcon(..)...
 */
public class IconSpec {

    @StringRes private int titleRes;
    @DrawableRes private int icon;
    @DrawableRes private int badgeIcon;
    @StringRes private int summaryRes;
    @StringRes private int hintRes;

    /**
     * Each call makes a new, empty spec; the setters then change that same object, not copies.
     */
    public static IconSpec create() {
        return new IconSpec();
    }

    public IconSpec setTitleRes(@StringRes int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public IconSpec setIcon(@DrawableRes int icon) {
        this.icon = icon;
        return this;
    }

    public IconSpec setBadgeIcon(@DrawableRes int badgeIcon) {
        this.badgeIcon = badgeIcon;
        return this;
    }

    public IconSpec setSummaryRes(@StringRes int summaryRes) {
        this.summaryRes = summaryRes;
        return this;
    }

    public IconSpec setHintRes(@StringRes int hintRes) {
        this.hintRes = hintRes;
        return this;
    }

    /**
     * 0 is never a valid resource id, so callers must treat 0 as unset before loading it.
     */
    public int getTitleRes() {
        return titleRes;
    }

    public int getIcon() {
        return icon;
    }

    public int getBadgeIcon() {
        return badgeIcon;
    }

    public int getSummaryRes() {
        return summaryRes;
    }

    public int getHintRes() {
        return hintRes;
    }
}
