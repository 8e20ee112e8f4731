/*
 * Holds one help card's title, drawable resource id and body text, set together by the
 * constructor.
 */
package com.zenmelin.lrs.Module.main.help;

public class HelpItem {

    String title;
    int iconRes;
    String content;

    public HelpItem(String title, int iconRes, String content) {
        this.title = title;
        this.iconRes = iconRes;
        this.content = content;
    }
}
