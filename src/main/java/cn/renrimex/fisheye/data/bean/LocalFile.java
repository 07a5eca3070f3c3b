package cn.renrimex.fisheye.data.bean;

import java.io.File;

/**
 * A file saved on the phone, wrapped so it can carry the selected flag.
 */
public class LocalFile extends AbstractFile {
    private File file;

    public LocalFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
