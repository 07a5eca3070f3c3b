/*
 * Pairs a parent path with a list of RemoteFile entries. Unlike FileGroupBean, the list starts
 * null, not empty, until setFileList is called.
 */
package cn.renrimex.fisheye.data.bean;

import java.util.List;

public class RemoteFileGroup {
    private String parentPath;
    private List<RemoteFile> fileList;

    public List<RemoteFile> getFileList() {
        return fileList;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setFileList(List<RemoteFile> fileList) {
        this.fileList = fileList;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }
}
