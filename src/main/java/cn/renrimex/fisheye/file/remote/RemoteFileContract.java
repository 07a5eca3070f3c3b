/*
 * Declares the calls that pass between the remote file screen and its presenter. The presenter
 * answers a listing with showFiles or appendFiles, a delete with removeFiles and a download with
 * startDownload, and it signals the end of a request with onLoadComplete.
 */
package cn.renrimex.fisheye.file.remote;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.data.bean.RemoteFile;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.data.bean.TaskInfo;

import java.util.List;

public interface RemoteFileContract {
    interface RemoteFileView extends BaseContract.BaseView {

        /**
         * playSource is forwarded unchanged to the record page.
         */
        void openRecordPage(String fileName, String remotePath, int playSource);

        void showFiles(RemoteFileGroup fileGroup);

        void appendFiles(List<RemoteFile> fileList);

        void removeFiles(List<RemoteFile> fileList);

        void startDownload(RemoteFile fileItem, TaskInfo taskInfo);

        void onLoadComplete();
    }

    interface RemoteFilePresenter extends BaseContract.BasePresenter<RemoteFileView> {
        void downloadFiles(List<RemoteFile> selectedList);

        void openFile(RemoteFile fileItem);

        void deleteFiles(List<RemoteFile> deleteList);

        void loadMore();

        void refresh();
    }
}
