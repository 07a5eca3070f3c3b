/*
 * Handles MainActivity's actions. Language changes are applied through LocaleUtils, and the device
 * check pings the remote host inside an Rx Flowable before opening the preview. Opening local
 * files is handed straight back to the view, which owns the permission request.
 */
package cn.renrimex.fisheye.main;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.remote.RxSchedulers;
import cn.renrimex.fisheye.logging.LocaleUtils;
import cn.renrimex.fisheye.logging.NetworkUtils;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MainPresenterImpl extends BasePresenter<MainContract.MainView> implements MainContract.Presenter {

    public MainPresenterImpl(MainContract.MainView view) {
        super(view);
    }

    @Override
    public void setLanguage(int lang) {
        // A language is applied, and the view restarted, only when LocaleUtils reports it is not
        // already in effect, so the spinner re-selecting the saved language after a restart does
        // not restart again.
        if (!LocaleUtils.isLanguageApplied(lang)) {
            LocaleUtils.applyLanguage(lang);
            view.onLanguageChanged();
        }
    }

    @Override
    public void connectRemote() {
        // Emits a single Boolean from pingHost and then completes; loading is shown as soon as the
        // subscriber attaches.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(NetworkUtils.pingHost(RemoteApi.deviceHost()));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                        showLoading();
                    }

                    @Override
                    public void onNext(Boolean reached) {
                        // Guarded against a null view before navigating.
                        if (view != null) {
                            view.openPreview();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Loading is hidden on both completion and error, so the indicator shown
                        // in onSubscribe does not stay up.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                    }
                });
    }

    @Override
    public void openLocalFiles() {
        view.openLocalFiles();
    }
}
