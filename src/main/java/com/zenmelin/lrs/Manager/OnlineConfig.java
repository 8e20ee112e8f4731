/*
 * Keeps server-controlled parameters in the private SharedPreferences file "online_config" behind
 * a lazily created singleton. syncConfig drives the flow. requestServerConfig downloads the JSON
 * over OkHttp, and fetchConfig reads it into a string and checks that it parses. fetchConfig then
 * wipes the preference file and writes one entry per declared field of OnlineResponse through
 * setValue and writeValue. The readers (getLong, getString, getAuditChannels, getVersion) read
 * that same file, so they see their defaults until a sync has stored values, and the static debug
 * flag turns on logging in every step.
 */
package com.zenmelin.lrs.Manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.SignatureInterceptor;
import com.zenmelin.lrs.Http.result.OnlineResponse;
import com.zenmelin.lrs.event.error.ValidationException;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能描述：在线配置 | 请求服务器上的json文件，通过文件内容管控在线参数
 */
public class OnlineConfig {

    /** 日志tag */
    private static final String LOG_TAG = "OnlineConfigAgent";

    /**
     * Static, so setDebug on the singleton switches logging for every step of the sync chain.
     */
    static boolean debug = false;

    /** http请求 */
    private OkHttpClient httpClient;

    private final SharedPreferences prefs;

    /**
     * 单例持有者
     */
    private static class Holder {
        /**
         * Built the first time Holder is used, which the JVM does once and thread-safely when
         * getInstance first runs, so AppController must already hold an application context by
         * then.
         */
        private static OnlineConfig instance = new OnlineConfig();
    }

    private OnlineConfig() {
        Context context = AppController.getAppContext();
        // 参数名称和参数值通过 Preference 进行参数存储
        prefs = context.getSharedPreferences("online_config", Context.MODE_PRIVATE);
    }

    public static OnlineConfig getInstance(){
        return Holder.instance;
    }

    /**
     * 是否调试模式
     * @param debug 调试模式
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 根据参数名读取保存在缓存中的值
     * @param value 缓存的默认值
     */
    public long getLong(String key, long value) {
        // Returns the fallback when the key is absent, which includes the moment right after a
        // sync has cleared the file.
        return prefs.getLong(key, value);
    }

    public String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    List<OnlineResponse.ChannelAudit> getAuditChannels() {
        List<OnlineResponse.ChannelAudit> auditChannels;
        // The "[]" fallback makes a missing key parse to an empty list instead of failing.
        String configs = prefs.getString("auditCh", "[]");
        auditChannels = HSON.parseByType(configs, new TypeToken<List<OnlineResponse.ChannelAudit>>() {

        });
        // Covers the parser returning null for text it cannot read, so callers get a list and
        // never null.
        if (auditChannels == null) {
            auditChannels = Collections.emptyList();
        }
        return auditChannels;
    }

    /**
     * 获取记录的版本信息
     */
    @Nullable
    public OnlineResponse.Version getVersion() {
        // The "{}" fallback gives the parser an empty object when nothing was stored; the parse
        // result can still be null, hence the annotation.
        String json = prefs.getString("version", "{}");
        return HSON.parse(json, OnlineResponse.Version.class);
    }

