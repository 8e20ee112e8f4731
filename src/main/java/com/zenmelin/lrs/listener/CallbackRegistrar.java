/*
 * Interface for objects that accept a RoomCallback through setCallback.
 */
package com.zenmelin.lrs.listener;

public interface CallbackRegistrar {
    void setCallback(RoomCallback roomCallback);
}
