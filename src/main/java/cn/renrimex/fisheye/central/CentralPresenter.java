/*
 * Checks whether the device host answers a ping and sends the view either to the preview or to a
 * Wi-Fi settings prompt. A loading indicator is shown from subscription until the flow completes
 * or fails.
 */
package cn.renrimex.fisheye.central;

import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.remote.RxSchedulers;
import cn.renrimex.fisheye.logging.NetworkUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class CentralPresenter extends BasePresenter<CentralContract.CentralView> implements CentralContract.Presenter {

    public CentralPresenter(CentralContract.CentralView view) {
        super(view);
    }

    @Override
    public void connectDevice() {
        // The source emits exactly one Boolean, the ping result, and then completes. The
        // scheduling applied by RxSchedulers.applySchedulers decides where the ping and the
        // callbacks run.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(NetworkUtils.pingHost(RemoteApi.deviceHost()));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    // Not part of the Subscriber interface; onNext forwards here. A true result
                    // opens the preview and false shows the Wi-Fi dialog. Nothing happens if the
                    // view has been detached.
                    public void onResult(Boolean aBoolean) {
                        if (view != null) {
                            if (aBoolean) {
                                view.openPreview();
                            } else {
                                view.showWifiSettingDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // An error only hides the loading indicator, so the view gets neither the
                        // preview nor the dialog.
                        CentralPresenter.this.hideLoading();
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        // One item is requested because the source emits only one value.
                        s.request(1L);  //request数量
                        CentralPresenter.this.showLoading();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        onResult(aBoolean);
                    }

                    @Override
                    public void onComplete() {
                        CentralPresenter.this.hideLoading();
                    }
                });
    }
}
