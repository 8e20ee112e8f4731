/*
 * Counts a response as a success only when it is non-null and its code is 0.
 */
package com.zenmelin.lrs.Http.rx;

import com.zenmelin.wolf.common.protocol.Resp;

public class ResponseUtils {

    public static boolean isSuccess(Resp.SResponse response) {
        return null != response && response.getCode() == 0;
    }

}
