/*
 * Turns any throwable from the network layer into an ApiException, so subscribers handle one type.
 * The checks run in a fixed order and the first match wins. Server errors keep their own code and
 * message id instead of getting one from this table.
 */
package cn.renrimex.fisheye.data.remote.error;

import android.net.ParseException;

import cn.renrimex.fisheye.lsx.R;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public class ErrorConverter {
    private static final String TAG = ErrorConverter.class.getSimpleName();

    /**
     * Always returns an ApiException. Codes: 1000 unknown, 1001 parse, 1002 connection, 1003 both
     * HttpException and socket timeout. Callers cannot tell those last two apart by code and must use
     * messageResId. An ApiException, already converted, is returned as it is.
     */
    public static Throwable toApiException(Throwable e) {
        ApiException exception;
        // Checked first, so an error that was already converted is not wrapped again; otherwise it
        // would fall to the final branch and lose its code under 1000.
        if (e instanceof ApiException) {
            return e;
        } else if (e instanceof HttpException) {
            exception = new ApiException(e, 1003);
            exception.messageResId = R.string.api_error_network;
        } else if (e instanceof ServerException) {
            // The code comes from the server response. For example, a check_storage reply with
            // code -1 becomes an ApiException with code -1 and the no-exist message id that
            // ApiErrorResolver picked.
            ServerException serverException = (ServerException) e;
            exception = new ApiException(serverException, serverException.code);
            exception.messageResId = serverException.messageResId;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            exception = new ApiException(e, 1001);
            exception.messageResId = R.string.api_error_parse;
        } else if (e instanceof ConnectException) {
            exception = new ApiException(e, 1002);
            exception.messageResId = R.string.api_error_connection_fails;
        } else if (e instanceof SocketTimeoutException) {
            exception = new ApiException(e, 1003);
            exception.messageResId = R.string.api_error_timeout;
        } else {
            exception = new ApiException(e, 1000);
            exception.messageResId = R.string.api_error_unknown;
        }
        return exception;
    }
}
