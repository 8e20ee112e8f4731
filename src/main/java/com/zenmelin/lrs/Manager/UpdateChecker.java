/*
 * Checks for an app update when the stored online config reports a newer version, and publishes
 * the result through EventBus. checkUpdate reads OnlineConfig's version entry and downloads the
 * update description. It sets needUpdate and forceUpdate from the config entry, runs checkVersion
 * to store the forced flag, stores the version number, and then posts a sticky UpdateState on the
 * main thread. The stored values all go through ProfileStorageUtil, and the AtomicBoolean keeps a
 * second request from starting while one is in flight.
 */
package com.zenmelin.lrs.Manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.result.OnlineResponse;
import com.zenmelin.lrs.Http.result.UpdateResponse;
import com.zenmelin.lrs.event.ChatData;
import com.zenmelin.lrs.event.UpdateState;
import com.zenmelin.lrs.event.error.StateException;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.util.HSON;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：强制更新
 */

public class UpdateChecker {

    /**
     * True while a request is in flight; compareAndSet takes it, and every path that ends a check
     * resets it.
     */
    private AtomicBoolean checking = new AtomicBoolean();
    /** 记录上一次检测更新的时间 */
    private long lastCheckTime;

    /**
     * 保存版本号 | 持久化到文件
     * @param version
     */
    public void saveVersion(String version) {
        // Stored as the ignore version, which checkVersion compares against.
        ProfileStorageUtil.setIgnoreVersion(version);
    }

    public String getVersion() {
        return ProfileStorageUtil.getIgnoreVersion();
    }

    /**
     * 获取保存的最新版本
     */
    public String getUrl() {
        // Returns what saveUrl stored; checkUpdate fills it with the update's version number.
        return ProfileStorageUtil.getLatestVersion();
    }

    /**
     * 保存最新版本
     * @param url
     */
    public void saveUrl(String url) {
        ProfileStorageUtil.setLatestVersion(url);
    }

    /**
     * 是否强制更新
     * @return boolean类型
     */
    public boolean isForced() {
        return ProfileStorageUtil.hasNewVersion();
    }

    /**
     * 强制更新标志 | 持久化到文件
     * @param forcedUpdate boolean类型
     */
    public void setForced(boolean forcedUpdate) {
        ProfileStorageUtil.setHasNewVersion(forcedUpdate);
    }

    /**
     * 比较版本号，决定强制更新标志
     * @param localVersion 待比较的版本号
     */
    public void checkVersion(@NonNull String localVersion, boolean forcedUpgrade) {
        // Without the server's force flag, the stored flag is simply cleared.
        if (!forcedUpgrade) { // 不强制更新
            setForced(false);
        } else {
            // 基准版本号
            final String VERSION_COMPATIBLE = "0.9.1";
            // The codes stand for the compatibility base, the candidate version and the stored
            // ignore version; all comparisons below use these numeric codes.
            long verCode0 = AppUtils.parseDigitsToLong(VERSION_COMPATIBLE);
            long verCode1 = AppUtils.parseDigitsToLong(localVersion);
            long verCode2 = AppUtils.parseDigitsToLong(getVersion());
            // Candidate above the ignore version: it is forced only when it is also above the
            // "0.9.1" base once both codes have the same digit width.
            if (verCode1 > verCode2) {
                boolean mustUpdate;
                // 先对齐位数再比较
                int digitsMax = AppUtils.digitWidth(VERSION_COMPATIBLE);
                int digits = AppUtils.digitWidth(localVersion);
                // shiftDecimal widens the shorter code by the width difference, so a base of 3
                // digits against a 4-digit candidate is shifted by 1 before the comparison.
                if (digitsMax > digits) {
                    int shift = digitsMax - digits;
                    verCode1 = AppUtils.shiftDecimal(shift, verCode1);
                } else if (digits > digitsMax) {
                    int shift = digits - digitsMax;
                    verCode0 = AppUtils.shiftDecimal(shift, verCode0);
                }
                mustUpdate = verCode0 < verCode1;
                if (mustUpdate) {
                    setForced(true);
                } else {
                    setForced(false);
                }
            } else if (verCode1 < verCode2) {
                // 先对齐位数再比较
                int digitsMax = AppUtils.digitWidth(getVersion());
                // Candidate below the ignore version by raw code: both codes are aligned to the
                // same width, and the update is forced only if the aligned ignore code ends up
                // below the candidate.
                int digits = AppUtils.digitWidth(localVersion);
                if (digitsMax > digits) {
                    int shift = digitsMax - digits;
                    verCode1 = AppUtils.shiftDecimal(shift, verCode1);
                } else if (digits > digitsMax) {
                    int shift = digits - digitsMax;
                    verCode2 = AppUtils.shiftDecimal(shift, verCode2);
                }
                if (verCode2 < verCode1) {
                    setForced(true);
                } else {
                    setForced(false);
                }
            } else { // 版本一致
                // Equal codes never force an update.
                setForced(false);
            }
        }
    }

