/*
 * Checks a storage directory before native code writes a record or snapshot file into it.
 */
package cn.renrimex.fisheye.logging;

import java.io.File;

public class PathUtils {

    /**
     * True for an absolute path naming an existing, writable directory. Null, empty text and
     * StorageUtils' failure strings such as "sdcard unable!..." are relative and give false, even
     * if a folder of that name was made under the working directory.
     */
    public static boolean isValidPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        return dir.isAbsolute() && dir.isDirectory() && dir.canWrite();
    }
}
