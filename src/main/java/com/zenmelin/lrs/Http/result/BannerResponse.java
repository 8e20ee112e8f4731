/*
 * Gson target for a banner list: the wrapper holds the banners array, and each entry carries a
 * type string, an image URL and a link URL.
 */
package com.zenmelin.lrs.Http.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerResponse {

    public static class BannerListResponse {
        @SerializedName("banners")
        public List<Banner2> banners;
    }

    public static class Banner2 {
        @SerializedName("type")
        public String bannerType;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("linkUrl")
        public String linkUrl;
    }
}
