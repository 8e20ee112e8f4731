/*
 * Carries another user's avatar, nickname and id from one screen to the next as a Parcelable.
 * writeToParcel writes the three strings, and the parcel constructor reads them back in the same
 * order. CREATOR rebuilds each instance through that constructor.
 */
package com.zenmelin.lrs.Module.home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The other user of a one-to-one chat or profile screen, handed on as an intent extra.
 */
public class ChatOne implements Parcelable {

    public String avatar;
    public String nickname;
    public String id;

    public ChatOne(String avatar, String nickname, String id) {
        this.avatar = avatar;
        this.nickname = nickname;
        this.id = id;
    }

    /**
     * Works the same as the public constructor; no field is checked, so null values pass through
     * unchanged.
     */
    public static ChatOne create(String avatar, String nickname, String id) {
        return new ChatOne(avatar, nickname, id);
    }

    /**
     * The read order must match the write order in writeToParcel (avatar, nickname, id). Swapping
     * any two would put each value into the wrong field without raising an error.
     */
    protected ChatOne(Parcel in) {
        avatar = in.readString();
        nickname = in.readString();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatOne> CREATOR = new Creator<ChatOne>() {
        @Override
        public ChatOne createFromParcel(Parcel in) {
            return new ChatOne(in);
        }

        @Override
        public ChatOne[] newArray(int size) {
            return new ChatOne[size];
        }
    };
}
