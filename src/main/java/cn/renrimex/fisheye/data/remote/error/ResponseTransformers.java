package cn.renrimex.fisheye.data.remote.error;

import a.a.d_2;
import a.a.g_2;
import a.a.d.e;

import cn.renrimex.fisheye.data.bean.ResponseBean;

public class ResponseTransformers {
    /**
     * Keeps the whole bean and only checks its code.
     */
    public static <T extends ResponseBean> g_2<T, T> checkResponseCode() {
        return new g_2<T, T>() {
            @Override
            public org.a.a_2<T> a(d_2<T> upstream) {
                return upstream.b(new ResponseCodeChecker<T>())
                        .c(new ThrowableToFlowableMapper<T>());
            }
        };
    }

    /**
     * Checks the code before getData() is read, so data is taken only from beans whose code is 0.
     * Errors then pass through ThrowableToFlowableMapper, which converts each one to an
     * ApiException.
     */
    public static <T> g_2<ResponseBean<T>, T> unwrapResponseData() {
        return new g_2<ResponseBean<T>, T>() {
            @Override
            public org.a.a_2<T> a(d_2<ResponseBean<T>> upstream) {
                return upstream.b(new ResponseCodeChecker<>())
                        .b(new e<ResponseBean<T>, T>() {
                            @Override
                            public T a(ResponseBean<T> responseBean) throws Exception {
                                return responseBean.getData();
                            }
                        })
                        .c(new ThrowableToFlowableMapper<T>());
            }
        };
    }
}
