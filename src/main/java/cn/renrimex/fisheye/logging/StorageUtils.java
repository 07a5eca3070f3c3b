/*
 * Builds paths for captured photos and videos under a per-app folder on external storage, creating
 * the directories they need, and guesses a file's MIME type from its extension. getStoragePath
 * finds the storage root and getAppStorageDirectory appends the app name from AppConfig. The image
 * and video helpers then append "jpeg" or "video", and each level creates its directory when it is
 * missing. File names come from a local-time timestamp with one-second resolution.
 */
package cn.renrimex.fisheye.logging;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.renrimex.fisheye.appconfig.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    public static String createImagePath() {
        // Gives <root><app name>/jpeg/IMG_yyyyMMdd_HHmmss.jpg; two calls within the same second
        // return the same path.
        return getImageDirectory() + File.separator + "IMG_" + createTimestamp() + ".jpg";
    }

    public static String getMimeType(File file) {
        String mimeType;
        String extension = getFileExtension(file);
        if (extension == null) {
            mimeType = "file/*";
        } else {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "file/*";
            }
        }
        return mimeType;
    }
    public static String createVideoPath() {
        // Here the timestamp comes first, giving yyyyMMdd_HHmmss_VID.avi.
        return getVideoDirectory() + File.separator + createTimestamp() + "_VID.avi";
    }

    private static String getFileExtension(File file) {
        String extension = null;
        // A missing file or a directory yields null, so getMimeType only recognises files that
        // already exist. Example: "clip.MP4" gives "mp4", while "notes" and "notes." give null.
        if (file != null && file.exists() && !file.isDirectory()) {
            String fileName = file.getName();
            if (!fileName.equals("") && !fileName.endsWith(".")) {
                int i = fileName.lastIndexOf(".");
                if (i != -1) {
                    extension = fileName.substring(i + 1).toLowerCase(Locale.US);
                }
            }
        }
        return extension;
    }


    public static String getImageDirectory() {
        File d = new File(getAppStorageDirectory()+"jpeg");
        if (!d.exists()) {
            // The mkdirs result is not checked, and the path is returned whether or not the
            // directory exists.
            d.mkdirs();
        }
        return getAppStorageDirectory()+"jpeg";
    }

    public static String getVideoDirectory() {
        File d = new File(getAppStorageDirectory()+"video");
        if (!d.exists()) {
            d.mkdirs();
        }
        return getAppStorageDirectory()+"video";
    }

    public static String getAppStorageDirectory() {
        File d = new File(getStoragePath() + AppConfig.getInstance().getName() + File.separator);
        if (!d.exists()) {
            d.mkdirs();
        }
        // The returned path ends with a separator, which is why callers append folder names
        // without one.
        return getStoragePath() + AppConfig.getInstance().getName() + File.separator;
    }

    // Looks for the sdcard mount point in /proc/mounts; falls back to the external storage directory.
    public static String getStoragePath() {
        String path;
        if (!isSdCardMounted()) {
            // When external storage is not mounted, the result is this fixed text instead of a
            // path, and it carries no trailing separator.
            return "sdcard unable!";
        } else {
            Process p = null;
            Runtime r = Runtime.getRuntime();
            BufferedReader bufrIn = null;
            try {
                p = r.exec("cat /proc/mounts");
                bufrIn = new BufferedReader(new InputStreamReader(new BufferedInputStream(p.getInputStream())));
                String line;
                while ((line = bufrIn.readLine()) != null) {
                    if (line.contains("sdcard") && line.contains(".android_secure")) {
                        // Fields in a mounts line are separated by spaces, and the second field is
                        // the mount point. For a mount point of /mnt/sdcard/.android_secure this
                        // returns /mnt/sdcard/.
                        String[] strArray = line.split(" ");
                        if (strArray != null && strArray.length >= 5) {
                            path = strArray[1].replace("/.android_secure", "");
                            return path + File.separator;
                        }
                    }
                    if (p.waitFor() == 0 || p.exitValue() != 1)
                        continue ;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufrIn != null) {
                    try {
                        // The reader is closed in finally, so the process stream is released on
                        // every path, including the early return.
                        bufrIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached when no matching mount line is found, the command fails or reading the
            // mounts throws.
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return path + File.separator;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String createTimestamp() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return fmt.format(new Date(System.currentTimeMillis()));
    }
}
