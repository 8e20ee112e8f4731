/*
 * Supplies fixed title and type pairs for two sets of tabs: four top-level help tabs with types 0
 * to 3, and seven board tabs with types 10 to 16.
 */
package com.zenmelin.lrs.Module.main.help;

public class TabItem {

    String title;
    int type;

    public TabItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public static TabItem[] getTabs() {
        return new TabItem[]{
                new TabItem("游戏流程", 0),
                new TabItem("板子说明", 1),
                new TabItem("角色说明", 2),
                new TabItem("常用语", 3)
        };
    }

    /**
     * Board types start at 10, so none of them equals a top-level tab type.
     */
    public static TabItem[] getBoardTabs() {
        return new TabItem[]{
                new TabItem("3人双身份", 10),
                new TabItem("6人双身份", 11),
                new TabItem("6人标准", 12),
                new TabItem("9人标准", 13),
                new TabItem("12人标准", 14),
                new TabItem("9人狼猎", 15),
                new TabItem("9人随机事件", 16)
        };
    }
}
