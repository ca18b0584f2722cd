/*
 * Deletes a file by path. A null path or a failed delete gives false.
 */
package com.selravel.office.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
