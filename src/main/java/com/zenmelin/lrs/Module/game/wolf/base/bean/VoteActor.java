/*
 * Parcelable record of one vote participant: seat number, nickName text, and selected and alive
 * flags. The public constructor leaves selected false, and only the Parcel path restores it.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteActor implements Parcelable {

    public int number;
    public String nickName;
    public boolean selected;
    public boolean alive;

    public VoteActor(int number, String nickName, boolean alive) {
        this.number = number;
        this.nickName = nickName;
        this.alive = alive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order number, nickName, selected, alive must match the read order in the
        // Parcel constructor; the booleans travel as the bytes 1 or 0.
        dest.writeInt(this.number);
        dest.writeString(this.nickName);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alive ? (byte) 1 : (byte) 0);
    }

    protected VoteActor(Parcel in) {
        this.number = in.readInt();
        this.nickName = in.readString();
        this.selected = in.readByte() != 0;
        this.alive = in.readByte() != 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, which also reads the selected
     * flag.
     */
    public static final Parcelable.Creator<VoteActor> CREATOR = new Parcelable.Creator<VoteActor>() {
        @Override
        public VoteActor createFromParcel(Parcel source) {
            return new VoteActor(source);
        }

        @Override
        public VoteActor[] newArray(int size) {
            return new VoteActor[size];
        }
    };
}
