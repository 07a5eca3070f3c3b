/*
 * Shows a help screen built from the activity_help layout, opened from the main screen through the
 * static start helper.
 */
package cn.renrimex.fisheye.help;

import android.content.Context;
import android.content.Intent;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.lsx.R;

/**
 * Help screen with no presenter, so providePresenter returns null; the screen only sets its toolbar
 * title.
 */
public class HelpActivity extends BaseViewActivity<BaseContract.BasePresenter> implements BaseContract.BaseView {

    /**
     * Launches with a plain explicit intent and no extras, so the screen needs no input.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    protected void initViews() {
        setToolbarTitleRes(R.string.main_help);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected BaseContract.BasePresenter providePresenter() {
        return null;
    }

    /**
     * Left empty: with providePresenter returning null there is no presenter work to do here.
     */
    @Override
    protected void onPresenterReady() {

    }
}
