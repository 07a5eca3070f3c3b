/*
 * Pairs a parent path with a list of directory name strings. The list is null until setDirList is
 * called, so check it before iterating.
 */
package cn.renrimex.fisheye.data.bean;

import java.util.List;

public class RemoteDirGroup {
    private String parentPath;
    private List<String> dirList;

    public List<String> getDirList() {
        return dirList;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setDirList(List<String> dirList) {
        this.dirList = dirList;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }
}
