package cn.renrimex.fisheye.logging;

import java.io.File;

/**
 * Checks a storage directory before native code writes a record or snapshot file into it.
 */
public class PathUtils {

    /**
     * True for an absolute path naming an existing, writable directory. StorageUtils' failure
     * strings such as "sdcard unable!..." are relative and give false, even if a folder of that
     * name was made under the working directory.
     */
    public static boolean isValidPath(String path) {
        File dir = new File(path);
        return dir.isAbsolute() && dir.isDirectory() && dir.canWrite();
    }
}
