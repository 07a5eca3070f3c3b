package cn.renrimex.fisheye.data.remote.error;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * Converts every throwable through ErrorConverter before handing it to Flowable.error, so that call never
 * receives the raw throwable.
 */
public class ThrowableToFlowableMapper<T> implements Function<Throwable, Flowable<T>> {
    @Override
    public Flowable<T> apply(Throwable throwable) throws Exception {
        return Flowable.error(ErrorConverter.toApiException(throwable));
    }
}
