/*
 * Lists the pages of the main screen. Each constant pairs a code, a title string id looked up by
 * name, a level and the fragment class to open; HOME is the only constant.
 */
package com.zenmelin.lrs.Widget;

import com.zenmelin.lrs.ResourceHelper;

public enum MainPage {

    HOME(0,
            ResourceHelper.getStringId("home_page"),
            0,
            com.zenmelin.lrs.Module.home.HomeFragment.class);

    /** 标签码 */
    public int code;
    /** 标签标题 */
    public int titleRes;
    /** 标签的层级 */
    public int level;
    /** 标签指向的class */
    public Class targetClass;


    MainPage(int code, int titleRes, int level, Class<?> targetClass) {
        this.code = code;
        this.titleRes = titleRes;
        this.level = level;
        this.targetClass = targetClass;
    }
}
