package com.zenmelin.wolf.common.communication.netty;

/**
 * Base of the app's socket listeners. A status from the connection means its authorization could
 * not be made, and is passed on as onAuthFailed.
 */
public abstract class BaseClientHandler implements ConnectionListener {

    public abstract void onAuthFailed(int errorCode);

    @Override
    public void onStatus(int status) {
        // Every status is treated as an authorization failure, for example 9527.
        onAuthFailed(status);
    }

    @Override
    public Handle getHandle() {
        // Holds nothing, so there is nothing to release when the connection stops or resets.
        return null;
    }
}
