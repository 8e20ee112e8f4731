/*
 * Empty class that declares no fields or methods, so it carries no data.
 */
package com.zenmelin.lrs.event;

public class SessionData {
}
