/*
 * Splash screen that shows the app's start image and moves to the main screen after a delay. The
 * presenter's delayed navigation is started in onStart and cancelled in onStop, so leaving the
 * screen and coming back restarts the full wait. When the delay ends, openMainScreen launches the
 * next screen through AppConfig and finishes this one so Back does not return to it.
 */
package cn.renrimex.fisheye.start;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.appconfig.AppConfig;
import cn.renrimex.fisheye.lsx.R;

public class StartActivity extends BaseViewActivity implements StartContract.StartView {

    private static final String TAG = StartActivity.class.getSimpleName();
    @BindView(R.id.imageView)
    ImageView image;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The cast relies on providePresenter returning the StartPresenter built by
        // createPresenter.
        super.onStart();
        ((StartContract.StartPresenter) presenter).startDelayedNavigation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((StartContract.StartPresenter) presenter).cancelDelayedNavigation();
    }

    @Override
    protected BaseContract.BasePresenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void onPresenterReady() {
        // The image scales with CENTER_CROP by default. It switches to FIT_CENTER only when
        // AppConfig resolves the KKMIAO app type.
        image.setImageResource(AppConfig.getInstance().getStartImage());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (AppConfig.AppType.APP_TYPE_KKMIAO.equals(AppConfig.resolveAppType())) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * Protected factory, so a subclass can supply a different StartPresenter.
     */
    protected StartContract.StartPresenter createPresenter() {
        return new StartPresenterImpl(this);
    }

    @Override
    public void openMainScreen() {
        AppConfig.getInstance().launch(this);
        // Finishing removes the splash from the back stack.
        finish();
    }
}
