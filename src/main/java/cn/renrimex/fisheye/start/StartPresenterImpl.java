/*
 * Runs the splash delay as an RxJava two-second timer whose result is observed on the Android main
 * thread, then asks the view to open the main screen. The Disposable from the subscription is kept
 * so cancelDelayedNavigation can stop a pending timer before it fires.
 */
package cn.renrimex.fisheye.start;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import cn.renrimex.fisheye.base.BasePresenter;

import java.util.concurrent.TimeUnit;

public class StartPresenterImpl extends BasePresenter<StartContract.StartView> implements StartContract.StartPresenter {

    private Disposable disposable;

    public StartPresenterImpl(StartContract.StartView view) {
        super(view);
    }

    @Override
    public void startDelayedNavigation() {
        disposable = Flowable.timer(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The view may already be detached when the timer fires; in that case
                        // navigation is skipped.
                        if (view != null) view.openMainScreen();
                    }
                });
    }

    @Override
    public void cancelDelayedNavigation() {
        // A no-op if the timer was never started.
        if (disposable != null) disposable.dispose();
    }

}
