/*
 * Pairs a response code with a message. Success means exactly code 0, so every other code,
 * including the negative IabHelper codes, counts as a failure.
 */
package com.iap.googleinapp.util;

/**
 * 一次内购操作的结果：billing 返回码（0 为成功，负数为 IabHelper 自身的错误）和说明。
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Puts the message first and the code after it, for log lines.
     */
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
