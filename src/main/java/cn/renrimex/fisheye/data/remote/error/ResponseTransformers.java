/*
 * Transformers that turn non-zero response codes into errors and every upstream error into an
 * ApiException. checkResponseCode keeps the whole response; unwrapResponseData emits only its
 * data.
 */
package cn.renrimex.fisheye.data.remote.error;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Function;

import cn.renrimex.fisheye.data.bean.ResponseBean;

public class ResponseTransformers {
    public static <T extends ResponseBean> FlowableTransformer<T, T> checkResponseCode() {
        return new FlowableTransformer<T, T>() {
            @Override
            public org.reactivestreams.Publisher<T> apply(Flowable<T> upstream) {
                return upstream.map(new ResponseCodeChecker<T>())
                        .onErrorResumeNext(new ThrowableToFlowableMapper<T>());
            }
        };
    }

    public static <T> FlowableTransformer<ResponseBean<T>, T> unwrapResponseData() {
        return new FlowableTransformer<ResponseBean<T>, T>() {
            @Override
            public org.reactivestreams.Publisher<T> apply(Flowable<ResponseBean<T>> upstream) {
                // The code is checked before unwrapping, so a failed response never reaches
                // getData.
                return upstream.map(new ResponseCodeChecker<>())
                        .map(new Function<ResponseBean<T>, T>() {
                            @Override
                            public T apply(ResponseBean<T> responseBean) throws Exception {
                                // If getData returns null, RxJava 2's map signals a
                                // NullPointerException, which the error mapper turns into code
                                // 1000 with the unknown-error message.
                                return responseBean.getData();
                            }
                        })
                        .onErrorResumeNext(new ThrowableToFlowableMapper<T>());
            }
        };
    }
}
