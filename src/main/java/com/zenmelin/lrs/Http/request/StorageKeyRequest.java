/*
 * Request body naming a storage bucket and a key, sent as the JSON fields bucket and key.
 */
package com.zenmelin.lrs.Http.request;

import com.google.gson.annotations.SerializedName;

public class StorageKeyRequest extends BaseRequest {
    @SerializedName("bucket")
    public String bucket;
    @SerializedName("key")
    public String key;

    public StorageKeyRequest(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }
}
