/*
 * Carries a seat number and a nickname as an Android Parcelable, so the pair can be put into
 * bundles and intents.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OutPlayer implements Parcelable {

    // --> 序号
    public int number;

    // --> 昵称
    public String nickName;

    public OutPlayer(int number, String nickName) {
        this.number = number;
        this.nickName = nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written before the string, and the Parcel constructor must read them in the
        // same order or the fields come back wrong.
        dest.writeInt(this.number);
        dest.writeString(this.nickName);
    }

    protected OutPlayer(Parcel in) {
        this.number = in.readInt();
        this.nickName = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild instances; it delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<OutPlayer> CREATOR = new Parcelable.Creator<OutPlayer>() {
        @Override
        public OutPlayer createFromParcel(Parcel source) {
            return new OutPlayer(source);
        }

        @Override
        public OutPlayer[] newArray(int size) {
            return new OutPlayer[size];
        }
    };
}
