/*
 * Describes one home menu tile: its type, drawable id, grid span, aspect ratio and a selected flag
 * that HomeMenuController toggles.
 */
package com.zenmelin.lrs.Module.home.model;

public class GameModeItem {

    public HomeItemType type;
    /**
     * The defaults of 1 and 3 are always replaced by the only constructor.
     */
    public int spanSize = 1;
    public float aspectRatio = 3;
    public int iconRes;
    public boolean selected;

    public GameModeItem(HomeItemType type, int iconRes, int spanSize, float ratio) {
        this.spanSize = spanSize;
        this.iconRes = iconRes;
        this.type = type;
        this.aspectRatio = ratio;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
