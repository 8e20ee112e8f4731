/*
 * Lazily created single instance that holds three directory paths. Voices and images sit under the
 * app's files directory, and record sits under its cache directory, each nested in a subdirectory
 * the caller names. init must run before the getters or they return null. Each path is set only on
 * the first init that reaches it, so later calls with another subdirectory keep the earlier paths.
 * Missing directories are created, and the outcome is logged.
 */
package com.zenmelin.wolf.common.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

    private static PathUtil instance;
    private String voicesPath;
    private String imagesPath;
    private String recordPath;

    private PathUtil() {}

    public static PathUtil getInstance() {
        // The instance is created on first use, with no synchronization around the check.
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    public void init(Context context, String cacheSubDir) {
        try {
            if (voicesPath == null) {
                // With cacheSubDir "cache", this gives <filesDir>/cache/voices.
                voicesPath = context.getFilesDir() +File.separator + cacheSubDir + File.separator + "voices";

                File file = new File(voicesPath);
                if (!file.exists()) {
                    // mkdirs also creates missing parents. A failure is only logged, and the path
                    // stays set, so init will not retry it.
                    boolean isCreated = file.mkdirs();
                    Logger.debugWithTag("PathUtil", isCreated ? "声音缓存文件夹创建成功：" + voicesPath : "声音缓存文件夹创建失败");
                }
            }

            if (imagesPath == null) {
                imagesPath = context.getFilesDir() +File.separator + cacheSubDir + File.separator + "images";

                File file = new File(imagesPath);
                if (!file.exists()) {
                    boolean isCreated = file.mkdirs();
                    Logger.debugWithTag("PathUtil", isCreated ? "图片缓存文件夹创建成功：" + imagesPath : "图片缓存文件夹创建失败");
                }
            }

            if (recordPath == null) {
                // Unlike the other two, this path sits under getCacheDir, whose contents the
                // system may delete when storage runs low.
                recordPath = context.getCacheDir() + File.separator + cacheSubDir + File.separator + "record";

                File file = new File(recordPath);
                if (!file.exists()) {
                    boolean isCreated = file.mkdirs();
                    Logger.debugWithTag("PathUtil", isCreated ? "上传片段缓存文件夹创建成功：" + recordPath : "上传片段缓存文件夹创建失败");
                }
            }

        } catch (Exception e) {
            // Paths assigned before the exception stay set; later ones remain null until another
            // init.
            e.printStackTrace();
        }
    }

    public void reset(Context context) {
    }

    public String getImagesPath() {
        // Null until init has run.
        return imagesPath;
    }

    public String getRecordPath() {
        return recordPath;
    }
}
