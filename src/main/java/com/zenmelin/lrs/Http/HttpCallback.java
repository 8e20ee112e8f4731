/*
 * Receives an SResponse along with the protocol number it was registered under.
 */
package com.zenmelin.lrs.Http;

import com.zenmelin.wolf.common.protocol.Resp;

public interface HttpCallback {

    void onResponse(int key, Resp.SResponse response);
}
