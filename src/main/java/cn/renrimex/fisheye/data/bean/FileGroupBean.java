/*
 * Pairs a month label with local files. The list starts empty, not null, but setFileList stores
 * whatever is passed, null included.
 */
package cn.renrimex.fisheye.data.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileGroupBean {
    private String month;
    private List<File> fileList = new ArrayList<>();

    public List<File> getFileList() {
        return fileList;
    }

    public String getMonth() {
        return month;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
