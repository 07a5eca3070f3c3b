/*
 * Holds one file name, which getAbsoluteFileName returns exactly as it was set.
 */
package cn.renrimex.fisheye.data.bean;

public class RemoteDelete {
    private String fileName;

    public String getAbsoluteFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
