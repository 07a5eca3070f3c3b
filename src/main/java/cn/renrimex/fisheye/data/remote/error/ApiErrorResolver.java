/*
 * Maps a command name and result code to a string resource id for display. Code 0 returns the
 * success message at once, before the command is read or logged. For any other code, only
 * check_storage with code -1 gets its own message. Every other listed command, and any unlisted
 * one through default, gives the unknown-error id.
 */
package cn.renrimex.fisheye.data.remote.error;

import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;

public class ApiErrorResolver {
    private static final String TAG = ApiErrorResolver.class.getSimpleName();

    public static int getErrorResId(String cmd, int code) {
        int messageResId;
        if (code == 0) {
            return R.string.api_success;
        }
        Logger.logInfo(TAG, "getErrorResId: " + cmd);
        // A switch on a String throws NullPointerException when cmd is null, and this is reached
        // only for non-zero codes.
        switch (cmd) {
            case "get_params":
                messageResId = R.string.api_error_unknown;
                break;
            case "check_storage":
                // For example, check_storage with -1 gives api_error_no_exist, while check_storage
                // with -2 falls to api_error_unknown.
                if (code == -1) {
                    messageResId = R.string.api_error_no_exist;
                } else {
                    messageResId = R.string.api_error_unknown;
                }
                break;
            case "set_flip_mirror":
                messageResId = R.string.api_error_unknown;
                break;
            case "get_privilege":
                messageResId = R.string.api_error_unknown;
                break;
            case "release_privilege":
                messageResId = R.string.api_error_unknown;
                break;
            case "start_record":
                messageResId = R.string.api_error_unknown;
                break;
            case "stop_record":
                messageResId = R.string.api_error_unknown;
                break;
            case "set_date":
                messageResId = R.string.api_error_unknown;
                break;
            case "get_file_list":
                messageResId = R.string.api_error_unknown;
                break;
            case "get_dir_name":
                messageResId = R.string.api_error_unknown;
                break;
            case "set_params":
                messageResId = R.string.api_error_unknown;
                break;
            default:
                messageResId = R.string.api_error_unknown;
                break;
        }
        return messageResId;
    }
}
