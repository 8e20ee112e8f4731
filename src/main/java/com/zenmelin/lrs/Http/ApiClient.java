package com.zenmelin.lrs.Http;

import c.a.a.h;
import c.n;

import com.zenmelin.lrs.Http.service.ApiService;
import com.zenmelin.lrs.Manager.ServerUrlConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.y;

public class ApiClient {

  private static volatile ApiClient instance;

  private static String token = null;
  private ApiService apiService;

  /**
   * The constructor stores the server URL in the static token field, and getApiService later
   * passes that value to the builder.
   */
  private ApiClient() {
    token = ServerUrlConfig.getInstance().getHttpUrl();
  }

  /**
   * Double-checked locking; the volatile field keeps other threads from seeing a half-built
   * instance.
   */
  private static ApiClient getInstance() {
    if (instance == null) {
      synchronized (ApiClient.class) {
        if (instance == null) {
          instance = new ApiClient();
        }
      }
    }

    return instance;
  }

  private ApiService getApiService() {
    // Lazily built and unsynchronized, so two threads calling at once may each build a service;
    // the last assignment wins.
    if (apiService == null) {
      apiService = new n.a_2()
          .a(c.b.a.a_2.a())
          .a(h.a())
          .a(buildHttpClient())
          .a(token)
          .a()
          .a(ApiService.class);
    }
    return apiService;
  }

  public static ApiService getService() {
    return getInstance().getApiService();
  }

  private y buildHttpClient() {
    y.a_2 builder = new y.a_2();
    // The signing interceptor is added first, and three 30-second timeouts are set.
    builder.a(new SignatureInterceptor())
        .b(30L, TimeUnit.SECONDS)
        .c(30L, TimeUnit.SECONDS)
        .a(30L, TimeUnit.SECONDS)
        .a(true);
    return builder.b();
  }
}
