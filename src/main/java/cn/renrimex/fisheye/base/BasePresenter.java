/*
 * Default presenter that holds a view reference, which release clears. Every call to the view is
 * checked for null, so calls after release are ignored. As a ProgressCallback, onStart shows the
 * view's progress and onComplete hides it, while onProgress turns message ids into shown messages.
 */
package cn.renrimex.fisheye.base;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import cn.renrimex.fisheye.data.remote.contract.ProgressCallback;

public class BasePresenter<V extends BaseContract.BaseView> implements BaseContract.BasePresenter<V>,
        ProgressCallback {
    protected V view;

    /**
     * The view is attached when the presenter is built; attachView can set a new one later, for
     * example after release.
     */
    public BasePresenter(V view) {
        attachView(view);
    }

    @Override
    public void release() {
        view = null;
    }

    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void handleBack() {
        if(view != null) {
            view.backActivity();
        }
    }

    @Override
    public void onProgress(final int messageId) {
        // The filter drops an id that was never assigned (0, see ApiException). Every other id,
        // the unknown-error one too, goes through the main-thread step and reaches showMessage.
        Flowable.just(messageId)
                .filter(
                        new Predicate<Integer>() {
                            @Override
                            public boolean test(Integer integer) throws Exception {
                                return messageId != 0;
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                showMessage(integer);
                            }
                        }
                );
    }

    public void showMessage(int messageId) {
        // release may clear the view before the message arrives, so the view is checked at
        // delivery time.
        if (view != null) {
            view.showMessageRes(messageId);
        }
    }

    public void showLoading() {
        if(view != null) {
            view.showProgress();
        }
    }

    @Override
    public void onStart() {
        showLoading();
    }

    public void hideLoading() {
        if(view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void onComplete() {
        hideLoading();
    }
}
