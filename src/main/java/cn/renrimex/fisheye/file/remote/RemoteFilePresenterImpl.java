/*
 * Fetches remote file listings in pages of 40 and turns view actions into data source calls and
 * download tasks. refresh asks for the first page, and loadMore asks for the page after the last
 * name in the kept files list. Results arrive in onFiles, which records parentPath; on a refresh
 * it also replaces the kept list before showing it, and any other page is passed to the view to
 * append. Deletions come back through onDeleted, and onComplete ends the view's loading state.
 * downloadFile builds one TaskInfo per selected file and passes it to the view to queue.
 */
package cn.renrimex.fisheye.file.remote;

import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.bean.RemoteFile;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.data.bean.TaskInfo;
import cn.renrimex.fisheye.data.remote.contract.FileListContract;
import cn.renrimex.fisheye.data.remote.impl.FileListPresenter;
import cn.renrimex.fisheye.logging.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoteFilePresenterImpl extends BasePresenter<RemoteFileContract.RemoteFileView>
        implements FileListContract.FileCallback, RemoteFileContract.RemoteFilePresenter {
    /**
     * 文件列表的数据源
     */
    private FileListContract dataSource;

    /**
     * 媒体文件类型：0: 视频文件；1: 照片文件
     */
    private int fileType;

    private String dirName;

    private int remoteFileType;

    /**
     * 远端文件所在目录
     */
    private String parentPath;

    /**
     * 已经获取到的源文件列表
     */
    private List<RemoteFile> files;

    public RemoteFilePresenterImpl(RemoteFileContract.RemoteFileView view, int fileType, String dirName, int remoteFileType) {
        super(view);
        dataSource = new FileListPresenter(this, this);
        this.fileType = fileType;
        this.dirName = dirName;
        this.remoteFileType = remoteFileType;
        files = new ArrayList<>();
    }

    @Override
    public void openFile(RemoteFile fileItem) {
        // The path is built from dirName, e.g. "DCIM" and "a.avi" give "DCIM/a.avi". Downloads and
        // deletes use parentPath instead.
        String remotePath = String.format("%s/%s", dirName, fileItem.getFileName());
        // fileType 1 gives playSource 4; any other value gives 3.
        int playSource = 1 == this.fileType ? 4 : 3;
        view.openRecordPage(fileItem.getFileName(), remotePath, playSource);
    }

    @Override
    public void onFiles(RemoteFileGroup fileGroup, boolean refresh) {
        this.parentPath = fileGroup.getParentPath();
        if (refresh) {
            this.files.clear();
            this.files.addAll(fileGroup.getFileList());
            // The view gets a group built on the kept files list, together with the new parent
            // path.
            RemoteFileGroup sameGroup = new RemoteFileGroup();
            sameGroup.setFileList(files);
            sameGroup.setParentPath(fileGroup.getParentPath());
            // view may be null here, so results that arrive after the view is gone are dropped.
            if (view != null) {
                view.showFiles(sameGroup);
            }
        } else {
            // A page starts from the last loaded name, so its first entry can repeat that file and
            // is dropped. An empty page, or one with nothing loaded before it, has none to drop.
            if (!fileGroup.getFileList().isEmpty() && !files.isEmpty()
                    && fileGroup.getFileList().get(0).getFileName().equals(files.get(files.size() - 1).getFileName())) {
                fileGroup.getFileList().remove(0);
            }
            if (view != null) {
                view.appendFiles(fileGroup.getFileList());
            }
        }
    }

    @Override
    public void onDeleted(List<RemoteFile> deleteList) {
        if (view != null) {
            view.removeFiles(deleteList);
        }
    }

    /**
     * The local name is the last segment of the remote name, e.g. "sub/a.avi" → "a.avi". A null,
     * empty, "." or ".." name queues nothing, so the save path is always a direct child of the
     * image or video directory.
     */
    public void downloadFile(RemoteFile selectedItem) {
        String localFileName = selectedItem.getFileName() == null
                ? "" : new File(selectedItem.getFileName()).getName();
        if (localFileName.isEmpty() || ".".equals(localFileName) || "..".equals(localFileName)) {
            return;
        }
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setFileName(selectedItem.getFileName());
        // The remote path keeps the full file name under the parentPath of the last listing.
        taskInfo.setFileRemotePath(String.format("%s/%s", parentPath, selectedItem.getFileName()));
        String localSavePath = String.format(
                "%s/%s",
                1 == this.fileType ?
                        StorageUtils.getImageDirectory() : StorageUtils.getVideoDirectory(),
                localFileName
        );
        taskInfo.setFileLocalSavePath(localSavePath);
        taskInfo.setFileType(fileType);
        taskInfo.setStatus(TaskInfo.WAITING);

        view.startDownload(selectedItem, taskInfo);
    }

    @Override
    public void deleteFiles(List<RemoteFile> deleteList) {
        // parentPath comes from the most recent onFiles, so it is null until a first listing has
        // arrived.
        this.dataSource.deleteFiles(deleteList, this.parentPath);
    }

    @Override
    public void refresh() {
        // Requests the first 40 entries of dirName; the result comes back in onFiles.
        dataSource.getFiles(dirName, 40, remoteFileType, 1);
    }

    @Override
    public void downloadFiles(List<RemoteFile> selectedList) {
        // Each file is handled on its own, and a file whose name is rejected is skipped without a
        // task.
        for (RemoteFile selectedItem : selectedList) {
            downloadFile(selectedItem);
        }
    }

    @Override
    public void loadMore() {
        // With nothing kept yet, startFile stays null and the request starts from the beginning.
        String startFile = null;
        if (files.size() > 0) {
            startFile = files.get(files.size() - 1).getFileName();
        }
        dataSource.getFiles(dirName, startFile, 40, remoteFileType, 1);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Every finished request, listing or delete, also ends the view's loading state.
        if (view != null) {
            view.onLoadComplete();
        }
    }
}
