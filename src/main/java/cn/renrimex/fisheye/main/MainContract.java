/*
 * Pairs the home screen's presenter, which receives user actions for language, the device and
 * local files, with the view that answers through navigation and restart callbacks.
 */
package cn.renrimex.fisheye.main;

import cn.renrimex.fisheye.base.BaseContract;

public interface MainContract {
    interface Presenter extends BaseContract.BasePresenter<MainContract.MainView> {
        void setLanguage(int lang);

        void connectRemote();

        void openLocalFiles();
    }

    interface MainView extends BaseContract.BaseView {
        void openPreview();

        void openLocalFiles();

        void onLanguageChanged();
    }
}
