package cn.renrimex.fisheye.start;

import a.a.d.d;
import a.a.d_2;

import cn.renrimex.fisheye.base.BasePresenter;

import java.util.concurrent.TimeUnit;

public class StartPresenterImpl extends BasePresenter<StartContract.StartView> implements StartContract.StartPresenter {

    private a.a.b.b_2 disposable;

    public StartPresenterImpl(StartContract.StartView view) {
        super(view);
    }

    @Override
    public void startDelayedNavigation() {
        disposable = d_2.b(2L, TimeUnit.SECONDS)
                .a(a.a.a.b.a_2.a())
                .b(new d<Long>() {
                    @Override
                    public void a(Long aLong) throws Exception {
                        // The view may be gone when the delay ends, so it is checked first.
                        if (view != null) view.openMainScreen();
                    }
                });
    }

    @Override
    public void cancelDelayedNavigation() {
        // Does nothing when navigation was never started.
        if (disposable != null) disposable.a();
    }

}
