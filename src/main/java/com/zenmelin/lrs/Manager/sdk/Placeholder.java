/*
 * Declares an empty class with no fields or methods.
 */
package com.zenmelin.lrs.Manager.sdk;

public class Placeholder {
}
