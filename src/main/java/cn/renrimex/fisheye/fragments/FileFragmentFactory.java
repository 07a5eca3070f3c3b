package cn.renrimex.fisheye.fragments;

import cn.renrimex.fisheye.file.AbstractFileFragment;
import cn.renrimex.fisheye.file.local.LocalFileFragment;
import cn.renrimex.fisheye.file.remote.RemoteFileFragment;

/**
 * Builds the file list page for a source: 0 is the phone's own storage, any other value the
 * camera's SD card.
 */
public class FileFragmentFactory {

    public static AbstractFileFragment create(int sourceType, int fileType, String dirName, int remoteFileType) {
        if (sourceType == 0) {
            return LocalFileFragment.newInstance(fileType, dirName);
        } else {
            return RemoteFileFragment.newInstance(fileType, dirName, remoteFileType);
        }
    }
}
