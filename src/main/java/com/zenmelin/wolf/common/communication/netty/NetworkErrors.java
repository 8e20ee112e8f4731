package com.zenmelin.wolf.common.communication.netty;

/**
 * Errors that end a connect or write attempt; the retry chains retry on them.
 */
public class NetworkErrors {

    /**
     * A new exception on each call, so its stack trace points at the caller.
     */
    public static Throwable writeFailed() {
        return new NettyException("网络连接异常，请检查网络配置");
    }

    public static Throwable connectFailed() {
        return new NettyException("连接服务器失败");
    }
}
