/*
 * Map step that passes a response through when its code is 0 and otherwise throws a
 * ServerException carrying the code and the message id resolved for its command.
 */
package cn.renrimex.fisheye.data.remote.error;

import io.reactivex.functions.Function;

import cn.renrimex.fisheye.data.bean.ResponseBean;

public class ResponseCodeChecker<T extends ResponseBean> implements Function<T, T> {

    @Override
    public T apply(T responseBean) {
        if (responseBean.getCode() != 0) {
            throw new ServerException(responseBean.getCode(),
                    ApiErrorResolver.getErrorResId(responseBean.getCmd(), responseBean.getCode()));
        }
        return responseBean;
    }
}
