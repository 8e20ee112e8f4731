/*
 * Pairs an int code with a protocol SResponse; both are public fields set at construction.
 */
package com.zenmelin.lrs.event;

import com.zenmelin.wolf.common.protocol.Resp;

public class ResponseHolder {
    public int code;
    public Resp.SResponse response;
    public ResponseHolder(int code, Resp.SResponse response) {
        this.code = code;
        this.response = response;
    }
}
