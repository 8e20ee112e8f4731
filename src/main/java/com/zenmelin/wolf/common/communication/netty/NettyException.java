/*
 * Checked exception that writeMessage emits when a channel write fails.
 */
package com.zenmelin.wolf.common.communication.netty;

public class NettyException extends Exception {

    public NettyException() {

    }

    public NettyException(String msg) {
        super(msg);
    }
}
