/*
 * Carries update-check data parsed by Gson and passes it between Android components as a
 * Parcelable.
 */
package com.zenmelin.lrs.Http.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse {
    public static class Update implements Parcelable {

        @SerializedName("update")
        public boolean needUpdate;
        @SerializedName("forceUpdate")
        public boolean forceUpdate;
        @SerializedName("versionNo")
        public String versionNo;
        @SerializedName("description")
        public String description;
        @SerializedName("url")
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order, with each boolean stored as one byte (1 or 0).
            // The Parcel constructor must read them in exactly this order, or every later value
            // shifts.
            dest.writeByte(this.needUpdate ? (byte) 1 : (byte) 0);
            dest.writeByte(this.forceUpdate ? (byte) 1 : (byte) 0);
            dest.writeString(this.versionNo);
            dest.writeString(this.description);
            dest.writeString(this.url);
        }

        public Update() {
        }

        protected Update(Parcel in) {
            // Any nonzero byte reads as true, matching the 1 or 0 written above.
            this.needUpdate = in.readByte() != 0;
            this.forceUpdate = in.readByte() != 0;
            this.versionNo = in.readString();
            this.description = in.readString();
            this.url = in.readString();
        }

        /**
         * Android looks up this static CREATOR field to rebuild Update objects and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>() {
            @Override
            public Update createFromParcel(Parcel source) {
                return new Update(source);
            }

            @Override
            public Update[] newArray(int size) {
                return new Update[size];
            }
        };
    }
}
