/*
 * Defines user detail responses that Gson fills and that pass between Android components as
 * Parcelables. UserDetail extends User with a relation value and appends it after the parent's
 * parceled fields. DetailResponse nests a UserDetail and a UserRecord as child Parcelables. In
 * each class the write order and the read order must match.
 */
package com.zenmelin.lrs.Http.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;

public class UserResponse {

    public static class UserDetail extends User {

        // 用户与登录用户的关系 0 未关注，1 已关注，2 互相关注
        @SerializedName("relation")
        public int relation;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parent's fields are written first, so the Parcel constructor calls super(in)
            // before reading relation. Any field added later must keep this same order on both
            // sides.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.relation);
        }

        public UserDetail() {
        }

        protected UserDetail(Parcel in) {
            super(in);
            this.relation = in.readInt();
        }

        /**
         * Declared here so that a parcel holding a UserDetail is rebuilt through this class's
         * constructor, which also reads relation.
         */
        public static final Parcelable.Creator<UserDetail> CREATOR = new Parcelable.Creator<UserDetail>() {
            @Override
            public UserDetail createFromParcel(Parcel source) {
                return new UserDetail(source);
            }

            @Override
            public UserDetail[] newArray(int size) {
                return new UserDetail[size];
            }
        };
    }

    public static class DetailResponse implements Parcelable {
        @SerializedName("user")
        public UserDetail user;

        @SerializedName("userStat")
        public UserRecord userRecord;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable stores each object's class name before its contents, so a null user
            // or record is written and read back as null.
            dest.writeParcelable(this.user, flags);
            dest.writeParcelable(this.userRecord, flags);
        }

        public DetailResponse() {
        }

        protected DetailResponse(Parcel in) {
            // Each read passes the class loader of the expected type so that the stored class name
            // can be resolved.
            this.user = in.readParcelable(UserDetail.class.getClassLoader());
            this.userRecord = in.readParcelable(UserRecord.class.getClassLoader());
        }

        public static final Parcelable.Creator<DetailResponse> CREATOR = new Parcelable.Creator<DetailResponse>() {
            @Override
            public DetailResponse createFromParcel(Parcel source) {
                return new DetailResponse(source);
            }

            @Override
            public DetailResponse[] newArray(int size) {
                return new DetailResponse[size];
            }
        };
    }
}
