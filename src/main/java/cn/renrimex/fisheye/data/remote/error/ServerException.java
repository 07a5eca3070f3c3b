package cn.renrimex.fisheye.data.remote.error;

/**
 * Unchecked, so ResponseCodeChecker.apply can throw it without declaring it. ErrorConverter carries
 * its code and messageResId into the ApiException unchanged.
 */
public class ServerException extends RuntimeException {
    public int code;
    public int messageResId;

    public ServerException(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }
}
