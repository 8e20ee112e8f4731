package com.zenmelin.lrs.Module.basic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息。Parsed by Gson from the "user" object of the login and users/{uid} responses, and
 * stored as JSON by ProfileStorageUtil. Only the profile fields and userStat travel in a Parcel;
 * bagPack and userRelation are session data kept by UserSession and are not parcelled.
 */
public class User implements Parcelable {

    /**
     * Gson fills fields by these keys. A missing key leaves strings and objects null and
     * primitives 0 or false.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
    public String avatar;

    // 性别 0 男，1 女 (Gender ordinal)
    @SerializedName("sex")
    public int sex;

    // 是否接收好友开房通知
    @SerializedName("receiveCreateRoom")
    public boolean receiveCreateRoom;

    @SerializedName("city")
    public String city;

    @SerializedName("distance")
    public String distance;

    // 用户游戏记录
    @SerializedName("userStat")
    public UserRecord userStat;

    // 用户背包
    @SerializedName("bagPack")
    public UserBag bagPack;

    // 用户关系信息. Not "relation": UserDetail already maps that key to the viewer's relation code.
    @SerializedName("userRelation")
    public UserRelation userRelation;

    /**
     * No-argument constructor used by Gson and ProfileStorageUtil parsing.
     */
    public User() {
    }

    public String getCity() {
        return city;
    }

    public String getDistance() {
        return distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in User(Parcel); subclasses write after it.
        dest.writeString(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.sex);
        // Written as 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.receiveCreateRoom ? (byte) 1 : (byte) 0);
        dest.writeString(this.city);
        dest.writeString(this.distance);
        // userStat may be null. writeParcelable then writes a null marker, and readParcelable
        // gives null back.
        dest.writeParcelable(this.userStat, flags);
    }

    /**
     * After unparcelling, bagPack and userRelation are always null.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.sex = in.readInt();
        this.receiveCreateRoom = in.readByte() != 0;
        this.city = in.readString();
        this.distance = in.readString();
        // UserRecord's class loader is needed to find its CREATOR.
        this.userStat = in.readParcelable(UserRecord.class.getClassLoader());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
