package cn.renrimex.fisheye.data.bean;

/**
 * Envelope of every JSON reply: cmd names the command answered, code is 0 on success, and data
 * holds the payload, null when the command returns none.
 */
public class ResponseBean<T> {
    private int code;
    private String cmd;
    private T data;

    public int getCode() {
        return code;
    }

    public String getCmd() {
        return cmd;
    }

    public T getData() {
        return data;
    }
}
