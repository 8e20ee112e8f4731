/*
 * Holds a drawable resource id together with an integer level; both are public fields set by the
 * constructor.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import android.support.annotation.DrawableRes;

public class IconResource {

    @DrawableRes public int iconRes;
    public int iconLevel;

    public IconResource(@DrawableRes int iconRes, int iconLevel) {
        this.iconRes = iconRes;
        this.iconLevel = iconLevel;
    }
}