    /**
     * 添加各项配置
     * @param name 字段名称
     * @param value 字段对应的值
     * @param in_thread true 异步提交(apply) | false 同步提交(commit)
     */
    public void writeValue(String name, Object value, boolean in_thread) {
        SharedPreferences.Editor editor = prefs.edit();
        // "closeT" goes through putLong before any type check, so its value must be a boxed Long
        // for the unboxing cast to succeed.
        if ("closeT".equals(name)) {
            // closeT 为long型，特殊处理
            editor.putLong(name, (long) value);
        } else {
            if (value instanceof Boolean) {
                editor.putBoolean(name, (boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(name, (int) value);
            } else if (value instanceof Long) {
                editor.putLong(name, (long) value);
            } else if (value instanceof String) {
                editor.putString(name, (String) value);
            } else if (value != null) {
                editor.putString(name, value.toString());
            } else {
                // A null value removes the key; the save step passes null for a String field
                // missing from the JSON, so that key then reads as its default.
                editor.remove(name);
            }
        }

        if (in_thread) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 设置单个参数字段值
     * @param name 字段名称
     * @param value 字段对应的值
     */
    public void setValue(String name, Object value) {
        if (debug) {
            Log.d(LOG_TAG, "accept: field : name = " + name + "    value = " + value);
        }
        // Always commits synchronously, so during a sync each field is written to disk one at a
        // time on the thread running the chain.
        writeValue(name, value, false);
    }

    /**
     * 请求服务器
     * @return 可观察对象，发射服务器返回的ResponseBody
     */
    private Flowable<ResponseBody> requestServerConfig() {
        // The client is built on the first request and reused afterwards, and the
        // SignatureInterceptor runs on every call it makes.
        if (httpClient == null) {
            // 创建一个okHttpClient客户端
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new SignatureInterceptor())
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }

        // Nothing happens until subscription; execute blocks, so the download runs on whatever
        // thread the subscriber picks.
        return Flowable.create(new FlowableOnSubscribe<ResponseBody>() {
            @Override
            public void subscribe(FlowableEmitter<ResponseBody> e) throws ValidationException {
                try {
                    // 配置信息服务器地址
                    final String serverAddress = ServerUrlConfig.resolve("https://config.example/android/server.json");

                    if (debug ) {
                        Log.d(LOG_TAG, "配置文件地址: " + serverAddress);
                    }

                    // 发送请求
                    Request request = new Request.Builder().get().url(serverAddress).build();

                    // 发射服务器返回的ResponseBody
                    e.onNext(httpClient.newCall(request).execute().body());
                    // Exactly one item is emitted, and it is emitted whatever the HTTP status, so
                    // an error page still reaches the JSON check in fetchConfig.
                    e.onComplete();
                } catch (IOException exception) {
                    exception.printStackTrace();
                    throw new ValidationException("server error 0x101");
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 获取服务器上的在线配置
     * @return 可观察对象，发射配置文件内容
     */
    private Flowable<String> fetchConfig() {
        return requestServerConfig()
                .flatMap(new Function<ResponseBody, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(ResponseBody response) {
                        try {
                            // string() reads the whole body; the finally block closes the body
                            // whether reading succeeds or fails.
                            String result = response.string();
                            if (debug ) {
                                Log.d(LOG_TAG, "配置文件内容: " + result);
                            }
                            return Flowable.just(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Returned as an error item rather than thrown, so the stream ends
                            // with onError and neither doOnNext step runs.
                            return Flowable.error(new ValidationException("server error 0x102"));
                        } finally {
                            response.close();
                        }
                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    @SuppressLint("ApplySharedPref")
                    public void accept(String config) throws ValidationException {
                        // Empty text skips the clear, so the old values survive; the text still
                        // flows on and the save step skips it too.
                        if (prefs != null && !TextUtils.isEmpty(config)) {
                            try {
                                // Parsed only as a check: a JSONException ends the stream before
                                // anything is cleared.
                                new JSONObject(config);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                throw new ValidationException("server error 0x103");
                            }
                            // 清空旧的配置
                            if (debug ) {
                                Logger.debugWithTag("OnlineConfigAgent", "clear old online config value");
                            }
                            // Wipes the whole file, including keys not declared on OnlineResponse.
                            // This runs before the save step, and only once the json is known to
                            // parse, so malformed text leaves the old values in place.
                            prefs.edit().clear().commit();
                        } else {
                            if (debug ) {
                                Logger.debugWithTag("OnlineConfigAgent", "the clear action is not execute because the result is not success");
                            }
                        }
                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String config) throws ValidationException {
                        try {
                            // The same empty check as the clear step, so the two steps either both
                            // act or both skip.
                            if (prefs != null && !TextUtils.isEmpty(config)) {
                                if (debug ) {
                                    Logger.debugWithTag("OnlineConfigAgent", "save new online config value");
                                }
                                JSONObject jsonObject = new JSONObject(config);
                                // 利用反射拿到Bean里面的Field
                                Field[] fields = OnlineResponse.class.getDeclaredFields();
                                for (Field field : fields) {
                                    String name = field.getName();
                                    // Matches on the field's simple type name. Fields of any other
                                    // type, such as lists or objects, match no case and are not
                                    // written, so after the clear they read as defaults.
                                    switch (field.getType().getSimpleName()) {
                                        case "String":
                                            setValue(name, jsonObject.optString(name, null));
                                            break;
                                        case "int":
                                            // Missing numbers and booleans are stored as 0 or
                                            // false instead of being removed, so readers cannot
                                            // tell them apart from a real zero or false.
                                            setValue(name, jsonObject.optInt(name, 0));
                                            break;
                                        case "boolean":
                                            setValue(name, jsonObject.optBoolean(name, false));
                                            break;
                                        case "long":
                                            setValue(name, jsonObject.optLong(name, 0));
                                            break;
                                        case "double":
                                            setValue(name, jsonObject.optDouble(name, 0));
                                            break;
                                    }
                                }
                            } else {
                                if (debug ) {
                                    Logger.debugWithTag("OnlineConfigAgent", "the save new action is not execute because the result is not success");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new ValidationException("server error 0x103");
                        }
                    }
                });
    }

    /**
     * 同步中心系统配置
     * @return 可观察对象，同步完成后发射true
     */
    public Flowable<Boolean> syncConfig() {
        // Maps each fetched text to true, so true means the chain finished without error, even
        // when the text was empty and nothing was saved; errors from any step reach the subscriber
        // unchanged.
        return fetchConfig()
                .flatMap(new Function<String, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(String s) {
                        return Flowable.just(true);
                    }
                });
    }

}
