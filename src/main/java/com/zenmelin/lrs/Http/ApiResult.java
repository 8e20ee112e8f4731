package com.zenmelin.lrs.Http;

/**
 * Generic wrapper for the JSON fields msg, code and data.
 */
public class ApiResult<T> {
  @com.google.b.a.c_2(a = "msg")
  public String message;
  
  @com.google.b.a.c_2(a = "code")
  public int code;

  @com.google.b.a.c_2(a = "data")
  public T data;

  /**
   * Only code 0 counts as success; data may still be null.
   */
  public boolean isSuccess() {
    return code == 0;
  }
}
