/*
 * Checked exception with a numeric code; messageResId stays zero until a caller assigns it.
 */
package cn.renrimex.fisheye.data.remote.error;

public class ApiException extends Exception {
    public int code;
    public int messageResId;

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}
