package cn.renrimex.fisheye.data.bean;

/**
 * One entry of a RemoteFileGroup. fileName is the name inside the group's parentPath, as the
 * device sends it.
 */
public class RemoteFile extends AbstractFile {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
