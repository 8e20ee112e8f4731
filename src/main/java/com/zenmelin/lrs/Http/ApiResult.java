/*
 * Gson-mapped response envelope with msg, code and a typed data payload; success is code 0 only.
 */
package com.zenmelin.lrs.Http;

import com.google.gson.annotations.SerializedName;

public class ApiResult<T> {
  @SerializedName("msg")
  public String message;
  
  @SerializedName("code")
  public int code;

  @SerializedName("data")
  public T data;

  public boolean isSuccess() {
    return code == 0;
  }
}
