/*
 * Subscriber base that logs every error and wraps any throwable that is not already an
 * ApiException as code 1000 with the unknown-error message. The result then goes to onApiError.
 */
package cn.renrimex.fisheye.data.remote.error;

import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;

import org.reactivestreams.Subscriber;

public abstract class ApiErrorObserver<T> implements Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        Logger.logError("onError", e.toString());
        if (e instanceof ApiException) {
            onApiError((ApiException) e);
        } else {
            ApiException apiException = new ApiException(e, 1000);
            apiException.messageResId = R.string.api_error_unknown;
            onApiError(apiException);
        }
    }

    protected abstract void onApiError(ApiException e);
}
