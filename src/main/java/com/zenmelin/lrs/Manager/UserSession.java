/*
 * Holds the signed-in user's data in memory for the app's lifetime and writes through to
 * ProfileStorageUtil. Each getter returns its cached field and reads storage only while that field
 * is null; each setter updates both memory and storage. Record, bag and relation are also kept
 * inside the User, so setting any of them re-saves the whole user.
 */
package com.zenmelin.lrs.Manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.basic.bean.UserBag;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;
import com.zenmelin.lrs.Module.basic.bean.UserRelation;

/**
 * 类功能描述：用户会话类，用于在App的生命周期内管理用户会话信息，和文件存储直接交互
 */
public class UserSession {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile UserSession instance;
    private User user; // 用户信息
    private UserBag bag; // 用户背包
    private UserRecord record; // 用户游戏记录
    private UserRelation relation; // 用户关系信息

    private String token;
    private String userId;
    private String account;

    /**
     * Creates the session on the first call; later calls return the same object until clear drops
     * it.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }

        return instance;
    }

    public User getUser() {
        // A null from storage is not cached, so storage is read again on every call until a user
        // is present.
        if (user != null) {
            return user;
        } else {
            user = ProfileStorageUtil.getUser();
            return user;
        }
    }

    public void setUser(@NonNull User user) {
        this.user = user;
        ProfileStorageUtil.setUser(user);
    }

    public String getToken() {
        if (token != null) {
            return token;
        } else {
            token = ProfileStorageUtil.getUserToken();
            return token;
        }
    }

    public String getAccount() {
        if (account != null) {
            return account;
        } else {
            account = ProfileStorageUtil.getAgoraToken();
            return account;
        }
    }

    public void setToken(String token) {
        this.token = token;
        ProfileStorageUtil.setUserToken(token);
    }

    public void setAccount(String account) {
        this.account = account;
        ProfileStorageUtil.setAgoraToken(account);
    }

    /**
     * token非空即视为已登录
     */
    public boolean isLoggedIn() {
        // Logged in means a non-empty token, whether it comes from the cache or from storage.
        return !TextUtils.isEmpty(getToken());
    }

    public String getUserId() {
        if (userId != null) {
            return userId;
        } else {
            userId = ProfileStorageUtil.getUserId();
            return userId;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        ProfileStorageUtil.setUserId(userId);
    }

    /**
     * Null is ignored. Otherwise the record is placed in the user, the user is re-saved, and the
     * record is also kept in its own field, which getRecord prefers.
     */
    public void setRecord(UserRecord record) {
        if (record != null) {
            User user = getUser();
            if (user != null) {
                user.userStat = record;
                setUser(user);
            }

            if (this.user != null) {
                this.user.userStat = record;
            }
            this.record = record;
        }
    }

    public void setBag(UserBag bag) {
        if (bag != null) {
            User user = getUser();
            if (user != null) {
                user.bagPack = bag;
                setUser(user);
            }

            if (this.user != null) {
                this.user.bagPack = bag;
            }
            this.bag = bag;
        }
    }

    public void setRelation(UserRelation relation) {
        if (relation != null) {
            User user = getUser();
            if (user != null) {
                user.userRelation = relation;
                setUser(user);
            }
            if (this.user != null) {
                this.user.userRelation = relation;
            }
            this.relation = relation;
        }
    }

    @Nullable
    public UserRecord getRecord() {
        // With no record set in this session, falls back to the userStat inside the cached or
        // stored user.
        if (record != null) {
            return record;
        } else {
            User user = getUser();
            return user != null ? user.userStat : null;
        }
    }

    @Nullable
    public UserRelation getRelation() {
        if (relation != null) {
            return relation;
        } else {
            User user = getUser();
            return user != null ? user.userRelation : null;
        }
    }

    @Nullable
    public UserBag getBag() {
        if (bag != null) {
            return bag;
        } else {
            User user = getUser();
            return user != null ? user.bagPack : null;
        }
    }

    /**
     * Drops the singleton reference and the cached token and userId without touching storage, so
     * the next getInstance builds a new session that reads the stored values again.
     */
    public void clear() {
        instance = null;
        token = null;
        userId = null;
    }
}
