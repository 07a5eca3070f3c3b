/*
 * Declares the central screen's presenter, which can connect to the device, and its view, which
 * can open the preview or ask whether to open Wi-Fi settings.
 */
package cn.renrimex.fisheye.central;

import cn.renrimex.fisheye.base.BaseContract;

/**
 * <p>Central模块的契约
 */
public interface CentralContract {

    interface Presenter extends BaseContract.BasePresenter<CentralView> {

        /**
         * 连接设备
         */
        void connectDevice();

    }

    interface CentralView extends BaseContract.BaseView {

        void openPreview();

        /**
         * 询问是否跳转至wifi设置页面
         */
        void showWifiSettingDialog();

    }

}
