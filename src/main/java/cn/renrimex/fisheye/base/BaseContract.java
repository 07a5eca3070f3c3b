/*
 * Pair of interfaces that ties presenters to views. A presenter only has to support release and
 * handleBack. A view supplies navigation, preference reads, messages, progress display and
 * permission requests. BaseViewActivity and BaseFragment implement the view side.
 */
package cn.renrimex.fisheye.base;

import android.content.SharedPreferences;

import cn.renrimex.fisheye.logging.PermissionUtils;

public interface BaseContract {
    interface BasePresenter<V extends BaseView> {
        void release();

        void handleBack();
    }

    interface BaseView {
        void backActivity();

        int getIntPref(String key, int defValue);

        boolean getBoolPref(String key, boolean defValue);

        void showMessageRes(int messageId);

        void showProgress();

        void hideProgress();

        SharedPreferences getSharedPrefs();

        void requestPermission(int permissionId, PermissionUtils.OnPermissionGrantedListener listener);
    }
}
