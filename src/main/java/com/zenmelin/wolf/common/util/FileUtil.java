package com.zenmelin.wolf.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Writes the bitmap as JPEG at quality 100, creating the parent directories.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored; if it fails, the stream below throws
            // FileNotFoundException.
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG has no alpha channel, so transparent areas are not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * File length divided by unit, e.g. unit 1024 gives KB; 0 for a missing file.
     */
    public static double getFileSize(String path, int unit) {
        // Floating division: a unit of 0 gives Infinity, or NaN for a missing file, instead of
        // throwing.
        return new File(path).length() / (double) unit;
    }
}
