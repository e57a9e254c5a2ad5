/*
 * Makes a directory path ready for a file name to be appended: "/a/b" becomes "/a/b/", and "/a/b/"
 * stays as it is.
 */
package com.melraren.huihui.util;

import java.io.File;

public class PathUtils {

    /**
     * The path with one separator at its end.
     */
    public static String addSeparator(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
