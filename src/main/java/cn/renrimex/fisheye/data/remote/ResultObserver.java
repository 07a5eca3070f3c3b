/*
 * Base subscriber that reports a Flowable's lifecycle to an optional ProgressCallback. On
 * subscribe it calls onStart only when a callback exists and showLoading is true, then requests
 * requestCount() items. Errors reach onApiError already converted by ApiErrorObserver and are
 * reported as a message id followed by onComplete. onNext does nothing, so subclasses override it
 * to use items.
 */
package cn.renrimex.fisheye.data.remote;

import cn.renrimex.fisheye.data.remote.error.ApiErrorObserver;
import cn.renrimex.fisheye.data.remote.error.ApiException;
import cn.renrimex.fisheye.data.remote.contract.ProgressCallback;

import org.reactivestreams.Subscription;

public class ResultObserver<T> extends ApiErrorObserver<T> {
    private ProgressCallback listener;
    private boolean showLoading;

    public ResultObserver() {
        // With no callback, every branch below that reports to the callback is skipped.
        this(null);
    }

    public ResultObserver(ProgressCallback progressCallback) {
        this(progressCallback, false);
    }

    public ResultObserver(ProgressCallback progressCallback, boolean showLoading) {
        super();
        this.showLoading = showLoading;
        this.listener = progressCallback;
    }

    @Override
    protected void onApiError(ApiException e) {
        if (listener != null) {
            listener.onProgress(e.messageResId);
            listener.onComplete();
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (listener != null && showLoading) {
            listener.onStart();
        }
        // A reactive-streams Subscriber receives nothing until it requests, so the default of one
        // means later items wait for another request.
        s.request(requestCount());
    }

    // number of items requested when subscribed
    protected int requestCount() {
        return 1;
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }
}
