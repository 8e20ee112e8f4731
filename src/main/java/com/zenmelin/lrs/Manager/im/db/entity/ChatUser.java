/*
 * Holds one chat user read from JSON (id, nickname, avatar). Identity rests on userId alone, so
 * two instances with the same id but a different nickname or avatar are equal and hash alike;
 * userId must be set before equals or hashCode is called.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Chat user bean
 */
public class ChatUser {
    @SerializedName(value = "id")
    @NonNull
    public String userId;

    @SerializedName(value = "nickname")
    public String nickname;

    @SerializedName(value = "avatar")
    public String avatar;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatUser other = (ChatUser) o;
        return this.userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }
}