    /**
     * Holder模式 | 单例
     */
    private static class Holder {
        static UpdateChecker instance = new UpdateChecker();
    }

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        return Holder.instance;
    }

    /**
     * 检测更新
     */
    public void checkUpdate() {
        // 记录检测更新时间点
        lastCheckTime = System.currentTimeMillis();

        // Only one caller at a time passes this guard; lastCheckTime above is updated even for
        // calls that are turned away.
        if (checking.compareAndSet(false, true)) {
            OnlineResponse.Version version = OnlineConfig.getInstance().getVersion();
            // A request is made only when a version entry with a non-empty verInfoUrl exists and
            // its currVer is newer than the installed app; otherwise a no-update state is posted
            // without any network access.
            if (version != null && !TextUtils.isEmpty(version.verInfoUrl) && AppUtils.isVersionNewer(version.currVer)) {
                ApiClient.getService().update(AppUtils.getUpdateUrl())
                        .flatMap(new Function<ResponseBody, Flowable<UpdateResponse.Update>>() {
                            @Override
                            public Flowable<UpdateResponse.Update> apply(ResponseBody response) throws StateException {
                                // A null body becomes an error item. Other exceptions while
                                // reading or parsing are rethrown as StateException, which RxJava
                                // delivers as onError, and the finally block closes the body on
                                // all paths.
                                if (response == null) {
                                    return Flowable.error(new StateException("server error 0x205"));
                                }
                                try {
                                    final String result = response.string();
                                    if (result != null) {
                                        UpdateResponse.Update update = HSON.parse(result, UpdateResponse.Update.class);
                                        return Flowable.just(update);
                                    } else {
                                        // 未获取到内容
                                        return Flowable.error(new StateException("server error 0x205"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new StateException("server error 0x204");
                                } finally {
                                    if (response != null) {
                                        response.close();
                                    }
                                }
                            }
                        })
                        .map(new Function<UpdateResponse.Update, UpdateResponse.Update>() {
                            @Override
                            public UpdateResponse.Update apply(UpdateResponse.Update update) {
                                // needUpdate and forceUpdate are overwritten from the config entry
                                // captured above, whatever the downloaded text held.
                                boolean newer = AppUtils.isVersionNewer(version.currVer);
                                update.needUpdate = newer;
                                update.forceUpdate = AppUtils.isVersionInRange(version.currVer, version.forceVer);
                                return update;
                            }
                        })
                        .doOnNext(new Consumer<UpdateResponse.Update>() {
                            @Override
                            public void accept(UpdateResponse.Update update) {
                                // 更新版本 --- 检测更新是否强制更新
                                if (update != null) {
                                    // checkVersion runs before saveUrl and before the event is
                                    // posted, so the forced flag is already stored when
                                    // subscribers react.
                                    checkVersion(update.versionNo, update.forceUpdate);
                                    saveUrl(update.versionNo);
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<UpdateResponse.Update>() {
                            // Runs on the main thread. The sticky post lets subscribers that
                            // register later still get the last state, and the flag is released
                            // only after posting.
                            @Override
                            public void accept(UpdateResponse.Update update) {
                                // 发送更新状态事件
                                EventBus.getDefault().postSticky(new UpdateState(update));
                                EventBus.getDefault().post(new ChatData());
                                checking.set(false);
                            }
                        }, new Consumer<Throwable>() {
                            // Any error posts an empty UpdateState and releases the flag, so the
                            // next call can request again.
                            @Override
                            public void accept(Throwable throwable) {
                                EventBus.getDefault().postSticky(new UpdateState());
                                checking.set(false);
                            }
                        });
            } else {
                // No request was made, so the flag is released at once and a state with needUpdate
                // false is posted.
                checking.set(false);
                UpdateResponse.Update update = new UpdateResponse.Update();
                update.needUpdate = false;
                EventBus.getDefault().postSticky(new UpdateState(update));
            }
        } else {
            // Reached when another check holds the flag; this path clears the flag and posts the
            // same no-update state.
            checking.set(false);
            UpdateResponse.Update update = new UpdateResponse.Update();
            update.needUpdate = false;
            EventBus.getDefault().postSticky(new UpdateState(update));
        }
    }

}
