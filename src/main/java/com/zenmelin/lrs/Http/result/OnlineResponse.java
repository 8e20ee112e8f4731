/*
 * Gson target for an online configuration response with service URLs, a version string, a closeT
 * value and an auditCh string, plus nested types for channel audit entries and version info. @Keep
 * stops shrinking tools from removing or renaming these classes and members.
 */
package com.zenmelin.lrs.Http.result;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OnlineResponse {
    @SerializedName("customerUrl")
    public String customerUrl;
    @SerializedName("noticeUrl")
    public String noticeUrl;
    @SerializedName("version")
    public String version;
    @SerializedName("maintainUrl")
    public String maintainUrl;
    @SerializedName("closeT")
    public long closeT;

    @SerializedName("auditCh")
    public String auditCh;

    @Keep
    public static class ChannelAudit {
        @SerializedName("ch")
        public String ch;
        @SerializedName("ver")
        public String ver;
        /**
         * No-argument constructor that Gson can call when it creates instances.
         */
        public ChannelAudit() {}
        public ChannelAudit(String ch, String ver) {
            this.ch = ch;
            this.ver = ver;
        }
        /**
         * Equal only when both ch and ver match, with null matching only null; the exact-class
         * check means a subclass instance never equals a ChannelAudit.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChannelAudit that = (ChannelAudit)o;

            if (ch != null ? !ch.equals(that.ch) : that.ch != null) return false;
            return ver != null ? ver.equals(that.ver) : that.ver == null;

        }

        @Override
        public int hashCode() {
            // Matches equals: a null part hashes as 0, so ch and ver both null give 31*0+0 = 0.
            int result = ch != null ? ch.hashCode() : 0;
            result = 31 * result + (ver != null ? ver.hashCode() : 0);
            return result;
        }
    }

    @Keep
    public static class Version {
        @SerializedName("currVer")
        public String currVer;
        @SerializedName("forceVer")
        public String forceVer;
        @SerializedName("verInfoUrl")
        public String verInfoUrl;
    }
}
