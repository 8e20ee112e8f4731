package com.zenmelin.lrs.Module.basic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenmelin.wolf.common.protocol.Auth;

/**
 * 用户游戏记录: wins and losses in standard (标准场) and entry (娱乐场) games. Parsed by Gson from
 * "userStat", or copied from the socket login's record by fromRecord.
 */
public class UserRecord implements Parcelable {

    @SerializedName("standardWin")
    public int standardWin;

    @SerializedName("standardLost")
    public int standardLost;

    @SerializedName("enterWin")
    public int enterWin;

    @SerializedName("enterLost")
    public int enterLost;

    /**
     * Used by Gson and fromRecord. Missing JSON keys leave the counters at 0.
     */
    public UserRecord() {
    }

    /**
     * Copies the record of the socket login (Auth.SValidateLogin.getUserRecord()); unset fields
     * read as 0.
     */
    public static UserRecord fromRecord(Auth.UserRecord record) {
        // A null record gives all four counters 0.
        UserRecord userRecord = new UserRecord();
        if (record != null) {
            userRecord.standardWin = record.getStandardWin();
            userRecord.standardLost = record.getStandardLost();
            userRecord.enterWin = record.getEnterWin();
            userRecord.enterLost = record.getEnterLost();
        }
        return userRecord;
    }

    /**
     * All games played, won or lost, in both kinds of game.
     */
    public int getTotalCount() {
        // For example, 10 + 5 + 3 + 2 gives 20.
        return standardWin + standardLost + enterWin + enterLost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in UserRecord(Parcel). Changing it swaps counters after
        // unparcelling.
        dest.writeInt(this.standardWin);
        dest.writeInt(this.standardLost);
        dest.writeInt(this.enterWin);
        dest.writeInt(this.enterLost);
    }

    protected UserRecord(Parcel in) {
        this.standardWin = in.readInt();
        this.standardLost = in.readInt();
        this.enterWin = in.readInt();
        this.enterLost = in.readInt();
    }

    public static final Parcelable.Creator<UserRecord> CREATOR = new Parcelable.Creator<UserRecord>() {
        @Override
        public UserRecord createFromParcel(Parcel source) {
            return new UserRecord(source);
        }

        @Override
        public UserRecord[] newArray(int size) {
            return new UserRecord[size];
        }
    };
}
