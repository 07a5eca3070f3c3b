/*
 * Declares the SD card screen's contract. The view receives capacity, format progress as a 0 to 1
 * fraction, and format events. The presenter offers a params refresh and a format request.
 */
package cn.renrimex.fisheye.sdcard;

import cn.renrimex.fisheye.base.BaseContract;

public interface SDCardContract {
    interface SDCardViewContract extends BaseContract.BaseView {
        void updateFormatPercent(float percent);

        void updateCapacity(int totalSize, int freeSize);

        void onFormatStarted();

        void onFormatFailed();

        void onFormatCompleted();

        void onFormatPreparing();
    }

    interface SDCardPresenterContract extends BaseContract.BasePresenter<SDCardViewContract> {
        void registerListener();

        void formatSdcard();
    }
}
