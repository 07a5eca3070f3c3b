/*
 * Pairs the local file presenter with its view. The view asks to load, open or delete files, and
 * the presenter answers with the list, the removed items, a record to open and the end of loading.
 */
package cn.renrimex.fisheye.file.local;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.data.bean.LocalFile;

import java.util.List;

public interface LocalFileContract {

    interface LocalFilePresenter extends BaseContract.BasePresenter<LocalFileView> {
        void openFile(LocalFile localFile);

        void deleteFiles(List<LocalFile> delFiles);

        void loadFiles();
    }

    interface LocalFileView extends BaseContract.BaseView {
        void openRecord(String fileName, String filePath, int type);

        void showFiles(List<LocalFile> files);

        void removeFiles(List<LocalFile> files);

        void onLoadFinished();
    }
}
