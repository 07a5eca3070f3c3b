package org.norsarix;

import org.reactivestreams.Subscription;

/**
 * Callback for a stream of T items, plus error and completion signals.
 */
public interface Observer<T> {
    void onError(Throwable error);
    void onSubscribe(Subscription s);
    void onNext(T item);
    void onComplete();
}
