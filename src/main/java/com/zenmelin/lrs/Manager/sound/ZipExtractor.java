/*
 * Extracts every entry of a zip file into a destination directory with java.util.zip.ZipFile,
 * recreating folders and copying file entries in 4 KB chunks.
 */
package com.zenmelin.lrs.Manager.sound;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

    /**
     * Returns true without extracting when either argument is null. Returns false on an I/O error,
     * or on a file entry whose canonical path falls outside the destination; that stops
     * extraction, and entries written earlier stay in place.
     */
    public static boolean unzip(String inputZipFile, String destDirectory) {
        if (inputZipFile == null || destDirectory == null)
            return true;

        try {
            ZipFile zipfile = new ZipFile(inputZipFile);
            for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                if (entry.isDirectory()) {
                    new File(destDirectory + File.separator + entry.getName())
                            .mkdirs();
                } else {
                    BufferedInputStream bis = new BufferedInputStream(
                            zipfile.getInputStream(entry));

                    File destinationFilePath = new File(destDirectory
                            + File.separator + entry.getName());
                    // The separator suffix keeps a sibling folder such as dest2 from passing as
                    // inside dest, and an entry named ../x resolves outside and is rejected.
                    if (!destinationFilePath.getCanonicalPath().startsWith(
                            new File(destDirectory).getCanonicalPath() + File.separator)) {
                        bis.close();
                        zipfile.close();
                        return false;
                    }

                    // Entries can name files inside folders that have no directory entry of their
                    // own, so parent folders are created here.
                    File destinationParent = destinationFilePath.getParentFile();
                    if ((destinationParent != null)
                            && (!destinationParent.exists())) {
                        destinationParent.mkdirs();
                    }

                    int b;
                    byte buffer[] = new byte[1024 * 4];
                    FileOutputStream fos = new FileOutputStream(
                            destinationFilePath);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    while ((b = bis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, b);
                    }
                    // Flushing and closing after each entry releases its file handles before the
                    // next entry is opened.
                    bos.flush();
                    bos.close();
                    bis.close();
                }
            }
            zipfile.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
