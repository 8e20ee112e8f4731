/*
 * Holds one public text string; the no-argument constructor leaves it null.
 */
package com.zenmelin.lrs.event;

public class TextWrapper {
    public String text;
    public TextWrapper() {}
    public TextWrapper(String text) {
        this.text = text;
    }
}
