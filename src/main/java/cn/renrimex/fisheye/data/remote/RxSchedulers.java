package cn.renrimex.fisheye.data.remote;

import a.a.d_2;
import a.a.g_2;

public class RxSchedulers {
    /**
     * Each call returns a new transformer instance, and the element type passes through unchanged.
     */
    public static final <T> g_2<T, T> applySchedulers() {
        return new g_2<T, T>() {
            @Override
            public org.a.a_2<T> a(d_2<T> upstream) {
                return upstream.b(a.a.g.a_2.b())
                        .a(a.a.a.b.a_2.a());
            }
        };
    }
}
