/*
 * Extracts a zip file bundled in the app's assets to a directory on disk, entry by entry. Folders
 * are created as needed, and files already there can be kept.
 */
package com.melraren.huihui.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks a zip file from assets into outDir, replacing existing files only when overwrite is
     * set. Returns false when there is no such asset.
     */
    public static boolean unzip(Context context, String assetName, String outDir, boolean overwrite) throws IOException {
        InputStream in;
        try {
            in = context.getAssets().open(assetName);
        } catch (FileNotFoundException e) {
            // Only a missing asset gives false. Any other read or write error propagates as
            // IOException.
            return false;
        }
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(outDir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else if (overwrite || !file.exists()) {
                // A file entry can come without its own directory entry, so the parent folders are
                // made first.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                int n;
                // zip.read gives only the current entry's bytes and stops at the end of that
                // entry.
                while ((n = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
            }
        }
        // Closing the ZipInputStream also closes the asset stream under it.
        zip.close();
        return true;
    }
}
