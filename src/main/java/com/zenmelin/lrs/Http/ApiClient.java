/*
 * Hands out one shared Retrofit ApiService, built lazily on first getService call. The service
 * uses Gson for bodies, RxJava2 call adapters, and an OkHttp client that signs each request
 * through SignatureInterceptor. The base URL comes from ServerUrlConfig and is read once, when the
 * singleton is created.
 */
package com.zenmelin.lrs.Http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.zenmelin.lrs.Http.service.ApiService;
import com.zenmelin.lrs.Manager.ServerUrlConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiClient {

  private static volatile ApiClient instance;

  private static String token = null;
  private ApiService apiService;

  private ApiClient() {
    // token holds the HTTP base URL. It is read only here, so the service keeps this base URL for
    // the life of the process.
    token = ServerUrlConfig.getInstance().getHttpUrl();
  }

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
    if (apiService == null) {
      apiService = new Retrofit.Builder()
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .client(buildHttpClient())
          .baseUrl(token)
          .build()
          .create(ApiService.class);
    }
    return apiService;
  }

  public static ApiService getService() {
    return getInstance().getApiService();
  }

  private OkHttpClient buildHttpClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // All three timeouts are 30 seconds. Failed connections are retried by OkHttp itself, and
    // every request passes through SignatureInterceptor first.
    builder.addInterceptor(new SignatureInterceptor())
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .connectTimeout(30L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true);
    return builder.build();
  }
}
