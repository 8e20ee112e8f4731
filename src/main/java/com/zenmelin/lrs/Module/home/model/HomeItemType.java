/*
 * Lists the home tile kinds that HomeMenuController's click handling switches on.
 */
package com.zenmelin.lrs.Module.home.model;

public enum HomeItemType {
    THREE, NINE, TWELFTH, STANDARD,
    CREATE, SEARCH, GUIDE, FRIEND
}
