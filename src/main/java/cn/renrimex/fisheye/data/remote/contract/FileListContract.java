/*
 * Declares the file-list operations a presenter offers and the callback that receives each page of
 * device files and the files a delete request removed.
 */
package cn.renrimex.fisheye.data.remote.contract;

import cn.renrimex.fisheye.data.bean.RemoteFile;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;

import java.util.List;

public interface FileListContract {

    interface FileCallback {
        /**
         * refresh is true when the page was fetched without a start file.
         */
        void onFiles(RemoteFileGroup fileGroup, boolean refresh);

        void onDeleted(List<RemoteFile> list);
    }

    void getFiles(String dir, int pageSize, int fileType, int reverse);

    void getFiles(String dir, String current, int pageSize, int fileType, int reverse);

    void deleteFiles(List<RemoteFile> list, String dir);
}
