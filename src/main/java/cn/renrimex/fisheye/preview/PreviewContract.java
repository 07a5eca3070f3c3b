/*
 * Defines the two halves of the preview screen. The presenter takes user and lifecycle events,
 * including playback start and pause and saving and restoring state in a Bundle. The view receives
 * record-button states, the snapshot result and navigation requests.
 */
package cn.renrimex.fisheye.preview;

import android.os.Bundle;

public interface PreviewContract {
    interface PreviewPresenterContract extends cn.renrimex.fisheye.base.BaseContract.BasePresenter<PreviewViewContract> {
        void openRemoteFiles();

        void toggleRecording();

        boolean isRecording();

        void openSettings();

        void toggleRemoteRecording();

        void startPlayback();

        void pausePlayback();

        void takeSnapshot();

        /**
         * Called from onCreate with the saved Bundle, which is null on a fresh start.
         */
        void restoreState(Bundle savedState);

        void saveState(Bundle savedState);
    }

    interface PreviewViewContract extends cn.renrimex.fisheye.base.BaseContract.BaseView {
        void setRemoteRecordState(boolean isRemoteRecording, boolean isRecording);

        void setRecordState(boolean isRecording, boolean needSound);

        void onSnapshotSuccess();

        void openSettings();

        void openFileList();
    }
}
