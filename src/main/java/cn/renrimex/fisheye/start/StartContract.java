/*
 * Contract for the splash screen: the presenter starts or cancels a delayed navigation, and the
 * view opens the main screen when that delay fires.
 */
package cn.renrimex.fisheye.start;

import cn.renrimex.fisheye.base.BaseContract;

public interface StartContract {

    interface StartView extends BaseContract.BaseView {

        /**
         * 跳转到主页面
         */
        void openMainScreen();

    }

    interface StartPresenter extends BaseContract.BasePresenter<StartView> {
        /**
         * 启动延迟跳转
         */
        void startDelayedNavigation();

        /**
         * 取消延迟跳转
         */
        void cancelDelayedNavigation();

    }

}
