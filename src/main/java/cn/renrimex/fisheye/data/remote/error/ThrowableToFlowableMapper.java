package cn.renrimex.fisheye.data.remote.error;

import a.a.d_2;
import a.a.d.e;

/**
 * Converts every throwable through ErrorConverter before handing it to d_2.a, so that call never
 * receives the raw throwable.
 */
public class ThrowableToFlowableMapper<T> implements e<Throwable, d_2<T>> {
    @Override
    public d_2<T> a(Throwable throwable) throws Exception {
        return d_2.a(ErrorConverter.toApiException(throwable));
    }
}
