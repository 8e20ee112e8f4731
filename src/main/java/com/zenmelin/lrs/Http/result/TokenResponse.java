/*
 * Gson target holding the single token string of a token response.
 */
package com.zenmelin.lrs.Http.result;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    @SerializedName("token")
    public String token;

    public TokenResponse() {
    }
}
