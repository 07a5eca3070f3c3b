/*
 * Mutable record for one file transfer task. It holds an id, a status code, two long length
 * fields, a file name, a remote path, a local save path and a file type int. Setters store values
 * without checks, so status can hold any int, not only the six constants. A new task has status 0,
 * which equals WAITING, because int fields default to zero.
 */
package cn.renrimex.fisheye.data.bean;

public class TaskInfo {
    public final static int WAITING = 0;
    public final static int RUNNING = 1;
    public final static int CANCELED = 2;
    public final static int FINISH = 3;
    public final static int PAUSE = 4;
    public final static int ERROR = 5;
    private int taskId;
    private int status;
    /**
     * Both lengths are long, so values above 2^31-1 fit, unlike the int sizes in CameraParams.
     */
    private long contentLength;
    private long rangeLength;
    private String fileName;
    private String fileRemotePath;
    private String fileLocalSavePath;
    private int fileType;

    public long getContentLength() {
        return contentLength;
    }

    public String getFileLocalSavePath() {
        return fileLocalSavePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileRemotePath() {
        return fileRemotePath;
    }

    public int getFileType() {
        return fileType;
    }

    public long getRangeLength() {
        return rangeLength;
    }

    public int getStatus() {
        return status;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setFileLocalSavePath(String fileLocalSavePath) {
        this.fileLocalSavePath = fileLocalSavePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileRemotePath(String fileRemotePath) {
        this.fileRemotePath = fileRemotePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setRangeLength(long rangeLength) {
        this.rangeLength = rangeLength;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
