/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.zenmelin.lrs.event.error;

public class BaseException extends Exception {
}
