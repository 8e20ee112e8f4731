/*
 * Callback for a login attempt: success with the response, failure, and finish.
 */
package com.zenmelin.lrs.Http.rx;

import com.zenmelin.wolf.common.protocol.Auth;

public interface LoginCallback {
    void onLoginSuccess(Auth.SValidateLogin response);

    void onLoginFailed();

    void onLoginFinished();
}
