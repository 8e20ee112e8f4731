/*
 * Request body pairing a phone number with a validation code, serialized under the keys phone and
 * validateCode.
 */
package com.zenmelin.lrs.Http.request;

import com.google.gson.annotations.SerializedName;

public class ValidateCodeRequest extends BaseRequest {
    @SerializedName("phone")
    public String phone;
    @SerializedName("validateCode")
    public String validateCode;

    public ValidateCodeRequest(String phone, String validateCode) {
        this.phone = phone;
        this.validateCode = validateCode;
    }
}
