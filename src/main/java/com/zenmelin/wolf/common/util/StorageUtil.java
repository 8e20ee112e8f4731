package com.zenmelin.wolf.common.util;

import android.os.Environment;

public class StorageUtil {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
