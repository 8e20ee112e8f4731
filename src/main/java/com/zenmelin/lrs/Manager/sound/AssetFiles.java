/*
 * Copies a bundled asset into the app's private files directory and resolves paths under that
 * directory. getFilePath builds a destination from the internal files directory, or from external
 * app storage when the internal one is unavailable. copyAssetToFile uses that path and prepares
 * the parent folder through ensureParentDir, getParentPath and makeDirs. It then streams the asset
 * bytes across and closes both streams with closeQuietly.
 */
package com.zenmelin.lrs.Manager.sound;

import android.content.Context;
import android.text.TextUtils;

import com.zenmelin.wolf.common.util.StorageUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 音频文件拷贝工具类
 */
public class AssetFiles {

    /**
     * Returns null when neither directory is available or the lookup throws. An empty relativePath
     * yields the directory path with a trailing separator, which is how callers get an extraction
     * root.
     */
    public static String getFilePath(Context context, String relativePath) {
        String outputDirectory = null;
        try {
            File file = context.getApplicationContext().getFilesDir();
            if (file == null && StorageUtil.isExternalStorageAvailable()) {
                file = context.getApplicationContext().getExternalFilesDir(null);
            }
            if (file != null) {
                outputDirectory = file.getAbsolutePath() + File.separator + relativePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputDirectory;
    }

    /**
     * Returns true after a finished copy or when no copy was attempted. Returns false when the
     * parent folder can't be made, the asset can't be opened or the copy fails. With
     * isDeleteExists true, an existing file is deleted first so that it gets recopied.
     */
    public static boolean copyAssetToFile(Context context, String sourceName, boolean isDeleteExists) {
        String destinationPath = getFilePath(context, sourceName);
        if (destinationPath != null) {
            File destinationFile = new File(destinationPath);
            if (destinationFile.exists() && isDeleteExists) {
                destinationFile.delete();
            }
            if (!destinationFile.exists()) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    if (!ensureParentDir(destinationPath)) {
                        return false;
                    }
                    destinationFile.createNewFile();
                    inputStream = context.getApplicationContext().getAssets().open(sourceName);
                    if (inputStream == null) {
                        return false;
                    }
                    outputStream = new FileOutputStream(destinationFile);
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy removes the partial file, so the next call finds no file and
                    // tries again.
                    destinationFile.delete();
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                }
                return false;
            }
        }
        // Reached when no copy was attempted: either the file already existed and was kept, or no
        // destination path was resolved.
        return true;
    }

    public static void closeQuietly(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fails only on a path with no usable parent part; the result of makeDirs is not checked.
     */
    public static boolean ensureParentDir(String filePath) {
        String parent = getParentPath(filePath);
        if (TextUtils.isEmpty(parent)) return false;
        makeDirs(parent);
        return true;
    }

    /**
     * Cuts at the last separator: "/a/b.mp3" gives "/a", "b.mp3" gives null, and "/b.mp3" gives an
     * empty string.
     */
    public static String getParentPath(String itemPath) {
        String result = null;
        if (!TextUtils.isEmpty(itemPath)) {
            int index = itemPath.lastIndexOf(File.separatorChar);
            if (index != -1) {
                result = itemPath.substring(0, index);
            }
        }
        return result;
    }

    public static boolean makeDirs(String directoryPath) {
        File dir = new File(directoryPath);
        // An existing directory counts as success, so repeated calls are harmless.
        return dir.exists() || dir.mkdirs();
    }

}
